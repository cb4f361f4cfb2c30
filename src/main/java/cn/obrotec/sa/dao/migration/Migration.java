package cn.obrotec.sa.dao.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * One step of the schema upgrade, from getTargetVersion() to getMigratedVersion(). Steps are
 * chained backwards through getPreviousMigration().
 */
public interface Migration {

    /**
     * Brings the database from currentVersion up to getMigratedVersion(), running the earlier
     * steps first, and returns the version reached.
     */
    int applyMigration(SQLiteDatabase db, int currentVersion);

    /** The step that ends at getTargetVersion(), or null for the first step. */
    Migration getPreviousMigration();

    /** The version this step starts from. */
    int getTargetVersion();

    /** The version this step leaves behind. */
    int getMigratedVersion();
}
