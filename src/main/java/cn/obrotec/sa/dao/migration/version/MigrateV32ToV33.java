/*
 * Moves the schema from 32 to 33 by adding six CUSTOMER columns and creating the
 * MARKETING_CAMPAIGN and PROFESSION tables.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

public class MigrateV32ToV33 extends MigrationImpl {
    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {
        prepareMigration(db, oldVersion);
        // Existing customers get NULL in each of the six new columns until data is written.
        // REPLACE_BUY_ON, BIRTHDAY and REPLACE_MILEAGE are declared INTEGER, and the rest are
        // TEXT.
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN REPLACE_CAR_TYPE TEXT ");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN CAMPAIGN_ID TEXT");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN REPLACE_BUY_ON INTEGER");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN BIRTHDAY INTEGER");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN REPLACE_MILEAGE INTEGER");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN CREATOR TEXT");
        // Both new tables use a NOT NULL text primary key, ID for MARKETING_CAMPAIGN and NAME for
        // PROFESSION. Inserting a duplicate or missing key therefore fails instead of creating a
        // second row.
        db.execSQL("CREATE TABLE 'MARKETING_CAMPAIGN' ('ID' TEXT PRIMARY KEY NOT NULL ,'NAME' TEXT,'IS_DEFAULT' INTEGER,'END_ON' INTEGER);");
        db.execSQL("CREATE TABLE 'PROFESSION' ('NAME' TEXT PRIMARY KEY NOT NULL ,'DESCRIPTION' TEXT,'STATUS' TEXT);");
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 32;
    }

    @Override
    public int getMigratedVersion() {
        return 33;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV31ToV32();
    }
}
