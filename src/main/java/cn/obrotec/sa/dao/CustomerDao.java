package cn.obrotec.sa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CUSTOMER".
*/
public class CustomerDao extends AbstractDao<Customer, Long> {

    public static final String TABLENAME = "CUSTOMER";

    /**
     * Properties of entity Customer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Age = new Property(3, String.class, "age", false, "AGE");
        public final static Property Phone = new Property(4, String.class, "phone", false, "PHONE");
        public final static Property Sex = new Property(5, String.class, "sex", false, "SEX");
        public final static Property Job = new Property(6, String.class, "job", false, "JOB");
        public final static Property ConsultantId = new Property(7, String.class, "consultantId", false, "CONSULTANT_ID");
        public final static Property Consultant = new Property(8, String.class, "consultant", false, "CONSULTANT");
        public final static Property CarType = new Property(9, String.class, "carType", false, "CAR_TYPE");
        public final static Property SerialId = new Property(10, String.class, "serialId", false, "SERIAL_ID");
        public final static Property WillingLevel = new Property(11, String.class, "willingLevel", false, "WILLING_LEVEL");
        public final static Property Reason = new Property(12, String.class, "reason", false, "REASON");
        public final static Property OwnCar = new Property(13, String.class, "ownCar", false, "OWN_CAR");
        public final static Property Status = new Property(14, String.class, "status", false, "STATUS");
        public final static Property TryCar = new Property(15, String.class, "tryCar", false, "TRY_CAR");
        public final static Property Budget = new Property(16, String.class, "budget", false, "BUDGET");
        public final static Property CompareCar = new Property(17, String.class, "compareCar", false, "COMPARE_CAR");
        public final static Property Replace = new Property(18, String.class, "replace", false, "REPLACE");
        public final static Property CreateReason = new Property(19, String.class, "createReason", false, "CREATE_REASON");
        public final static Property CreatedOn = new Property(20, java.util.Date.class, "createdOn", false, "CREATED_ON");
        public final static Property ModifiedOn = new Property(21, java.util.Date.class, "modifiedOn", false, "MODIFIED_ON");
        public final static Property LoseReason = new Property(22, String.class, "loseReason", false, "LOSE_REASON");
        public final static Property LatestContactOn = new Property(23, java.util.Date.class, "latestContactOn", false, "LATEST_CONTACT_ON");
        public final static Property CarNo = new Property(24, String.class, "carNo", false, "CAR_NO");
        public final static Property PurchasedOn = new Property(25, java.util.Date.class, "purchasedOn", false, "PURCHASED_ON");
        public final static Property SaleName = new Property(26, String.class, "saleName", false, "SALE_NAME");
        public final static Property HistoryCount = new Property(27, Integer.class, "historyCount", false, "HISTORY_COUNT");
        public final static Property UserId = new Property(28, String.class, "userId", false, "USER_ID");
        public final static Property IsSync = new Property(29, Boolean.class, "isSync", false, "IS_SYNC");
        public final static Property BuyType = new Property(30, String.class, "buyType", false, "BUY_TYPE");
        public final static Property ScheduleDate = new Property(31, java.util.Date.class, "scheduleDate", false, "SCHEDULE_DATE");
        public final static Property StatusOn = new Property(32, java.util.Date.class, "statusOn", false, "STATUS_ON");
        public final static Property BuyOn = new Property(33, java.util.Date.class, "buyOn", false, "BUY_ON");
        public final static Property RemarkB = new Property(34, String.class, "remarkB", false, "REMARK_B");
        public final static Property RejectReason = new Property(35, String.class, "rejectReason", false, "REJECT_REASON");
        public final static Property Phase = new Property(36, String.class, "phase", false, "PHASE");
        public final static Property LoseReasonRemark = new Property(37, String.class, "loseReasonRemark", false, "LOSE_REASON_REMARK");
        public final static Property ReplaceCarType = new Property(38, String.class, "replaceCarType", false, "REPLACE_CAR_TYPE");
        public final static Property CampaignId = new Property(39, String.class, "campaignId", false, "CAMPAIGN_ID");
        public final static Property ReplaceBuyOn = new Property(40, java.util.Date.class, "replaceBuyOn", false, "REPLACE_BUY_ON");
        public final static Property Birthday = new Property(41, java.util.Date.class, "birthday", false, "BIRTHDAY");
        public final static Property ReplaceMileage = new Property(42, Integer.class, "replaceMileage", false, "REPLACE_MILEAGE");
        public final static Property Creator = new Property(43, String.class, "creator", false, "CREATOR");
        public final static Property OrderOn = new Property(44, java.util.Date.class, "orderOn", false, "ORDER_ON");
        public final static Property Color = new Property(45, String.class, "color", false, "COLOR");
        public final static Property Deposit = new Property(46, Double.class, "deposit", false, "DEPOSIT");
        public final static Property PayMode = new Property(47, Integer.class, "payMode", false, "PAY_MODE");
        public final static Property ScheduleDeliveryOn = new Property(48, java.util.Date.class, "scheduleDeliveryOn", false, "SCHEDULE_DELIVERY_ON");
        public final static Property IsInsureIn = new Property(49, Boolean.class, "isInsureIn", false, "IS_INSURE_IN");
        public final static Property BuyPrice = new Property(50, Float.class, "buyPrice", false, "BUY_PRICE");
        public final static Property PriceDiscount = new Property(51, Float.class, "priceDiscount", false, "PRICE_DISCOUNT");
        public final static Property VinNumber = new Property(52, String.class, "vinNumber", false, "VIN_NUMBER");
        public final static Property EngineNo = new Property(53, String.class, "engineNo", false, "ENGINE_NO");
        public final static Property Gift = new Property(54, String.class, "gift", false, "GIFT");
        public final static Property Decoration = new Property(55, String.class, "decoration", false, "DECORATION");
        public final static Property OwnerName = new Property(56, String.class, "ownerName", false, "OWNER_NAME");
        public final static Property OwnerPhone = new Property(57, String.class, "ownerPhone", false, "OWNER_PHONE");
        public final static Property Type = new Property(58, String.class, "type", false, "TYPE");
        public final static Property SaleEventId = new Property(59, String.class, "saleEventId", false, "SALE_EVENT_ID");
        public final static Property IsCurrent = new Property(60, Boolean.class, "isCurrent", false, "IS_CURRENT");
        public final static Property IsDecorate = new Property(61, Boolean.class, "isDecorate", false, "IS_DECORATE");
        public final static Property LoseSubreason = new Property(62, String.class, "loseSubreason", false, "LOSE_SUBREASON");
        public final static Property BuyPriceD = new Property(63, Double.class, "buyPriceD", false, "BUY_PRICE_D");
        public final static Property PriceDiscountD = new Property(64, Double.class, "priceDiscountD", false, "PRICE_DISCOUNT_D");
        public final static Property LoseSource = new Property(65, String.class, "loseSource", false, "LOSE_SOURCE");
        public final static Property Province = new Property(66, String.class, "province", false, "PROVINCE");
        public final static Property City = new Property(67, String.class, "city", false, "CITY");
        public final static Property District = new Property(68, String.class, "district", false, "DISTRICT");
        public final static Property Address = new Property(69, String.class, "address", false, "ADDRESS");
        public final static Property BackupPhone = new Property(70, String.class, "backupPhone", false, "BACKUP_PHONE");
        public final static Property Weixin = new Property(71, String.class, "weixin", false, "WEIXIN");
        public final static Property PrePayMode = new Property(72, Integer.class, "prePayMode", false, "PRE_PAY_MODE");
        public final static Property PreOrder = new Property(73, Integer.class, "preOrder", false, "PRE_ORDER");
        public final static Property QuoteInfo = new Property(74, String.class, "quoteInfo", false, "QUOTE_INFO");
        public final static Property Promotion = new Property(75, String.class, "promotion", false, "PROMOTION");
        public final static Property BackupCarType = new Property(76, String.class, "backupCarType", false, "BACKUP_CAR_TYPE");
        public final static Property BackupCarTypeId = new Property(77, String.class, "backupCarTypeId", false, "BACKUP_CAR_TYPE_ID");
        public final static Property Attention = new Property(78, Boolean.class, "attention", false, "ATTENTION");
        public final static Property ClosingRatio = new Property(79, Double.class, "closingRatio", false, "CLOSING_RATIO");
    };

    private DaoSession daoSession;

    public CustomerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CUSTOMER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'REMOTE_ID' TEXT," + // 1: remoteId
                "'NAME' TEXT," + // 2: name
                "'AGE' TEXT," + // 3: age
                "'PHONE' TEXT," + // 4: phone
                "'SEX' TEXT," + // 5: sex
                "'JOB' TEXT," + // 6: job
                "'CONSULTANT_ID' TEXT," + // 7: consultantId
                "'CONSULTANT' TEXT," + // 8: consultant
                "'CAR_TYPE' TEXT," + // 9: carType
                "'SERIAL_ID' TEXT," + // 10: serialId
                "'WILLING_LEVEL' TEXT," + // 11: willingLevel
                "'REASON' TEXT," + // 12: reason
                "'OWN_CAR' TEXT," + // 13: ownCar
                "'STATUS' TEXT," + // 14: status
                "'TRY_CAR' TEXT," + // 15: tryCar
                "'BUDGET' TEXT," + // 16: budget
                "'COMPARE_CAR' TEXT," + // 17: compareCar
                "'REPLACE' TEXT," + // 18: replace
                "'CREATE_REASON' TEXT," + // 19: createReason
                "'CREATED_ON' INTEGER," + // 20: createdOn
                "'MODIFIED_ON' INTEGER," + // 21: modifiedOn
                "'LOSE_REASON' TEXT," + // 22: loseReason
                "'LATEST_CONTACT_ON' INTEGER," + // 23: latestContactOn
                "'CAR_NO' TEXT," + // 24: carNo
                "'PURCHASED_ON' INTEGER," + // 25: purchasedOn
                "'SALE_NAME' TEXT," + // 26: saleName
                "'HISTORY_COUNT' INTEGER," + // 27: historyCount
                "'USER_ID' TEXT," + // 28: userId
                "'IS_SYNC' INTEGER," + // 29: isSync
                "'BUY_TYPE' TEXT," + // 30: buyType
                "'SCHEDULE_DATE' INTEGER," + // 31: scheduleDate
                "'STATUS_ON' INTEGER," + // 32: statusOn
                "'BUY_ON' INTEGER," + // 33: buyOn
                "'REMARK_B' TEXT," + // 34: remarkB
                "'REJECT_REASON' TEXT," + // 35: rejectReason
                "'PHASE' TEXT," + // 36: phase
                "'LOSE_REASON_REMARK' TEXT," + // 37: loseReasonRemark
                "'REPLACE_CAR_TYPE' TEXT," + // 38: replaceCarType
                "'CAMPAIGN_ID' TEXT," + // 39: campaignId
                "'REPLACE_BUY_ON' INTEGER," + // 40: replaceBuyOn
                "'BIRTHDAY' INTEGER," + // 41: birthday
                "'REPLACE_MILEAGE' INTEGER," + // 42: replaceMileage
                "'CREATOR' TEXT," + // 43: creator
                "'ORDER_ON' INTEGER," + // 44: orderOn
                "'COLOR' TEXT," + // 45: color
                "'DEPOSIT' REAL," + // 46: deposit
                "'PAY_MODE' INTEGER," + // 47: payMode
                "'SCHEDULE_DELIVERY_ON' INTEGER," + // 48: scheduleDeliveryOn
                "'IS_INSURE_IN' INTEGER," + // 49: isInsureIn
                "'BUY_PRICE' REAL," + // 50: buyPrice
                "'PRICE_DISCOUNT' REAL," + // 51: priceDiscount
                "'VIN_NUMBER' TEXT," + // 52: vinNumber
                "'ENGINE_NO' TEXT," + // 53: engineNo
                "'GIFT' TEXT," + // 54: gift
                "'DECORATION' TEXT," + // 55: decoration
                "'OWNER_NAME' TEXT," + // 56: ownerName
                "'OWNER_PHONE' TEXT," + // 57: ownerPhone
                "'TYPE' TEXT," + // 58: type
                "'SALE_EVENT_ID' TEXT," + // 59: saleEventId
                "'IS_CURRENT' INTEGER," + // 60: isCurrent
                "'IS_DECORATE' INTEGER," + // 61: isDecorate
                "'LOSE_SUBREASON' TEXT," + // 62: loseSubreason
                "'BUY_PRICE_D' REAL," + // 63: buyPriceD
                "'PRICE_DISCOUNT_D' REAL," + // 64: priceDiscountD
                "'LOSE_SOURCE' TEXT," + // 65: loseSource
                "'PROVINCE' TEXT," + // 66: province
                "'CITY' TEXT," + // 67: city
                "'DISTRICT' TEXT," + // 68: district
                "'ADDRESS' TEXT," + // 69: address
                "'BACKUP_PHONE' TEXT," + // 70: backupPhone
                "'WEIXIN' TEXT," + // 71: weixin
                "'PRE_PAY_MODE' INTEGER," + // 72: prePayMode
                "'PRE_ORDER' INTEGER," + // 73: preOrder
                "'QUOTE_INFO' TEXT," + // 74: quoteInfo
                "'PROMOTION' TEXT," + // 75: promotion
                "'BACKUP_CAR_TYPE' TEXT," + // 76: backupCarType
                "'BACKUP_CAR_TYPE_ID' TEXT," + // 77: backupCarTypeId
                "'ATTENTION' INTEGER," + // 78: attention
                "'CLOSING_RATIO' REAL);"); // 79: closingRatio
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CUSTOMER_REMOTE_ID_USER_ID_SALE_EVENT_ID ON CUSTOMER" +
                " (REMOTE_ID,USER_ID,SALE_EVENT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CUSTOMER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Customer entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(2, remoteId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String age = entity.getAge();
        if (age != null) {
            stmt.bindString(4, age);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(5, phone);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(6, sex);
        }
 
        String job = entity.getJob();
        if (job != null) {
            stmt.bindString(7, job);
        }
 
        String consultantId = entity.getConsultantId();
        if (consultantId != null) {
            stmt.bindString(8, consultantId);
        }
 
        String consultant = entity.getConsultant();
        if (consultant != null) {
            stmt.bindString(9, consultant);
        }
 
        String carType = entity.getCarType();
        if (carType != null) {
            stmt.bindString(10, carType);
        }
 
        String serialId = entity.getSerialId();
        if (serialId != null) {
            stmt.bindString(11, serialId);
        }
 
        String willingLevel = entity.getWillingLevel();
        if (willingLevel != null) {
            stmt.bindString(12, willingLevel);
        }
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(13, reason);
        }
 
        String ownCar = entity.getOwnCar();
        if (ownCar != null) {
            stmt.bindString(14, ownCar);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(15, status);
        }
 
        String tryCar = entity.getTryCar();
        if (tryCar != null) {
            stmt.bindString(16, tryCar);
        }
 
        String budget = entity.getBudget();
        if (budget != null) {
            stmt.bindString(17, budget);
        }
 
        String compareCar = entity.getCompareCar();
        if (compareCar != null) {
            stmt.bindString(18, compareCar);
        }
 
        String replace = entity.getReplace();
        if (replace != null) {
            stmt.bindString(19, replace);
        }
 
        String createReason = entity.getCreateReason();
        if (createReason != null) {
            stmt.bindString(20, createReason);
        }
 
        java.util.Date createdOn = entity.getCreatedOn();
        if (createdOn != null) {
            stmt.bindLong(21, createdOn.getTime());
        }
 
        java.util.Date modifiedOn = entity.getModifiedOn();
        if (modifiedOn != null) {
            stmt.bindLong(22, modifiedOn.getTime());
        }
 
        String loseReason = entity.getLoseReason();
        if (loseReason != null) {
            stmt.bindString(23, loseReason);
        }
 
        java.util.Date latestContactOn = entity.getLatestContactOn();
        if (latestContactOn != null) {
            stmt.bindLong(24, latestContactOn.getTime());
        }
 
        String carNo = entity.getCarNo();
        if (carNo != null) {
            stmt.bindString(25, carNo);
        }
 
        java.util.Date purchasedOn = entity.getPurchasedOn();
        if (purchasedOn != null) {
            stmt.bindLong(26, purchasedOn.getTime());
        }
 
        String saleName = entity.getSaleName();
        if (saleName != null) {
            stmt.bindString(27, saleName);
        }
 
        Integer historyCount = entity.getHistoryCount();
        if (historyCount != null) {
            stmt.bindLong(28, historyCount);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(29, userId);
        }
 
        Boolean isSync = entity.getIsSync();
        if (isSync != null) {
            stmt.bindLong(30, isSync ? 1L: 0L);
        }
 
        String buyType = entity.getBuyType();
        if (buyType != null) {
            stmt.bindString(31, buyType);
        }
 
        java.util.Date scheduleDate = entity.getScheduleDate();
        if (scheduleDate != null) {
            stmt.bindLong(32, scheduleDate.getTime());
        }
 
        java.util.Date statusOn = entity.getStatusOn();
        if (statusOn != null) {
            stmt.bindLong(33, statusOn.getTime());
        }
 
        java.util.Date buyOn = entity.getBuyOn();
        if (buyOn != null) {
            stmt.bindLong(34, buyOn.getTime());
        }
 
        String remarkB = entity.getRemarkB();
        if (remarkB != null) {
            stmt.bindString(35, remarkB);
        }
 
        String rejectReason = entity.getRejectReason();
        if (rejectReason != null) {
            stmt.bindString(36, rejectReason);
        }
 
        String phase = entity.getPhase();
        if (phase != null) {
            stmt.bindString(37, phase);
        }
 
        String loseReasonRemark = entity.getLoseReasonRemark();
        if (loseReasonRemark != null) {
            stmt.bindString(38, loseReasonRemark);
        }
 
        String replaceCarType = entity.getReplaceCarType();
        if (replaceCarType != null) {
            stmt.bindString(39, replaceCarType);
        }
 
        String campaignId = entity.getCampaignId();
        if (campaignId != null) {
            stmt.bindString(40, campaignId);
        }
 
        java.util.Date replaceBuyOn = entity.getReplaceBuyOn();
        if (replaceBuyOn != null) {
            stmt.bindLong(41, replaceBuyOn.getTime());
        }
 
        java.util.Date birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindLong(42, birthday.getTime());
        }
 
        Integer replaceMileage = entity.getReplaceMileage();
        if (replaceMileage != null) {
            stmt.bindLong(43, replaceMileage);
        }
 
        String creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(44, creator);
        }
 
        java.util.Date orderOn = entity.getOrderOn();
        if (orderOn != null) {
            stmt.bindLong(45, orderOn.getTime());
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(46, color);
        }
 
        Double deposit = entity.getDeposit();
        if (deposit != null) {
            stmt.bindDouble(47, deposit);
        }
 
        Integer payMode = entity.getPayMode();
        if (payMode != null) {
            stmt.bindLong(48, payMode);
        }
 
        java.util.Date scheduleDeliveryOn = entity.getScheduleDeliveryOn();
        if (scheduleDeliveryOn != null) {
            stmt.bindLong(49, scheduleDeliveryOn.getTime());
        }
 
        Boolean isInsureIn = entity.getIsInsureIn();
        if (isInsureIn != null) {
            stmt.bindLong(50, isInsureIn ? 1L: 0L);
        }
 
        Float buyPrice = entity.getBuyPrice();
        if (buyPrice != null) {
            stmt.bindDouble(51, buyPrice);
        }
 
        Float priceDiscount = entity.getPriceDiscount();
        if (priceDiscount != null) {
            stmt.bindDouble(52, priceDiscount);
        }
 
        String vinNumber = entity.getVinNumber();
        if (vinNumber != null) {
            stmt.bindString(53, vinNumber);
        }
 
        String engineNo = entity.getEngineNo();
        if (engineNo != null) {
            stmt.bindString(54, engineNo);
        }
 
        String gift = entity.getGift();
        if (gift != null) {
            stmt.bindString(55, gift);
        }
 
        String decoration = entity.getDecoration();
        if (decoration != null) {
            stmt.bindString(56, decoration);
        }
 
        String ownerName = entity.getOwnerName();
        if (ownerName != null) {
            stmt.bindString(57, ownerName);
        }
 
        String ownerPhone = entity.getOwnerPhone();
        if (ownerPhone != null) {
            stmt.bindString(58, ownerPhone);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(59, type);
        }
 
        String saleEventId = entity.getSaleEventId();
        if (saleEventId != null) {
            stmt.bindString(60, saleEventId);
        }
 
        Boolean isCurrent = entity.getIsCurrent();
        if (isCurrent != null) {
            stmt.bindLong(61, isCurrent ? 1L: 0L);
        }
 
        Boolean isDecorate = entity.getIsDecorate();
        if (isDecorate != null) {
            stmt.bindLong(62, isDecorate ? 1L: 0L);
        }
 
        String loseSubreason = entity.getLoseSubreason();
        if (loseSubreason != null) {
            stmt.bindString(63, loseSubreason);
        }
 
        Double buyPriceD = entity.getBuyPriceD();
        if (buyPriceD != null) {
            stmt.bindDouble(64, buyPriceD);
        }
 
        Double priceDiscountD = entity.getPriceDiscountD();
        if (priceDiscountD != null) {
            stmt.bindDouble(65, priceDiscountD);
        }
 
        String loseSource = entity.getLoseSource();
        if (loseSource != null) {
            stmt.bindString(66, loseSource);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(67, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(68, city);
        }
 
        String district = entity.getDistrict();
        if (district != null) {
            stmt.bindString(69, district);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(70, address);
        }
 
        String backupPhone = entity.getBackupPhone();
        if (backupPhone != null) {
            stmt.bindString(71, backupPhone);
        }
 
        String weixin = entity.getWeixin();
        if (weixin != null) {
            stmt.bindString(72, weixin);
        }
 
        Integer prePayMode = entity.getPrePayMode();
        if (prePayMode != null) {
            stmt.bindLong(73, prePayMode);
        }
 
        Integer preOrder = entity.getPreOrder();
        if (preOrder != null) {
            stmt.bindLong(74, preOrder);
        }
 
        String quoteInfo = entity.getQuoteInfo();
        if (quoteInfo != null) {
            stmt.bindString(75, quoteInfo);
        }
 
        String promotion = entity.getPromotion();
        if (promotion != null) {
            stmt.bindString(76, promotion);
        }
 
        String backupCarType = entity.getBackupCarType();
        if (backupCarType != null) {
            stmt.bindString(77, backupCarType);
        }
 
        String backupCarTypeId = entity.getBackupCarTypeId();
        if (backupCarTypeId != null) {
            stmt.bindString(78, backupCarTypeId);
        }
 
        Boolean attention = entity.getAttention();
        if (attention != null) {
            stmt.bindLong(79, attention ? 1L: 0L);
        }
 
        Double closingRatio = entity.getClosingRatio();
        if (closingRatio != null) {
            stmt.bindDouble(80, closingRatio);
        }
    }

    @Override
    protected void attachEntity(Customer entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Customer readEntity(Cursor cursor, int offset) {
        Customer entity = new Customer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // remoteId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // age
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // phone
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sex
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // job
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // consultantId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // consultant
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // carType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // serialId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // willingLevel
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // reason
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // ownCar
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // status
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // tryCar
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // budget
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // compareCar
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // replace
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // createReason
            cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)), // createdOn
            cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)), // modifiedOn
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // loseReason
            cursor.isNull(offset + 23) ? null : new java.util.Date(cursor.getLong(offset + 23)), // latestContactOn
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // carNo
            cursor.isNull(offset + 25) ? null : new java.util.Date(cursor.getLong(offset + 25)), // purchasedOn
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // saleName
            cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27), // historyCount
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // userId
            cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0, // isSync
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // buyType
            cursor.isNull(offset + 31) ? null : new java.util.Date(cursor.getLong(offset + 31)), // scheduleDate
            cursor.isNull(offset + 32) ? null : new java.util.Date(cursor.getLong(offset + 32)), // statusOn
            cursor.isNull(offset + 33) ? null : new java.util.Date(cursor.getLong(offset + 33)), // buyOn
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // remarkB
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // rejectReason
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // phase
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // loseReasonRemark
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // replaceCarType
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // campaignId
            cursor.isNull(offset + 40) ? null : new java.util.Date(cursor.getLong(offset + 40)), // replaceBuyOn
            cursor.isNull(offset + 41) ? null : new java.util.Date(cursor.getLong(offset + 41)), // birthday
            cursor.isNull(offset + 42) ? null : cursor.getInt(offset + 42), // replaceMileage
            cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // creator
            cursor.isNull(offset + 44) ? null : new java.util.Date(cursor.getLong(offset + 44)), // orderOn
            cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45), // color
            cursor.isNull(offset + 46) ? null : cursor.getDouble(offset + 46), // deposit
            cursor.isNull(offset + 47) ? null : cursor.getInt(offset + 47), // payMode
            cursor.isNull(offset + 48) ? null : new java.util.Date(cursor.getLong(offset + 48)), // scheduleDeliveryOn
            cursor.isNull(offset + 49) ? null : cursor.getShort(offset + 49) != 0, // isInsureIn
            cursor.isNull(offset + 50) ? null : cursor.getFloat(offset + 50), // buyPrice
            cursor.isNull(offset + 51) ? null : cursor.getFloat(offset + 51), // priceDiscount
            cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52), // vinNumber
            cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53), // engineNo
            cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54), // gift
            cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55), // decoration
            cursor.isNull(offset + 56) ? null : cursor.getString(offset + 56), // ownerName
            cursor.isNull(offset + 57) ? null : cursor.getString(offset + 57), // ownerPhone
            cursor.isNull(offset + 58) ? null : cursor.getString(offset + 58), // type
            cursor.isNull(offset + 59) ? null : cursor.getString(offset + 59), // saleEventId
            cursor.isNull(offset + 60) ? null : cursor.getShort(offset + 60) != 0, // isCurrent
            cursor.isNull(offset + 61) ? null : cursor.getShort(offset + 61) != 0, // isDecorate
            cursor.isNull(offset + 62) ? null : cursor.getString(offset + 62), // loseSubreason
            cursor.isNull(offset + 63) ? null : cursor.getDouble(offset + 63), // buyPriceD
            cursor.isNull(offset + 64) ? null : cursor.getDouble(offset + 64), // priceDiscountD
            cursor.isNull(offset + 65) ? null : cursor.getString(offset + 65), // loseSource
            cursor.isNull(offset + 66) ? null : cursor.getString(offset + 66), // province
            cursor.isNull(offset + 67) ? null : cursor.getString(offset + 67), // city
            cursor.isNull(offset + 68) ? null : cursor.getString(offset + 68), // district
            cursor.isNull(offset + 69) ? null : cursor.getString(offset + 69), // address
            cursor.isNull(offset + 70) ? null : cursor.getString(offset + 70), // backupPhone
            cursor.isNull(offset + 71) ? null : cursor.getString(offset + 71), // weixin
            cursor.isNull(offset + 72) ? null : cursor.getInt(offset + 72), // prePayMode
            cursor.isNull(offset + 73) ? null : cursor.getInt(offset + 73), // preOrder
            cursor.isNull(offset + 74) ? null : cursor.getString(offset + 74), // quoteInfo
            cursor.isNull(offset + 75) ? null : cursor.getString(offset + 75), // promotion
            cursor.isNull(offset + 76) ? null : cursor.getString(offset + 76), // backupCarType
            cursor.isNull(offset + 77) ? null : cursor.getString(offset + 77), // backupCarTypeId
            cursor.isNull(offset + 78) ? null : cursor.getShort(offset + 78) != 0, // attention
            cursor.isNull(offset + 79) ? null : cursor.getDouble(offset + 79) // closingRatio
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Customer entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAge(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSex(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setJob(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setConsultantId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setConsultant(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCarType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSerialId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setWillingLevel(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setReason(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setOwnCar(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setStatus(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTryCar(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setBudget(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCompareCar(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setReplace(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setCreateReason(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCreatedOn(cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)));
        entity.setModifiedOn(cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)));
        entity.setLoseReason(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setLatestContactOn(cursor.isNull(offset + 23) ? null : new java.util.Date(cursor.getLong(offset + 23)));
        entity.setCarNo(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setPurchasedOn(cursor.isNull(offset + 25) ? null : new java.util.Date(cursor.getLong(offset + 25)));
        entity.setSaleName(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setHistoryCount(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27));
        entity.setUserId(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setIsSync(cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0);
        entity.setBuyType(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setScheduleDate(cursor.isNull(offset + 31) ? null : new java.util.Date(cursor.getLong(offset + 31)));
        entity.setStatusOn(cursor.isNull(offset + 32) ? null : new java.util.Date(cursor.getLong(offset + 32)));
        entity.setBuyOn(cursor.isNull(offset + 33) ? null : new java.util.Date(cursor.getLong(offset + 33)));
        entity.setRemarkB(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setRejectReason(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setPhase(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setLoseReasonRemark(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setReplaceCarType(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setCampaignId(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setReplaceBuyOn(cursor.isNull(offset + 40) ? null : new java.util.Date(cursor.getLong(offset + 40)));
        entity.setBirthday(cursor.isNull(offset + 41) ? null : new java.util.Date(cursor.getLong(offset + 41)));
        entity.setReplaceMileage(cursor.isNull(offset + 42) ? null : cursor.getInt(offset + 42));
        entity.setCreator(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setOrderOn(cursor.isNull(offset + 44) ? null : new java.util.Date(cursor.getLong(offset + 44)));
        entity.setColor(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        entity.setDeposit(cursor.isNull(offset + 46) ? null : cursor.getDouble(offset + 46));
        entity.setPayMode(cursor.isNull(offset + 47) ? null : cursor.getInt(offset + 47));
        entity.setScheduleDeliveryOn(cursor.isNull(offset + 48) ? null : new java.util.Date(cursor.getLong(offset + 48)));
        entity.setIsInsureIn(cursor.isNull(offset + 49) ? null : cursor.getShort(offset + 49) != 0);
        entity.setBuyPrice(cursor.isNull(offset + 50) ? null : cursor.getFloat(offset + 50));
        entity.setPriceDiscount(cursor.isNull(offset + 51) ? null : cursor.getFloat(offset + 51));
        entity.setVinNumber(cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52));
        entity.setEngineNo(cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53));
        entity.setGift(cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54));
        entity.setDecoration(cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55));
        entity.setOwnerName(cursor.isNull(offset + 56) ? null : cursor.getString(offset + 56));
        entity.setOwnerPhone(cursor.isNull(offset + 57) ? null : cursor.getString(offset + 57));
        entity.setType(cursor.isNull(offset + 58) ? null : cursor.getString(offset + 58));
        entity.setSaleEventId(cursor.isNull(offset + 59) ? null : cursor.getString(offset + 59));
        entity.setIsCurrent(cursor.isNull(offset + 60) ? null : cursor.getShort(offset + 60) != 0);
        entity.setIsDecorate(cursor.isNull(offset + 61) ? null : cursor.getShort(offset + 61) != 0);
        entity.setLoseSubreason(cursor.isNull(offset + 62) ? null : cursor.getString(offset + 62));
        entity.setBuyPriceD(cursor.isNull(offset + 63) ? null : cursor.getDouble(offset + 63));
        entity.setPriceDiscountD(cursor.isNull(offset + 64) ? null : cursor.getDouble(offset + 64));
        entity.setLoseSource(cursor.isNull(offset + 65) ? null : cursor.getString(offset + 65));
        entity.setProvince(cursor.isNull(offset + 66) ? null : cursor.getString(offset + 66));
        entity.setCity(cursor.isNull(offset + 67) ? null : cursor.getString(offset + 67));
        entity.setDistrict(cursor.isNull(offset + 68) ? null : cursor.getString(offset + 68));
        entity.setAddress(cursor.isNull(offset + 69) ? null : cursor.getString(offset + 69));
        entity.setBackupPhone(cursor.isNull(offset + 70) ? null : cursor.getString(offset + 70));
        entity.setWeixin(cursor.isNull(offset + 71) ? null : cursor.getString(offset + 71));
        entity.setPrePayMode(cursor.isNull(offset + 72) ? null : cursor.getInt(offset + 72));
        entity.setPreOrder(cursor.isNull(offset + 73) ? null : cursor.getInt(offset + 73));
        entity.setQuoteInfo(cursor.isNull(offset + 74) ? null : cursor.getString(offset + 74));
        entity.setPromotion(cursor.isNull(offset + 75) ? null : cursor.getString(offset + 75));
        entity.setBackupCarType(cursor.isNull(offset + 76) ? null : cursor.getString(offset + 76));
        entity.setBackupCarTypeId(cursor.isNull(offset + 77) ? null : cursor.getString(offset + 77));
        entity.setAttention(cursor.isNull(offset + 78) ? null : cursor.getShort(offset + 78) != 0);
        entity.setClosingRatio(cursor.isNull(offset + 79) ? null : cursor.getDouble(offset + 79));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Customer entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Customer entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
