package cn.obrotec.sa.dto.report;

/**
 * The number of the user's customers in one sales stage.
 */
public class PhaseReportDTO {
	private String phase;
	private Integer count;

	public String getPhase() {
		return phase;
	}

	public Integer getCount() {
		return count;
	}
}
