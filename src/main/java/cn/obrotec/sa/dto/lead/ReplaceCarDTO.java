package cn.obrotec.sa.dto.lead;

import java.util.Date;

/**
 * The car a customer wants to replace: its type, when it was bought and its mileage.
 */
public class ReplaceCarDTO {
	private Date buyOn;
	private String carType;
	private Integer mileage;

	public Date getBuyOn() {
		return buyOn;
	}

	public String getCarType() {
		return carType;
	}

	public Integer getMileage() {
		return mileage;
	}
}
