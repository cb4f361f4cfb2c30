package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.LoseReason;
import cn.obrotec.sa.dao.LoseReasonDao;

import java.util.List;

/**
 * 战败原因管理
 *
 */
public class LoseReasonService {
    private static LoseReasonService instance;
    private DaoSession mDaoSession;
    private LoseReasonDao loseReasonDao;

    private LoseReasonService() {
    }

    public static LoseReasonService getInstance() {
        if (instance == null) {
            instance = new LoseReasonService();
            instance.mDaoSession = App.getDaoSession();
            instance.loseReasonDao = instance.mDaoSession.getLoseReasonDao();
        }
        return instance;
    }

    public List<LoseReason> loadAll() {
        return loseReasonDao.loadAll();
    }

    public long save(LoseReason loseReason) {
        return this.loseReasonDao.insertOrReplace(loseReason);
    }

    /**
     * Saves the list in one transaction; a null or empty list is skipped.
     */
    public void saveLists(final List<LoseReason> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        loseReasonDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    loseReasonDao.insertOrReplace(list.get(i));
                }
            }
        });
    }
}
