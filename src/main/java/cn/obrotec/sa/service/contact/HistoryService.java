/*
 * Stores contact history records through a greenDAO HistoryDao held by a single lazily built
 * instance. Besides plain CRUD it offers lookups by customer, remote id and phone, counts of
 * unsynced records, and getBySave, which finds an unsynced record with the same content before a
 * new one is stored. save also attaches a Serial resolved by SerialService from the record's
 * driven car type.
 */
package cn.obrotec.sa.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.HistoryDao;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.service.base.SerialService;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

public class HistoryService {
    private static HistoryService instance;
    private DaoSession mDaoSession;
    private HistoryDao historyDao;

    private HistoryService() {

    }

    /**
     * On first use the DAO is taken from App's DaoSession; that session must already exist.
     */
    public static HistoryService getInstance() {
        if (instance == null) {
            instance = new HistoryService();
            instance.mDaoSession = App.getDaoSession();
            instance.historyDao = instance.mDaoSession.getHistoryDao();
        }
        return instance;
    }

    public History load(Long id) {
        return historyDao.load(id);
    }

    public List<History> loadAll() {
        return historyDao.loadAll();
    }

    public List<History> query(String where, String... params) {
        return historyDao.queryRaw(where, params);
    }

    public void saveLists(final List<History> list) {
        if (list != null && !list.isEmpty()) {
            historyDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < list.size(); i++) {
                        History history = list.get(i);
                        historyDao.insertOrReplace(history);
                    }
                }
            });
        }
    }

    public void deleteAll() {
        historyDao.deleteAll();
    }

    public void delete(Long id) {
        historyDao.deleteByKey(id);
    }

    public void delete(History history) {
        historyDao.delete(history);
    }

    /**
     * Returns the customer's records latest ContactOn first.
     */
    public List<History> listByCustomerId(Long customerId) {
        return historyDao.queryBuilder().where(HistoryDao.Properties.CustomerId.eq(customerId))
                .orderDesc(HistoryDao.Properties.ContactOn).list();
    }

    /**
     * When a driven car type is present, the matching Serial is looked up and attached before the
     * insert or replace.
     */
    public long save(History history) {
        if (history.getDrovenCarType() != null) {
            Serial trySerial = SerialService.getInstance().getByCarTypeJsonArray(history.getDrovenCarType());
            history.setTrySerial(trySerial);
        }

        return historyDao.insertOrReplace(history);
    }

    /**
     * Deletes the logged-in user's records in SQL without detaching cached entities.
     */
    public void deleteByUser() {
        historyDao.queryBuilder().where(HistoryDao.Properties.UserId.eq(App.getUser_2().getId())).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteByCustomerId(Long customerId) {
        historyDao.queryBuilder().where(HistoryDao.Properties.CustomerId.eq(customerId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public History getByRemoteId(String id) {
        List<History> list = historyDao.queryBuilder().where(HistoryDao.Properties.RemoteId.eq(id)).list();
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    //保存前判断记录是否重复上报,记录存在返回提醒
    public History getBySave(History history) {
        History checkIN = null;
        if (history.getDescription() != null || history.getReason() != null || history.getStageLabels() != null || history.getStages() != null) {
            QueryBuilder<History> qb = historyDao.queryBuilder();
            // Without stages or labels, it matches unsynced records with equal description and
            // reason whose stages and labels are both null.
            if (history.getStageLabels() == null && history.getStages() == null) {
                qb.where(qb.or(HistoryDao.Properties.IsSync.isNull(), HistoryDao.Properties.IsSync.eq(false)), HistoryDao.Properties.Description.eq(history.getDescription()),
                        HistoryDao.Properties.Reason.eq(history.getReason()), HistoryDao.Properties.Stages.isNull(), HistoryDao.Properties.StageLabels.isNull());
            } else {
                // Otherwise each null field becomes IS NULL: description "a", reason null, stages
                // "s" and labels null gives Description = 'a', Reason IS NULL, Stages = 's',
                // StageLabels IS NULL.
                qb.where(qb.or(HistoryDao.Properties.IsSync.isNull(), HistoryDao.Properties.IsSync.eq(false)), eqOrNull(HistoryDao.Properties.Description, history.getDescription()),
                        eqOrNull(HistoryDao.Properties.Reason, history.getReason()), eqOrNull(HistoryDao.Properties.Stages, history.getStages()), eqOrNull(HistoryDao.Properties.StageLabels, history.getStageLabels()));
            }

            List<History> list;
            try {
                list = qb.list();
            } catch (Exception e) {
                return null;
            }

            if (list != null && list.size() > 0) {
                checkIN = list.get(0);
            }
        }
        return checkIN;
    }

    /**
     * Turns a null value into an IS NULL condition.
     */
    private static WhereCondition eqOrNull(Property property, Object value) {
        return value == null ? property.isNull() : property.eq(value);
    }

    public List<History> listUnSync() {
        QueryBuilder<History> qb = historyDao.queryBuilder();
        qb.where(qb.or(HistoryDao.Properties.IsSync.isNull(), HistoryDao.Properties.IsSync.eq(false)));
        return qb.list();
    }

    /**
     * Returns the record with the earliest ContactOn for the customer, or null.
     */
    public History getFirstByCustomerId(Long customerId) {
        List<History> list = historyDao.queryBuilder().where(HistoryDao.Properties.CustomerId.eq(customerId))
                .orderAsc(HistoryDao.Properties.ContactOn).list();
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * A record counts as a repeat when ContactOn and remote customer id both match; the first hit
     * is returned.
     */
    public History getRepeat(History history) {
        List<History> list = historyDao.queryBuilder().where(HistoryDao.Properties.ContactOn.eq(history.getContactOn()), HistoryDao.Properties.RemoteCustomerId.eq(history.getRemoteCustomerId()))
                .orderAsc(HistoryDao.Properties.ContactOn).list();
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Counts records that are unsynced and have no remote id by loading them and taking the list
     * size.
     */
    public int getSyncFalseHistory() {
        QueryBuilder<History> qb = historyDao.queryBuilder();
        qb.where(qb.or(HistoryDao.Properties.IsSync.isNull(), HistoryDao.Properties.IsSync.eq(false)), HistoryDao.Properties.RemoteId.isNull());
        return qb.list().size();
    }
    public long count(String phone) {
        return historyDao.queryBuilder().where(HistoryDao.Properties.CustomerPhone.eq(phone)).count();
    }

    /**
     * Counts records for the phone whose CallOn equals callOn exactly.
     */
    public long countCallDateOn(Long callOn, String phone) {
        return historyDao.queryBuilder().where(HistoryDao.Properties.CustomerPhone.eq(phone), HistoryDao.Properties.CallOn.eq(callOn)).count();
    }
}
