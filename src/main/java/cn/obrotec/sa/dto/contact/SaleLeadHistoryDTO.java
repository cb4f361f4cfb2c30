package cn.obrotec.sa.dto.contact;

import java.util.Date;

/**
 * One contact record of a sales lead, shown in the lead's history list.
 */
public class SaleLeadHistoryDTO {
	private Date contactOn;
	private String description;
	private String reason;

	public Date getContactOn() {
		return contactOn;
	}

	public String getDescription() {
		return description;
	}

	public String getReason() {
		return reason;
	}
}
