package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

/**
 * Step from 22 to 23: playback of uploaded recordings, and the lose reason's description.
 */
public class MigrateV22ToV23 extends MigrationImpl {
    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {
        prepareMigration(db, oldVersion);
        db.execSQL("ALTER TABLE VOICE_RECORD ADD COLUMN PLAY_URL TEXT");
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN REMOTE_VOICE_RECORD_ID TEXT");
        db.execSQL("ALTER TABLE LOSE_REASON ADD COLUMN DESCRIPTION TEXT");
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 22;
    }

    @Override
    public int getMigratedVersion() {
        return 23;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV21ToV22();
    }
}
