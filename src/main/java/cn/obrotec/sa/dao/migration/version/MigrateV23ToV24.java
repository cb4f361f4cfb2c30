package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

/**
 * Step from 23 to 24: the customer's serial, status date and purchase date, and the index on its
 * remote id that the step from 37 to 38 replaces.
 */
public class MigrateV23ToV24 extends MigrationImpl {
    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {
        prepareMigration(db, oldVersion);
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN SERIAL_ID TEXT");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN STATUS_ON INTEGER");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN BUY_ON INTEGER");
        db.execSQL("CREATE INDEX IDX_CUSTOMER_REMOTE_ID_USER_ID ON CUSTOMER (REMOTE_ID,USER_ID)");
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 23;
    }

    @Override
    public int getMigratedVersion() {
        return 24;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV22ToV23();
    }
}
