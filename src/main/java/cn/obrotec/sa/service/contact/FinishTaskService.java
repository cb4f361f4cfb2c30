/*
 * Keeps the local store of finished tasks through a greenDAO FinishTaskDao held by a single lazily
 * built instance. Plain CRUD calls pass to the DAO; the "own" methods filter by the logged-in
 * user's id from App.getUser_2(). sync swaps that user's tasks for a server list after linking
 * each task to an existing or newly created customer via CustomerService.
 */
package cn.obrotec.sa.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.FinishTask;
import cn.obrotec.sa.dao.FinishTaskDao;
import cn.obrotec.sa.dto.contact.FinishTaskDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 完成任务处理
 */
public class FinishTaskService {
    private static FinishTaskService instance;
    private DaoSession mDaoSession;
    private FinishTaskDao finishTaskDao;

    private FinishTaskService() {
    }

    /**
     * The DAO is fetched from App's DaoSession on the first call only, so the session has to be
     * ready before then.
     */
    public static FinishTaskService getInstance() {
        if (instance == null) {
            instance = new FinishTaskService();
            instance.mDaoSession = App.getDaoSession();
            instance.finishTaskDao = instance.mDaoSession.getFinishTaskDao();
        }
        return instance;
    }

    public FinishTask load(String id) {
        return finishTaskDao.load(id);
    }

    public List<FinishTask> loadAll() {
        return finishTaskDao.loadAll();
    }

    public List<FinishTask> query(String where, String... params) {
        return finishTaskDao.queryRaw(where, params);
    }

    public long save(FinishTask finishTask) {
        return finishTaskDao.insertOrReplace(finishTask);
    }

    /**
     * One transaction covers the whole list; null or empty input is ignored.
     */
    public void saveLists(final List<FinishTask> list) {
        if (list != null && !list.isEmpty()) {
            finishTaskDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < list.size(); i++) {
                        FinishTask finishTask = list.get(i);
                        finishTaskDao.insertOrReplace(finishTask);
                    }
                }
            });
        }
    }

    public void deleteAll() {
        finishTaskDao.deleteAll();
    }

    public void delete(String id) {
        finishTaskDao.deleteByKey(id);
    }

    public void delete(FinishTask finishTask) {
        finishTaskDao.delete(finishTask);
    }

    /**
     * Pages are zero-based: pageNo 0 with pageSize 10 returns the first 10 rows, latest
     * ScheduleDate first. The total is a separate count over all the user's tasks.
     */
    public Page<FinishTask> listOwn(int pageNo, int pageSize) {
        Page<FinishTask> page = new Page<>();
        List<FinishTask> list = finishTaskDao.queryBuilder().where(FinishTaskDao.Properties.UserId.eq(App.getUser_2().getId()))
                .orderDesc(FinishTaskDao.Properties.ScheduleDate).offset(pageNo * pageSize).limit(pageSize).list();
        page.setData(list);
        page.setTotal(finishTaskDao.queryBuilder().where(FinishTaskDao.Properties.UserId.eq(App.getUser_2().getId())).count());
        return page;
    }

    public void deleteOwn() {
        finishTaskDao.queryBuilder().where(FinishTaskDao.Properties.UserId.eq(App.getUser_2().getId())).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Counts the user's tasks with ScheduleDate below DateUtil.getTomorrowZero().
     */
    public long countBeforeTodayOwn() {
        return finishTaskDao.queryBuilder().where(FinishTaskDao.Properties.UserId.eq(App.getUser_2().getId()), FinishTaskDao.Properties.ScheduleDate.lt(DateUtil.getTomorrowZero())).count();
    }


    /**
     * 同步任务（全量同步）
     */
    public void sync(List<FinishTaskDTO> list) {
        List<FinishTask> itemsNew = new ArrayList<>();
        // A null list leaves storage untouched; an empty list only deletes the user's tasks.
        if (list != null && list.size() > 0) {
            List<Customer> customerNewList = new ArrayList<>();
            Map<String, Customer> customerNewMap = new HashMap<>();
            for (FinishTaskDTO finishTaskDTO : list) {
                // Entries with no customer or a null or empty customer id are dropped from the new
                // set.
                if (finishTaskDTO.getCustomer() != null && finishTaskDTO.getCustomer().getId() != null && !"".equals(finishTaskDTO.getCustomer().getId())) {
                    FinishTask finishTask = finishTaskDTO.toFinishTask();
                    itemsNew.add(finishTask);
                    // Looks first for a stored customer of this user with the same remote id and
                    // sale event, then for one already built in this call by remote id, and only
                    // then builds a new one.
                    Customer customer = CustomerService.getInstance().getByRemoteIdOwn(finishTaskDTO.getCustomer().getId(),finishTaskDTO.getCustomer().getSaleEventId());
                    if (customer == null) {
                        customer = customerNewMap.get(finishTask.getRemoteCustomerId());
                    }
                    if (customer == null) {
                        customer = finishTaskDTO.getCustomer().toCustomer();
                        // New customers with no consultant default to the logged-in user.
                        if (StringUtil.isEmpty(customer.getConsultantId())) {
                            customer.setConsultantId(App.getUser_2().getId());
                            customer.setConsultant(App.getUser_2().getName());//设置为当前登录用户
                        }
                        customerNewList.add(customer);
                        customerNewMap.put(customer.getRemoteId(), customer);
                    }
                    finishTask.setCustomer(customer);
                }
            }
            if (customerNewList != null && customerNewList.size() > 0) {
                // Stored before the tasks, which must reference them.
                CustomerService.getInstance().saveLists(customerNewList);
            }
            // Tasks linked before their customer was stored still hold a null customer id;
            // re-setting the customer takes the id it carries now. The map lookup only hits when
            // the task's remote customer id equals the customer's remote id.
            for (FinishTask finishTask : itemsNew) {
                if (finishTask.getCustomerId() == null) {
                    finishTask.setCustomer(customerNewMap.get(finishTask.getRemoteCustomerId()));
                }
            }
            // Deletes the user's tasks, then writes the new set. With no try/catch here, any
            // exception reaches the caller.
            getInstance().deleteOwn();
            getInstance().saveLists(itemsNew);
        } else if (list != null && list.size() == 0) {//远程返回0条任务，则清除所有本地任务
            getInstance().deleteOwn();
        }
    }

    public void deleteByCustomerId(Long customerId) {
        finishTaskDao.queryBuilder().where(FinishTaskDao.Properties.CustomerId.eq(customerId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
