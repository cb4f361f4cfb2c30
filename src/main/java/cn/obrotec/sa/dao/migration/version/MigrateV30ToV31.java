/*
 * Moves the schema from 30 to 31. HISTORY gains STAGES, STAGE_LABELS and IMAGES text columns,
 * CUSTOMER gains PHASE and LOSE_REASON_REMARK, and two new tables, STAGE_LABELS and HISTORY_IMAGE,
 * are created.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

public class MigrateV30ToV31 extends MigrationImpl {
    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {
        prepareMigration(db, oldVersion);
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN STAGES TEXT");
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN STAGE_LABELS TEXT");
        db.execSQL("ALTER TABLE HISTORY ADD COLUMN IMAGES TEXT");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN PHASE TEXT");
        db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN LOSE_REASON_REMARK TEXT");
        // '_id' INTEGER PRIMARY KEY makes the id an alias of SQLite's rowid, so an insert that
        // leaves it null gets a fresh number. Without IF NOT EXISTS, this statement fails if the
        // table is already there.
        db.execSQL("CREATE TABLE 'STAGE_LABELS' ('_id' INTEGER PRIMARY KEY ,'STEP' TEXT,'STAGE' TEXT,'LABEL' TEXT);");
        // HISTORY_IMAGE is keyed by the NAME text, so a second row with the same NAME is rejected.
        db.execSQL("CREATE TABLE 'HISTORY_IMAGE' ('NAME' TEXT PRIMARY KEY NOT NULL ,'URI' TEXT,'IS_UPLOADED' INTEGER,'IS_SYNC' INTEGER,'URL' TEXT);");
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 30;
    }

    @Override
    public int getMigratedVersion() {
        return 31;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV29ToV30();
    }
}
