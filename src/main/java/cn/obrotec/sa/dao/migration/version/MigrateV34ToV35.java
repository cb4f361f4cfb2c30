/*
 * Moves the schema from 34 to 35 by creating the SALE_LEAD and SMS tables and adding a TYPE text
 * column to CUSTOMER.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

public class MigrateV34ToV35 extends MigrationImpl {
    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {
        prepareMigration(db, oldVersion);
        //销售线索表
        db.execSQL("CREATE TABLE 'SALE_LEAD' ('_id' INTEGER PRIMARY KEY ,'REMOTE_ID' TEXT,'NAME' TEXT,'PHONE' TEXT,'CAR_TYPE' TEXT,'SERIAL_ID' TEXT,'CREATED_ON' INTEGER,'SOURCE' TEXT,'HISTORY_COUNT' INTEGER,'REMARK' TEXT,'IS_SYNC' INTEGER,'CREATOR' TEXT);");
        //短信
        db.execSQL("CREATE TABLE 'SMS' ('_id' INTEGER PRIMARY KEY ,'REMOTE_ID' TEXT,'TITLE' TEXT,'CONTENT' TEXT,'SIGNATURE' TEXT,'IS_EDIT_ONLY' INTEGER,'CREATED_ON' INTEGER,'IS_SYSTEM' INTEGER,'IS_SYNC' INTEGER);");
        // Runs after both CREATE TABLE statements. If either table already exists, execSQL throws
        // and CUSTOMER never gets TYPE.
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN TYPE TEXT ");
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 34;
    }

    @Override
    public int getMigratedVersion() {
        return 35;
    }

    @Override
    public Migration getPreviousMigration() {
        // Points back to MigrateV33ToV34, which keeps the chain of steps unbroken below version
        // 34.
        return new MigrateV33ToV34();
    }
}
