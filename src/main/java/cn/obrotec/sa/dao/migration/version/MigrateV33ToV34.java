/*
 * Moves the schema from 33 to 34, the largest step shown. It adds fourteen columns to CUSTOMER,
 * fourteen to HISTORY and two to RETOUCH_TASK, then creates VEHICLE_CUSTOMER. Many column names
 * recur across these customer-related tables, such as COLOR, DEPOSIT, PAY_MODE and BUY_PRICE, each
 * with the same declared SQLite type everywhere it appears.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

public class MigrateV33ToV34 extends MigrationImpl {
    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {
        prepareMigration(db, oldVersion);
        // 我的客户添加字段
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN ORDER_ON INTEGER ");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN COLOR TEXT ");
        // DEPOSIT, BUY_PRICE and PRICE_DISCOUNT are declared REAL here and in HISTORY and
        // VEHICLE_CUSTOMER, so SQLite stores them as floating-point numbers.
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN DEPOSIT REAL");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN PAY_MODE INTEGER");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN SCHEDULE_DELIVERY_ON INTEGER");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN IS_INSURE_IN INTEGER");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN BUY_PRICE REAL");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN PRICE_DISCOUNT REAL");
        // VIN_NUMBER goes to CUSTOMER only; HISTORY gets CAR_NO instead, and VEHICLE_CUSTOMER has
        // both.
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN VIN_NUMBER TEXT");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN ENGINE_NO TEXT");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN GIFT TEXT");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN DECORATION TEXT");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN OWNER_NAME TEXT");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN OWNER_PHONE TEXT");
        // 我的客户跟进记录添加字段
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN IS_ORDER INTEGER ");
        // HISTORY repeats the CUSTOMER columns from COLOR to DECORATION, plus ORDER_ON. It leaves
        // out VIN_NUMBER, OWNER_NAME and OWNER_PHONE, and adds IS_ORDER, CAR_NO and BUY_ON
        // instead.
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN COLOR TEXT");
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN DEPOSIT REAL");
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN PAY_MODE INTEGER");
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN SCHEDULE_DELIVERY_ON INTEGER");
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN BUY_PRICE REAL");
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN PRICE_DISCOUNT REAL");
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN CAR_NO TEXT");
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN ENGINE_NO TEXT");
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN IS_INSURE_IN INTEGER");
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN GIFT TEXT");
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN DECORATION TEXT");
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN BUY_ON INTEGER");
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN ORDER_ON INTEGER");
        // 任务添加字段
        db.execSQL("ALTER TABLE RETOUCH_TASK ADD COLUMN TASK_CONFIG TEXT");
        // RETOUCH_TASK rows that already exist keep NULL in TASK_CONFIG and TASK_INDEX.
        db.execSQL("ALTER TABLE RETOUCH_TASK ADD COLUMN TASK_INDEX INTEGER");
        // 车辆客户表
        db.execSQL("CREATE TABLE 'VEHICLE_CUSTOMER' ('_id' INTEGER PRIMARY KEY ,'DEAL_SERIAL_ID' TEXT,'COLOR' TEXT,'DEPOSIT' REAL,'PAY_MODE' INTEGER,'SCHEDULE_DELIVERY_ON' INTEGER,'BUY_PRICE' REAL,'PRICE_DISCOUNT' REAL,'CAR_NO' TEXT,'ENGINE_NO' TEXT,'IS_INSURE_IN' INTEGER,'GIFT' TEXT,'DECORATION' TEXT,'VIN_NUMBER' TEXT,'NAME' TEXT,'SEX' TEXT,'AGE' TEXT,'BIRTHDAY' INTEGER,'OWNER_NAME' TEXT,'OWNER_PHONE' TEXT,'CREATE_REASON' TEXT,'CAMPAIGN_ID' TEXT,'JOB' TEXT,'REPLACE' TEXT,'REPLACE_CAR_TYPE' TEXT,'REPLACE_BUY_ON' INTEGER,'REPLACE_MILEAGE' INTEGER,'COMPARE_CAR' TEXT,'REMARK_B' TEXT);");
        // Reached only if every statement above succeeded. An exception from execSQL leaves the
        // method before version 34 is returned, with the statements that already ran left applied.
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 33;
    }

    @Override
    public int getMigratedVersion() {
        return 34;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV32ToV33();
    }
}
