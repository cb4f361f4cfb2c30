/*
 * Picks the single schema migration whose end version matches the version being opened, and runs
 * it on the database during an upgrade. onUpgrade maps newVersion 21 through 43 to the migration
 * class ending at that version and passes it the database and oldVersion. Only one case runs per
 * call. Any work for versions between oldVersion and newVersion must therefore happen inside the
 * chosen migration, which calls prepareMigration before its own SQL.
 */
package cn.obrotec.sa.dao.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.DaoMaster;
import cn.obrotec.sa.dao.migration.version.MigrateV20ToV21;
import cn.obrotec.sa.dao.migration.version.MigrateV21ToV22;
import cn.obrotec.sa.dao.migration.version.MigrateV22ToV23;
import cn.obrotec.sa.dao.migration.version.MigrateV23ToV24;
import cn.obrotec.sa.dao.migration.version.MigrateV24ToV25;
import cn.obrotec.sa.dao.migration.version.MigrateV25ToV26;
import cn.obrotec.sa.dao.migration.version.MigrateV26ToV27;
import cn.obrotec.sa.dao.migration.version.MigrateV27ToV28;
import cn.obrotec.sa.dao.migration.version.MigrateV28ToV29;
import cn.obrotec.sa.dao.migration.version.MigrateV29ToV30;
import cn.obrotec.sa.dao.migration.version.MigrateV30ToV31;
import cn.obrotec.sa.dao.migration.version.MigrateV31ToV32;
import cn.obrotec.sa.dao.migration.version.MigrateV32ToV33;
import cn.obrotec.sa.dao.migration.version.MigrateV33ToV34;
import cn.obrotec.sa.dao.migration.version.MigrateV34ToV35;
import cn.obrotec.sa.dao.migration.version.MigrateV35ToV36;
import cn.obrotec.sa.dao.migration.version.MigrateV36ToV37;
import cn.obrotec.sa.dao.migration.version.MigrateV37ToV38;
import cn.obrotec.sa.dao.migration.version.MigrateV38ToV39;
import cn.obrotec.sa.dao.migration.version.MigrateV39ToV40;
import cn.obrotec.sa.dao.migration.version.MigrateV40ToV41;
import cn.obrotec.sa.dao.migration.version.MigrateV41ToV42;
import cn.obrotec.sa.dao.migration.version.MigrateV42ToV43;

/**
 * 数据库升级操作类,用于代码升级
 */

public class UpgradeHelper extends DaoMaster.OpenHelper {
    /**
     * Adds no state of its own; every argument goes straight to DaoMaster.OpenHelper, so the
     * database name and cursor factory behave exactly as they do there.
     */
    public UpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Dispatches on newVersion, not oldVersion, so exactly one migration object is created per
     * call. For example, upgrading from 30 to 35 takes case 35 and runs MigrateV34ToV35 with
     * oldVersion 30. The int that applyMigration returns is discarded.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each case N must name the migration whose migrated version is N. Adding schema version
        // 44 needs a new case here as well as a new migration class.
        switch (newVersion) {
            case 21:
                new MigrateV20ToV21().applyMigration(db, oldVersion);
                break;
            case 22:
                new MigrateV21ToV22().applyMigration(db, oldVersion);
                break;
            case 23:
                new MigrateV22ToV23().applyMigration(db, oldVersion);
                break;
            case 24:
                new MigrateV23ToV24().applyMigration(db, oldVersion);
                break;
            case 25:
                new MigrateV24ToV25().applyMigration(db, oldVersion);
                break;
            case 26:
                new MigrateV25ToV26().applyMigration(db, oldVersion);
                break;
            case 27:
                new MigrateV26ToV27().applyMigration(db, oldVersion);
                break;
            case 28:
                new MigrateV27ToV28().applyMigration(db, oldVersion);
                break;
            case 29:
                new MigrateV28ToV29().applyMigration(db, oldVersion);
                break;
            case 30:
                new MigrateV29ToV30().applyMigration(db, oldVersion);
                break;
            case 31:
                new MigrateV30ToV31().applyMigration(db, oldVersion);
                break;
            case 32:
                new MigrateV31ToV32().applyMigration(db, oldVersion);
                break;
            case 33:
                new MigrateV32ToV33().applyMigration(db, oldVersion);
                break;
            case 34:
                new MigrateV33ToV34().applyMigration(db, oldVersion);
                break;
            case 35:
                new MigrateV34ToV35().applyMigration(db, oldVersion);
                break;
            case 36:
                new MigrateV35ToV36().applyMigration(db, oldVersion);
                break;
            case 37:
                new MigrateV36ToV37().applyMigration(db, oldVersion);
                break;
            case 38:
                new MigrateV37ToV38().applyMigration(db, oldVersion);
                break;
            case 39:
                new MigrateV38ToV39().applyMigration(db, oldVersion);
                break;
            case 40:
                new MigrateV39ToV40().applyMigration(db, oldVersion);
                break;
            case 41:
                new MigrateV40ToV41().applyMigration(db, oldVersion);
                break;
            case 42:
                new MigrateV41ToV42().applyMigration(db, oldVersion);
                break;
            case 43:
                new MigrateV42ToV43().applyMigration(db, oldVersion);
                break;
            // A newVersion below 21 or above 43 matches no case, so the upgrade leaves the schema
            // untouched and raises no error.
            default:
                break;
        }
    }
}
