/*
 * Holds one vehicle-customer record as a greenDAO entity. It has plain fields with getters and
 * setters, plus a to-one link to a Serial that is resolved lazily through the string key
 * dealSerialId. Instances start detached, and __setDaoSession attaches a DaoSession together with
 * the VehicleCustomerDao it supplies. Once attached, getDealSerial loads the Serial through the
 * session's SerialDao and caches it against the key it used, while delete, update and refresh
 * forward to the entity's own DAO. Those three throw DaoException while detached, and so does
 * getDealSerial whenever it has to load.
 */
package cn.obrotec.sa.dao;

import de.greenrobot.dao.DaoException;

public class VehicleCustomer {

    private Long id;
    /**
     * Foreign key to Serial, which getDealSerial resolves and setDealSerial overwrites. Storing a
     * different String object here through setDealSerialId makes the next getDealSerial call load
     * again.
     */
    private String dealSerialId;
    private String color;
    private Double deposit;
    private Integer payMode;
    private java.util.Date scheduleDeliveryOn;
    /**
     * Price and discount are each stored as both a Float and a Double. No code here keeps the two
     * forms in step, so calling a setter on one leaves the other unchanged.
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
    private String vinNumber;
    private String name;
    private String sex;
    private String age;
    private java.util.Date birthday;
    private String ownerName;
    private String ownerPhone;
    private String createReason;
    private String campaignId;
    private String job;
    private String replace;
    private String replaceCarType;
    private java.util.Date replaceBuyOn;
    private Integer replaceMileage;
    private String compareCar;
    private String remarkB;
    private Boolean isDecorate;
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
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient VehicleCustomerDao myDao;

    /**
     * Serial from the last resolve or setDealSerial call. It only means something together with
     * dealSerial__resolvedKey.
     */
    private Serial dealSerial;
    /**
     * Key that dealSerial was resolved for, where null means nothing is cached yet. While
     * dealSerialId is null, this stays null too, so every getDealSerial call loads again.
     */
    private String dealSerial__resolvedKey;


    /**
     * Leaves every field null, including daoSession, so the entity is detached.
     */
    public VehicleCustomer() {
    }

    /**
     * Sets only id and leaves the entity detached until __setDaoSession runs.
     */
    public VehicleCustomer(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field order above. Many share a type (String, Date, Integer), so
     * swapping two of them, such as name and sex, still compiles. This constructor does not attach
     * a session.
     */
    public VehicleCustomer(Long id, String dealSerialId, String color, Double deposit, Integer payMode, java.util.Date scheduleDeliveryOn, Float buyPrice, Float priceDiscount, Double buyPriceD, Double priceDiscountD, String carNo, String engineNo, Boolean isInsureIn, String gift, String decoration, String vinNumber, String name, String sex, String age, java.util.Date birthday, String ownerName, String ownerPhone, String createReason, String campaignId, String job, String replace, String replaceCarType, java.util.Date replaceBuyOn, Integer replaceMileage, String compareCar, String remarkB, Boolean isDecorate, String province, String city, String district, String address, String backupPhone, String weixin, Integer prePayMode, Integer preOrder, String quoteInfo, String promotion) {
        this.id = id;
        this.dealSerialId = dealSerialId;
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
        this.vinNumber = vinNumber;
        this.name = name;
        this.sex = sex;
        this.age = age;
        this.birthday = birthday;
        this.ownerName = ownerName;
        this.ownerPhone = ownerPhone;
        this.createReason = createReason;
        this.campaignId = campaignId;
        this.job = job;
        this.replace = replace;
        this.replaceCarType = replaceCarType;
        this.replaceBuyOn = replaceBuyOn;
        this.replaceMileage = replaceMileage;
        this.compareCar = compareCar;
        this.remarkB = remarkB;
        this.isDecorate = isDecorate;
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
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: daoSession and myDao both become null, and after that
        // delete, update and refresh throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getVehicleCustomerDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDealSerialId() {
        return dealSerialId;
    }

    public void setDealSerialId(String dealSerialId) {
        this.dealSerialId = dealSerialId;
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

    public String getVinNumber() {
        return vinNumber;
    }

    public void setVinNumber(String vinNumber) {
        this.vinNumber = vinNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public java.util.Date getBirthday() {
        return birthday;
    }

    public void setBirthday(java.util.Date birthday) {
        this.birthday = birthday;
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

    public String getCreateReason() {
        return createReason;
    }

    public void setCreateReason(String createReason) {
        this.createReason = createReason;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getReplace() {
        return replace;
    }

    public void setReplace(String replace) {
        this.replace = replace;
    }

    public String getReplaceCarType() {
        return replaceCarType;
    }

    public void setReplaceCarType(String replaceCarType) {
        this.replaceCarType = replaceCarType;
    }

    public java.util.Date getReplaceBuyOn() {
        return replaceBuyOn;
    }

    public void setReplaceBuyOn(java.util.Date replaceBuyOn) {
        this.replaceBuyOn = replaceBuyOn;
    }

    public Integer getReplaceMileage() {
        return replaceMileage;
    }

    public void setReplaceMileage(Integer replaceMileage) {
        this.replaceMileage = replaceMileage;
    }

    public String getCompareCar() {
        return compareCar;
    }

    public void setCompareCar(String compareCar) {
        this.compareCar = compareCar;
    }

    public String getRemarkB() {
        return remarkB;
    }

    public void setRemarkB(String remarkB) {
        this.remarkB = remarkB;
    }

    public Boolean getIsDecorate() {
        return isDecorate;
    }

    public void setIsDecorate(Boolean isDecorate) {
        this.isDecorate = isDecorate;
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

    /** To-one relationship, resolved on first access. */
    public Serial getDealSerial() {
        // Reads the key once into a local, so the check, the load and the cache all use the same
        // value even if dealSerialId is reassigned during the call.
        String __key = this.dealSerialId;
        // Loads again when nothing is cached or when dealSerialId is not the same String object
        // last resolved. The test is on reference identity, not equals, so an equal key held in a
        // new String object also causes a load. Example: after setDealSerial(s), both fields hold
        // the same reference, so the next call returns s with no session lookup.
        if (dealSerial__resolvedKey == null || dealSerial__resolvedKey != __key) {
            // Reached only when a load is needed, so a detached entity can still return a value
            // cached earlier.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SerialDao targetDao = daoSession.getSerialDao();
            // The lookup runs outside the lock. Only the two cache fields are assigned under it,
            // so a reader synchronized on this entity sees them change as a pair.
            Serial dealSerialNew = targetDao.load(__key);
            synchronized (this) {
                dealSerial = dealSerialNew;
            	dealSerial__resolvedKey = __key;
            }
        }
        return dealSerial;
    }

    public void setDealSerial(Serial dealSerial) {
        // Sets the object, its key and the resolved key together under the same lock that
        // getDealSerial uses. The next getDealSerial then returns this object without loading.
        // Passing null clears the key as well.
        synchronized (this) {
            this.dealSerial = dealSerial;
            dealSerialId = dealSerial == null ? null : dealSerial.getId();
            dealSerial__resolvedKey = dealSerialId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is non-null only after __setDaoSession has been given a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Needs the same attachment as delete and writes this instance's current field values
        // through the entity's DAO.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        // Needs the same attachment and reloads this instance's fields from the database row.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
