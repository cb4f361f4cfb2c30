package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

public class MigrateV25ToV26 extends MigrationImpl {
    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {
        prepareMigration(db, oldVersion);
        // Keeps only the highest _ID per non-null REMOTE_ID and USER_ID pair, so rows 3, 7 and 9
        // sharing one pair leave only 9. This must come before the unique index, which fails on
        // duplicates.
        db.execSQL("DELETE FROM CUSTOMER WHERE REMOTE_ID IS NOT NULL AND USER_ID IS NOT NULL AND _ID NOT IN(SELECT MAX(_ID) FROM CUSTOMER GROUP BY REMOTE_ID,USER_ID)");
        db.execSQL("CREATE UNIQUE INDEX UNIQUE_INDEX_REMOTE_ID_USER_ID ON CUSTOMER (REMOTE_ID,USER_ID)");
        // Tasks of deleted duplicates are removed, not moved to the kept row.
        db.execSQL("DELETE FROM RETOUCH_TASK WHERE CUSTOMER_ID NOT IN (SELECT _ID FROM CUSTOMER)");
        db.execSQL("DELETE FROM ARRIVE_TASK WHERE CUSTOMER_ID NOT IN (SELECT _ID FROM CUSTOMER)");
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 25;
    }

    @Override
    public int getMigratedVersion() {
        return 26;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV24ToV25();
    }
}
