/*
 * Keeps follow-up (retouch) tasks in a local greenDAO table. It wraps the DAO with load, query,
 * save and delete helpers, plus queries limited to the user that App.getUser_2() returns. One
 * instance, obtained from getInstance, holds the session and DAO that every other method uses.
 * sync takes the task list received from the server and makes sure each task points to a local
 * Customer, creating and saving any missing customers first. It then replaces all of the current
 * user's tasks with the new list, so customers must be saved before the tasks that link to them.
 */
package cn.obrotec.sa.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.RetouchTask;
import cn.obrotec.sa.dao.RetouchTaskDao;
import cn.obrotec.sa.dto.contact.RetouchTaskDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @see cn.obrotec.sa.service.contact
 * @description 回访任务业务处理
 */
public class RetouchTaskService {


    private static RetouchTaskService instance;
    private DaoSession mDaoSession;
    private RetouchTaskDao retouchTaskDao;

    private RetouchTaskService() {
    }

    /**
     * Builds the instance on the first call and takes the DAO from App.getDaoSession(), so the
     * session must exist before then; later calls return the same object.
     */
    public static RetouchTaskService getInstance() {
        if (instance == null) {
            instance = new RetouchTaskService();
            instance.mDaoSession = App.getDaoSession();
            instance.retouchTaskDao = instance.mDaoSession.getRetouchTaskDao();
        }
        return instance;
    }

    public RetouchTask load(String id) {
        return retouchTaskDao.load(id);
    }

    public List<RetouchTask> loadAll() {
        return retouchTaskDao.loadAll();
    }

    public List<RetouchTask> query(String where, String... params) {
        return retouchTaskDao.queryRaw(where, params);
    }

    /**
     * insertOrReplace overwrites a row with the same key, so saving a task twice updates it
     * instead of adding a copy; the returned value is the row id.
     */
    public long save(RetouchTask retouchTask) {
        return retouchTaskDao.insertOrReplace(retouchTask);
    }

    /**
     * A null or empty list returns before any transaction is opened; otherwise every row is
     * written inside one runInTx so they commit together.
     */
    public void saveLists(final List<RetouchTask> list) {
        if ((list == null) || (list.isEmpty())) {
            return;
        }
        retouchTaskDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    RetouchTask retouchTask = list.get(i);
                    retouchTaskDao.insertOrReplace(retouchTask);
                }
            }
        });
    }

    public void deleteAll() {
        retouchTaskDao.deleteAll();
    }

    public void delete(String id) {
        retouchTaskDao.deleteByKey(id);
    }

    public void delete(RetouchTask retouchTask) {
        retouchTaskDao.delete(retouchTask);
    }


    /**
     * 获取自己的数据
     *
     * @param offset
     * @param limit
     * @return
     */
    public Page<RetouchTask> listOwn(int offset, int limit) {
        // Two queries share the same user filter: the first fetches one page ordered by
        // ScheduleDate, newest first, and the second counts every matching row. For example, with
        // 35 own tasks, offset 20 and limit 10 return the tasks ranked 21 to 30 while total stays
        // 35.
        Page<RetouchTask> taskPage = new Page<>();
        List<RetouchTask> taskList = retouchTaskDao.queryBuilder().where(RetouchTaskDao.Properties.UserId.eq(App.getUser_2().getId())).orderDesc(RetouchTaskDao.Properties.ScheduleDate)
                .offset(offset)
                .limit(limit)
                .list();
        taskPage.setData(taskList);
        long total = retouchTaskDao.queryBuilder().where(RetouchTaskDao.Properties.UserId.eq(App.getUser_2().getId())).count();
        taskPage.setTotal(total);
        return taskPage;
    }


    public void deleteOwn() {
        // Deletes in the database only; entities already loaded into the session are not detached.
        retouchTaskDao.queryBuilder().where(RetouchTaskDao.Properties.UserId.eq(App.getUser_2().getId())).buildDelete().executeDeleteWithoutDetachingEntities();
    }


    /**
     * 历史任务数量
     * @return
     */
    public long countBeforeTodayOwn(){
        // Counts the user's tasks whose ScheduleDate is earlier than the cut-off that
        // DateUtil.getTomorrowZero() returns.
        return retouchTaskDao.queryBuilder().where(RetouchTaskDao.Properties.UserId.eq(App.getUser_2().getId())
                ,RetouchTaskDao.Properties.ScheduleDate.lt(DateUtil.getTomorrowZero())).count();
    }

    /**
     * 同步数据
     * 这里不同步到CRM.
     * @param retouchTaskDTOList
     */
    public void sync(List<RetouchTaskDTO> retouchTaskDTOList){
        // A null list changes nothing, an empty list only clears the user's tasks, and a non-empty
        // list rebuilds them.
        List<RetouchTask> itemsNew = new ArrayList<>();
        if (retouchTaskDTOList != null && retouchTaskDTOList.size()>0){
            List<Customer> customerNewList = new ArrayList<>();
            Map<String,Customer> customerNewMap = new HashMap<>();
            for (RetouchTaskDTO retouchTaskDTO:retouchTaskDTOList){
                // Tasks without a customer id are skipped, so they disappear from local storage
                // after the delete below.
                if (retouchTaskDTO.getCustomer()== null || retouchTaskDTO.getCustomer().getId() == null || "".equals(retouchTaskDTO.getCustomer().getId())) {
                    continue;
                }
                RetouchTask retouchTask = retouchTaskDTO.toRetouchTask();
                itemsNew.add(retouchTask);
                // The customer is looked up in this order: an existing local row for this user,
                // found by remote id and sale event id; then one created earlier in this call;
                // then a new one built from the DTO. If two DTOs name the same unsaved remote
                // customer, the first creates it and the second reuses it from the map, so only
                // one Customer is saved.
                Customer customer = CustomerService.getInstance().getByRemoteIdOwn(retouchTaskDTO.getCustomer().getId(),retouchTaskDTO.getCustomer().getSaleEventId());
                if(customer == null){
                    customer = customerNewMap.get(retouchTask.getRemoteCustomerId());
                }
                if (customer == null){
                    customer = retouchTaskDTO.getCustomer().toCustomer();
                    // A new customer that has no consultant is assigned to the current user by id
                    // and name.
                    if(StringUtil.isEmpty(customer.getConsultantId())){
                        customer.setConsultantId(App.getUser_2().getId());
                        customer.setConsultant(App.getUser_2().getName());
                    }
                    customerNewList.add(customer);
                    customerNewMap.put(customer.getRemoteId(),customer);
                }
                retouchTask.setCustomer(customer);
            }
            if(customerNewList != null && customerNewList.size()>0) {
                CustomerService.getInstance().saveLists(customerNewList);
            }

            // A new customer had no key when it was attached above, so tasks still lacking a
            // customer id are linked to it again from the map after saveLists has written it.
            for(RetouchTask retouchTask:itemsNew){
                if(retouchTask.getCustomerId() == null) {
                    retouchTask.setCustomer(customerNewMap.get(retouchTask.getRemoteCustomerId()));
                }
            }
            // Old tasks are removed before the new ones are written, so tasks no longer sent by
            // the server disappear locally.
            RetouchTaskService.getInstance().deleteOwn();
            RetouchTaskService.getInstance().saveLists(itemsNew);
        }else if( retouchTaskDTOList != null && retouchTaskDTOList.size()==0) {
            RetouchTaskService.getInstance().deleteOwn();
        }
    }

    public void deleteByCustomerId(Long customerId) {
        // Removes every task of the given customer, whatever user owns it.
        retouchTaskDao.queryBuilder().where(RetouchTaskDao.Properties.CustomerId.eq(customerId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
