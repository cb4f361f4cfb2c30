/*
 * Keeps sale leads in a local greenDAO table through one shared instance that wraps SaleLeadDao.
 * It offers the usual load, save and delete helpers, a query for leads not yet synced, and lookups
 * by phone number or remote id.
 */
package cn.obrotec.sa.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.SaleLeadDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class SaleLeadService {

    private static SaleLeadService instance;
    private DaoSession mDaoSession;
    private SaleLeadDao saleLeadDao;

    private SaleLeadService() {
    }

    /**
     * Created on the first call from App.getDaoSession(), so the session must already exist; later
     * calls return the same object.
     */
    public static SaleLeadService getInstance() {
        if (instance == null) {
            instance = new SaleLeadService();
            instance.mDaoSession = App.getDaoSession();
            instance.saleLeadDao = instance.mDaoSession.getSaleLeadDao();
        }
        return instance;
    }

    public SaleLead load(Long id) {
        return saleLeadDao.load(id);
    }

    public List<SaleLead> loadAll() {
        return saleLeadDao.loadAll();
    }

    public List<SaleLead> query(String where, String... params) {
        return saleLeadDao.queryRaw(where, params);
    }

    public long save(SaleLead saleLead) {
        return saleLeadDao.insertOrReplace(saleLead);
    }

    /**
     * A null or empty list returns early; otherwise all leads are inserted or replaced in one
     * transaction, so they commit together.
     */
    public void saveLists(final List<SaleLead> list) {
        if ((list == null) || (list.isEmpty())) {
            return;
        }
        saleLeadDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    SaleLead saleLead = list.get(i);
                    saleLeadDao.insertOrReplace(saleLead);
                }
            }
        });
    }

    public void deleteAll() {
        saleLeadDao.deleteAll();
    }

    public void delete(Long id) {
        saleLeadDao.deleteByKey(id);
    }

    public void delete(SaleLead saleLead) {
        saleLeadDao.delete(saleLead);
    }

    public long count() {
        return saleLeadDao.queryBuilder().count();
    }

    public List<SaleLead> listUnSync() {
        QueryBuilder<SaleLead> qb = saleLeadDao.queryBuilder();
        // Leads whose IsSync is null or false are both returned, so a lead saved without the flag
        // is treated as unsynced.
        qb.where(qb.or(SaleLeadDao.Properties.IsSync.isNull(), SaleLeadDao.Properties.IsSync.eq(false)));
        return qb.list();
    }

    public SaleLead getByPhoneOwn(String phone) {
        // Matches on phone alone; if several rows share the number, the first row the query
        // returns is used, and null is returned when none match.
        List<SaleLead> list = saleLeadDao.queryBuilder().where(SaleLeadDao.Properties.Phone.eq(phone)).list();
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }


    public SaleLead getRemoteId(String remoteId) {
        // Uses the same first-match-or-null rule, keyed on the remote id.
        List<SaleLead> list = saleLeadDao.queryBuilder().where(SaleLeadDao.Properties.RemoteId.eq(remoteId)).list();
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }
}
