/*
 * Moves the local SQLite schema from version 35 to 36. It creates four tables only when they are
 * absent, and it adds six columns across RETOUCH_TASK, HISTORY and SALE_LEAD, each add guarded by
 * a try. Because of the guards, a column that is already present raises SQLiteException, which is
 * logged and swallowed, and the remaining statements still run. applyMigration calls the inherited
 * prepareMigration before any SQL and returns 36 through getMigratedVersion. getPreviousMigration
 * links this step to the 34-to-35 step.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;
import cn.obrotec.sa.util.XLog;

public class MigrateV35ToV36 extends MigrationImpl {


    /**
     * The version the database is at before this step; together with getMigratedVersion it forms
     * the pair 35 to 36.
     */
    @Override
    public int getTargetVersion() {
        return 35;
    }

    @Override
    public int getMigratedVersion() {
        return 36;
    }

    /**
     * Returns the new version number, not a count of statements. lastMigrationVersion is used only
     * by being passed to prepareMigration.
     */
    @Override
    public int applyMigration(SQLiteDatabase database, int lastMigrationVersion) {
        prepareMigration(database, lastMigrationVersion);
        // IF NOT EXISTS leaves an existing CALL_PHONE_LOG and its rows untouched, and an existing
        // table's columns are not compared with this definition.
        database.execSQL("CREATE TABLE IF NOT EXISTS 'CALL_PHONE_LOG' ('_id' INTEGER PRIMARY KEY ,'REMOTE_ID' TEXT,'CALLDATE' TEXT,'CALLTYPE' TEXT,'PHONENAME' TEXT,'PHONENUMBER' TEXT,'CALLTIMES' TEXT,'CALLSECONDES' TEXT,'CALLDATE_ON' INTEGER,'TEXT' TEXT,'DURATION' INTEGER);");
        // Wrapped in try, so a column that already exists does not stop the later statements;
        // the guarded adds below cover any column skipped here.
        try {
            database.execSQL("ALTER TABLE RETOUCH_TASK ADD COLUMN PHONE_COUNT INTEGER ");
            database.execSQL("ALTER TABLE RETOUCH_TASK ADD COLUMN ARRIVE_COUNT INTEGER ");
        } catch (SQLiteException e) {
            XLog.e("Failed to create column [{0}]. Most likely it already exists, which is fine.");
        }

        // Each of these adds has its own try, so one existing column does not stop the adds after
        // it.
        try {
            database.execSQL("ALTER TABLE HISTORY ADD COLUMN CALL_ON INTEGER ");
        } catch (SQLiteException e) {
            XLog.e("Failed to create column [{0}]. Most likely it already exists, which is fine.");
        }
        try {
            database.execSQL("ALTER TABLE HISTORY ADD COLUMN CALL_DURATION INTEGER ");
        } catch (SQLiteException e) {
            XLog.e("Failed to create column [{0}]. Most likely it already exists, which is fine.");
        }
        try {
            database.execSQL("ALTER TABLE HISTORY ADD COLUMN IS_MANUAL INTEGER ");
        } catch (SQLiteException e) {
            XLog.e("Failed to create column [{0}]. Most likely it already exists, which is fine.");
        }
        try {
            database.execSQL("ALTER TABLE SALE_LEAD ADD COLUMN STATUS TEXT ");
        } catch (SQLiteException e) {
            XLog.e("Failed to create column [{0}]. Most likely it already exists, which is fine.");
        }
        // Worked case: if PHONE_COUNT already existed, the first block threw at its first
        // statement and skipped ARRIVE_COUNT. Here the PHONE_COUNT add fails and is logged again,
        // while ARRIVE_COUNT is added below.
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

        // These tables are created after the column adds, and IF NOT EXISTS lets a rerun of this
        // step pass over them without error.
        database.execSQL("CREATE TABLE IF NOT EXISTS 'FINISH_TASK' ('ID' TEXT PRIMARY KEY NOT NULL ,'HISTORY_COUNT' INTEGER,'SCHEDULE_DATE' INTEGER,'REASON' TEXT,'STATUS' TEXT,'SOURCE' TEXT,'CUSTOMER_ID' INTEGER,'REMOTE_CUSTOMER_ID' TEXT,'USER_ID' TEXT,'REJECT_REASON' TEXT,'TASK_CONFIG' TEXT,'TASK_INDEX' INTEGER,'PHONE_COUNT' INTEGER,'ARRIVE_COUNT' INTEGER,'STATUS_ON' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS 'DASHBOARD_NOTICE' ('ID' TEXT PRIMARY KEY NOT NULL ,'TOTAL' INTEGER,'CONTENT' TEXT,'MSG_TYPE' TEXT,'IS_READ' INTEGER,'IS_DELETE' INTEGER,'CREATED_ON' INTEGER,'TIME_DIFF' TEXT,'IS_SYNC' INTEGER,'IS_DEFAULT' INTEGER,'USER_ID' TEXT);");
        database.execSQL("CREATE TABLE IF NOT EXISTS 'NOTICE_SALE_LEAD' ('_id' INTEGER PRIMARY KEY ,'REMOTE_ID' TEXT,'NAME' TEXT,'PHONE' TEXT,'CAR_TYPE' TEXT,'SERIAL_ID' TEXT,'CREATED_ON' INTEGER,'SOURCE' TEXT,'HISTORY_COUNT' INTEGER,'REMARK' TEXT,'IS_SYNC' INTEGER,'CREATOR' TEXT,'STATUS' TEXT);");
        return getMigratedVersion();
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV34ToV35();
    }
}
