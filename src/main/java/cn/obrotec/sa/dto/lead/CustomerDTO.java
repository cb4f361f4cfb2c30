/*
 * Carries one customer lead in the field layout the remote side uses, and turns it into the local
 * Customer record. toCustomer is the only method with logic: it copies most fields one by one,
 * turns the carType and buyType arrays into JSON array text, and reads nested fields out of the
 * replacement-car and campaign objects. Ids can arrive as either id or _id, and set_id keeps both
 * in step. The result is marked as synced and attached to the user that App holds.
 */
package cn.obrotec.sa.dto.lead;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.base.MarketingCampaignDTO;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.Date;

/**
 * Apart from the id pair and toCustomer, every accessor just stores or returns a field with no
 * checks, so any field may be null.
 */
public class CustomerDTO {
    private String name;
    private String age;
    private String phone;
    private String sex;
    private String job;
    private String consultant_id;
    private String consultant;
    /**
     * An array of car types; toCustomer serialises it to a JSON array string because Customer
     * stores car types as text.
     */
    private String[] carType;
    private String willingLevel;
    private String reason;
    private String ownCar;
    private String status;
    private String tryCar;
    private String budget;
    private String compareCar;
    private String replace;
    private String createReason;
    private Date createdOn;
    private Date modifiedOn;
    private String loseReason;
    private String carNo;
    private Date purchasedOn;
    private String saleName;
    /**
     * Integer wrapper, so a missing count stays null and is passed to Customer as null rather than
     * as zero.
     */
    private Integer historyCount;
    //最后一次跟进的时间
    private Date latestContactOn;
    //购车类型
    private String[] buyType;
    //下次联系日期
    private Date scheduleDate;
    /**
     * The nearby comments in Chinese mark latest contact time, buy type, next contact date,
     * remark, reject reason and status time.
     */
    private Date buyOn;
    //备注
    private String remark;
    //战败原因
    private String rejectReason;
    //状态时间
    private Date statusOn;
    private String type;
    private Date callOn;
    private Boolean isManual;
    private Date orderOn;
    private String ownerName;
    private String ownerPhone;
    private String color;
    private Double deposit;
    private Integer payMode;//付款方式
    private Integer prePayMode;//预计付款方式
    private Date scheduleDeliveryOn;
    private Boolean isInsureIn;
    private Double buyPrice;
    private Double priceDiscount;
    private String vinNumber;
    private String engineNo;
    private String gift;
    private String decoration;
    private MarketingCampaignDTO campaign;
    private Date birthday;
    private String creator;
    private ReplaceCarDTO replaceCar;
    private String phase;
    /**
     * id and _id both identify the lead; getId prefers id and falls back to _id.
     */
    private String id;
    /**
     * Declared as Object, so any value that is not a String reaches a String form only through
     * toString in get_id and getId.
     */
    private Object _id;
    private String saleEventId;
    private Boolean isCurrent;
    private Boolean isDecorate;
    private String loseSource;
    private String province;
    private String city;
    private String district;
    private String address;
    private String backupPhone;
    private String weixin;
    private Integer preOrder; //是否预定
    private String quoteInfo; // 报价信息

    private String promotion; // 报价优惠信息

    private String backupCarTypeId;
    private String backupCarType;
    private Boolean attention; //是否加入关注池

    /**
     * A null value here becomes 0.0 in toCustomer.
     */
    private Double closingRatio;

    public Boolean getAttention() {
        return attention;
    }

    public void setAttention(Boolean attention) {
        this.attention = attention;
    }

    public String getBackupCarType() {
        return backupCarType;
    }

    public void setBackupCarType(String backupCarType) {
        this.backupCarType = backupCarType;
    }

    public String getBackupCarTypeId() {
        return backupCarTypeId;
    }

    public void setBackupCarTypeId(String backupCarTypeId) {
        this.backupCarTypeId = backupCarTypeId;
    }

    public String getBackupPhone() {
        return backupPhone;
    }

    public void setBackupPhone(String backupPhone) {
        this.backupPhone = backupPhone;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public Integer getPrePayMode() {
        return prePayMode;
    }

    public void setPrePayMode(Integer prePayMode) {
        this.prePayMode = prePayMode;
    }

    public Integer getPreOrder() {
        return preOrder;
    }

    public void setPreOrder(Integer preOrder) {
        this.preOrder = preOrder;
    }

    public String getQuoteInfo() {
        return quoteInfo;
    }

    public void setQuoteInfo(String quoteInfo) {
        this.quoteInfo = quoteInfo;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLoseSource() {
        return loseSource;
    }

    public void setLoseSource(String loseSource) {
        this.loseSource = loseSource;
    }

    public Boolean getIsDecorate() {
        return isDecorate;
    }

    public void setIsDecorate(Boolean isDecorate) {
        this.isDecorate = isDecorate;
    }

    public Boolean getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(Boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    public String getSaleEventId() {
        return saleEventId;
    }

    public void setSaleEventId(String saleEventId) {
        this.saleEventId = saleEventId;
    }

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getOrderOn() {
        return orderOn;
    }

    public void setOrderOn(Date orderOn) {
        this.orderOn = orderOn;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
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

    /**
     * The parameter name drops the "is" prefix, but it still assigns the isInsureIn field.
     */
    public void setIsInsureIn(Boolean insureIn) {
        isInsureIn = insureIn;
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

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public MarketingCampaignDTO getCampaign() {
        return campaign;
    }

    public void setCampaign(MarketingCampaignDTO campaign) {
        this.campaign = campaign;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public ReplaceCarDTO getReplaceCar() {
        return replaceCar;
    }

    public void setReplaceCar(ReplaceCarDTO replaceCar) {
        this.replaceCar = replaceCar;
    }

    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    /**
     * Calls toString on _id with no null check, so it throws NullPointerException if _id was never
     * set.
     */
    public String get_id() {
        return _id.toString();
    }

    /**
     * Writes the same value into both _id and id, so getId returns it even if setId is never
     * called; a later setId changes only id.
     */
    public void set_id(String _id) {
        this._id = _id;
        this.id = _id;
    }

    /**
     * Returns id if it is non-null; otherwise it falls back to _id.toString(), which throws if _id
     * is also null. For example, after set_id("a1") followed by setId("b2"), this returns "b2"
     * while get_id still returns "a1".
     */
    public String getId() {
        return id != null ? id : _id.toString();
    }

    /**
     * Sets only id, leaving _id untouched, so get_id and getId can disagree afterwards.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Builds a new Customer from this DTO; it reads fields through the getters and never changes
     * this object. The remote id comes from getId, so at least one of id or _id must be set or the
     * call fails at the first line. Fields with different names on Customer include remark to
     * RemarkB, buyPrice to BuyPriceD and priceDiscount to PriceDiscountD. callOn, isManual and
     * backupCarTypeId are not carried over.
     */
    public Customer toCustomer() {
        Customer customer = new Customer();
        customer.setRemoteId(this.getId());
        customer.setName(this.getName());
        customer.setAge(this.getAge());
        customer.setPhone(this.getPhone());
        customer.setSex(this.getSex());
        customer.setJob(this.getJob());
        customer.setConsultantId(this.getConsultant_id());
        customer.setConsultant(this.getConsultant());
        // A single local variable holds first the car-type array and then a new array for buy
        // types, so the two lists never share elements.
        JsonArray carTypes;
        // Null or empty arrays skip the setter entirely, so Customer keeps whatever carType it was
        // created with instead of getting "[]". For example, {"A","B"} becomes the text ["A","B"].
        if (this.getCarType() != null && this.getCarType().length > 0) {
            carTypes = new JsonArray();
            for (String s : this.getCarType()) {
                JsonPrimitive carType = new JsonPrimitive(s);
                carTypes.add(carType);
            }
            customer.setCarType(carTypes.toString());
        }
        // Uses the same rule as carType: the buy-type text is written only when the array has at
        // least one element, and a fresh JsonArray is made first.
        if (this.getBuyType() != null && this.getBuyType().length > 0) {
            carTypes = new JsonArray();
            for (String s : this.getBuyType()) {
                JsonPrimitive buyType = new JsonPrimitive(s);
                carTypes.add(buyType);
            }
            customer.setBuyType(carTypes.toString());
        }
        // willingLevel is a single String in this DTO, so it is copied as is without JSON
        // conversion.
        customer.setWillingLevel(this.getWillingLevel());
        customer.setReason(this.getReason());
        customer.setOwnCar(this.getOwnCar());
        customer.setStatus(this.getStatus());
        customer.setTryCar(this.getTryCar());
        customer.setBudget(this.getBudget());
        customer.setCompareCar(this.getCompareCar());
        customer.setReplace(this.getReplace());
        customer.setCreateReason(this.getCreateReason());
        customer.setCreatedOn(this.getCreatedOn());
        customer.setModifiedOn(this.getModifiedOn());
        customer.setLoseReason(this.getLoseReason());
        customer.setLatestContactOn(this.getLatestContactOn());
        customer.setCarNo(this.getCarNo());
        customer.setPurchasedOn(this.getPurchasedOn());
        customer.setSaleName(this.getSaleName());
        customer.setHistoryCount(this.getHistoryCount());
        // consultant_id feeds both consultantId and userId, so the two always match on a Customer
        // built here.
        customer.setUserId(this.getConsultant_id());
        // Every Customer built here is flagged as synced, whatever state the DTO came from.
        customer.setIsSync(true);
        // The user comes from App's static state, not from this DTO, so the result depends on App
        // having that user at the time of the call.
        customer.setUser(App.getUser_2());
        customer.setScheduleDate(this.getScheduleDate());
        customer.setStatusOn(this.getStatusOn());
        customer.setBuyOn(this.getBuyOn());
        customer.setRemarkB(this.getRemark());
        customer.setRejectReason(this.getRejectReason());
        customer.setPhase(this.getPhase());
        // Replacement-car fields are copied only when replaceCar is present; otherwise the three
        // replace* fields keep Customer's own values.
        if (this.getReplaceCar() != null) {
            customer.setReplaceBuyOn(this.getReplaceCar().getBuyOn());
            customer.setReplaceCarType(this.getReplaceCar().getCarType());
            customer.setReplaceMileage(this.getReplaceCar().getMileage());
        }
        // Only the campaign id is kept on Customer; the rest of the campaign object is dropped.
        if (this.getCampaign() != null) {
            customer.setCampaignId(this.getCampaign().getId());
        }
        customer.setBirthday(this.getBirthday());
        customer.setCreator(this.getCreator());
        customer.setOrderOn(this.getOrderOn());
        customer.setColor(this.getColor());
        customer.setDeposit(this.getDeposit());
        customer.setPayMode(this.getPayMode());
        customer.setScheduleDeliveryOn(this.getScheduleDeliveryOn());
        customer.setIsInsureIn(this.getIsInsureIn());
        customer.setBuyPriceD(this.getBuyPrice());
        customer.setPriceDiscountD(this.getPriceDiscount());
        customer.setVinNumber(this.getVinNumber());
        customer.setEngineNo(this.getEngineNo());
        customer.setGift(this.getGift());
        customer.setDecoration(this.getDecoration());
        customer.setOwnerName(this.getOwnerName());
        customer.setOwnerPhone(this.getOwnerPhone());
        customer.setType(this.getType());
        customer.setSaleEventId(this.getSaleEventId());
        customer.setIsCurrent(this.getIsCurrent());
        customer.setIsDecorate(this.getIsDecorate());
        customer.setLoseSource(this.getLoseSource());
        customer.setProvince(this.getProvince());
        customer.setCity(this.getCity());
        customer.setDistrict(this.getDistrict());
        customer.setAddress(this.getAddress());
        customer.setBackupPhone(this.getBackupPhone());
        customer.setWeixin(this.getWeixin());
        // prePayMode and payMode are separate values, both copied without change.
        customer.setPrePayMode(this.getPrePayMode());
        customer.setPreOrder(this.getPreOrder());
        customer.setQuoteInfo(this.getQuoteInfo());
        customer.setPromotion(this.getPromotion());
        customer.setBackupCarType(this.getBackupCarType());
        customer.setAttention(this.getAttention());
        // A null closing ratio is stored as 0.0, so Customer always receives a non-null value
        // here; every other wrapper field is passed through, null included.
        customer.setClosingRatio(this.getClosingRatio() == null ? 0.0 : this.getClosingRatio());
        return customer;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getStatusOn() {
        return statusOn;
    }

    public void setStatusOn(Date statusOn) {
        this.statusOn = statusOn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getConsultant_id() {
        return consultant_id;
    }

    public void setConsultant_id(String consultant_id) {
        this.consultant_id = consultant_id;
    }

    public String getConsultant() {
        return consultant;
    }

    public void setConsultant(String consultant) {
        this.consultant = consultant;
    }

    /**
     * Returns the stored array itself, with no copy, and may return null.
     */
    public String[] getCarType() {
        return carType;
    }

    public void setCarType(String[] carType) {
        this.carType = carType;
    }

    public String getWillingLevel() {
        return willingLevel;
    }

    public void setWillingLevel(String willingLevel) {
        this.willingLevel = willingLevel;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getOwnCar() {
        return ownCar;
    }

    public void setOwnCar(String ownCar) {
        this.ownCar = ownCar;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTryCar() {
        return tryCar;
    }

    public void setTryCar(String tryCar) {
        this.tryCar = tryCar;
    }

    public String getBudget() {
        return budget;
    }

    public void setBudget(String budget) {
        this.budget = budget;
    }

    public String getCompareCar() {
        return compareCar;
    }

    public void setCompareCar(String compareCar) {
        this.compareCar = compareCar;
    }

    public String getReplace() {
        return replace;
    }

    public void setReplace(String replace) {
        this.replace = replace;
    }

    public String getCreateReason() {
        return createReason;
    }

    public void setCreateReason(String createReason) {
        this.createReason = createReason;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public Date getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public String getLoseReason() {
        return loseReason;
    }

    public void setLoseReason(String loseReason) {
        this.loseReason = loseReason;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public Date getPurchasedOn() {
        return purchasedOn;
    }

    public void setPurchasedOn(Date purchasedOn) {
        this.purchasedOn = purchasedOn;
    }

    public String getSaleName() {
        return saleName;
    }

    public void setSaleName(String saleName) {
        this.saleName = saleName;
    }

    /**
     * May return null when no count was received; toCustomer passes it through unchanged.
     */
    public Integer getHistoryCount() {
        return historyCount;
    }

    public void setHistoryCount(Integer historyCount) {
        this.historyCount = historyCount;
    }

    public Date getLatestContactOn() {
        return latestContactOn;
    }

    public void setLatestContactOn(Date latestContactOn) {
        this.latestContactOn = latestContactOn;
    }

    /**
     * Returns the stored array; toCustomer writes it to Customer only when it is non-null and
     * non-empty.
     */
    public String[] getBuyType() {
        return buyType;
    }

    public void setBuyType(String[] buyType) {
        this.buyType = buyType;
    }

    public Date getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(Date scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public Date getBuyOn() {
        return buyOn;
    }

    public void setBuyOn(Date buyOn) {
        this.buyOn = buyOn;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    /**
     * Can be null here, even though toCustomer never passes null on.
     */
    public Double getClosingRatio() {
        return closingRatio;
    }

    public void setClosingRatio(Double closingRatio) {
        this.closingRatio = closingRatio;
    }
}
