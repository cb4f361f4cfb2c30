package cn.obrotec.sa.dto.support;

import java.util.Date;

/**
 * One wallet line: the amount in yuan, what it was for and when.
 */
public class LuckMoneyDetailDTO {
	private Double amount;
	private String content;
	private Date createdOn;

	public Double getAmount() {
		return amount;
	}

	public String getContent() {
		return content;
	}

	public Date getCreatedOn() {
		return createdOn;
	}
}
