/*
 * Gives the rest of the app one shared access point to stored age group records. The first
 * getInstance call builds the object and binds it to the age group DAO of the DaoSession that App
 * supplies, and every other method forwards to that DAO. App must already hold a session at that
 * first call, since the DAO is never fetched again.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.AgeGroup;
import cn.obrotec.sa.dao.AgeGroupDao;
import cn.obrotec.sa.dao.DaoSession;

import java.util.List;

/**
 * 年龄段管理
 *
 */
public class AgeGroupService {
    private static AgeGroupService instance;
    private DaoSession mDaoSession;
    private AgeGroupDao ageGroupDao;

    private AgeGroupService() {
    }

    public static AgeGroupService getInstance() {
        if (instance == null) {
            instance = new AgeGroupService();
            instance.mDaoSession = App.getDaoSession();
            instance.ageGroupDao = instance.mDaoSession.getAgeGroupDao();
        }
        return instance;
    }

    public AgeGroup load(String id) {
        return ageGroupDao.load(id);
    }

    public List<AgeGroup> loadAll() {
        return ageGroupDao.loadAll();
    }

    public List<AgeGroup> query(String where, String... params) {
        return ageGroupDao.queryRaw(where, params);
    }

    public long save(AgeGroup ageGroup) {
        return this.ageGroupDao.insertOrReplace(ageGroup);
    }

    /**
     * Returns at once on null or empty input. Otherwise every element goes through insertOrReplace
     * inside a single transaction, so two entries with the same id leave only the later one
     * stored.
     */
    public void saveLists(final List<AgeGroup> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        ageGroupDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    AgeGroup ageGroup = list.get(i);
                    ageGroupDao.insertOrReplace(ageGroup);
                }
            }
        });
    }

    public void deleteAll() {
        ageGroupDao.deleteAll();
    }

    public void delete(String id) {
        ageGroupDao.deleteByKey(id);
    }

    public void delete(AgeGroup ageGroup) {
        ageGroupDao.delete(ageGroup);
    }
}
