/*
 * Moves the schema from 41 to 42. It adds BACKUP_CAR_TYPE, BACKUP_CAR_TYPE_ID and ATTENTION to
 * CUSTOMER and SEX, EMAIL and BIRTHDAY to USER, and then deletes every HISTORY and CUSTOMER row
 * with IS_SYNC=1. The deletes follow the adds, so rows that remain read NULL in the new columns.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

public class MigrateV41ToV42 extends MigrationImpl {

    @Override
    public int getTargetVersion() {
        return 41;
    }

    @Override
    public int getMigratedVersion() {
        return 42;
    }

    @Override
    public int applyMigration(SQLiteDatabase database, int lastMigrationVersion) {
        prepareMigration(database, lastMigrationVersion);
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN BACKUP_CAR_TYPE TEXT ");
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN BACKUP_CAR_TYPE_ID TEXT ");
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN ATTENTION INTEGER ");
        database.execSQL("ALTER TABLE USER ADD COLUMN SEX TEXT ");
        database.execSQL("ALTER TABLE USER ADD COLUMN EMAIL TEXT ");
        database.execSQL("ALTER TABLE USER ADD COLUMN BIRTHDAY INTEGER ");
        database.execSQL("DELETE FROM HISTORY WHERE IS_SYNC=1 ");
        database.execSQL("DELETE FROM CUSTOMER WHERE IS_SYNC=1 ");
        return getMigratedVersion();
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV40ToV41();
    }
}
