/*
 * Moves the schema from 37 to 38. It adds SALE_EVENT_ID and IS_CURRENT to CUSTOMER and
 * SALE_EVENT_ID and STATUS to HISTORY, deletes CUSTOMER rows with IS_SYNC=1, and then replaces the
 * unique index on (REMOTE_ID,USER_ID) with one on (REMOTE_ID,USER_ID,SALE_EVENT_ID). None of the
 * statements is guarded, so any one that fails throws out of applyMigration.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

public class MigrateV37ToV38 extends MigrationImpl {

    @Override
    public int getTargetVersion() {
        return 37;
    }

    @Override
    public int getMigratedVersion() {
        return 38;
    }

    @Override
    public int applyMigration(SQLiteDatabase database, int lastMigrationVersion) {
        prepareMigration(database, lastMigrationVersion);
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN SALE_EVENT_ID TEXT ");
        database.execSQL("ALTER TABLE CUSTOMER ADD COLUMN IS_CURRENT INTEGER ");
        database.execSQL("ALTER TABLE HISTORY ADD COLUMN SALE_EVENT_ID TEXT ");
        database.execSQL("ALTER TABLE HISTORY ADD COLUMN STATUS TEXT ");
        // Runs before the unique index is built, so the deleted rows are never part of its
        // uniqueness check.
        database.execSQL("DELETE FROM CUSTOMER WHERE IS_SYNC=1 ");
        //创建索引
        String sql = "CREATE UNIQUE INDEX IDX_CUSTOMER_REMOTE_ID_USER_ID_SALE_EVENT_ID ON CUSTOMER (REMOTE_ID,USER_ID,SALE_EVENT_ID) ";
        database.execSQL(sql);
        //删除原先的索引
        sql = "DROP INDEX  'IDX_CUSTOMER_REMOTE_ID_USER_ID' ";
        // There is no IF EXISTS, so the old index must be present or this statement throws. It is
        // dropped only after the new index exists.
        database.execSQL(sql);
        return getMigratedVersion();

    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV36ToV37();
    }

}
