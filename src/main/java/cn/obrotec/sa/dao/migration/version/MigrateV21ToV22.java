package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.AgeGroupDao;
import cn.obrotec.sa.dao.CreateReasonDao;
import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

/**
 * Step from 21 to 22: the age group and create reason dictionaries, and the customer's create
 * reason.
 */
public class MigrateV21ToV22 extends MigrationImpl {
    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {
        prepareMigration(db, oldVersion);
        AgeGroupDao.createTable(db, true);
        CreateReasonDao.createTable(db, true);
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN CREATE_REASON TEXT");
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 21;
    }

    @Override
    public int getMigratedVersion() {
        return 22;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV20ToV21();
    }
}
