/*
 * Moves the schema from 29 to 30 by adding REJECT_REASON to CUSTOMER and RETOUCH_TASK, and
 * LOSE_REASON_REMARK to HISTORY, all as nullable text.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

public class MigrateV29ToV30 extends MigrationImpl {
    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {
        prepareMigration(db, oldVersion);
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN REJECT_REASON TEXT");
        db.execSQL("ALTER TABLE RETOUCH_TASK ADD COLUMN REJECT_REASON TEXT");
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN LOSE_REASON_REMARK TEXT");
        return getMigratedVersion();
    }

    /**
     * getTargetVersion gives the version this step starts from and getMigratedVersion the one it
     * ends at; UpgradeHelper selects this class when newVersion is 30.
     */
    @Override
    public int getTargetVersion() {
        return 29;
    }

    @Override
    public int getMigratedVersion() {
        return 30;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV28ToV29();
    }
}
