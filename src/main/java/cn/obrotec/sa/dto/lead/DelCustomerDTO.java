package cn.obrotec.sa.dto.lead;

import java.util.Date;

/**
 * A customer removed on the server, listed so the local copy can be deleted too.
 */
public class DelCustomerDTO {
	private String id;
	private String name;
	private String phone;
	private Date deleteOn;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public Date getDeleteOn() {
		return deleteOn;
	}
}
