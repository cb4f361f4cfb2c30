package cn.obrotec.sa.dto.report;

/**
 * New-customer counts of the user against the shop's average and best consultant, for
 * today and this month.
 */
public class CustomerReportDTO {
	private Float consultant_today;
	private Float consultant_max_today;
	private Float shop_average_today;
	private Float consultant_month;
	private Float consultant_max_month;
	private Float shop_average_month;

	public Float getConsultant_today() {
		return consultant_today;
	}

	public Float getConsultant_max_today() {
		return consultant_max_today;
	}

	public Float getShop_average_today() {
		return shop_average_today;
	}

	public Float getConsultant_month() {
		return consultant_month;
	}

	public Float getConsultant_max_month() {
		return consultant_max_month;
	}

	public Float getShop_average_month() {
		return shop_average_month;
	}
}
