/*
 * Keeps progress stage labels, reached through a lazily made singleton that takes the stage labels
 * DAO from App's DaoSession once, on the first getInstance call. Keys are primitive long values,
 * boxed when passed to the DAO, and getByStep looks up one label by its step value.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.StageLabels;
import cn.obrotec.sa.dao.StageLabelsDao;

import java.util.List;

/**
 * 进度标签管理
 *
 */
public class StageLabelsService {
    private static StageLabelsService instance;
    private DaoSession mDaoSession;
    private StageLabelsDao stageLabelsDao;

    private StageLabelsService() {
    }

    public static StageLabelsService getInstance() {
        if (instance == null) {
            instance = new StageLabelsService();
            instance.mDaoSession = App.getDaoSession();
            instance.stageLabelsDao = instance.mDaoSession.getStageLabelsDao();
        }
        return instance;
    }

    /**
     * Gives null when no row exists for this key.
     */
    public StageLabels load(long id) {
        return stageLabelsDao.load(id);
    }

    public List<StageLabels> loadAll() {
        return stageLabelsDao.loadAll();
    }

    public List<StageLabels> query(String where, String... params) {
        return stageLabelsDao.queryRaw(where, params);
    }

    public long save(StageLabels stageLabels) {
        return this.stageLabelsDao.insertOrReplace(stageLabels);
    }

    /**
     * Null or empty input returns early. Otherwise each element is inserted or replaced inside one
     * transaction, so a row whose key is already stored is overwritten.
     */
    public void saveLists(final List<StageLabels> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        stageLabelsDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    StageLabels stageLabels = list.get(i);
                    stageLabelsDao.insertOrReplace(stageLabels);
                }
            }
        });
    }

    public void deleteAll() {
        stageLabelsDao.deleteAll();
    }

    public void delete(long id) {
        stageLabelsDao.deleteByKey(id);
    }

    public void delete(StageLabels stageLabels) {
        stageLabelsDao.delete(stageLabels);
    }

    public StageLabels getByStep(String step) {
        // Matches the Step property exactly. No match gives null, and with duplicate steps the
        // first row returned is used.
        List<StageLabels> list = stageLabelsDao.queryBuilder()
                .where(StageLabelsDao.Properties.Step.eq(step))
                .list();
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }

}
