/*
 * Stores and reads WillingLevel rows through one instance created on first use and tied to the
 * willing level DAO from App's DaoSession. All methods forward to that DAO, with saveLists
 * wrapping its writes in a single transaction.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dao.WillingLevelDao;

import java.util.List;

/**
 * 诚意等级管理
 *
 */
public class WillingLevelService {
    private static WillingLevelService instance;
    private DaoSession mDaoSession;
    private WillingLevelDao willingLevelDao;

    private WillingLevelService() {
    }

    /**
     * The DAO is fetched from App's session only on the first call, and later calls reuse it
     * without asking App again.
     */
    public static WillingLevelService getInstance() {
        if (instance == null) {
            instance = new WillingLevelService();
            instance.mDaoSession = App.getDaoSession();
            instance.willingLevelDao = instance.mDaoSession.getWillingLevelDao();
        }
        return instance;
    }

    public WillingLevel load(String id) {
        return willingLevelDao.load(id);
    }

    public List<WillingLevel> loadAll() {
        return willingLevelDao.loadAll();
    }

    public List<WillingLevel> query(String where, String... params) {
        return willingLevelDao.queryRaw(where, params);
    }

    public long save(WillingLevel willingLevel) {
        return this.willingLevelDao.insertOrReplace(willingLevel);
    }

    /**
     * Returns early on null or empty lists. Otherwise each item is written with insertOrReplace in
     * one transaction, so a later duplicate id overwrites an earlier one.
     */
    public void saveLists(final List<WillingLevel> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        willingLevelDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    WillingLevel willingLevel = list.get(i);
                    willingLevelDao.insertOrReplace(willingLevel);
                }
            }
        });
    }

    public void deleteAll() {
        willingLevelDao.deleteAll();
    }

    public void delete(String id) {
        willingLevelDao.deleteByKey(id);
    }

    public void delete(WillingLevel willingLevel) {
        willingLevelDao.delete(willingLevel);
    }
    
}
