package cn.obrotec.sa.dto.contact.history;

/**
 * One photo of a contact record: its uploaded file name and the URLs of its small and big
 * images.
 */
public class HistoryPhotoDTO {
	private String name;
	private String small;
	private String big;

	public String getName() {
		return name;
	}

	public String getSmall() {
		return small;
	}

	public String getBig() {
		return big;
	}
}
