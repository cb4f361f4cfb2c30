package cn.obrotec.sa.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "CUSTOMER".
 */
public class Customer {

    private Long id;
    private String remoteId;
    private String name;
    private String age;
    private String phone;
    private String sex;
    private String job;
    private String consultantId;
    private String consultant;
    private String carType;
    private String serialId;
    private String willingLevel;
    private String reason;
    private String ownCar;
    private String status;
    private String tryCar;
    private String budget;
    private String compareCar;
    private String replace;
    private String createReason;
    private java.util.Date createdOn;
    private java.util.Date modifiedOn;
    private String loseReason;
    private java.util.Date latestContactOn;
    private String carNo;
    private java.util.Date purchasedOn;
    private String saleName;
    private Integer historyCount;
    private String userId;
    private Boolean isSync;
    private String buyType;
    private java.util.Date scheduleDate;
    private java.util.Date statusOn;
    private java.util.Date buyOn;
    private String remarkB;
    private String rejectReason;
    private String phase;
    private String loseReasonRemark;
    private String replaceCarType;
    private String campaignId;
    private java.util.Date replaceBuyOn;
    private java.util.Date birthday;
    private Integer replaceMileage;
    private String creator;
    private java.util.Date orderOn;
    private String color;
    private Double deposit;
    private Integer payMode;
    private java.util.Date scheduleDeliveryOn;
    private Boolean isInsureIn;
    private Float buyPrice;
    private Float priceDiscount;
    private String vinNumber;
    private String engineNo;
    private String gift;
    private String decoration;
    private String ownerName;
    private String ownerPhone;
    private String type;
    private String saleEventId;
    private Boolean isCurrent;
    private Boolean isDecorate;
    private String loseSubreason;
    private Double buyPriceD;
    private Double priceDiscountD;
    private String loseSource;
    private String province;
    private String city;
    private String district;
    private String address;
    private String backupPhone;
    private String weixin;
    private Integer prePayMode;
    private Integer preOrder;
    private String quoteInfo;
    private String promotion;
    private String backupCarType;
    private String backupCarTypeId;
    private Boolean attention;
    private Double closingRatio;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private User user;
    private String user__resolvedKey;


    public Customer() {
    }

    public Customer(Long id, String remoteId, String name, String age, String phone, String sex, String job, String consultantId, String consultant, String carType, String serialId, String willingLevel, String reason, String ownCar, String status, String tryCar, String budget, String compareCar, String replace, String createReason, java.util.Date createdOn, java.util.Date modifiedOn, String loseReason, java.util.Date latestContactOn, String carNo, java.util.Date purchasedOn, String saleName, Integer historyCount, String userId, Boolean isSync, String buyType, java.util.Date scheduleDate, java.util.Date statusOn, java.util.Date buyOn, String remarkB, String rejectReason, String phase, String loseReasonRemark, String replaceCarType, String campaignId, java.util.Date replaceBuyOn, java.util.Date birthday, Integer replaceMileage, String creator, java.util.Date orderOn, String color, Double deposit, Integer payMode, java.util.Date scheduleDeliveryOn, Boolean isInsureIn, Float buyPrice, Float priceDiscount, String vinNumber, String engineNo, String gift, String decoration, String ownerName, String ownerPhone, String type, String saleEventId, Boolean isCurrent, Boolean isDecorate, String loseSubreason, Double buyPriceD, Double priceDiscountD, String loseSource, String province, String city, String district, String address, String backupPhone, String weixin, Integer prePayMode, Integer preOrder, String quoteInfo, String promotion, String backupCarType, String backupCarTypeId, Boolean attention, Double closingRatio) {
        this.id = id;
        this.remoteId = remoteId;
        this.name = name;
        this.age = age;
        this.phone = phone;
        this.sex = sex;
        this.job = job;
        this.consultantId = consultantId;
        this.consultant = consultant;
        this.carType = carType;
        this.serialId = serialId;
        this.willingLevel = willingLevel;
        this.reason = reason;
        this.ownCar = ownCar;
        this.status = status;
        this.tryCar = tryCar;
        this.budget = budget;
        this.compareCar = compareCar;
        this.replace = replace;
        this.createReason = createReason;
        this.createdOn = createdOn;
        this.modifiedOn = modifiedOn;
        this.loseReason = loseReason;
        this.latestContactOn = latestContactOn;
        this.carNo = carNo;
        this.purchasedOn = purchasedOn;
        this.saleName = saleName;
        this.historyCount = historyCount;
        this.userId = userId;
        this.isSync = isSync;
        this.buyType = buyType;
        this.scheduleDate = scheduleDate;
        this.statusOn = statusOn;
        this.buyOn = buyOn;
        this.remarkB = remarkB;
        this.rejectReason = rejectReason;
        this.phase = phase;
        this.loseReasonRemark = loseReasonRemark;
        this.replaceCarType = replaceCarType;
        this.campaignId = campaignId;
        this.replaceBuyOn = replaceBuyOn;
        this.birthday = birthday;
        this.replaceMileage = replaceMileage;
        this.creator = creator;
        this.orderOn = orderOn;
        this.color = color;
        this.deposit = deposit;
        this.payMode = payMode;
        this.scheduleDeliveryOn = scheduleDeliveryOn;
        this.isInsureIn = isInsureIn;
        this.buyPrice = buyPrice;
        this.priceDiscount = priceDiscount;
        this.vinNumber = vinNumber;
        this.engineNo = engineNo;
        this.gift = gift;
        this.decoration = decoration;
        this.ownerName = ownerName;
        this.ownerPhone = ownerPhone;
        this.type = type;
        this.saleEventId = saleEventId;
        this.isCurrent = isCurrent;
        this.isDecorate = isDecorate;
        this.loseSubreason = loseSubreason;
        this.buyPriceD = buyPriceD;
        this.priceDiscountD = priceDiscountD;
        this.loseSource = loseSource;
        this.province = province;
        this.city = city;
        this.district = district;
        this.address = address;
        this.backupPhone = backupPhone;
        this.weixin = weixin;
        this.prePayMode = prePayMode;
        this.preOrder = preOrder;
        this.quoteInfo = quoteInfo;
        this.promotion = promotion;
        this.backupCarType = backupCarType;
        this.backupCarTypeId = backupCarTypeId;
        this.attention = attention;
        this.closingRatio = closingRatio;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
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

    public String getConsultantId() {
        return consultantId;
    }

    public void setConsultantId(String consultantId) {
        this.consultantId = consultantId;
    }

    public String getConsultant() {
        return consultant;
    }

    public void setConsultant(String consultant) {
        this.consultant = consultant;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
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

    public java.util.Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(java.util.Date createdOn) {
        this.createdOn = createdOn;
    }

    public java.util.Date getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(java.util.Date modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public String getLoseReason() {
        return loseReason;
    }

    public void setLoseReason(String loseReason) {
        this.loseReason = loseReason;
    }

    public java.util.Date getLatestContactOn() {
        return latestContactOn;
    }

    public void setLatestContactOn(java.util.Date latestContactOn) {
        this.latestContactOn = latestContactOn;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public java.util.Date getPurchasedOn() {
        return purchasedOn;
    }

    public void setPurchasedOn(java.util.Date purchasedOn) {
        this.purchasedOn = purchasedOn;
    }

    public String getSaleName() {
        return saleName;
    }

    public void setSaleName(String saleName) {
        this.saleName = saleName;
    }

    public Integer getHistoryCount() {
        return historyCount;
    }

    public void setHistoryCount(Integer historyCount) {
        this.historyCount = historyCount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Boolean getIsSync() {
        return isSync;
    }

    public void setIsSync(Boolean isSync) {
        this.isSync = isSync;
    }

    public String getBuyType() {
        return buyType;
    }

    public void setBuyType(String buyType) {
        this.buyType = buyType;
    }

    public java.util.Date getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(java.util.Date scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public java.util.Date getStatusOn() {
        return statusOn;
    }

    public void setStatusOn(java.util.Date statusOn) {
        this.statusOn = statusOn;
    }

    public java.util.Date getBuyOn() {
        return buyOn;
    }

    public void setBuyOn(java.util.Date buyOn) {
        this.buyOn = buyOn;
    }

    public String getRemarkB() {
        return remarkB;
    }

    public void setRemarkB(String remarkB) {
        this.remarkB = remarkB;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public String getLoseReasonRemark() {
        return loseReasonRemark;
    }

    public void setLoseReasonRemark(String loseReasonRemark) {
        this.loseReasonRemark = loseReasonRemark;
    }

    public String getReplaceCarType() {
        return replaceCarType;
    }

    public void setReplaceCarType(String replaceCarType) {
        this.replaceCarType = replaceCarType;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public java.util.Date getReplaceBuyOn() {
        return replaceBuyOn;
    }

    public void setReplaceBuyOn(java.util.Date replaceBuyOn) {
        this.replaceBuyOn = replaceBuyOn;
    }

    public java.util.Date getBirthday() {
        return birthday;
    }

    public void setBirthday(java.util.Date birthday) {
        this.birthday = birthday;
    }

    public Integer getReplaceMileage() {
        return replaceMileage;
    }

    public void setReplaceMileage(Integer replaceMileage) {
        this.replaceMileage = replaceMileage;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public java.util.Date getOrderOn() {
        return orderOn;
    }

    public void setOrderOn(java.util.Date orderOn) {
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

    public java.util.Date getScheduleDeliveryOn() {
        return scheduleDeliveryOn;
    }

    public void setScheduleDeliveryOn(java.util.Date scheduleDeliveryOn) {
        this.scheduleDeliveryOn = scheduleDeliveryOn;
    }

    public Boolean getIsInsureIn() {
        return isInsureIn;
    }

    public void setIsInsureIn(Boolean isInsureIn) {
        this.isInsureIn = isInsureIn;
    }

    public Float getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(Float buyPrice) {
        this.buyPrice = buyPrice;
    }

    public Float getPriceDiscount() {
        return priceDiscount;
    }

    public void setPriceDiscount(Float priceDiscount) {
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSaleEventId() {
        return saleEventId;
    }

    public void setSaleEventId(String saleEventId) {
        this.saleEventId = saleEventId;
    }

    public Boolean getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(Boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    public Boolean getIsDecorate() {
        return isDecorate;
    }

    public void setIsDecorate(Boolean isDecorate) {
        this.isDecorate = isDecorate;
    }

    public String getLoseSubreason() {
        return loseSubreason;
    }

    public void setLoseSubreason(String loseSubreason) {
        this.loseSubreason = loseSubreason;
    }

    public Double getBuyPriceD() {
        return buyPriceD;
    }

    public void setBuyPriceD(Double buyPriceD) {
        this.buyPriceD = buyPriceD;
    }

    public Double getPriceDiscountD() {
        return priceDiscountD;
    }

    public void setPriceDiscountD(Double priceDiscountD) {
        this.priceDiscountD = priceDiscountD;
    }

    public String getLoseSource() {
        return loseSource;
    }

    public void setLoseSource(String loseSource) {
        this.loseSource = loseSource;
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

    public Boolean getAttention() {
        return attention;
    }

    public void setAttention(Boolean attention) {
        this.attention = attention;
    }

    public Double getClosingRatio() {
        return closingRatio;
    }

    public void setClosingRatio(Double closingRatio) {
        this.closingRatio = closingRatio;
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        String __key = this.userId;
        if (user__resolvedKey == null || user__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            User userNew = targetDao.load(__key);
            synchronized (this) {
                user = userNew;
                user__resolvedKey = __key;
            }
        }
        return user;
    }

    public void setUser(User user) {
        synchronized (this) {
            this.user = user;
            userId = user == null ? null : user.getId();
            user__resolvedKey = userId;
        }
    }

}
