/*
 * Moves the schema from 28 to 29 by giving PUB_MSG a USER_ID column and emptying HISTORY.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

public class MigrateV28ToV29 extends MigrationImpl {
    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {
        prepareMigration(db, oldVersion);
        // Rows already in PUB_MSG keep NULL in USER_ID, since no value is filled in here.
        db.execSQL("ALTER TABLE PUB_MSG ADD COLUMN USER_ID TEXT");
        db.execSQL("DELETE FROM HISTORY");
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 28;
    }

    @Override
    public int getMigratedVersion() {
        return 29;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV27ToV28();
    }
}
