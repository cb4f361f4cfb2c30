/*
 * Handles the reasons an order is lost, kept as OrderLoseReason rows reached through a single
 * lazily built service instance. That instance binds the DAO from App's DaoSession on its first
 * getInstance call. Keys here are Long values, so load and delete by id take a boxed number.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.OrderLoseReason;
import cn.obrotec.sa.dao.OrderLoseReasonDao;

import java.util.List;

/**
 * 订单战败原因管理
 *
 */
public class OrderLoseReasonService {
    private static OrderLoseReasonService instance;
    private DaoSession mDaoSession;
    private OrderLoseReasonDao orderLoseReasonDao;

    private OrderLoseReasonService() {
    }

    public static OrderLoseReasonService getInstance() {
        if (instance == null) {
            instance = new OrderLoseReasonService();
            instance.mDaoSession = App.getDaoSession();
            instance.orderLoseReasonDao = instance.mDaoSession.getOrderLoseReasonDao();
        }
        return instance;
    }

    /**
     * Returns null when no row has this key, as the DAO's load does.
     */
    public OrderLoseReason load(Long id) {
        return orderLoseReasonDao.load(id);
    }

    public List<OrderLoseReason> loadAll() {
        return orderLoseReasonDao.loadAll();
    }

    public List<OrderLoseReason> query(String where, String... params) {
        return orderLoseReasonDao.queryRaw(where, params);
    }

    public long save(OrderLoseReason orderLoseReason) {
        return this.orderLoseReasonDao.insertOrReplace(orderLoseReason);
    }

    /**
     * An empty or null list returns without touching the database. Otherwise the rows are inserted
     * or replaced one by one inside a single transaction, so a failure part way, say on the third
     * of five, commits none of them.
     */
    public void saveLists(final List<OrderLoseReason> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        orderLoseReasonDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    OrderLoseReason orderLoseReason = list.get(i);
                    orderLoseReasonDao.insertOrReplace(orderLoseReason);
                }
            }
        });
    }

    public void deleteAll() {
        orderLoseReasonDao.deleteAll();
    }

    public void delete(Long id) {
        orderLoseReasonDao.deleteByKey(id);
    }

    public void delete(OrderLoseReason orderLoseReason) {
        orderLoseReasonDao.delete(orderLoseReason);
    }
}
