/*
 * Keeps the local store of arrival tasks behind a greenDAO ArriveTaskDao, held by one lazily
 * created instance. Basic load, query, save and delete calls go straight to the DAO. The "own"
 * methods limit each query or delete to rows whose UserId is the logged-in user from
 * App.getUser_2(). sync replaces that user's tasks with a server list, first finding or creating
 * each task's customer through CustomerService so tasks are stored linked to a customer.
 */
package cn.obrotec.sa.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.ArriveTask;
import cn.obrotec.sa.dao.ArriveTaskDao;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dto.contact.ArriveTaskDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 到店任务处理
 */
public class ArriveTaskService {
    private static ArriveTaskService instance;
    private DaoSession mDaoSession;
    private ArriveTaskDao arriveTaskDao;

    private ArriveTaskService() {
    }

    /**
     * Built on the first call, which takes the DaoSession from App, so that session must exist
     * before any method here is used; later calls reuse the same instance.
     */
    public static ArriveTaskService getInstance() {
        if (instance == null) {
            instance = new ArriveTaskService();
            instance.mDaoSession = App.getDaoSession();
            instance.arriveTaskDao = instance.mDaoSession.getArriveTaskDao();
        }
        return instance;
    }

    public ArriveTask load(String id) {
        return arriveTaskDao.load(id);
    }

    public List<ArriveTask> loadAll() {
        return arriveTaskDao.loadAll();
    }

    public List<ArriveTask> query(String where, String... params) {
        return arriveTaskDao.queryRaw(where, params);
    }

    public long save(ArriveTask arriveTask) {
        return arriveTaskDao.insertOrReplace(arriveTask);
    }

    /**
     * Every row is written inside one transaction, so a failure part-way rolls the batch back; a
     * null or empty list writes nothing.
     */
    public void saveLists(final List<ArriveTask> list) {
        if (list != null && !list.isEmpty()) {
            arriveTaskDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < list.size(); i++) {
                        ArriveTask arriveTask = list.get(i);
                        arriveTaskDao.insertOrReplace(arriveTask);
                    }
                }
            });
        }
    }

    public void deleteAll() {
        arriveTaskDao.deleteAll();
    }

    public void delete(String id) {
        arriveTaskDao.deleteByKey(id);
    }

    public void delete(ArriveTask arriveTask) {
        arriveTaskDao.delete(arriveTask);
    }

    /**
     * pageNo is zero-based: pageNo 2 with pageSize 20 skips 40 rows and returns rows 40 to 59,
     * latest ScheduleDate first. The total counts all of the user's tasks, not just the page.
     */
    public Page<ArriveTask> listOwn(int pageNo, int pageSize) {
        Page<ArriveTask> page = new Page<>();
        List<ArriveTask> list = arriveTaskDao.queryBuilder().where(ArriveTaskDao.Properties.UserId.eq(App.getUser_2().getId()))
                .orderDesc(ArriveTaskDao.Properties.ScheduleDate).offset(pageNo * pageSize).limit(pageSize).list();
        page.setData(list);
        page.setTotal(arriveTaskDao.queryBuilder().where(ArriveTaskDao.Properties.UserId.eq(App.getUser_2().getId())).count());
        return page;
    }

    public void deleteOwn() {
        // Deletes rows in SQL without detaching entities already loaded into the session.
        arriveTaskDao.queryBuilder().where(ArriveTaskDao.Properties.UserId.eq(App.getUser_2().getId())).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Counts the user's tasks whose ScheduleDate is before the value DateUtil.getTomorrowZero()
     * returns.
     */
    public long countBeforeTodayOwn() {
        return arriveTaskDao.queryBuilder().where(ArriveTaskDao.Properties.UserId.eq(App.getUser_2().getId()), ArriveTaskDao.Properties.ScheduleDate.lt(DateUtil.getTomorrowZero())).count();
    }

    /**
     * 同步覆盖到店任务（全量同步）
     */
    public void sync(List<ArriveTaskDTO> list) {
        try {
            // Customers built during this run go into both the list (to save) and the map keyed by
            // remote id, so a later task for the same customer reuses the one already built.
            List<ArriveTask> itemsNew = new ArrayList<>();
            List<Customer> customerNewList = new ArrayList<>();
            Map<String, Customer> customerNewMap = new HashMap<>();
            if (list != null && list.size() > 0) {
                for (ArriveTaskDTO arriveTaskDTO : list) {
                    // A task whose customer is missing or has a null or empty id is skipped, and
                    // since the user's tasks are deleted below, it disappears locally.
                    if (arriveTaskDTO.getCustomer() != null && arriveTaskDTO.getCustomer().getId() != null && !"".equals(arriveTaskDTO.getCustomer().getId())) {
                        ArriveTask arriveTask = arriveTaskDTO.toArriveTask();
                        itemsNew.add(arriveTask);
                        // Customer is resolved in order: a local one matching remote id and sale
                        // event, then one built earlier in this loop (matched on remote id only),
                        // then a new one from the DTO.
                        Customer customer = CustomerService.getInstance().getByRemoteIdOwn(arriveTaskDTO.getCustomer().getId(),arriveTaskDTO.getCustomer().getSaleEventId());
                        if (customer == null) {
                            customer = customerNewMap.get(arriveTask.getRemoteCustomerId());
                        }
                        if (customer == null) {
                            customer = arriveTaskDTO.getCustomer().toCustomer();
                            if (StringUtil.isEmpty(customer.getConsultantId())) {
                                customer.setConsultantId(App.getUser_2().getId());
                                customer.setConsultant(App.getUser_2().getName());//设置为当前登录用户
                            }
                            customerNewList.add(customer);
                            customerNewMap.put(customer.getRemoteId(), customer);
                        }
                        arriveTask.setCustomer(customer);
                    }
                }
                // Customers are saved before the tasks so the tasks can point at stored rows.
                if (customerNewList != null && customerNewList.size() > 0) {
                    CustomerService.getInstance().saveLists(customerNewList);
                }
                // A task linked to a customer before that customer was saved has a null customer
                // id; setting the customer again copies the id it holds after saving.
                for (ArriveTask arriveTask : itemsNew) {
                    if (arriveTask.getCustomerId() == null) {
                        arriveTask.setCustomer(customerNewMap.get(arriveTask.getRemoteCustomerId()));
                    }
                }
                // Full replacement: delete all of the user's tasks, then write the new ones, as
                // two separate calls.
                getInstance().deleteOwn();
                getInstance().saveLists(itemsNew);
            } else if (list != null && list.size() == 0){//远程返回0条任务，则清除所有本地任务
                getInstance().deleteOwn();
            }
        } catch (Exception e) {
            XLog.d("到店任务同步失败：" + e.getMessage());
        }
    }

    public void deleteByCustomerId(Long customerId) {
        arriveTaskDao.queryBuilder().where(ArriveTaskDao.Properties.CustomerId.eq(customerId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
