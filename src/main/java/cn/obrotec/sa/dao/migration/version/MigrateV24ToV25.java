/*
 * Moves the schema from version 24 to 25 by adding an OPENID text column to USER and a
 * TASK_MESSAGE text column to HISTORY, then creating the table that PubMsgDao manages.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.PubMsgDao;
import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

public class MigrateV24ToV25 extends MigrationImpl {
    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {
        // Runs before any statement of this step, so whatever prepareMigration does for the given
        // oldVersion happens first.
        prepareMigration(db, oldVersion);
        db.execSQL("ALTER TABLE USER ADD COLUMN OPENID TEXT");
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN TASK_MESSAGE TEXT");
        PubMsgDao.createTable(db, true);
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 24;
    }

    @Override
    public int getMigratedVersion() {
        return 25;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV23ToV24();
    }
}
