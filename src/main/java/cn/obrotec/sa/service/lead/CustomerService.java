/*
 * Manages the local customer table through a lazily created singleton over greenDAO's CustomerDao,
 * covering key loads, raw queries, inserts-or-replaces, lookups, searches, status lists, counts
 * and deletes. Most lookups are scoped to the signed-in user by matching ConsultantId and/or
 * UserId against App.getUser_2().getId(), which is read afresh on each call. The sync methods
 * convert server DTOs, find a local match by remote id and sale event, and reuse that match's
 * local id so the save replaces the existing row. Deleting by status cascades through
 * deleteAllCustomerData to the customer's tasks, histories and voice records before removing the
 * customer row itself.
 */
package cn.obrotec.sa.service.lead;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.CustomerDao;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dto.lead.ContactItemAdv;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.service.contact.ArriveTaskService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.RetouchTaskService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 客户信息表的服务类
 * </p>
 *
 */
public class CustomerService {

    /**
     * The shared instance and its session are filled only by getInstance, because the private
     * constructor sets nothing.
     */
    private static CustomerService instance;
    private DaoSession mDaoSession;

    private CustomerService() {
    }

    /**
     * The first call creates the instance and takes the DAO from App's DaoSession, which must
     * already be set up. Every later call returns that same object.
     */
    public static CustomerService getInstance() {
        if (instance == null) {
            instance = new CustomerService();
            instance.mDaoSession = App.getDaoSession();
            instance.customerDao = instance.mDaoSession.getCustomerDao();
        }
        return instance;
    }

    /**
     * This field stays null until getInstance has run, and every method below reads it.
     */
    private CustomerDao customerDao;

    //----------------------------LOAD--QUERY----------------------------

    /**
     * load <Customer> by key
     */
    public Customer load(Long id) {
        return customerDao.load(id);
    }

    /**
     * get load all <Customer>
     */
    public List<Customer> loadAll() {
        return customerDao.loadAll();
    }

    /**
     * get query list <Customer> where ...
     * <p>
     *     example: query("where id = ?","1");
     *     example: query("where type = ? and code = ?","1","1");
     * </p>
     */
    public List<Customer> query(String where, String... params) {
        // The where text follows the DAO's SELECT, and params bind to its ? marks in order.
        return customerDao.queryRaw(where, params);
    }

    public long save(Customer customer) {
        // With a null id this inserts a new row and returns its new row id. With an id that is
        // already present, it replaces that row.
        return customerDao.insertOrReplace(customer);
    }

    /**
     * 批量插入多条数据
     */
    public void saveLists(final List<Customer> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // All rows are written in one transaction, so a failure on any row discards the whole
        // batch and rethrows the exception to the caller.
        customerDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    Customer customer = list.get(i);
                    instance.customerDao.insertOrReplace(customer);
                }
            }
        });

    }

    //----------------------------DELETE-----------------------------

    /**
     * delete all <Customer>
     */
    public void deleteAll() {
        customerDao.deleteAll();
    }

    /**
     * delete by key
     */
    public void delete(Long id) {
        customerDao.deleteByKey(id);
    }

    public void delete(Customer customer) {
        customerDao.delete(customer);
    }

    //------------------------------------------CONDITION extends-----------------------------------------

    /**
     * 根据电话获取
     */
    public Customer getByPhone(String phone, String saleEventId) {
        List<Customer> list;
        // Both a null and an empty saleEventId drop the event filter. In either branch the rows
        // are limited to the current UserId, and only the first match is returned, or null if
        // there is none.
        if (saleEventId != null && !"".equals(saleEventId)) {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.Phone.eq(phone)
                    , CustomerDao.Properties.SaleEventId.eq(saleEventId)
                    , CustomerDao.Properties.UserId.eq(App.getUser_2().getId())
            ).list();
        } else {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.Phone.eq(phone)
                    , CustomerDao.Properties.UserId.eq(App.getUser_2().getId())
            ).list();
        }

        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 根据电话和活动ID获取
     *
     * @param phone
     * @return
     */
    public Customer getByPhoneOwn(String phone, String saleEventId) {
        List<Customer> list = null;
        // Only null drops the event filter here, so an empty saleEventId is matched literally as
        // SaleEventId = ''. Both ConsultantId and UserId must equal the current user's id.
        if (saleEventId != null) {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.Phone.eq(phone), CustomerDao.Properties.SaleEventId.eq(saleEventId)
                    , CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                    , CustomerDao.Properties.UserId.eq(App.getUser_2().getId())).list();
        } else {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.Phone.eq(phone)
                    , CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                    , CustomerDao.Properties.UserId.eq(App.getUser_2().getId())).list();
        }
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 根据车牌号码获取当前销售顾问自己的客户
     *
     * @param carno
     * @return
     */
    public Customer getByCarNoOwn(String carno) {
        // Returns the first of the current user's own customers with this exact plate number, or
        // null if none matches.
        List<Customer> list = customerDao.queryBuilder().where(CustomerDao.Properties.CarNo.eq(carno)
                , CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                , CustomerDao.Properties.UserId.eq(App.getUser_2().getId()))
                .list();
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    public Customer getFirstByCustomer() {
        // Sorting by ModifiedOn descending makes the first element the most recently modified own
        // customer. An empty table gives null.
        List<Customer> list = customerDao.queryBuilder().where(CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                , CustomerDao.Properties.UserId.eq(App.getUser_2().getId()))
                .orderDesc(CustomerDao.Properties.ModifiedOn)
                .list();
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 根据remoteId获取，重复的记录只保留第一条
     *
     * @param remoteId
     * @return
     */
    public Customer getByRemoteIdOwn(String remoteId, String saleeventId) {
        Customer customer = null;
        List<Customer> list = null;
        if (saleeventId != null) {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.RemoteId.eq(remoteId)
                    , CustomerDao.Properties.SaleEventId.eq(saleeventId)
                    , CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                    , CustomerDao.Properties.UserId.eq(App.getUser_2().getId())).list();
        } else {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.RemoteId.eq(remoteId)
                    , CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                    , CustomerDao.Properties.UserId.eq(App.getUser_2().getId())).list();
        }
        // When a lookup finds duplicates, every match after the first is deleted as a side effect.
        // For example, three matches leave index 0 stored and returned, while indexes 1 and 2 are
        // removed. The query sets no order, so which row counts as first is whatever order the
        // database returns.
        if (list != null && list.size() > 0) {
            if (list.size() > 1) {
                for (int i = 1; i < list.size(); i++) {
                    delete(list.get(i));
                }
            }
            customer = list.get(0);
        }
        return customer;
    }

    /**
     * 根据remoteId获取，重复的记录只保留第一条
     *
     * @param remoteId
     * @return
     */
    public Customer getByRemoteIdSaleEventIdOwn(String remoteId, String saleeventId) {
        Customer customer = null;
        List<Customer> list = null;
        if (saleeventId != null) {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.RemoteId.eq(remoteId)
                    , CustomerDao.Properties.SaleEventId.eq(saleeventId)
                    , CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                    , CustomerDao.Properties.UserId.eq(App.getUser_2().getId())).list();
        } else {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.RemoteId.eq(remoteId)
                    , CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                    , CustomerDao.Properties.UserId.eq(App.getUser_2().getId())).list();
        }
        // The sync methods depend on this lookup. It applies the same duplicate pruning: every
        // match after the first is deleted and the first is returned.
        if (list != null && list.size() > 0) {
            if (list.size() > 1) {
                for (int i = 1; i < list.size(); i++) {
                    delete(list.get(i));
                }
            }
            customer = list.get(0);
        }
        return customer;
    }

    /**
     * 返回所有客户信息
     */
    public List<Customer> listAllOwn() {
        // Returns every customer where both ConsultantId and UserId equal the current user's id,
        // with no status filter.
        List<Customer> list = customerDao.queryBuilder().where(CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                , CustomerDao.Properties.UserId.eq(App.getUser_2().getId()))
                .list();
        return list;
    }

    /**
     * 返回所有有意向客户(有效客户与申请战败)
     */
    public List<Customer> listWillingOwn() {
        List<String> params = new ArrayList<>();
        params.add("有效客户");
        params.add("申请战败");
        // Status IN matches a customer holding either of the two status strings listed above.
        return customerDao.queryBuilder().where(CustomerDao.Properties.Status.in(params)
                , CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                , CustomerDao.Properties.UserId.eq(App.getUser_2().getId())
        )
                .list();

    }

    /**
     * 返回所有订车客户
     */
    public List<Customer> listBookingOwn() {
        List<String> params = new ArrayList<>();
        params.add("订车客户");
        params.add("订车申请战败");
        // Filters the same way as listWillingOwn, but with the two booking status strings.
        List<Customer> list = customerDao.queryBuilder()
                .where(CustomerDao.Properties.Status.in(params)
                        , CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                        , CustomerDao.Properties.UserId.eq(App.getUser_2().getId()))
                .list();

        return list;
    }


    /**
     * 返回所有成交客户
     *
     * @return
     */
    public List<Customer> listDealOwn() {
        customerDao.queryBuilder()
                .where(CustomerDao.Properties.Status.eq("成交客户")
                        , CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                        , CustomerDao.Properties.UserId.eq(App.getUser_2().getId())).list();
        // Returns own customers whose Status equals this single literal exactly.
        List<Customer> list = customerDao.queryBuilder()
                .where(CustomerDao.Properties.Status.eq("成交客户")
                        , CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                        , CustomerDao.Properties.UserId.eq(App.getUser_2().getId()))
                .list();
        return list;
    }

    /**
     * 返回所有保有客户
     *
     * @return
     */
    public List<Customer> listRetainOwn() {
        List<Customer> list = customerDao.queryBuilder()
                .where(CustomerDao.Properties.Status.eq("保有客户")
                        , CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                        , CustomerDao.Properties.UserId.eq(App.getUser_2().getId()))
                .list();
        return list;
    }

    /**
     * 返回所有战败客户
     *
     * @return
     */
    public List<Customer> listLoseOwn() {
        List<Customer> list = customerDao.queryBuilder()
                .where(CustomerDao.Properties.Status.eq("战败客户")
                        , CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                        , CustomerDao.Properties.UserId.eq(App.getUser_2().getId()))
                .list();
        return list;
    }


    public List<Customer> searchOwn(String searchData) {
        QueryBuilder<Customer> qb = customerDao.queryBuilder();
        if (searchData != null && !searchData.equals("")) {
            // The text is wrapped in % signs for a substring LIKE, so for example 138 becomes
            // %138% and matches any of the four columns that contain it. The search branch filters
            // on ConsultantId alone, while the empty-text branch also requires UserId. Both
            // branches sort by LatestContactOn, newest first.
            searchData = "%" + searchData + "%";
            //根据客户名称，客户电话，客户意向等级，意向车型
            qb.where(CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                    , qb.or(CustomerDao.Properties.WillingLevel.like(searchData),
                    CustomerDao.Properties.Phone.like(searchData),
                    CustomerDao.Properties.Name.like(searchData),
                    CustomerDao.Properties.CarType.like(searchData)));
        } else {
            qb.where(CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                    , CustomerDao.Properties.UserId.eq(App.getUser_2().getId()));
        }
        return qb.orderDesc(CustomerDao.Properties.LatestContactOn).list();
    }

    public List<Customer> searchWillingNameOwn(String searchData) {
        QueryBuilder<Customer> qb = customerDao.queryBuilder();
        if (searchData != null && !searchData.equals("")) {
            // The special literal checked here also matches customers whose WillingLevel is null.
            // Without a % wrapper, LIKE on that literal acts as an exact match.
            if (searchData.equals("未知")) {
                qb.where(CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                        , qb.or(CustomerDao.Properties.WillingLevel.isNull(), CustomerDao.Properties.WillingLevel.like(searchData)));
            } else {
                searchData = "%" + searchData + "%";
                qb.where(CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                        , qb.or(CustomerDao.Properties.WillingLevel.like(searchData), CustomerDao.Properties.WillingLevel.like(searchData)));
            }
        } else {
            qb.where(CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                    , CustomerDao.Properties.UserId.eq(App.getUser_2().getId()));
        }
        return qb.orderDesc(CustomerDao.Properties.LatestContactOn).list();
    }

    public List<Customer> searchPhaseOwn(String searchData) {
        QueryBuilder<Customer> qb = customerDao.queryBuilder();
        if (searchData != null && !searchData.equals("")) {
            // For this special literal, only rows with a null Phase are returned. Any other text
            // becomes a %text% substring match on Phase.
            if (searchData.equals("未知")) {
                qb.where(CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                        , CustomerDao.Properties.Phase.isNull());
            } else {
                searchData = "%" + searchData + "%";
                qb.where(CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                        , qb.or(CustomerDao.Properties.Phase.like(searchData), CustomerDao.Properties.Phase.like(searchData)));
            }
        } else {
            qb.where(CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                    , CustomerDao.Properties.UserId.eq(App.getUser_2().getId()));
        }
        return qb.orderDesc(CustomerDao.Properties.LatestContactOn).list();
    }

    /**
     * 未同步
     */
    public List<Customer> listUnSync() {
        QueryBuilder<Customer> qb = customerDao.queryBuilder();
        // A row counts as unsynced when IsSync is null or false, since SQL equality never matches
        // NULL. The result is limited to the current consultant and user.
        qb.where(qb.or(CustomerDao.Properties.IsSync.isNull(),
                CustomerDao.Properties.IsSync.eq(false))
                , CustomerDao.Properties.ConsultantId.eq(App.getUser_2().getId())
                , CustomerDao.Properties.UserId.eq(App.getUser_2().getId()));
        return qb.list();
    }

    /**
     * 返回电话号码不在当前客户中的联系人
     *
     * @param phoneList
     * @return
     */
    public List<ContactItemAdv> filterNewCustomer(List<ContactItemAdv> phoneList) {
        List<Customer> customerList = CustomerService.getInstance().listAllOwn();
        // The map is keyed by phone, and customers with empty phones are skipped. When two
        // customers share a phone, the later one overwrites the earlier in the map, which does not
        // change the membership test. phoneList must not be null.
        Map<String, Customer> map = new HashMap<>();
        for (Customer customer : customerList) {
            if (StringUtil.isNotEmpty(customer.getPhone())) {
                map.put(customer.getPhone(), customer);
            }
        }
        List<ContactItemAdv> phoneListReturn = new ArrayList<>();
        for (ContactItemAdv contactItemAdv : phoneList) {
            // The check is an exact string comparison, so formats such as 138 0000 and 1380000
            // count as different numbers. Contacts without a match are kept in their input order.
            if (!map.containsKey(contactItemAdv.getContactItem().getPhone())) {
                //　如果　客户池与Item没有匹配到　那么　返回
                phoneListReturn.add(contactItemAdv);
            }
        }
        return phoneListReturn;
    }

    /**
     * 同步服务器数据
     *
     */
    public List<Customer> sync(List<CustomerDTO> list, int status) {
        List<Customer> itemsNew = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (CustomerDTO customerDTO : list) {
                // The lookup both finds the local match and prunes its duplicates. Copying the
                // match's id onto the converted customer makes insertOrReplace overwrite that row
                // instead of adding a second one.
                Customer customer = customerDTO.toCustomer();
                Customer customerLocal = CustomerService.getInstance().getByRemoteIdSaleEventIdOwn(customer.getRemoteId(), customer.getSaleEventId());
                if (customerLocal != null) {
                    customer.setId(customerLocal.getId());
                }
                // A failed save is logged and skipped, so the result holds only saved customers.
                // For example, if the second of three DTOs hits a unique index, the result is the
                // first and the third.
                try {
                    CustomerService.getInstance().save(customer);
                    itemsNew.add(customer);
                } catch (Exception e) {
                    XLog.d("客户保存失败，可能的原因是客户信息已存在，唯一索引约束生效：" + e.getMessage());
                    continue;
                }
            }
        }
        return itemsNew;
    }

    public List<Customer> syncSearch(List<CustomerDTO> list) {
        List<Customer> itemsNew = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (CustomerDTO customerDTO : list) {
                // Runs the same convert, match, reuse-id and save steps as sync, with the same
                // skip-on-failure handling.
                Customer customer = customerDTO.toCustomer();
                Customer customerLocal = CustomerService.getInstance().getByRemoteIdSaleEventIdOwn(customer.getRemoteId(), customer.getSaleEventId());
                if (customerLocal != null) {
                    customer.setId(customerLocal.getId());
                }
                try {
                    CustomerService.getInstance().save(customer);
                    itemsNew.add(customer);
                } catch (Exception e) {
                    XLog.d("客户保存失败，可能的原因是客户信息已存在，唯一索引约束生效：" + e.getMessage());
                    continue;
                }
            }
        }
        return itemsNew;
    }

    /**
     * 从今日新增客户同步数据
     *
     * @param list
     * @return
     */
    public List<Customer> syncFromDashboard(List<CustomerDTO> list) {
        List<Customer> itemsNew = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (CustomerDTO dashboardNewCustomerDTO : list) {
                // Runs the same steps as sync. A failure here is also printed as a stack trace
                // before the DTO is skipped.
                Customer customer = dashboardNewCustomerDTO.toCustomer();
                Customer customerLocal = CustomerService.getInstance().getByRemoteIdSaleEventIdOwn(customer.getRemoteId(), customer.getSaleEventId());
                if (customerLocal != null) {
                    customer.setId(customerLocal.getId());
                }
                try {
                    CustomerService.getInstance().save(customer);
                    itemsNew.add(customer);
                } catch (Exception e) {
                    XLog.d("客户保存失败，可能的原因是客户信息已存在，唯一索引约束生效：" + e.getMessage());
                    e.printStackTrace();
                    continue;
                }
            }
        }
        return itemsNew;
    }

    /**
     * 按客户状态清除客户数据
     *
     * @param status 客户状态
     */
    public void deleteCustomersData(int status) {
        List<Customer> customers = null;
        // Codes 0, 1, 2, 3 and 5 select all, willing, deal, lose and retain customers. Any other
        // code, such as 4, leaves customers null, so nothing is deleted.
        switch (status) {
            case 0:
                customers = CustomerService.getInstance().listAllOwn();
                break;
            case 1:
                customers = CustomerService.getInstance().listWillingOwn();
                break;
            case 2:
                customers = CustomerService.getInstance().listDealOwn();
                break;
            case 3:
                customers = CustomerService.getInstance().listLoseOwn();
                break;
            case 5:
                customers = CustomerService.getInstance().listRetainOwn();
                break;
        }
        if (customers != null && customers.size() > 0) {
            for (Customer customer : customers) {
                deleteAllCustomerData(customer.getId());
            }
        }

    }

    /**
     * 清除客户关联数据
     *
     * @param customerId
     */
    public void deleteAllCustomerData(Long customerId) {
        // Linked rows are removed first: retouch tasks, then arrive tasks, then each history with
        // its voice record. The customer row itself is deleted last.
        RetouchTaskService.getInstance().deleteByCustomerId(customerId);
        ArriveTaskService.getInstance().deleteByCustomerId(customerId);
        List<History> historyList = HistoryService.getInstance().listByCustomerId(customerId);
        for (History history : historyList) {
            // The voice-record delete and the history delete sit in separate try blocks. A failure
            // in one is only logged, so the other still runs and the loop moves on to the next
            // history.
            try {
                if (history.getVoiceRecord() != null && history.getVoiceRecord().getName() != null) {
                    VoiceRecordService.getInstance().delete(history.getVoiceRecord().getName());
                }
            } catch (Exception e) {
                XLog.d("删除voiceRecord失败:" + history);
            }
            try {
                if (history.getId() != null) {
                    HistoryService.getInstance().delete(history.getId());
                }
            } catch (Exception e) {
                XLog.d("删除history失败:" + history);
            }

        }
        CustomerService.getInstance().delete(customerId);
    }

    /**
     * 根据意向等级统计客户数
     *
     * @param willinglevel
     * @return
     */
    public long countWillingLevel(String willinglevel) {
        // Only UserId is matched, not ConsultantId, so this count can cover more rows than the Own
        // lists.
        return customerDao.queryBuilder()
                .where(CustomerDao.Properties.UserId.eq(App.getUser_2().getId()),
                        CustomerDao.Properties.WillingLevel.eq(willinglevel))
                .count();
    }

    /**
     * 统计客户数
     *
     * @return
     */
    public long count() {
        // Counts every customer row belonging to the current UserId.
        return customerDao.queryBuilder()
                .where(CustomerDao.Properties.UserId.eq(App.getUser_2().getId()))
                .count();
    }

    /**
     * 根据阶段统计客户数
     *
     * @return
     */
    public long countPhaseLevel(String phase) {
        // Counts the current user's customers whose Phase equals the given text exactly.
        return customerDao.queryBuilder()
                .where(CustomerDao.Properties.UserId.eq(App.getUser_2().getId()),
                        CustomerDao.Properties.Phase.eq(phase))
                .count();
    }


    public void deleteByRemoteId(String remoteId) {
        // This bulk delete removes every row with this remote id, with no user filter. Because it
        // does not detach entities, Customer objects already cached in the session's identity
        // scope are not cleared by this call.
        DeleteQuery<Customer> bd = customerDao.queryBuilder().where(CustomerDao.Properties.RemoteId.eq(remoteId)).buildDelete();
        bd.executeDeleteWithoutDetachingEntities();
    }

}
