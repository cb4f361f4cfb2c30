/*
 * Wraps the greenDAO DashboardNoticeDao in a lazily created singleton that loads, queries,
 * inserts-or-replaces and deletes dashboard notices. The per-user queries read the current user's
 * id from App.getUser_2() on every call, so their results follow whoever is signed in at call
 * time. Server notices arrive as DTOs through sync, which converts and stores each one. Callers
 * reach the service only through getInstance, because that is where the DAO field is filled from
 * App's DaoSession.
 */
package cn.obrotec.sa.service.dashboard;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.DashboardNotice;
import cn.obrotec.sa.dao.DashboardNoticeDao;
import cn.obrotec.sa.dto.report.DashboardNoticeDTO;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * A bean service for table "DASHBOARD_NOTICE".
 *
 *
 */
public class DashboardNoticeService {



    /**
     * The single shared instance; its DAO fields are set only inside getInstance, since the
     * private constructor leaves them null.
     */
    private static DashboardNoticeService instance;
    private DaoSession mDaoSession;
    private DashboardNoticeDao dashboardNoticeDao;

    private DashboardNoticeService() {
    }

    /**
     * On the first call this builds the instance and wires it to App's DaoSession, which must
     * already exist. Later calls return the same object without touching the session again.
     */
    public static DashboardNoticeService getInstance() {
        if (instance == null) {
            instance = new DashboardNoticeService();
            instance.mDaoSession = App.getDaoSession();
            instance.dashboardNoticeDao = instance.mDaoSession.getDashboardNoticeDao();
        }
        return instance;
    }

    //----------------------------LOAD--QUERY----------------------------//

    /**
     * load <DashboardNotice> by key
     */
    public DashboardNotice load(String id) {
        return dashboardNoticeDao.load(id);
    }

    /**
     * get load all <DashboardNotice>
     */
    public List<DashboardNotice> loadAll() {
        return dashboardNoticeDao.loadAll();
    }

    /**
     * get query list <DashboardNotice> where ...
     * <p>
     *     example: query("where id = ?","1");
     *     example: query("where type = ? and code = ?","1","1");
     * </p>
     */
    public List<DashboardNotice> query(String where, String... params) {
        // The where text is appended to the DAO's SELECT statement, and each params entry binds to
        // the next ? in order.
        return dashboardNoticeDao.queryRaw(where, params);
    }

    public long save(DashboardNotice dashboardNotice) {
        // insertOrReplace overwrites any row that has the same key and returns the row id.
        return dashboardNoticeDao.insertOrReplace(dashboardNotice);
    }

    /**
     * 批量插入多条数据
     */
    public void saveLists(final List<DashboardNotice> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // All inserts run in one transaction. If any insert throws, the transaction ends without
        // being marked successful, so none of the batch is kept, and the exception reaches the
        // caller.
        dashboardNoticeDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    DashboardNotice dashboardNotice = list.get(i);
                    instance.dashboardNoticeDao.insertOrReplace(dashboardNotice);
                }
            }
        });

    }

    //----------------------------DELETE--------------------------------//

    /**
     * delete all <DashboardNotice>
     */
    public void deleteAll() {
        dashboardNoticeDao.deleteAll();

    }

    /**
     * delete by key
     */
    public void delete(String id) {
        dashboardNoticeDao.deleteByKey(id);
    }

    public void delete(DashboardNotice dashboardNotice) {
        dashboardNoticeDao.delete(dashboardNotice);
    }

    //------------------------------------------CONDITION extends----------------------------------------

    //当前用户的消息，按创建时间倒序
    public List<DashboardNotice> listUnDelete() {
        QueryBuilder<DashboardNotice> qb = dashboardNoticeDao.queryBuilder();
        // The current user's notices not marked deleted, newest CreatedOn first.
        qb.where(DashboardNoticeDao.Properties.UserId.eq(App.getUser_2().getId()), DashboardNoticeDao.Properties.IsDelete.eq(false)).orderDesc(DashboardNoticeDao.Properties.CreatedOn);
        List<DashboardNotice> itemsNew = new ArrayList<>();
        return qb.list();
    }

    //未同步
    public List<DashboardNotice> listUnSync() {
        QueryBuilder<DashboardNotice> qb = dashboardNoticeDao.queryBuilder();
        // A notice counts as unsynced when IsSync is either null or false, because SQL equality
        // never matches NULL. Both cases are OR-ed together and then limited to the current user.
        qb.where(qb.or(DashboardNoticeDao.Properties.IsSync.isNull(),
                DashboardNoticeDao.Properties.IsSync.eq(false)), DashboardNoticeDao.Properties.UserId.eq(App.getUser_2().getId()));
        return qb.list();
    }

    /**
     * 消息同步
     */
    public List<DashboardNotice> sync(List<DashboardNoticeDTO> list) {
        // A null or empty list yields an empty result. Otherwise each DTO is converted and saved
        // with insertOrReplace, so a notice whose key already exists replaces its row. The
        // converted entities are returned in input order.
        List<DashboardNotice> itemsNew = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (DashboardNoticeDTO dashboardNoticeDTO : list) {
                DashboardNotice dashboardNotice = dashboardNoticeDTO.toDashboardNotice();
                getInstance().save(dashboardNotice);
                itemsNew.add(dashboardNotice);
            }
        }
        return itemsNew;
    }

    /**
     * 获取用户未删除消息
     *
     * @return
     */
    public List<DashboardNotice> loadAllNODelete() {
        // Uses the same filter and order as listUnDelete, built as a single chain.
        return dashboardNoticeDao.queryBuilder()
                .where(DashboardNoticeDao.Properties.UserId.eq(App.getUser_2().getId()), DashboardNoticeDao.Properties.IsDelete.eq(false))
                .orderDesc(DashboardNoticeDao.Properties.CreatedOn).list();
    }

    /**
     * 获取用户未读消息
     *
     * @return
     */
    public long countNORead() {
        // Only rows whose IsRead is false are counted. Rows with a null IsRead are left out, since
        // eq(false) does not match NULL.
        return dashboardNoticeDao.queryBuilder()
                .where(DashboardNoticeDao.Properties.UserId.eq(App.getUser_2().getId()), DashboardNoticeDao.Properties.IsRead.eq(false))
                .count();
    }
}
