/*
 * Holds the figures of one retouch report as a plain bean whose fields start null and whose
 * getters and setters do no checking.
 */
package cn.obrotec.sa.dto.report;

public class RetouchReportDTO {
  private Float retouchRealCount;

  private Float retouchNotCount;

  private Float retouchNotRate;

  /**
   * retouchPlanCount is an Integer while the other two counts and the rate are Float, so code
   * combining them must handle both boxed types and their nulls.
   */
  private Integer retouchPlanCount;

  public Float getRetouchRealCount() {
    return retouchRealCount;
  }

  public void setRetouchRealCount(Float retouchRealCount) {
    this.retouchRealCount = retouchRealCount;
  }

  public Float getRetouchNotCount() {
    return retouchNotCount;
  }

  public void setRetouchNotCount(Float retouchNotCount) {
    this.retouchNotCount = retouchNotCount;
  }

  public Float getRetouchNotRate() {
    return retouchNotRate;
  }

  public void setRetouchNotRate(Float retouchNotRate) {
    this.retouchNotRate = retouchNotRate;
  }

  public Integer getRetouchPlanCount() {
    return retouchPlanCount;
  }

  public void setRetouchPlanCount(Integer retouchPlanCount) {
    this.retouchPlanCount = retouchPlanCount;
  }
}
