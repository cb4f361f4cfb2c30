/*
 * Moves the schema from 38 to 39. It adds IS_DECORATE, LOSE_SUBREASON, LOSE_SOURCE and the REAL
 * columns BUY_PRICE_D and PRICE_DISCOUNT_D to CUSTOMER, VEHICLE_CUSTOMER and HISTORY in differing
 * subsets, creates ORDER_LOSE_REASON, and deletes HISTORY rows with IS_SYNC=1. Every statement is
 * unguarded, so a column or table that already exists throws, and the statements after it do not
 * run.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

public class MigrateV38ToV39 extends MigrationImpl {

    @Override
    public int getTargetVersion() {
        return 38;
    }

    @Override
    public int getMigratedVersion() {
        return 39;
    }

    @Override
    public int applyMigration(SQLiteDatabase database, int lastMigrationVersion) {
        prepareMigration(database, lastMigrationVersion);
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN IS_DECORATE INTEGER ");
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN LOSE_SUBREASON TEXT ");
        database.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN IS_DECORATE INTEGER ");
        database.execSQL("ALTER TABLE HISTORY ADD COLUMN IS_DECORATE INTEGER ");
        database.execSQL("ALTER TABLE HISTORY ADD COLUMN LOSE_SUBREASON TEXT ");
        database.execSQL("ALTER TABLE HISTORY ADD COLUMN BUY_PRICE_D REAL ");
        database.execSQL("ALTER TABLE HISTORY ADD COLUMN PRICE_DISCOUNT_D REAL ");
        database.execSQL("ALTER TABLE HISTORY ADD COLUMN IS_THREAD_KILL INTEGER ");

        // CUSTOMER receives the price pair here, after HISTORY. VEHICLE_CUSTOMER receives
        // IS_DECORATE and the same pair, but neither LOSE_SUBREASON nor LOSE_SOURCE.
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN BUY_PRICE_D REAL ");
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN PRICE_DISCOUNT_D REAL ");
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN LOSE_SOURCE TEXT ");
        database.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN BUY_PRICE_D REAL ");
        database.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN PRICE_DISCOUNT_D REAL ");
        // This is a plain CREATE TABLE, unlike the IF NOT EXISTS form in the 35-to-36 step, so
        // ORDER_LOSE_REASON must not exist yet.
        database.execSQL("CREATE TABLE 'ORDER_LOSE_REASON' ('_id' INTEGER PRIMARY KEY ,'NAME' TEXT,'SUB_NAME' TEXT,'SUB_DESCRIPTION' TEXT);");
        // Runs last, after HISTORY has its new columns. Only rows with IS_SYNC=1 are removed;
        // every other row keeps NULL in each column added above.
        database.execSQL("DELETE FROM HISTORY WHERE IS_SYNC=1 ");
        return getMigratedVersion();
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV37ToV38();
    }
}
