/*
 * Reads and writes profession records through one shared instance, built on the first getInstance
 * call with the profession DAO from App's DaoSession. Each public method is a direct pass-through
 * to that DAO, and saveLists groups its writes in one transaction.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.Profession;
import cn.obrotec.sa.dao.ProfessionDao;

import java.util.List;

/**
 * 行业管理
 *
 */
public class ProfessionService {
    private static ProfessionService instance;
    private DaoSession mDaoSession;
    private ProfessionDao professionDao;

    private ProfessionService() {
    }

    public static ProfessionService getInstance() {
        if (instance == null) {
            instance = new ProfessionService();
            instance.mDaoSession = App.getDaoSession();
            instance.professionDao = instance.mDaoSession.getProfessionDao();
        }
        return instance;
    }

    public Profession load(String id) {
        return professionDao.load(id);
    }

    public List<Profession> loadAll() {
        return professionDao.loadAll();
    }

    /**
     * The where argument is raw SQL that the DAO appends to its own select, and the params fill
     * its ? placeholders in order.
     */
    public List<Profession> query(String where, String... params) {
        return professionDao.queryRaw(where, params);
    }

    public long save(Profession profession) {
        return this.professionDao.insertOrReplace(profession);
    }

    /**
     * Skips null or empty input. In a batch, an element whose key is already stored replaces that
     * row instead of failing.
     */
    public void saveLists(final List<Profession> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        professionDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    Profession profession = list.get(i);
                    professionDao.insertOrReplace(profession);
                }
            }
        });
    }

    public void deleteAll() {
        professionDao.deleteAll();
    }

    public void delete(String id) {
        professionDao.deleteByKey(id);
    }

    public void delete(Profession profession) {
        professionDao.delete(profession);
    }
}
