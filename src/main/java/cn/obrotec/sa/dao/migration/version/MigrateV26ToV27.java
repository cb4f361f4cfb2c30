/*
 * Moves the schema from 26 to 27 by adding USE_IP_PHONE to USER and REMARK_B to CUSTOMER.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

public class MigrateV26ToV27 extends MigrationImpl {
    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {
        prepareMigration(db, oldVersion);
        // Existing rows get NULL in both new columns. SQLite refuses to add a column that already
        // exists, so these statements fail if they run a second time on the same database.
        db.execSQL("ALTER TABLE USER ADD COLUMN USE_IP_PHONE INTEGER");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN REMARK_B TEXT");
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 26;
    }

    @Override
    public int getMigratedVersion() {
        return 27;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV25ToV26();
    }
}
