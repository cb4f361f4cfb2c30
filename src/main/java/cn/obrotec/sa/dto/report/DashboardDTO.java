/*
 * Carries one set of dashboard figures as a flat mutable bean: fifteen Integer counts and three
 * Float rates, each with a plain getter and setter. Nothing here computes a rate from the counts,
 * so whoever fills the bean must keep related values consistent.
 */
package cn.obrotec.sa.dto.report;

/**
 * No constructor assigns anything, so all eighteen fields start null. Unboxing a count into an int
 * without a null check throws NullPointerException.
 */
public class DashboardDTO {
  /**
   * The fields are declared in alphabetical order, but the accessors below follow a different
   * order, so find each accessor by name rather than by position.
   */
  private Integer dayContactLeadCount;

  private Integer dayHistoryCount;

  private Integer dayNewCustomerCount;

  private Integer dayNewLeadCount;

  private Integer dayRetouchHisPlanCount;

  private Integer dayRetouchHisRealCount;

  private Integer dayRetouchPlanCount;

  private Integer dayRetouchRealCount;

  private Integer dealPlanCount;

  /**
   * The three rate fields are Float while every other field is an Integer. This class fixes no
   * scale for them and stores whatever value it is given.
   */
  private Float monthArriveRate;

  private Integer monthDealCount;

  private Float monthDealRate;

  private Integer monthNewCustomerCount;

  private Integer monthNewLeadCount;

  private Integer monthOrderCount;

  private Float monthRetouchRealRate;

  private Integer validCustomerCount;

  private Integer validLeadCount;

  /**
   * Setters take any value, including negatives or null, without checks.
   */
  public Integer getDealPlanCount() {
    return dealPlanCount;
  }

  public void setDealPlanCount(Integer dealPlanCount) {
    this.dealPlanCount = dealPlanCount;
  }

  public Integer getMonthOrderCount() {
    return monthOrderCount;
  }

  public void setMonthOrderCount(Integer monthOrderCount) {
    this.monthOrderCount = monthOrderCount;
  }

  public Integer getMonthDealCount() {
    return monthDealCount;
  }

  public void setMonthDealCount(Integer monthDealCount) {
    this.monthDealCount = monthDealCount;
  }

  public Integer getMonthNewLeadCount() {
    return monthNewLeadCount;
  }

  public void setMonthNewLeadCount(Integer monthNewLeadCount) {
    this.monthNewLeadCount = monthNewLeadCount;
  }

  public Integer getValidLeadCount() {
    return validLeadCount;
  }

  public void setValidLeadCount(Integer validLeadCount) {
    this.validLeadCount = validLeadCount;
  }

  public Integer getMonthNewCustomerCount() {
    return monthNewCustomerCount;
  }

  public void setMonthNewCustomerCount(Integer monthNewCustomerCount) {
    this.monthNewCustomerCount = monthNewCustomerCount;
  }

  public Integer getValidCustomerCount() {
    return validCustomerCount;
  }

  public void setValidCustomerCount(Integer validCustomerCount) {
    this.validCustomerCount = validCustomerCount;
  }

  public Float getMonthRetouchRealRate() {
    return monthRetouchRealRate;
  }

  public void setMonthRetouchRealRate(Float monthRetouchRealRate) {
    this.monthRetouchRealRate = monthRetouchRealRate;
  }

  public Float getMonthArriveRate() {
    return monthArriveRate;
  }

  public void setMonthArriveRate(Float monthArriveRate) {
    this.monthArriveRate = monthArriveRate;
  }

  public Float getMonthDealRate() {
    return monthDealRate;
  }

  public void setMonthDealRate(Float monthDealRate) {
    this.monthDealRate = monthDealRate;
  }

  public Integer getDayNewLeadCount() {
    return dayNewLeadCount;
  }

  public void setDayNewLeadCount(Integer dayNewLeadCount) {
    this.dayNewLeadCount = dayNewLeadCount;
  }

  public Integer getDayContactLeadCount() {
    return dayContactLeadCount;
  }

  public void setDayContactLeadCount(Integer dayContactLeadCount) {
    this.dayContactLeadCount = dayContactLeadCount;
  }

  public Integer getDayNewCustomerCount() {
    return dayNewCustomerCount;
  }

  public void setDayNewCustomerCount(Integer dayNewCustomerCount) {
    this.dayNewCustomerCount = dayNewCustomerCount;
  }

  public Integer getDayHistoryCount() {
    return dayHistoryCount;
  }

  public void setDayHistoryCount(Integer dayHistoryCount) {
    this.dayHistoryCount = dayHistoryCount;
  }

  /**
   * The day retouch accessors come in plan and real pairs, plain and His-prefixed. This class
   * keeps no relation between the members of a pair.
   */
  public Integer getDayRetouchPlanCount() {
    return dayRetouchPlanCount;
  }

  public void setDayRetouchPlanCount(Integer dayRetouchPlanCount) {
    this.dayRetouchPlanCount = dayRetouchPlanCount;
  }

  public Integer getDayRetouchRealCount() {
    return dayRetouchRealCount;
  }

  public void setDayRetouchRealCount(Integer dayRetouchRealCount) {
    this.dayRetouchRealCount = dayRetouchRealCount;
  }

  public Integer getDayRetouchHisPlanCount() {
    return dayRetouchHisPlanCount;
  }

  public void setDayRetouchHisPlanCount(Integer dayRetouchHisPlanCount) {
    this.dayRetouchHisPlanCount = dayRetouchHisPlanCount;
  }

  public Integer getDayRetouchHisRealCount() {
    return dayRetouchHisRealCount;
  }

  public void setDayRetouchHisRealCount(Integer dayRetouchHisRealCount) {
    this.dayRetouchHisRealCount = dayRetouchHisRealCount;
  }
}
