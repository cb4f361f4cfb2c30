package cn.obrotec.sa.dto.store;

import java.util.Date;

/**
 * A WeChat store of the dealer.
 */
public class BranchStoreDTO {
	private String name;
	private Date createdOn;

	public String getName() {
		return name;
	}

	public Date getCreatedOn() {
		return createdOn;
	}
}
