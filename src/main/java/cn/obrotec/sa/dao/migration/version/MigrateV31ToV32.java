/*
 * Moves the schema from 31 to 32 by adding one integer column, NULL_VOICE_DURATION, to HISTORY.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

public class MigrateV31ToV32 extends MigrationImpl {
    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {
        prepareMigration(db, oldVersion);
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN NULL_VOICE_DURATION INTEGER");
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 31;
    }

    @Override
    public int getMigratedVersion() {
        return 32;
    }

    /**
     * Returns a new MigrateV30ToV31 on each call; that is the step ending at this one's target
     * version, 31.
     */
    @Override
    public Migration getPreviousMigration() {
        return new MigrateV30ToV31();
    }
}
