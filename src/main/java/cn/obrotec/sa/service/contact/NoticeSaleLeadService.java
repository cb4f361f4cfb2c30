/*
 * Keeps notice sale leads in local storage through a greenDAO NoticeSaleLeadDao held by one lazily
 * created instance. CRUD and count calls pass to the DAO. The filtered lookups for unsynced rows,
 * phone and remote id build their conditions from SaleLeadDao.Properties and return lists or the
 * first match.
 */
package cn.obrotec.sa.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.NoticeSaleLead;
import cn.obrotec.sa.dao.NoticeSaleLeadDao;
import cn.obrotec.sa.dao.SaleLeadDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class NoticeSaleLeadService {
    private static NoticeSaleLeadService instance;
    private DaoSession mDaoSession;
    private NoticeSaleLeadDao noticeSaleLeadDao;

    private NoticeSaleLeadService() {

    }

    /**
     * The first call creates the instance and takes the DAO from App's DaoSession.
     */
    public static NoticeSaleLeadService getInstance() {
        if (instance == null) {
            instance = new NoticeSaleLeadService();
            instance.mDaoSession = App.getDaoSession();
            instance.noticeSaleLeadDao = instance.mDaoSession.getNoticeSaleLeadDao();
        }
        return instance;
    }

    public NoticeSaleLead load(Long id) {
        return noticeSaleLeadDao.load(id);
    }

    public List<NoticeSaleLead> loadAll() {
        return noticeSaleLeadDao.loadAll();
    }

    public List<NoticeSaleLead> query(String where, String... params) {
        return noticeSaleLeadDao.queryRaw(where, params);
    }

    public long save(NoticeSaleLead saleLead) {
        return noticeSaleLeadDao.insertOrReplace(saleLead);
    }

    /**
     * Saves the whole list in one transaction; null or empty input is skipped.
     */
    public void saveLists(final List<NoticeSaleLead> list) {
        if (list != null && !list.isEmpty()) {
            noticeSaleLeadDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < list.size(); i++) {
                        NoticeSaleLead saleLead = list.get(i);
                        noticeSaleLeadDao.insertOrReplace(saleLead);
                    }
                }
            });
        }
    }

    public void deleteAll() {
        noticeSaleLeadDao.deleteAll();
    }

    public void delete(Long id) {
        noticeSaleLeadDao.deleteByKey(id);
    }

    public void delete(NoticeSaleLead saleLead) {
        noticeSaleLeadDao.delete(saleLead);
    }

    /**
     * Counts all stored notice sale leads, with no user filter.
     */
    public long count() {
        return noticeSaleLeadDao.queryBuilder().count();
    }
    /**
     * Selects rows whose IsSync is null or false, using the property definitions from SaleLeadDao.
     */
    public List<NoticeSaleLead> listUnSync() {
        QueryBuilder<NoticeSaleLead> qb = noticeSaleLeadDao.queryBuilder();
        qb.where(qb.or(SaleLeadDao.Properties.IsSync.isNull(),SaleLeadDao.Properties.IsSync.eq(false)));
        return qb.list();
    }

    /**
     * Returns the first record whose Phone equals the given value, or null; there is no user
     * filter.
     */
    public NoticeSaleLead getByPhoneOwn(String phone ) {
        List<NoticeSaleLead> list = noticeSaleLeadDao.queryBuilder().where(SaleLeadDao.Properties.Phone.eq(phone)).list();
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Returns the first record with this remote id, or null when none matches.
     */
    public NoticeSaleLead getRemoteId(String remoteId ) {
        List<NoticeSaleLead> list = noticeSaleLeadDao.queryBuilder().where(SaleLeadDao.Properties.RemoteId.eq(remoteId)).list();
        return list != null && list.size() > 0 ? list.get(0) : null;
    }
}
