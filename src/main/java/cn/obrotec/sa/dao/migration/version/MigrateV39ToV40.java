/*
 * Moves the schema from 39 to 40 by adding TEXT columns. PROVINCE, CITY, DISTRICT and ADDRESS go
 * to both CUSTOMER and VEHICLE_CUSTOMER, and four COMPANY_ columns go to USER. No rows are
 * changed, and existing rows read NULL in each new column because none has a default.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

public class MigrateV39ToV40 extends MigrationImpl {

    @Override
    public int getTargetVersion() {
        return 39;
    }

    @Override
    public int getMigratedVersion() {
        return 40;
    }

    @Override
    public int applyMigration(SQLiteDatabase database, int lastMigrationVersion) {
        prepareMigration(database, lastMigrationVersion);
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN PROVINCE TEXT ");
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN CITY TEXT ");
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN DISTRICT TEXT ");
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN ADDRESS TEXT ");
        database.execSQL("ALTER TABLE USER ADD COLUMN COMPANY_USER_TYPE TEXT ");
        database.execSQL("ALTER TABLE USER ADD COLUMN COMPANY_PROVINCE TEXT ");
        database.execSQL("ALTER TABLE USER ADD COLUMN COMPANY_CITY TEXT ");
        database.execSQL("ALTER TABLE USER ADD COLUMN COMPANY_TYPE TEXT ");

        database.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN PROVINCE TEXT ");
        database.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN CITY TEXT ");
        database.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN DISTRICT TEXT ");
        database.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN ADDRESS TEXT ");
        // The adds run unguarded and in sequence; if one throws, the adds after it are skipped and
        // 40 is never returned.
        return getMigratedVersion();
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV38ToV39();
    }
}
