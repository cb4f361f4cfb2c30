/*
 * Builds and drops the greenDAO schema of 25 Dao classes and creates DaoSession objects bound to
 * one SQLiteDatabase. createAllTables and dropAllTables call each generated Dao's createTable or
 * dropTable in the same order. OpenHelper runs createAllTables when the database file is first
 * created, and DevOpenHelper drops and recreates every table on a version change, discarding
 * stored rows. The constructor registers each Dao class so that daoConfigMap holds one DaoConfig
 * per table, and newSession hands that map to DaoSession, which clones it.
 */
package cn.obrotec.sa.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 真正操作数据库的类 在SQLiteDatabase对象和DaoSession两者之间扮演一个桥梁的角色
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * 数据库的版本号
     */
    public static final int SCHEMA_VERSION = 43;

    /**
     * 创建数据库中所有的表
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // A new entity needs a line here, in dropAllTables, in the constructor and in DaoSession,
        // or its table, config or Dao will be missing.
        cn.obrotec.sa.dao.AgeGroupDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.CreateReasonDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.LoseReasonDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.WillingLevelDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.StageLabelsDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.HistoryImageDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.UserDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.BrandDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.SerialDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.CustomerDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.PubMsgDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.RetouchTaskDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.ArriveTaskDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.VoiceRecordDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.HistoryDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.MarketingCampaignDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.ProfessionDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.VehicleCustomerDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.SaleLeadDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.SmsDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.CallPhoneLogDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.FinishTaskDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.DashboardNoticeDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.NoticeSaleLeadDao.createTable(db, ifNotExists);
        cn.obrotec.sa.dao.OrderLoseReasonDao.createTable(db, ifNotExists);
    }

    /**
     * 删除数据库中所有的表
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // DevOpenHelper passes true, so a table that an older schema version never had is skipped
        // rather than making the drop fail.
        cn.obrotec.sa.dao.AgeGroupDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.CreateReasonDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.LoseReasonDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.WillingLevelDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.StageLabelsDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.HistoryImageDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.UserDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.BrandDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.SerialDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.CustomerDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.PubMsgDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.RetouchTaskDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.ArriveTaskDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.VoiceRecordDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.HistoryDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.MarketingCampaignDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.ProfessionDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.VehicleCustomerDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.SaleLeadDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.SmsDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.CallPhoneLogDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.FinishTaskDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.DashboardNoticeDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.NoticeSaleLeadDao.dropTable(db, ifExists);
        cn.obrotec.sa.dao.OrderLoseReasonDao.dropTable(db, ifExists);

    }

    /**
     * 帮助创建所有数据库表 依赖：SQLiteDatabase
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        /**
         * SQLiteOpenHelper compares SCHEMA_VERSION with the version stored in the file to choose
         * onCreate for a new file or onUpgrade for an older one; onUpgrade stays abstract here, so
         * each subclass must supply it.
         */
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false fits here because onCreate runs only on a database that has no tables yet.
            createAllTables(db, false);
        }
    }

    /**
     * 开发用，升级时删除所有表后重建
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Example: a file stored at version 42 and opened with SCHEMA_VERSION 43 gets
            // onUpgrade(db, 42, 43), which drops all 25 tables and recreates them empty, so every
            // local row is lost.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to "
                    + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            // Recreation must follow the drop; reversing the two would leave the database without
            // tables.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // The base class keeps db and the version. Each registerDaoClass call then builds a
        // DaoConfig for that class and stores it in daoConfigMap, where DaoSession looks up all 25
        // keys.
        super(db, SCHEMA_VERSION);
        registerDaoClass(AgeGroupDao.class);
        registerDaoClass(CreateReasonDao.class);
        registerDaoClass(LoseReasonDao.class);
        registerDaoClass(WillingLevelDao.class);
        registerDaoClass(StageLabelsDao.class);
        registerDaoClass(HistoryImageDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(BrandDao.class);
        registerDaoClass(SerialDao.class);
        registerDaoClass(CustomerDao.class);
        registerDaoClass(PubMsgDao.class);
        registerDaoClass(RetouchTaskDao.class);
        registerDaoClass(ArriveTaskDao.class);
        registerDaoClass(VoiceRecordDao.class);
        registerDaoClass(HistoryDao.class);
        registerDaoClass(MarketingCampaignDao.class);
        registerDaoClass(ProfessionDao.class);
        registerDaoClass(VehicleCustomerDao.class);
        registerDaoClass(SaleLeadDao.class);
        registerDaoClass(SmsDao.class);
        registerDaoClass(CallPhoneLogDao.class);
        registerDaoClass(FinishTaskDao.class);
        registerDaoClass(DashboardNoticeDao.class);
        registerDaoClass(NoticeSaleLeadDao.class);
        registerDaoClass(OrderLoseReasonDao.class);
    }

    /**
     * 该方法与开始创建的SQLiteDatabase对象相关联
     */
    public DaoSession newSession() {
        // IdentityScopeType.Session gives the new session its own entity caches; each call returns
        // a separate session that shares this database.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * 该方法与开始创建的SQLiteDatabase对象相关联
     */
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller pick the identity scope type applied to every DaoConfig clone in the new
        // session.
        return new DaoSession(db, type, daoConfigMap);
    }
}
