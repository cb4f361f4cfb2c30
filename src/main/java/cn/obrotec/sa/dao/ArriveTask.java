package cn.obrotec.sa.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "ARRIVE_TASK".
 */
public class ArriveTask {

    private String id;
    private Integer historyCount;
    private java.util.Date scheduleDate;
    private Long customerId;
    private String remoteCustomerId;
    private String userId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Customer customer;
    private Long customer__resolvedKey;


    public ArriveTask() {
    }

    public ArriveTask(String id, Integer historyCount, java.util.Date scheduleDate, Long customerId, String remoteCustomerId, String userId) {
        this.id = id;
        this.historyCount = historyCount;
        this.scheduleDate = scheduleDate;
        this.customerId = customerId;
        this.remoteCustomerId = remoteCustomerId;
        this.userId = userId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getHistoryCount() {
        return historyCount;
    }

    public void setHistoryCount(Integer historyCount) {
        this.historyCount = historyCount;
    }

    public java.util.Date getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(java.util.Date scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getRemoteCustomerId() {
        return remoteCustomerId;
    }

    public void setRemoteCustomerId(String remoteCustomerId) {
        this.remoteCustomerId = remoteCustomerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** To-one relationship, resolved on first access. */
    public Customer getCustomer() {
        Long __key = this.customerId;
        if (customer__resolvedKey == null || !customer__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CustomerDao targetDao = daoSession.getCustomerDao();
            Customer customerNew = targetDao.load(__key);
            synchronized (this) {
                customer = customerNew;
                customer__resolvedKey = __key;
            }
        }
        return customer;
    }

    public void setCustomer(Customer customer) {
        synchronized (this) {
            this.customer = customer;
            customerId = customer == null ? null : customer.getId();
            customer__resolvedKey = customerId;
        }
    }

}
