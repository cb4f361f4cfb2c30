package cn.obrotec.sa.dto.support;

import java.util.List;

/**
 * The user's points: this month's and this year's income, whether this month's points were
 * already exchanged, and one page of monthly lines.
 */
public class MyPointsDTO {
	private Integer income;
	private Integer yearIncome;
	private Boolean isExchange;
	private List<MyPointsDetailDTO> data;

	public Integer getIncome() {
		return income;
	}

	public Integer getYearIncome() {
		return yearIncome;
	}

	public Boolean getIsExchange() {
		return isExchange;
	}

	public List<MyPointsDetailDTO> getData() {
		return data;
	}
}
