/*
 * Holds one new-customer record for the dashboard and converts it into a Customer through
 * toCustomer. Scalar fields are copied across one-to-one. The carType and buyType string arrays
 * are flattened into JSON array text before they are stored. The Customer's user comes from
 * App.getUser_2() at the moment of the call, so the result depends on that shared state as well as
 * on this bean.
 */
package cn.obrotec.sa.dto.report;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.Date;

public class DashboardNewCustomerDTO {
  private Date createdOn;

  private Date latestContactOn;

  private String createReason;

  /**
   * carType and buyType are arrays here. toCustomer serialises them to text instead of passing the
   * array reference on.
   */
  private String[] carType;

  /**
   * The underscore in this name carries into the accessors getConsultant_id and setConsultant_id.
   * toCustomer reads this value for both consultantId and userId.
   */
  private String consultant_id;

  private String id;

  private String[] buyType;

  private String name;

  private String phase;

  private String phone;

  private String saleEventId;

  private String status;

  private Boolean isCurrent;

  private String willingLevel;

  public Boolean getIsCurrent() {
    return isCurrent;
  }

  public void setIsCurrent(Boolean isCurrent) {
    this.isCurrent = isCurrent;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getSaleEventId() {
    return saleEventId;
  }

  public void setSaleEventId(String saleEventId) {
    this.saleEventId = saleEventId;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public String getConsultant_id() {
    return consultant_id;
  }

  public void setConsultant_id(String consultant_id) {
    this.consultant_id = consultant_id;
  }

  public String getWillingLevel() {
    return willingLevel;
  }

  public void setWillingLevel(String willingLevel) {
    this.willingLevel = willingLevel;
  }

  public String[] getCarType() {
    return carType;
  }

  public void setCarType(String[] carType) {
    this.carType = carType;
  }

  public String[] getBuyType() {
    return buyType;
  }

  public void setBuyType(String[] buyType) {
    this.buyType = buyType;
  }

  public Date getCreatedOn() {
    return createdOn;
  }

  public void setCreatedOn(Date createdOn) {
    this.createdOn = createdOn;
  }

  public Date getLatestContactOn() {
    return latestContactOn;
  }

  public void setLatestContactOn(Date latestContactOn) {
    this.latestContactOn = latestContactOn;
  }

  public String getCreateReason() {
    return createReason;
  }

  public void setCreateReason(String createReason) {
    this.createReason = createReason;
  }

  public String getPhase() {
    return phase;
  }

  public void setPhase(String phase) {
    this.phase = phase;
  }

  /**
   * Builds a fresh Customer on every call and only reads this bean, never changing it.
   */
  public Customer toCustomer() {
    Customer customer = new Customer();
    customer.setRemoteId(getId());
    customer.setName(getName());
    customer.setPhone(getPhone());
    customer.setConsultantId(getConsultant_id());
    customer.setWillingLevel(getWillingLevel());
    // A null or zero-length array skips this block, so setCarType is not called at all rather than
    // being given "[]". For {"A","B"}, Gson's JsonArray.toString gives the Customer the text
    // ["A","B"].
    if (getCarType() != null && getCarType().length > 0) {
      // save carType as Json
      JsonArray jsonArray = new JsonArray();
      for (String item : getCarType()) {
        jsonArray.add(new JsonPrimitive(item));
      }
      customer.setCarType(jsonArray.toString());
    }
    // Same rule as carType: only a non-empty array reaches setBuyType, as compact JSON array text.
    if (getBuyType() != null && getBuyType().length > 0) {
      JsonArray jsonArray = new JsonArray();
      for (String item : getBuyType()) {
        jsonArray.add(new JsonPrimitive(item));
      }
      customer.setBuyType(jsonArray.toString());
    }
    customer.setCreatedOn(getCreatedOn());
    customer.setLatestContactOn(getLatestContactOn());
    customer.setCreateReason(getCreateReason());
    customer.setPhase(getPhase());
    customer.setStatus(getStatus());
    customer.setSaleEventId(getSaleEventId());
    customer.setIsCurrent(getIsCurrent());
    // userId receives the consultant id again, so after this method it always equals consultantId.
    customer.setUserId(getConsultant_id());
    // The user object does not come from this bean. It is read from App.getUser_2() when the
    // method runs.
    customer.setUser(App.getUser_2());
    return customer;
  }
}
