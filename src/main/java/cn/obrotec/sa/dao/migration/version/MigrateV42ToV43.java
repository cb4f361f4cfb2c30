/*
 * Moves the schema from 42 to 43. It adds CLOSING_RATIO as REAL to CUSTOMER, LATEST_CONTACT_ON to
 * RETOUCH_TASK and OPEN_MODULE to USER, and then deletes HISTORY and CUSTOMER rows with IS_SYNC=1,
 * in the same order as the 41-to-42 step that getPreviousMigration returns.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

public class MigrateV42ToV43 extends MigrationImpl {

    @Override
    public int getTargetVersion() {
        return 42;
    }

    @Override
    public int getMigratedVersion() {
        return 43;
    }

    @Override
    public int applyMigration(SQLiteDatabase database, int lastMigrationVersion) {
        prepareMigration(database, lastMigrationVersion);
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN CLOSING_RATIO REAL ");
        database.execSQL("ALTER TABLE RETOUCH_TASK ADD COLUMN LATEST_CONTACT_ON INTEGER ");
        database.execSQL("ALTER TABLE USER ADD COLUMN OPEN_MODULE TEXT ");
        database.execSQL("DELETE FROM HISTORY WHERE IS_SYNC=1 ");
        database.execSQL("DELETE FROM CUSTOMER WHERE IS_SYNC=1 ");

        return getMigratedVersion();
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV41ToV42();
    }
}
