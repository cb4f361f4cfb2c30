package cn.obrotec.sa.dto.store;

/**
 * A customer who booked a store campaign: status is the customer's status ("线索" for a lead),
 * comein 1 once they came to the shop and 0 before, and relatedId the lead or customer id.
 */
public class BookDetailRecordDTO {
	private String name;
	private String phone;
	private String status;
	private Integer comein;
	private String createSource;
	private String loseSource;
	private String ownerId;
	private String ownerName;
	private String relatedId;

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getStatus() {
		return status;
	}

	public Integer getComein() {
		return comein;
	}

	public String getCreateSource() {
		return createSource;
	}

	public String getLoseSource() {
		return loseSource;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getRelatedId() {
		return relatedId;
	}
}
