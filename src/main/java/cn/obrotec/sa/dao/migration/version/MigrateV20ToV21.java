package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.ArriveTaskDao;
import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

/**
 * First step, from 20 to 21: adds the store-visit tasks. A version 20 database holds USER,
 * CUSTOMER, HISTORY, RETOUCH_TASK, SERIAL, BRAND, WILLING_LEVEL, LOSE_REASON and VOICE_RECORD,
 * without the columns that this and the later steps add.
 */
public class MigrateV20ToV21 extends MigrationImpl {
    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {
        prepareMigration(db, oldVersion);
        ArriveTaskDao.createTable(db, true);
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN ARRIVE_TASK_ID TEXT");
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN SHOP_VISIT_ON INTEGER");
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 20;
    }

    @Override
    public int getMigratedVersion() {
        return 21;
    }

    @Override
    public Migration getPreviousMigration() {
        return null;
    }
}
