/*
 * Holds one dashboard history entry as a mutable bean. Every field is private, has a matching
 * getter and setter, and stays null until a setter assigns it. No accessor checks, copies or
 * converts anything, so whatever one caller stores is exactly what the next caller reads back.
 */
package cn.obrotec.sa.dto.report;

import cn.obrotec.sa.dto.contact.history.HistoryChangeDTO;
import cn.obrotec.sa.dto.contact.history.HistoryPhaseTagDTO;
import cn.obrotec.sa.dto.contact.history.HistoryPhotoDTO;
import cn.obrotec.sa.dto.lead.CommentDTO;

import java.util.Date;
import java.util.List;

/**
 * There is no explicit constructor, so the implicit no-argument one leaves all twenty-four fields
 * null. Code reading an instance must null-check each value, including the Boolean flags and the
 * Integer duration, before unboxing it.
 */
public class DashboardCustomerHistoryDTO {
  /**
   * The Date is kept by reference, so mutating the object passed in or returned later also changes
   * what this bean reports.
   */
  private Date callOn;

  private String cid;

  private String carType;

  private HistoryChangeDTO changes;

  private List<CommentDTO> comments;

  private String descRecordSplitsUrl;

  private String descRecordUrl;

  private String description;

  private Integer duration;

  private String id;

  /**
   * These use Boolean wrappers rather than boolean, so each flag can be unset as well as true or
   * false. Unboxing a null one into a boolean throws NullPointerException.
   */
  private Boolean isManual;

  private Boolean isThreadKill;

  private String name;

  private HistoryPhaseTagDTO phaseTag;

  private String phone;

  /**
   * photo and bravo are arrays and comments is a List. The getters hand back the stored reference
   * itself, so edits made through a returned container show up in this bean.
   */
  private HistoryPhotoDTO[] photo;

  private String reason;

  private String saleEventId;

  private String status;

  private String voiceRecordCat;

  private String voiceRecordSplitsUrl;

  private String voiceRecordUrl;

  private String willingLevel;

  private String[] bravo;

  public Date getCallOn() {
    return callOn;
  }

  public void setCallOn(Date callOn) {
    this.callOn = callOn;
  }

  /**
   * Because the accessors are named getIsManual and setIsManual, bean introspection derives the
   * property name isManual here, and the same happens for isThreadKill.
   */
  public Boolean getIsManual() {
    return isManual;
  }

  public void setIsManual(Boolean isManual) {
    this.isManual = isManual;
  }

  public String getSaleEventId() {
    return saleEventId;
  }

  public void setSaleEventId(String saleEventId) {
    this.saleEventId = saleEventId;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public Boolean getIsThreadKill() {
    return isThreadKill;
  }

  public void setIsThreadKill(Boolean isThreadKill) {
    this.isThreadKill = isThreadKill;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getCid() {
    return cid;
  }

  public void setCid(String cid) {
    this.cid = cid;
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

  public String getReason() {
    return reason;
  }

  public void setReason(String reason) {
    this.reason = reason;
  }

  public String getCarType() {
    return carType;
  }

  public void setCarType(String carType) {
    this.carType = carType;
  }

  public String getWillingLevel() {
    return willingLevel;
  }

  public void setWillingLevel(String willingLevel) {
    this.willingLevel = willingLevel;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getVoiceRecordUrl() {
    return voiceRecordUrl;
  }

  public void setVoiceRecordUrl(String voiceRecordUrl) {
    this.voiceRecordUrl = voiceRecordUrl;
  }

  public String getVoiceRecordSplitsUrl() {
    return voiceRecordSplitsUrl;
  }

  public void setVoiceRecordSplitsUrl(String voiceRecordSplitsUrl) {
    this.voiceRecordSplitsUrl = voiceRecordSplitsUrl;
  }

  public String getVoiceRecordCat() {
    return voiceRecordCat;
  }

  public void setVoiceRecordCat(String voiceRecordCat) {
    this.voiceRecordCat = voiceRecordCat;
  }

  public String getDescRecordUrl() {
    return descRecordUrl;
  }

  public void setDescRecordUrl(String descRecordUrl) {
    this.descRecordUrl = descRecordUrl;
  }

  public String getDescRecordSplitsUrl() {
    return descRecordSplitsUrl;
  }

  public void setDescRecordSplitsUrl(String descRecordSplitsUrl) {
    this.descRecordSplitsUrl = descRecordSplitsUrl;
  }

  public Integer getDuration() {
    return duration;
  }

  public void setDuration(Integer duration) {
    this.duration = duration;
  }

  /**
   * Returns exactly the array last passed to setBravo, or null if none was set.
   */
  public String[] getBravo() {
    return bravo;
  }

  public void setBravo(String[] bravo) {
    this.bravo = bravo;
  }

  public HistoryChangeDTO getChanges() {
    return changes;
  }

  public void setChanges(HistoryChangeDTO changes) {
    this.changes = changes;
  }

  public HistoryPhaseTagDTO getPhaseTag() {
    return phaseTag;
  }

  public void setPhaseTag(HistoryPhaseTagDTO phaseTag) {
    this.phaseTag = phaseTag;
  }

  public HistoryPhotoDTO[] getPhoto() {
    return photo;
  }

  public void setPhoto(HistoryPhotoDTO[] photo) {
    this.photo = photo;
  }

  public List<CommentDTO> getComments() {
    return comments;
  }

  public void setComments(List<CommentDTO> comments) {
    this.comments = comments;
  }
}
