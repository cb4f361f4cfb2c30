/*
 * Keeps locally stored history images, keyed by name, through a greenDAO HistoryImageDao held by
 * one lazily created instance. Calls pass straight to the DAO, and listUnSync selects images not
 * yet marked as synced.
 */
package cn.obrotec.sa.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.dao.HistoryImageDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class HistoryImageService {
    private static HistoryImageService instance;
    private DaoSession mDaoSession;
    private HistoryImageDao historyImageDao;

    private HistoryImageService() {

    }

    /**
     * The first call builds the instance and takes the DAO from App's DaoSession; later calls
     * reuse it.
     */
    public static HistoryImageService getInstance() {
        if (instance == null) {
            instance = new HistoryImageService();
            instance.mDaoSession = App.getDaoSession();
            instance.historyImageDao = instance.mDaoSession.getHistoryImageDao();
        }
        return instance;
    }

    public HistoryImage load(String name) {
        return historyImageDao.load(name);
    }

    public List<HistoryImage> loadAll() {
        return historyImageDao.loadAll();
    }

    public List<HistoryImage> query(String where, String... params) {
        return historyImageDao.queryRaw(where, params);
    }

    public long save(HistoryImage historyImage) {
        return historyImageDao.insertOrReplace(historyImage);
    }

    /**
     * Writes the list in a single transaction, replacing rows with matching keys; null or empty
     * lists do nothing.
     */
    public void saveLists(final List<HistoryImage> list) {
        if (list != null && !list.isEmpty()) {
            historyImageDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < list.size(); i++) {
                        HistoryImage historyImage = list.get(i);
                        historyImageDao.insertOrReplace(historyImage);
                    }
                }
            });
        }
    }

    public void deleteAll() {
        historyImageDao.deleteAll();
    }

    public void delete(String name) {
        historyImageDao.deleteByKey(name);
    }

    public void delete(HistoryImage historyImage) {
        historyImageDao.delete(historyImage);
    }

    /**
     * An IsSync of null counts as unsynced, as does false.
     */
    public List<HistoryImage> listUnSync() {
        QueryBuilder<HistoryImage> qb = historyImageDao.queryBuilder();
        qb.where(qb.or(HistoryImageDao.Properties.IsSync.isNull(), HistoryImageDao.Properties.IsSync.eq(false)));
        return qb.list();
    }

    /**
     * Queries by the Name column and returns the first match, or null when none exists.
     */
    public HistoryImage getByName(String name) {
        List<HistoryImage> list = historyImageDao.queryBuilder().where(HistoryImageDao.Properties.Name.eq(name)).list();
        return list != null && list.size() > 0 ? list.get(0) : null;
    }
}
