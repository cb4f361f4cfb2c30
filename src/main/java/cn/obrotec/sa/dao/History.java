/*
 * Holds one stored history row as a greenDAO entity: a flat set of nullable column values plus
 * seven lazily loaded to-one links, to Customer, to Serial (deal and try), to RetouchTask,
 * ArriveTask, User and VoiceRecord. Values enter through the constructors or the setters.
 * __setDaoSession attaches a DaoSession, and the relation getters and delete, update and refresh
 * all depend on it, throwing DaoException while it is absent. Each link keeps the loaded object
 * beside the key it was loaded for, and a getter only asks the target DAO when that cache has to
 * be replaced. The matching setter writes the object, the id field and the cached key together
 * under the entity's own lock.
 */
package cn.obrotec.sa.dao;

import de.greenrobot.dao.DaoException;

public class History {

    /**
     * Every column uses a boxed type, so any value, the key included, can be null and stays null
     * until a constructor or setter assigns it.
     */
    private Long id;
    private String remoteId;
    /**
     * Foreign key behind the customer link; getCustomer reads it to decide whether to reload, and
     * setCustomer overwrites it. remoteCustomerId is a separate column that none of the relation
     * code reads or writes.
     */
    private Long customerId;
    private String remoteCustomerId;
    private java.util.Date contactOn;
    private String userPhone;
    private String customerPhone;
    private String description;
    private String reason;
    private java.util.Date retouchOn;
    private java.util.Date shopVisitOn;
    private Boolean isDeal;
    private Boolean isLost;
    private String loseReason;
    private String loseReasonRemark;
    private String dealCarType;
    private String drovenCarType;
    private String willingLevel;
    private String vinNumber;
    private String dealSerialId;
    private String trySerialId;
    private String retouchTaskId;
    private String arriveTaskId;
    private String userId;
    private String voiceRecordId;
    private String remoteVoiceRecordId;
    private Boolean isSync;
    private String taskMessage;
    private String stages;
    private String stageLabels;
    private String images;
    private Integer nullVoiceDuration;
    private Boolean isOrder;
    private String color;
    private Double deposit;
    private Integer payMode;
    private java.util.Date scheduleDeliveryOn;
    /**
     * buyPrice and priceDiscount exist both as Float and as Double fields (buyPriceD,
     * priceDiscountD); each pair is stored independently and nothing in this class copies one into
     * the other.
     */
    private Float buyPrice;
    private Float priceDiscount;
    private Double buyPriceD;
    private Double priceDiscountD;
    private String carNo;
    private String engineNo;
    private Boolean isInsureIn;
    private String gift;
    private String decoration;
    private java.util.Date buyOn;
    private java.util.Date orderOn;
    private java.util.Date callOn;
    private Integer callDuration;
    private Boolean isManual;
    private String saleEventId;
    private String status;
    private Boolean isDecorate;
    private String loseSubreason;
    private Boolean isThreadKill;
    private String backupPhone;
    private String weixin;
    private Integer prePayMode;
    private Integer preOrder;
    private String quoteInfo;
    private String promotion;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient HistoryDao myDao;

    /**
     * Cached Customer plus the customerId value it was loaded for; getCustomer compares the two
     * keys to tell whether the cache still matches.
     */
    private Customer customer;
    private Long customer__resolvedKey;

    /**
     * Both Serial links go through the same SerialDao but keep separate caches and keys, so
     * setting one never disturbs the other.
     */
    private Serial dealSerial;
    private String dealSerial__resolvedKey;

    private Serial trySerial;
    private String trySerial__resolvedKey;

    private RetouchTask retouchTask;
    private String retouchTask__resolvedKey;

    private ArriveTask arriveTask;
    private String arriveTask__resolvedKey;

    /**
     * Each remaining link follows the same pattern: the cached object, and next to it the key
     * value it was resolved for.
     */
    private User user;
    private String user__resolvedKey;

    private VoiceRecord voiceRecord;
    private String voiceRecord__resolvedKey;


    /**
     * Leaves every field null and the entity detached; relation getters and delete, update and
     * refresh throw until __setDaoSession supplies a session.
     */
    public History() {
    }

    /**
     * Sets only the key; all other columns and every relation cache start null, and the entity is
     * still detached.
     */
    public History(Long id) {
        this.id = id;
    }

    /**
     * Copies each argument straight into its field with no checks or conversion. No relation cache
     * is filled and no session is set, so the first call to any relation getter must load through
     * a session attached later.
     */
    public History(Long id, String remoteId, Long customerId, String remoteCustomerId, java.util.Date contactOn, String userPhone, String customerPhone, String description, String reason, java.util.Date retouchOn, java.util.Date shopVisitOn, Boolean isDeal, Boolean isLost, String loseReason, String loseReasonRemark, String dealCarType, String drovenCarType, String willingLevel, String vinNumber, String dealSerialId, String trySerialId, String retouchTaskId, String arriveTaskId, String userId, String voiceRecordId, String remoteVoiceRecordId, Boolean isSync, String taskMessage, String stages, String stageLabels, String images, Integer nullVoiceDuration, Boolean isOrder, String color, Double deposit, Integer payMode, java.util.Date scheduleDeliveryOn, Float buyPrice, Float priceDiscount, Double buyPriceD, Double priceDiscountD, String carNo, String engineNo, Boolean isInsureIn, String gift, String decoration, java.util.Date buyOn, java.util.Date orderOn, java.util.Date callOn, Integer callDuration, Boolean isManual, String saleEventId, String status, Boolean isDecorate, String loseSubreason, Boolean isThreadKill, String backupPhone, String weixin, Integer prePayMode, Integer preOrder, String quoteInfo, String promotion) {
        this.id = id;
        this.remoteId = remoteId;
        this.customerId = customerId;
        this.remoteCustomerId = remoteCustomerId;
        this.contactOn = contactOn;
        this.userPhone = userPhone;
        this.customerPhone = customerPhone;
        this.description = description;
        this.reason = reason;
        this.retouchOn = retouchOn;
        this.shopVisitOn = shopVisitOn;
        this.isDeal = isDeal;
        this.isLost = isLost;
        this.loseReason = loseReason;
        this.loseReasonRemark = loseReasonRemark;
        this.dealCarType = dealCarType;
        this.drovenCarType = drovenCarType;
        this.willingLevel = willingLevel;
        this.vinNumber = vinNumber;
        this.dealSerialId = dealSerialId;
        this.trySerialId = trySerialId;
        this.retouchTaskId = retouchTaskId;
        this.arriveTaskId = arriveTaskId;
        this.userId = userId;
        this.voiceRecordId = voiceRecordId;
        this.remoteVoiceRecordId = remoteVoiceRecordId;
        this.isSync = isSync;
        this.taskMessage = taskMessage;
        this.stages = stages;
        this.stageLabels = stageLabels;
        this.images = images;
        this.nullVoiceDuration = nullVoiceDuration;
        this.isOrder = isOrder;
        this.color = color;
        this.deposit = deposit;
        this.payMode = payMode;
        this.scheduleDeliveryOn = scheduleDeliveryOn;
        this.buyPrice = buyPrice;
        this.priceDiscount = priceDiscount;
        this.buyPriceD = buyPriceD;
        this.priceDiscountD = priceDiscountD;
        this.carNo = carNo;
        this.engineNo = engineNo;
        this.isInsureIn = isInsureIn;
        this.gift = gift;
        this.decoration = decoration;
        this.buyOn = buyOn;
        this.orderOn = orderOn;
        this.callOn = callOn;
        this.callDuration = callDuration;
        this.isManual = isManual;
        this.saleEventId = saleEventId;
        this.status = status;
        this.isDecorate = isDecorate;
        this.loseSubreason = loseSubreason;
        this.isThreadKill = isThreadKill;
        this.backupPhone = backupPhone;
        this.weixin = weixin;
        this.prePayMode = prePayMode;
        this.preOrder = preOrder;
        this.quoteInfo = quoteInfo;
        this.promotion = promotion;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Both fields are transient, so Java serialization drops them; a deserialized History is
        // detached again until this is called once more.
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null as well, so delete, update and
        // refresh throw DaoException afterwards.
        myDao = daoSession != null ? daoSession.getHistoryDao() : null;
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

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        // Changing the key without calling setCustomer leaves the old Customer cached, but the
        // next getCustomer sees the mismatch with customer__resolvedKey and reloads.
        this.customerId = customerId;
    }

    public String getRemoteCustomerId() {
        return remoteCustomerId;
    }

    public void setRemoteCustomerId(String remoteCustomerId) {
        this.remoteCustomerId = remoteCustomerId;
    }

    public java.util.Date getContactOn() {
        return contactOn;
    }

    public void setContactOn(java.util.Date contactOn) {
        this.contactOn = contactOn;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public java.util.Date getRetouchOn() {
        return retouchOn;
    }

    public void setRetouchOn(java.util.Date retouchOn) {
        this.retouchOn = retouchOn;
    }

    public java.util.Date getShopVisitOn() {
        return shopVisitOn;
    }

    public void setShopVisitOn(java.util.Date shopVisitOn) {
        this.shopVisitOn = shopVisitOn;
    }

    public Boolean getIsDeal() {
        return isDeal;
    }

    public void setIsDeal(Boolean isDeal) {
        this.isDeal = isDeal;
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

    public String getLoseReasonRemark() {
        return loseReasonRemark;
    }

    public void setLoseReasonRemark(String loseReasonRemark) {
        this.loseReasonRemark = loseReasonRemark;
    }

    public String getDealCarType() {
        return dealCarType;
    }

    public void setDealCarType(String dealCarType) {
        this.dealCarType = dealCarType;
    }

    public String getDrovenCarType() {
        return drovenCarType;
    }

    public void setDrovenCarType(String drovenCarType) {
        this.drovenCarType = drovenCarType;
    }

    public String getWillingLevel() {
        return willingLevel;
    }

    public void setWillingLevel(String willingLevel) {
        this.willingLevel = willingLevel;
    }

    public String getVinNumber() {
        return vinNumber;
    }

    public void setVinNumber(String vinNumber) {
        this.vinNumber = vinNumber;
    }

    public String getDealSerialId() {
        return dealSerialId;
    }

    public void setDealSerialId(String dealSerialId) {
        this.dealSerialId = dealSerialId;
    }

    public String getTrySerialId() {
        return trySerialId;
    }

    public void setTrySerialId(String trySerialId) {
        this.trySerialId = trySerialId;
    }

    public String getRetouchTaskId() {
        return retouchTaskId;
    }

    public void setRetouchTaskId(String retouchTaskId) {
        this.retouchTaskId = retouchTaskId;
    }

    public String getArriveTaskId() {
        return arriveTaskId;
    }

    public void setArriveTaskId(String arriveTaskId) {
        this.arriveTaskId = arriveTaskId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVoiceRecordId() {
        return voiceRecordId;
    }

    public void setVoiceRecordId(String voiceRecordId) {
        this.voiceRecordId = voiceRecordId;
    }

    public String getRemoteVoiceRecordId() {
        return remoteVoiceRecordId;
    }

    public void setRemoteVoiceRecordId(String remoteVoiceRecordId) {
        this.remoteVoiceRecordId = remoteVoiceRecordId;
    }

    public Boolean getIsSync() {
        return isSync;
    }

    public void setIsSync(Boolean isSync) {
        this.isSync = isSync;
    }

    public String getTaskMessage() {
        return taskMessage;
    }

    public void setTaskMessage(String taskMessage) {
        this.taskMessage = taskMessage;
    }

    public String getStages() {
        return stages;
    }

    public void setStages(String stages) {
        this.stages = stages;
    }

    public String getStageLabels() {
        return stageLabels;
    }

    public void setStageLabels(String stageLabels) {
        this.stageLabels = stageLabels;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public Integer getNullVoiceDuration() {
        return nullVoiceDuration;
    }

    public void setNullVoiceDuration(Integer nullVoiceDuration) {
        this.nullVoiceDuration = nullVoiceDuration;
    }

    public Boolean getIsOrder() {
        return isOrder;
    }

    public void setIsOrder(Boolean isOrder) {
        this.isOrder = isOrder;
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

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public Boolean getIsInsureIn() {
        return isInsureIn;
    }

    public void setIsInsureIn(Boolean isInsureIn) {
        this.isInsureIn = isInsureIn;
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

    public java.util.Date getBuyOn() {
        return buyOn;
    }

    public void setBuyOn(java.util.Date buyOn) {
        this.buyOn = buyOn;
    }

    public java.util.Date getOrderOn() {
        return orderOn;
    }

    public void setOrderOn(java.util.Date orderOn) {
        this.orderOn = orderOn;
    }

    public java.util.Date getCallOn() {
        return callOn;
    }

    public void setCallOn(java.util.Date callOn) {
        this.callOn = callOn;
    }

    public Integer getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(Integer callDuration) {
        this.callDuration = callDuration;
    }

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

    public Boolean getIsThreadKill() {
        return isThreadKill;
    }

    public void setIsThreadKill(Boolean isThreadKill) {
        this.isThreadKill = isThreadKill;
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

    /** To-one relationship, resolved on first access. */
    public Customer getCustomer() {
        // The key is read once into a local so the same value is used for the check, the load and
        // the cached key, even if customerId changes meanwhile.
        Long __key = this.customerId;
        // Reload when nothing has been cached yet or the cached key no longer equals customerId.
        // Example: after a load for 5, setCustomerId(7) makes the next call load key 7. If
        // customerId is null, the cached key is stored as null, so every later call takes this
        // branch and queries again.
        if (customer__resolvedKey == null || !customer__resolvedKey.equals(__key)) {
            // The session is only needed when a load is due; a link that is already resolved and
            // unchanged is returned even from a detached entity.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CustomerDao targetDao = daoSession.getCustomerDao();
            // The query runs outside the lock, so two threads may both load the same row; only the
            // assignment of the result and its key is guarded.
            Customer customerNew = targetDao.load(__key);
            // Object and key are written together under the same lock that setCustomer uses, so no
            // other locked writer sees one without the other.
            synchronized (this) {
                customer = customerNew;
            	customer__resolvedKey = __key;
            }
        }
        // May be null, either because the key is null or because the DAO found no row for it.
        return customer;
    }

    public void setCustomer(Customer customer) {
        synchronized (this) {
            this.customer = customer;
            // The id is taken from the given Customer. If that Customer has a null id, customerId
            // and the cached key both become null, so the next getCustomer takes the reload branch
            // and replaces the object set here with the result of loading a null key.
            customerId = customer == null ? null : customer.getId();
            // Marking the new key as resolved lets the next getCustomer return this object without
            // a DAO query or an attached session.
            customer__resolvedKey = customerId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Serial getDealSerial() {
        // As in getCustomer, a single read of the id field is used for the whole resolution.
        String __key = this.dealSerialId;
        if (dealSerial__resolvedKey == null || dealSerial__resolvedKey != __key) {
            // A detached entity throws here only when a load is actually needed.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SerialDao targetDao = daoSession.getSerialDao();
            // SerialDao is shared with getTrySerial; only this link's own cache and key are
            // updated from the result.
            Serial dealSerialNew = targetDao.load(__key);
            // The lock pairs the loaded Serial with its key, matching the write in setDealSerial.
            synchronized (this) {
                dealSerial = dealSerialNew;
            	dealSerial__resolvedKey = __key;
            }
        }
        return dealSerial;
    }

    public void setDealSerial(Serial dealSerial) {
        synchronized (this) {
            this.dealSerial = dealSerial;
            // The id comes from the Serial itself, so a null Serial clears dealSerialId as well as
            // the cache.
            dealSerialId = dealSerial == null ? null : dealSerial.getId();
            // Recording the new key as resolved means a following getDealSerial can use this
            // object instead of querying.
            dealSerial__resolvedKey = dealSerialId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Serial getTrySerial() {
        // Same lazy pattern as getDealSerial, but against trySerialId and its own cache fields.
        String __key = this.trySerialId;
        if (trySerial__resolvedKey == null || trySerial__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SerialDao targetDao = daoSession.getSerialDao();
            // Loads through the same SerialDao as the deal link; the two caches stay independent.
            Serial trySerialNew = targetDao.load(__key);
            synchronized (this) {
                trySerial = trySerialNew;
            	trySerial__resolvedKey = __key;
            }
        }
        return trySerial;
    }

    public void setTrySerial(Serial trySerial) {
        synchronized (this) {
            this.trySerial = trySerial;
            // Clearing with null also nulls trySerialId, so the link and its id field always
            // change together here.
            trySerialId = trySerial == null ? null : trySerial.getId();
            trySerial__resolvedKey = trySerialId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public RetouchTask getRetouchTask() {
        // Resolution uses one snapshot of retouchTaskId for the check, the load and the cached
        // key.
        String __key = this.retouchTaskId;
        if (retouchTask__resolvedKey == null || retouchTask__resolvedKey != __key) {
            // Only reached when a reload is due, so a resolved link survives detaching.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RetouchTaskDao targetDao = daoSession.getRetouchTaskDao();
            // The result can be null when the DAO has nothing for this key; it is cached either
            // way.
            RetouchTask retouchTaskNew = targetDao.load(__key);
            synchronized (this) {
                retouchTask = retouchTaskNew;
            	retouchTask__resolvedKey = __key;
            }
        }
        return retouchTask;
    }

    public void setRetouchTask(RetouchTask retouchTask) {
        synchronized (this) {
            this.retouchTask = retouchTask;
            // The id field is filled from the RetouchTask's own getId, or set to null with it.
            retouchTaskId = retouchTask == null ? null : retouchTask.getId();
            retouchTask__resolvedKey = retouchTaskId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public ArriveTask getArriveTask() {
        // One read of arriveTaskId drives the whole resolution, as in the other getters.
        String __key = this.arriveTaskId;
        if (arriveTask__resolvedKey == null || arriveTask__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArriveTaskDao targetDao = daoSession.getArriveTaskDao();
            // The load happens outside the lock; the lock below only makes the pair of writes
            // atomic.
            ArriveTask arriveTaskNew = targetDao.load(__key);
            synchronized (this) {
                arriveTask = arriveTaskNew;
            	arriveTask__resolvedKey = __key;
            }
        }
        return arriveTask;
    }

    public void setArriveTask(ArriveTask arriveTask) {
        synchronized (this) {
            this.arriveTask = arriveTask;
            // Keeps arriveTaskId in step with the object just set, so the stored row points at the
            // same task.
            arriveTaskId = arriveTask == null ? null : arriveTask.getId();
            arriveTask__resolvedKey = arriveTaskId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        // The user link follows the same scheme, keyed by userId.
        String __key = this.userId;
        if (user__resolvedKey == null || user__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            // Loaded through UserDao from the attached session; the result, even null, becomes the
            // cached value.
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
            // A null user clears userId too, so saving the entity afterwards stores no user key.
            userId = user == null ? null : user.getId();
            user__resolvedKey = userId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public VoiceRecord getVoiceRecord() {
        // Resolution keyed by voiceRecordId, read once into a local.
        String __key = this.voiceRecordId;
        if (voiceRecord__resolvedKey == null || voiceRecord__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VoiceRecordDao targetDao = daoSession.getVoiceRecordDao();
            // Looks up VoiceRecordDao by that key; whatever it returns is cached with the key.
            VoiceRecord voiceRecordNew = targetDao.load(__key);
            synchronized (this) {
                voiceRecord = voiceRecordNew;
            	voiceRecord__resolvedKey = __key;
            }
        }
        return voiceRecord;
    }

    public void setVoiceRecord(VoiceRecord voiceRecord) {
        synchronized (this) {
            this.voiceRecord = voiceRecord;
            // The value written into voiceRecordId comes from the VoiceRecord's getName, and the
            // same value is recorded as the resolved key.
            voiceRecordId = voiceRecord == null ? null : voiceRecord.getName();
            voiceRecord__resolvedKey = voiceRecordId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is only set by __setDaoSession, so an entity built by hand and never attached
        // fails here rather than touching the database.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Delegates to the generated HistoryDao with this instance; the entity's fields are left
        // as they are.
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Same attachment rule as delete: without a session there is no DAO to write through.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Writes the current field values, including any id fields changed by the relation
        // setters, back through HistoryDao.
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        // Requires attachment like delete and update.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Reloads this instance's column values through HistoryDao; the relation caches are not
        // cleared here, so each getter decides on its next call, from its own key check, whether
        // to load again.
        myDao.refresh(this);
    }

}
