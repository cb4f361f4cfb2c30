/*
 * Moves the schema from 27 to 28 without any structural change; it only empties the HISTORY table.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

public class MigrateV27ToV28 extends MigrationImpl {
    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {
        prepareMigration(db, oldVersion);
        // The DELETE has no WHERE clause, so every HISTORY row is removed while the table and its
        // columns stay in place.
        db.execSQL("DELETE FROM HISTORY");
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 27;
    }

    @Override
    public int getMigratedVersion() {
        return 28;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV26ToV27();
    }
}
