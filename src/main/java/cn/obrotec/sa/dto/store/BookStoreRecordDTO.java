package cn.obrotec.sa.dto.store;

/**
 * A store campaign that customers can book, with the number of bookings.
 */
public class BookStoreRecordDTO {
	private String campaignId;
	private String title;
	private int count;

	public String getCampaignId() {
		return campaignId;
	}

	public String getTitle() {
		return title;
	}

	public int getCount() {
		return count;
	}
}
