/*
 * Stores SMS records locally through greenDAO, with one shared instance wrapping the session's
 * SmsDao for load, save, delete and count, plus a query for records not yet marked as synced.
 */
package cn.obrotec.sa.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.Sms;
import cn.obrotec.sa.dao.SmsDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class SMSService {
    private static SMSService instance;
    private DaoSession mDaoSession;
    private SmsDao smsDao;

    private SMSService() {
    }

    /**
     * Created on the first call from App.getDaoSession(); later calls reuse it.
     */
    public static SMSService getInstance() {
        if (instance == null) {
            instance = new SMSService();
            instance.mDaoSession = App.getDaoSession();
            instance.smsDao = instance.mDaoSession.getSmsDao();
        }
        return instance;
    }

    public Sms load(Long id) {
        return smsDao.load(id);
    }

    public List<Sms> loadAll() {
        return smsDao.loadAll();
    }

    public List<Sms> query(String where, String... params) {
        return smsDao.queryRaw(where, params);
    }

    public long save(Sms sms) {
        return smsDao.insertOrReplace(sms);
    }

    /**
     * A null or empty list returns early; otherwise every record is inserted or replaced inside
     * one transaction.
     */
    public void saveLists(final List<Sms> list) {
        if ((list == null) || (list.isEmpty())) {
            return;
        }
        smsDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    Sms sms = list.get(i);
                    smsDao.insertOrReplace(sms);
                }
            }
        });
    }

    public void deleteAll() {
        smsDao.deleteAll();
    }

    public void delete(Long id) {
        smsDao.deleteByKey(id);
    }

    public void delete(Sms sms) {
        smsDao.delete(sms);
    }

    public long count() {
        return smsDao.queryBuilder().count();
    }


    /**
     * A null IsSync counts as unsynced, so rows saved without the flag are returned along with
     * rows where it is false; rows set to true are left out.
     */
    public List<Sms> listUnSync(){  QueryBuilder<Sms> qb = smsDao.queryBuilder();
        qb.where(qb.or(SmsDao.Properties.IsSync.isNull(), SmsDao.Properties.IsSync.eq(false)));
        return qb.list();
    }
}
