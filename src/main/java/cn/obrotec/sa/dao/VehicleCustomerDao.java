/*
 * Stores VehicleCustomer objects as rows of the VEHICLE_CUSTOMER SQLite table, on top of
 * greenDAO's AbstractDao, with a Long key kept in the _id column. The nested property list, the
 * CREATE TABLE text, bindValues and both readEntity methods all use the same fixed column order,
 * so a column can only be added or moved by changing all of them together. Dates are stored as
 * epoch milliseconds, Booleans as 1 or 0, and null fields as SQL NULL. Deep loading joins the
 * SERIAL table through DEAL_SERIAL_ID and puts the matching Serial on each entity. It uses the
 * DaoSession, so it needs the two-argument constructor.
 */
package cn.obrotec.sa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Entity type VehicleCustomer with a Long primary key; the base class uses the overrides below to
 * move entities to and from SQLite.
 */
public class VehicleCustomerDao extends AbstractDao<VehicleCustomer, Long> {

    /**
     * createTable, dropTable and the deep SELECT write the table name out in full instead of using
     * this constant, so a rename has to change each of them as well.
     */
    public static final String TABLENAME = "VEHICLE_CUSTOMER";

    /**
     * Properties of entity VehicleCustomer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal, which is both its position in CREATE TABLE
         * and its cursor offset from the start of the row; true marks the primary key, and the
         * last argument is the SQL column name, here _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DealSerialId = new Property(1, String.class, "dealSerialId", false, "DEAL_SERIAL_ID");
        public final static Property Color = new Property(2, String.class, "color", false, "COLOR");
        /**
         * Double columns are stored as REAL and read back with getDouble, so the value comes back
         * at full double precision.
         */
        public final static Property Deposit = new Property(3, Double.class, "deposit", false, "DEPOSIT");
        public final static Property PayMode = new Property(4, Integer.class, "payMode", false, "PAY_MODE");
        /**
         * Date columns hold Date.getTime() epoch milliseconds in an INTEGER column, not formatted
         * text.
         */
        public final static Property ScheduleDeliveryOn = new Property(5, Date.class, "scheduleDeliveryOn", false, "SCHEDULE_DELIVERY_ON");
        /**
         * Float fields are widened to double when bound and narrowed again with getFloat when
         * read, so the value keeps float precision.
         */
        public final static Property BuyPrice = new Property(6, Float.class, "buyPrice", false, "BUY_PRICE");
        public final static Property PriceDiscount = new Property(7, Float.class, "priceDiscount", false, "PRICE_DISCOUNT");
        /**
         * The D-suffixed price columns are separate Double REAL columns; the code does not keep
         * them in step with the Float price columns.
         */
        public final static Property BuyPriceD = new Property(8, Double.class, "buyPriceD", false, "BUY_PRICE_D");
        public final static Property PriceDiscountD = new Property(9, Double.class, "priceDiscountD", false, "PRICE_DISCOUNT_D");
        public final static Property CarNo = new Property(10, String.class, "carNo", false, "CAR_NO");
        public final static Property EngineNo = new Property(11, String.class, "engineNo", false, "ENGINE_NO");
        /**
         * Boolean columns are INTEGER: true is written as 1 and false as 0, and on reading any
         * non-zero value counts as true.
         */
        public final static Property IsInsureIn = new Property(12, Boolean.class, "isInsureIn", false, "IS_INSURE_IN");
        public final static Property Gift = new Property(13, String.class, "gift", false, "GIFT");
        public final static Property Decoration = new Property(14, String.class, "decoration", false, "DECORATION");
        public final static Property VinNumber = new Property(15, String.class, "vinNumber", false, "VIN_NUMBER");
        public final static Property Name = new Property(16, String.class, "name", false, "NAME");
        public final static Property Sex = new Property(17, String.class, "sex", false, "SEX");
        public final static Property Age = new Property(18, String.class, "age", false, "AGE");
        public final static Property Birthday = new Property(19, Date.class, "birthday", false, "BIRTHDAY");
        public final static Property OwnerName = new Property(20, String.class, "ownerName", false, "OWNER_NAME");
        public final static Property OwnerPhone = new Property(21, String.class, "ownerPhone", false, "OWNER_PHONE");
        public final static Property CreateReason = new Property(22, String.class, "createReason", false, "CREATE_REASON");
        public final static Property CampaignId = new Property(23, String.class, "campaignId", false, "CAMPAIGN_ID");
        public final static Property Job = new Property(24, String.class, "job", false, "JOB");
        public final static Property Replace = new Property(25, String.class, "replace", false, "REPLACE");
        public final static Property ReplaceCarType = new Property(26, String.class, "replaceCarType", false, "REPLACE_CAR_TYPE");
        public final static Property ReplaceBuyOn = new Property(27, Date.class, "replaceBuyOn", false, "REPLACE_BUY_ON");
        public final static Property ReplaceMileage = new Property(28, Integer.class, "replaceMileage", false, "REPLACE_MILEAGE");
        public final static Property CompareCar = new Property(29, String.class, "compareCar", false, "COMPARE_CAR");
        public final static Property RemarkB = new Property(30, String.class, "remarkB", false, "REMARK_B");
        public final static Property IsDecorate = new Property(31, Boolean.class, "isDecorate", false, "IS_DECORATE");
        public final static Property Province = new Property(32, String.class, "province", false, "PROVINCE");
        public final static Property City = new Property(33, String.class, "city", false, "CITY");
        public final static Property District = new Property(34, String.class, "district", false, "DISTRICT");
        public final static Property Address = new Property(35, String.class, "address", false, "ADDRESS");
        public final static Property BackupPhone = new Property(36, String.class, "backupPhone", false, "BACKUP_PHONE");
        public final static Property Weixin = new Property(37, String.class, "weixin", false, "WEIXIN");
        public final static Property PrePayMode = new Property(38, Integer.class, "prePayMode", false, "PRE_PAY_MODE");
        public final static Property PreOrder = new Property(39, Integer.class, "preOrder", false, "PRE_ORDER");
        public final static Property QuoteInfo = new Property(40, String.class, "quoteInfo", false, "QUOTE_INFO");
        public final static Property Promotion = new Property(41, String.class, "promotion", false, "PROMOTION");
    }

    /**
     * Null when the one-argument constructor was used; attachEntity and every deep-loading method
     * read this field.
     */
    private DaoSession daoSession;


    /**
     * Constructor without a session: entities get a null session, and getSelectDeep throws when it
     * asks the null session for the Serial DAO.
     */
    public VehicleCustomerDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference to the session so this class can reach the Serial DAO and give the
     * session to loaded entities.
     */
    public VehicleCustomerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, running this against a database that already has the table does
        // nothing instead of failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Each line must keep its ordinal position, because bindValues binds parameter ordinal + 1
        // and readEntity reads column offset + ordinal. An INTEGER PRIMARY KEY _id is SQLite's
        // rowid, so inserting with a null id gets a new id assigned.
        db.execSQL("CREATE TABLE " + constraint + "'VEHICLE_CUSTOMER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DEAL_SERIAL_ID' TEXT," + // 1: dealSerialId
                "'COLOR' TEXT," + // 2: color
                "'DEPOSIT' REAL," + // 3: deposit
                "'PAY_MODE' INTEGER," + // 4: payMode
                "'SCHEDULE_DELIVERY_ON' INTEGER," + // 5: scheduleDeliveryOn
                "'BUY_PRICE' REAL," + // 6: buyPrice
                "'PRICE_DISCOUNT' REAL," + // 7: priceDiscount
                "'BUY_PRICE_D' REAL," + // 8: buyPriceD
                "'PRICE_DISCOUNT_D' REAL," + // 9: priceDiscountD
                "'CAR_NO' TEXT," + // 10: carNo
                "'ENGINE_NO' TEXT," + // 11: engineNo
                "'IS_INSURE_IN' INTEGER," + // 12: isInsureIn
                "'GIFT' TEXT," + // 13: gift
                "'DECORATION' TEXT," + // 14: decoration
                "'VIN_NUMBER' TEXT," + // 15: vinNumber
                "'NAME' TEXT," + // 16: name
                "'SEX' TEXT," + // 17: sex
                "'AGE' TEXT," + // 18: age
                "'BIRTHDAY' INTEGER," + // 19: birthday
                "'OWNER_NAME' TEXT," + // 20: ownerName
                "'OWNER_PHONE' TEXT," + // 21: ownerPhone
                "'CREATE_REASON' TEXT," + // 22: createReason
                "'CAMPAIGN_ID' TEXT," + // 23: campaignId
                "'JOB' TEXT," + // 24: job
                "'REPLACE' TEXT," + // 25: replace
                "'REPLACE_CAR_TYPE' TEXT," + // 26: replaceCarType
                "'REPLACE_BUY_ON' INTEGER," + // 27: replaceBuyOn
                "'REPLACE_MILEAGE' INTEGER," + // 28: replaceMileage
                "'COMPARE_CAR' TEXT," + // 29: compareCar
                "'REMARK_B' TEXT," + // 30: remarkB
                "'IS_DECORATE' INTEGER," + // 31: isDecorate
                "'PROVINCE' TEXT," + // 32: province
                "'CITY' TEXT," + // 33: city
                "'DISTRICT' TEXT," + // 34: district
                "'ADDRESS' TEXT," + // 35: address
                "'BACKUP_PHONE' TEXT," + // 36: backupPhone
                "'WEIXIN' TEXT," + // 37: weixin
                "'PRE_PAY_MODE' INTEGER," + // 38: prePayMode
                "'PRE_ORDER' INTEGER," + // 39: preOrder
                "'QUOTE_INFO' TEXT," + // 40: quoteInfo
                "'PROMOTION' TEXT);"); // 41: promotion
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VEHICLE_CUSTOMER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VehicleCustomer entity) {
        // Clears the values from any earlier bind so that a null field below stays NULL.
        // Otherwise, if the statement is reused, a null field would keep the previous entity's
        // value.
        stmt.clearBindings();
 
        // SQLite parameters start at 1, so each field binds at its property ordinal + 1: id is 0
        // and binds 1, promotion is 41 and binds 42. A null id stays NULL, and on insert SQLite
        // then picks the rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String dealSerialId = entity.getDealSerialId();
        if (dealSerialId != null) {
            stmt.bindString(2, dealSerialId);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(3, color);
        }
 
        Double deposit = entity.getDeposit();
        if (deposit != null) {
            stmt.bindDouble(4, deposit);
        }
 
        Integer payMode = entity.getPayMode();
        if (payMode != null) {
            stmt.bindLong(5, payMode);
        }
 
        // Dates are bound as epoch milliseconds; a Date 1500 ms after the epoch binds 1500, and
        // readEntity turns it back with new Date(1500).
        Date scheduleDeliveryOn = entity.getScheduleDeliveryOn();
        if (scheduleDeliveryOn != null) {
            stmt.bindLong(6, scheduleDeliveryOn.getTime());
        }
 
        // bindDouble takes a double, so the Float is unboxed and widened here.
        Float buyPrice = entity.getBuyPrice();
        if (buyPrice != null) {
            stmt.bindDouble(7, buyPrice);
        }
 
        Float priceDiscount = entity.getPriceDiscount();
        if (priceDiscount != null) {
            stmt.bindDouble(8, priceDiscount);
        }
 
        Double buyPriceD = entity.getBuyPriceD();
        if (buyPriceD != null) {
            stmt.bindDouble(9, buyPriceD);
        }
 
        Double priceDiscountD = entity.getPriceDiscountD();
        if (priceDiscountD != null) {
            stmt.bindDouble(10, priceDiscountD);
        }
 
        String carNo = entity.getCarNo();
        if (carNo != null) {
            stmt.bindString(11, carNo);
        }
 
        String engineNo = entity.getEngineNo();
        if (engineNo != null) {
            stmt.bindString(12, engineNo);
        }
 
        // Booleans are stored as integers: true binds 1L and false binds 0L. A null Boolean stays
        // NULL and reads back as null, not false.
        Boolean isInsureIn = entity.getIsInsureIn();
        if (isInsureIn != null) {
            stmt.bindLong(13, isInsureIn ? 1L: 0L);
        }
 
        String gift = entity.getGift();
        if (gift != null) {
            stmt.bindString(14, gift);
        }
 
        String decoration = entity.getDecoration();
        if (decoration != null) {
            stmt.bindString(15, decoration);
        }
 
        String vinNumber = entity.getVinNumber();
        if (vinNumber != null) {
            stmt.bindString(16, vinNumber);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(17, name);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(18, sex);
        }
 
        String age = entity.getAge();
        if (age != null) {
            stmt.bindString(19, age);
        }
 
        Date birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindLong(20, birthday.getTime());
        }
 
        String ownerName = entity.getOwnerName();
        if (ownerName != null) {
            stmt.bindString(21, ownerName);
        }
 
        String ownerPhone = entity.getOwnerPhone();
        if (ownerPhone != null) {
            stmt.bindString(22, ownerPhone);
        }
 
        String createReason = entity.getCreateReason();
        if (createReason != null) {
            stmt.bindString(23, createReason);
        }
 
        String campaignId = entity.getCampaignId();
        if (campaignId != null) {
            stmt.bindString(24, campaignId);
        }
 
        String job = entity.getJob();
        if (job != null) {
            stmt.bindString(25, job);
        }
 
        String replace = entity.getReplace();
        if (replace != null) {
            stmt.bindString(26, replace);
        }
 
        String replaceCarType = entity.getReplaceCarType();
        if (replaceCarType != null) {
            stmt.bindString(27, replaceCarType);
        }
 
        Date replaceBuyOn = entity.getReplaceBuyOn();
        if (replaceBuyOn != null) {
            stmt.bindLong(28, replaceBuyOn.getTime());
        }
 
        // Integer fields are bound with bindLong, which takes every int value without loss.
        Integer replaceMileage = entity.getReplaceMileage();
        if (replaceMileage != null) {
            stmt.bindLong(29, replaceMileage);
        }
 
        String compareCar = entity.getCompareCar();
        if (compareCar != null) {
            stmt.bindString(30, compareCar);
        }
 
        String remarkB = entity.getRemarkB();
        if (remarkB != null) {
            stmt.bindString(31, remarkB);
        }
 
        Boolean isDecorate = entity.getIsDecorate();
        if (isDecorate != null) {
            stmt.bindLong(32, isDecorate ? 1L: 0L);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(33, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(34, city);
        }
 
        String district = entity.getDistrict();
        if (district != null) {
            stmt.bindString(35, district);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(36, address);
        }
 
        String backupPhone = entity.getBackupPhone();
        if (backupPhone != null) {
            stmt.bindString(37, backupPhone);
        }
 
        String weixin = entity.getWeixin();
        if (weixin != null) {
            stmt.bindString(38, weixin);
        }
 
        Integer prePayMode = entity.getPrePayMode();
        if (prePayMode != null) {
            stmt.bindLong(39, prePayMode);
        }
 
        Integer preOrder = entity.getPreOrder();
        if (preOrder != null) {
            stmt.bindLong(40, preOrder);
        }
 
        String quoteInfo = entity.getQuoteInfo();
        if (quoteInfo != null) {
            stmt.bindString(41, quoteInfo);
        }
 
        String promotion = entity.getPromotion();
        if (promotion != null) {
            // This is the last parameter, 42, matching the 42 columns in CREATE TABLE; a parameter
            // without a value here would stay NULL.
            stmt.bindString(42, promotion);
        }
    }

    /**
     * Runs the base class attach step first, then gives the entity this DAO's session. With the
     * one-argument constructor that session is null.
     */
    @Override
    protected void attachEntity(VehicleCustomer entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row, found at offset; a NULL _id returns null instead
        // of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VehicleCustomer readEntity(Cursor cursor, int offset) {
        // The arguments must be in the same order as the VehicleCustomer constructor's parameters
        // and the column ordinals. offset lets the row start after other columns, which is how
        // deep loading reads this entity at offset 0 in a joined row. Each isNull check keeps SQL
        // NULL as Java null, where a bare getInt or getLong would give 0.
        VehicleCustomer entity = new VehicleCustomer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // dealSerialId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // color
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // deposit
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // payMode
            cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // scheduleDeliveryOn
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // buyPrice
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // priceDiscount
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // buyPriceD
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // priceDiscountD
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // carNo
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // engineNo
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // isInsureIn
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // gift
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // decoration
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // vinNumber
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // name
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // sex
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // age
            cursor.isNull(offset + 19) ? null : new Date(cursor.getLong(offset + 19)), // birthday
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // ownerName
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // ownerPhone
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // createReason
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // campaignId
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // job
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // replace
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // replaceCarType
            cursor.isNull(offset + 27) ? null : new Date(cursor.getLong(offset + 27)), // replaceBuyOn
            cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28), // replaceMileage
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // compareCar
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // remarkB
            cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0, // isDecorate
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // province
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // city
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // district
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // address
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // backupPhone
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // weixin
            cursor.isNull(offset + 38) ? null : cursor.getInt(offset + 38), // prePayMode
            cursor.isNull(offset + 39) ? null : cursor.getInt(offset + 39), // preOrder
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // quoteInfo
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41) // promotion
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VehicleCustomer entity, int offset) {
        // Refills an existing instance in place. Every field is overwritten, and a field whose
        // column is NULL is set to null rather than keeping its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDealSerialId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setColor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeposit(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setPayMode(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setScheduleDeliveryOn(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setBuyPrice(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setPriceDiscount(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setBuyPriceD(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setPriceDiscountD(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setCarNo(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setEngineNo(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // A non-NULL stored value of 0 gives false; 1 or any other non-zero value gives true.
        entity.setIsInsureIn(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setGift(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDecoration(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setVinNumber(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSex(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setAge(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        // A NULL birthday column gives a null Date, not a Date at the epoch.
        entity.setBirthday(cursor.isNull(offset + 19) ? null : new Date(cursor.getLong(offset + 19)));
        entity.setOwnerName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setOwnerPhone(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setCreateReason(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCampaignId(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setJob(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setReplace(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setReplaceCarType(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setReplaceBuyOn(cursor.isNull(offset + 27) ? null : new Date(cursor.getLong(offset + 27)));
        entity.setReplaceMileage(cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28));
        entity.setCompareCar(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setRemarkB(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setIsDecorate(cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0);
        entity.setProvince(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setCity(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setDistrict(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setAddress(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setBackupPhone(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setWeixin(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setPrePayMode(cursor.isNull(offset + 38) ? null : cursor.getInt(offset + 38));
        entity.setPreOrder(cursor.isNull(offset + 39) ? null : cursor.getInt(offset + 39));
        entity.setQuoteInfo(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setPromotion(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(VehicleCustomer entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY, the rowid from the insert is the new _id. Writing
        // it back lets later updates and deletes of this same object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VehicleCustomer entity) {
        // A null entity gives a null key instead of throwing, and so does an entity that has not
        // been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base DAO that entities of this type may be changed and written
        // back.
        return true;
    }
    
    /**
     * The deep SELECT prefix is built on first use and cached, because its columns never change
     * during the DAO's lifetime.
     */
    private String selectDeep;
    
    /**
     * Builds "SELECT T.<all customer columns>, T0.<all serial columns> FROM VEHICLE_CUSTOMER T
     * LEFT JOIN SERIAL T0 ...". Customer columns come first, so loadCurrentDeep can read the
     * Serial starting at column getAllColumns().length.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // This needs the session; with the one-argument constructor daoSession is null and
            // this call throws.
            SqlUtils.appendColumns(builder, "T0", daoSession.getSerialDao().getAllColumns());
            builder.append(" FROM VEHICLE_CUSTOMER T");
            // A LEFT JOIN keeps customers whose DEAL_SERIAL_ID is NULL or matches no SERIAL row;
            // their T0 columns come back NULL.
            builder.append(" LEFT JOIN SERIAL T0 ON T.'DEAL_SERIAL_ID'=T0.'ID'");
            // The trailing space lets callers append "WHERE ..." straight after the prefix.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Reads the customer starting at column 0, then the Serial starting right after the customer's
     * columns, and puts it on the entity. With 42 customer columns, the Serial starts at cursor
     * column 42. lock is false when the caller already holds the identity-scope lock.
     */
    protected VehicleCustomer loadCurrentDeep(Cursor cursor, boolean lock) {
        VehicleCustomer entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Serial dealSerial = loadCurrentOther(daoSession.getSerialDao(), cursor, offset);
        entity.setDealSerial(dealSerial);

        return entity;    
    }

    public VehicleCustomer loadDeep(Long key) {
        // The WHERE clause below takes a single key argument, so the entity must have exactly one
        // primary-key column.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test with a ? placeholder on the T-aliased primary-key column, which
        // the key array fills in.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes only String arguments, so a key of 7 is passed as "7"; SQLite's INTEGER
        // affinity on _id lets it still match the number 7.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row returns null. More than one row throws IllegalStateException and reports the
            // count. In either case the finally block closes the cursor.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single-row read does not take the identity-scope lock
            // itself.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new VehicleCustomer objects. */
    public List<VehicleCustomer> loadAllDeepFromCursor(Cursor cursor) {
        // The row count is used to size the list and to reserve room in the identity scope before
        // reading.
        int count = cursor.getCount();
        List<VehicleCustomer> list = new ArrayList<VehicleCustomer>(count);
        
        // An empty cursor returns an empty list and never takes the lock. The cursor is left open
        // for the caller to close.
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop, and the finally block unlocks
            // it even if a row fails to read. That is why each row is loaded with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // Each pass reads the cursor's current joined row into a new entity and its
                    // Serial, then moves to the next row until there are none left.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor after loadAllDeepFromCursor, even if that method throws;
     * loadAllDeepFromCursor does not close it itself.
     */
    protected List<VehicleCustomer> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<VehicleCustomer> queryDeep(String where, String... selectionArg) {
        // where is added as-is after the prefix's trailing space. It must therefore start with a
        // keyword such as WHERE or ORDER BY and refer to columns by their T or T0 alias, for
        // example queryDeep("WHERE T.COLOR=?", "red"). Each selectionArg fills one ? in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
