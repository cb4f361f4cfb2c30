package cn.obrotec.sa.dao.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the MigrateVxxToVyy steps: prepareMigration runs the earlier steps until the database is
 * at this step's target version.
 */
public abstract class MigrationImpl implements Migration {

    /**
     * Applies the previous steps when currentVersion is below getTargetVersion(). A database older
     * than the first step cannot be upgraded and throws IllegalStateException, which rolls the
     * upgrade back.
     */
    protected void prepareMigration(SQLiteDatabase db, int currentVersion) {
        if (currentVersion >= getTargetVersion()) {
            return;
        }
        Migration previous = getPreviousMigration();
        if (previous == null) {
            throw new IllegalStateException("No migration from database version " + currentVersion);
        }
        int reached = previous.applyMigration(db, currentVersion);
        if (reached != getTargetVersion()) {
            throw new IllegalStateException("Migration reached version " + reached + " instead of " + getTargetVersion());
        }
    }
}
