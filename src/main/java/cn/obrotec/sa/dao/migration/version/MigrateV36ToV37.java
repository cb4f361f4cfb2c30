/*
 * Moves the schema from version 36 to 37 by adding PHONE_COUNT and ARRIVE_COUNT to RETOUCH_TASK,
 * each in its own try so that an existing column is logged and skipped. The 35-to-36 step attempts
 * the same two columns, so a database that already has both gets only the version change from this
 * step.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;
import cn.obrotec.sa.util.XLog;

public class MigrateV36ToV37 extends MigrationImpl {


    @Override
    public int getTargetVersion() {
        return 36;
    }

    @Override
    public int getMigratedVersion() {
        return 37;
    }

    @Override
    public int applyMigration(SQLiteDatabase database, int lastMigrationVersion) {
        prepareMigration(database, lastMigrationVersion);
        try {
            database.execSQL("ALTER TABLE RETOUCH_TASK ADD COLUMN PHONE_COUNT INTEGER ");
        } catch (SQLiteException e) {
            XLog.e("Failed to create column [{0}]. Most likely it already exists, which is fine.");
        }
        try {
            database.execSQL("ALTER TABLE RETOUCH_TASK ADD COLUMN ARRIVE_COUNT INTEGER ");
        } catch (SQLiteException e) {
            XLog.e("Failed to create column [{0}]. Most likely it already exists, which is fine.");
        }
        return getMigratedVersion();
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV35ToV36();
    }
}
