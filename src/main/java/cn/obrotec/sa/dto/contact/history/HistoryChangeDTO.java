/*
 * Holds one set of changes to a contact-history record as a plain mutable bean, with no logic
 * beyond getters and setters. Every field is a wrapper type, a Date or an array, so each one
 * starts as null until it is set. A caller fills in only the values it has and leaves the rest
 * null.
 */
package cn.obrotec.sa.dto.contact.history;

import java.util.Date;

/**
 * Setters store values as given and getters return them unchanged; nothing is validated, defaulted
 * or derived, so callers must handle null on every getter.
 */
public class HistoryChangeDTO {
    private Date callOn;
    /**
     * Boolean wrapper rather than boolean, so a flag can be null (not set) as well as true or
     * false; unboxing a null flag into a boolean throws NullPointerException.
     */
    private Boolean isManual;
    private Boolean isOrder;
    private Date buyOn;
    private Date orderOn;
    private String color;
    /**
     * Double and Integer wrappers let money and mode values stay null instead of defaulting to
     * zero, so an unset deposit stays distinct from a deposit of 0.0.
     */
    private Double deposit;
    private Integer payMode;
    private Date scheduleDeliveryOn;
    private Boolean isInsureIn;
    private Double buyPrice;
    private Double priceDiscount;
    private String vinNumber;
    private String engineNo;
    private String gift;
    private String decoration;
    private Boolean isLost;
    private String loseReason;
    private Boolean isDeal;
    /**
     * These three fields are String arrays here, while CustomerDTO holds willingLevel as a single
     * String, so copying between the two types needs an explicit conversion.
     */
    private String[] dealCarType;
    private String[] drovenCarType;
    private String[] willingLevel;
    private String loseRemark;

    public Date getCallOn() {
        return callOn;
    }

    public void setCallOn(Date callOn) {
        this.callOn = callOn;
    }

    public Boolean getIsManual() {
        return isManual;
    }

    public void setIsManual(Boolean isManual) {
        this.isManual = isManual;
    }

    public Boolean getIsOrder() {
        return isOrder;
    }

    public void setIsOrder(Boolean isOrder) {
        this.isOrder = isOrder;
    }

    public Date getBuyOn() {
        return buyOn;
    }

    public void setBuyOn(Date buyOn) {
        this.buyOn = buyOn;
    }

    public Date getOrderOn() {
        return orderOn;
    }

    public void setOrderOn(Date orderOn) {
        this.orderOn = orderOn;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Double getDeposit() {
        return deposit;
    }

    public void setDeposit(Double deposit) {
        this.deposit = deposit;
    }

    public Integer getPayMode() {
        return payMode;
    }

    public void setPayMode(Integer payMode) {
        this.payMode = payMode;
    }

    public Date getScheduleDeliveryOn() {
        return scheduleDeliveryOn;
    }

    public void setScheduleDeliveryOn(Date scheduleDeliveryOn) {
        this.scheduleDeliveryOn = scheduleDeliveryOn;
    }

    public Boolean getIsInsureIn() {
        return isInsureIn;
    }

    public void setIsInsureIn(Boolean isInsureIn) {
        this.isInsureIn = isInsureIn;
    }

    public Double getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(Double buyPrice) {
        this.buyPrice = buyPrice;
    }

    public Double getPriceDiscount() {
        return priceDiscount;
    }

    public void setPriceDiscount(Double priceDiscount) {
        this.priceDiscount = priceDiscount;
    }

    public String getVinNumber() {
        return vinNumber;
    }

    public void setVinNumber(String vinNumber) {
        this.vinNumber = vinNumber;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public String getDecoration() {
        return decoration;
    }

    public void setDecoration(String decoration) {
        this.decoration = decoration;
    }

    public Boolean getIsLost() {
        return isLost;
    }

    public void setIsLost(Boolean isLost) {
        this.isLost = isLost;
    }

    public String getLoseReason() {
        return loseReason;
    }

    public void setLoseReason(String loseReason) {
        this.loseReason = loseReason;
    }

    public Boolean getIsDeal() {
        return isDeal;
    }

    public void setIsDeal(Boolean isDeal) {
        this.isDeal = isDeal;
    }

    public String[] getDealCarType() {
        return dealCarType;
    }

    /**
     * The setter keeps the caller's array reference, so later changes to that array through either
     * side show through the getter.
     */
    public void setDealCarType(String[] dealCarType) {
        this.dealCarType = dealCarType;
    }

    public String[] getDrovenCarType() {
        return drovenCarType;
    }

    public void setDrovenCarType(String[] drovenCarType) {
        this.drovenCarType = drovenCarType;
    }

    public String[] getWillingLevel() {
        return willingLevel;
    }

    /**
     * Same reference behaviour as the other array setters: no copy is made, and null is accepted.
     */
    public void setWillingLevel(String[] willingLevel) {
        this.willingLevel = willingLevel;
    }

    public String getLoseRemark() {
        return loseRemark;
    }

    public void setLoseRemark(String loseRemark) {
        this.loseRemark = loseRemark;
    }
}
