package cn.obrotec.sa.dto.report;

import java.util.Date;

/**
 * A customer assigned to the user, with the car types wanted and why it was assigned.
 */
public class MeCustomerHistoryReportDTO {
	private String customerId;
	private String customerName;
	private String[] carType;
	private String assignReason;
	private Date createdOn;

	public String getCustomerId() {
		return customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String[] getCarType() {
		return carType;
	}

	public String getAssignReason() {
		return assignReason;
	}

	public Date getCreatedOn() {
		return createdOn;
	}
}
