/*
 * Moves the schema from 40 to 41. It adds DUTIES to USER, and adds BACKUP_PHONE, WEIXIN,
 * PRE_PAY_MODE, PRE_ORDER, QUOTE_INFO and PROMOTION to CUSTOMER, VEHICLE_CUSTOMER and HISTORY.
 * SALE_LEAD and NOTICE_SALE_LEAD each receive the same seventeen columns in the same order, and
 * that list includes those six. No rows are touched; every statement is an ADD COLUMN with no
 * default, so existing rows read NULL in each new column.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

public class MigrateV40ToV41 extends MigrationImpl {

    @Override
    public int getTargetVersion() {
        return 40;
    }

    @Override
    public int getMigratedVersion() {
        return 41;
    }

    @Override
    public int applyMigration(SQLiteDatabase database, int lastMigrationVersion) {
        prepareMigration(database, lastMigrationVersion);
        // USER gets only this one column in the step; all other adds go to the customer, history
        // and lead tables.
        database.execSQL("ALTER TABLE USER ADD COLUMN DUTIES TEXT ");
        // The same six names and types repeat for CUSTOMER, VEHICLE_CUSTOMER and HISTORY. Editing
        // one block without the others leaves those tables with differing column sets.
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN BACKUP_PHONE TEXT ");
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN WEIXIN TEXT ");
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN PRE_PAY_MODE INTEGER ");
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN PRE_ORDER INTEGER ");
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN QUOTE_INFO TEXT ");
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN PROMOTION TEXT ");

        database.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN BACKUP_PHONE TEXT ");
        database.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN WEIXIN TEXT ");
        database.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN PRE_PAY_MODE INTEGER ");
        database.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN PRE_ORDER INTEGER ");
        database.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN QUOTE_INFO TEXT ");
        database.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN PROMOTION TEXT ");

        // HISTORY gets the identical six, as it did the price columns in the 38-to-39 step.
        database.execSQL("ALTER TABLE HISTORY ADD COLUMN BACKUP_PHONE TEXT ");
        database.execSQL("ALTER TABLE HISTORY ADD COLUMN WEIXIN TEXT ");
        database.execSQL("ALTER TABLE HISTORY ADD COLUMN PRE_PAY_MODE INTEGER ");
        database.execSQL("ALTER TABLE HISTORY ADD COLUMN PRE_ORDER INTEGER ");
        database.execSQL("ALTER TABLE HISTORY ADD COLUMN QUOTE_INFO TEXT ");
        database.execSQL("ALTER TABLE HISTORY ADD COLUMN PROMOTION TEXT ");


        // For SALE_LEAD, the six shared columns sit in the middle of a seventeen-column list. They
        // are preceded by SEX, JOB and four address columns, and followed by BESPEAK_ON,
        // CREATE_SOURCE, TRACKER_ID, TRACKER_NAME and TRACK_ON.
        database.execSQL("ALTER TABLE SALE_LEAD ADD COLUMN SEX TEXT ");
        database.execSQL("ALTER TABLE SALE_LEAD ADD COLUMN JOB TEXT ");
        database.execSQL("ALTER TABLE SALE_LEAD ADD COLUMN PROVINCE TEXT ");
        database.execSQL("ALTER TABLE SALE_LEAD ADD COLUMN CITY TEXT ");
        database.execSQL("ALTER TABLE SALE_LEAD ADD COLUMN DISTRICT TEXT ");
        database.execSQL("ALTER TABLE SALE_LEAD ADD COLUMN ADDRESS TEXT ");
        database.execSQL("ALTER TABLE SALE_LEAD ADD COLUMN BACKUP_PHONE TEXT ");
        database.execSQL("ALTER TABLE SALE_LEAD ADD COLUMN WEIXIN TEXT ");
        database.execSQL("ALTER TABLE SALE_LEAD ADD COLUMN PRE_PAY_MODE INTEGER ");
        database.execSQL("ALTER TABLE SALE_LEAD ADD COLUMN PRE_ORDER INTEGER ");
        database.execSQL("ALTER TABLE SALE_LEAD ADD COLUMN QUOTE_INFO TEXT ");
        database.execSQL("ALTER TABLE SALE_LEAD ADD COLUMN PROMOTION TEXT ");
        // BESPEAK_ON and TRACK_ON are INTEGER, matching other _ON columns in this schema such as
        // CREATED_ON in NOTICE_SALE_LEAD.
        database.execSQL("ALTER TABLE SALE_LEAD ADD COLUMN BESPEAK_ON INTEGER ");
        database.execSQL("ALTER TABLE SALE_LEAD ADD COLUMN CREATE_SOURCE TEXT ");
        database.execSQL("ALTER TABLE SALE_LEAD ADD COLUMN TRACKER_ID TEXT ");
        database.execSQL("ALTER TABLE SALE_LEAD ADD COLUMN TRACKER_NAME TEXT ");
        database.execSQL("ALTER TABLE SALE_LEAD ADD COLUMN TRACK_ON INTEGER ");

        // Same seventeen names and types as SALE_LEAD, in the same order. NOTICE_SALE_LEAD already
        // had STATUS from its 35-to-36 CREATE TABLE, and SALE_LEAD got STATUS in that step too.
        database.execSQL("ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN SEX TEXT ");
        database.execSQL("ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN JOB TEXT ");
        database.execSQL("ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN PROVINCE TEXT ");
        database.execSQL("ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN CITY TEXT ");
        database.execSQL("ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN DISTRICT TEXT ");
        database.execSQL("ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN ADDRESS TEXT ");
        database.execSQL("ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN BACKUP_PHONE TEXT ");
        database.execSQL("ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN WEIXIN TEXT ");
        database.execSQL("ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN PRE_PAY_MODE INTEGER ");
        database.execSQL("ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN PRE_ORDER INTEGER ");
        database.execSQL("ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN QUOTE_INFO TEXT ");
        database.execSQL("ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN PROMOTION TEXT ");
        database.execSQL("ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN BESPEAK_ON INTEGER ");
        database.execSQL("ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN CREATE_SOURCE TEXT ");
        database.execSQL("ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN TRACKER_ID TEXT ");
        database.execSQL("ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN TRACKER_NAME TEXT ");
        database.execSQL("ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN TRACK_ON INTEGER ");
        // All 53 adds above are unguarded, so 41 is returned only if none of those columns existed
        // beforehand.
        return getMigratedVersion();
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV39ToV40();
    }
}
