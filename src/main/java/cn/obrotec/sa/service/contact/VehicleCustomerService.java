/*
 * Keeps the records that link vehicles to customers in a local greenDAO table, through one shared
 * instance that wraps VehicleCustomerDao with load, raw query, save and delete helpers.
 */
package cn.obrotec.sa.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.VehicleCustomer;
import cn.obrotec.sa.dao.VehicleCustomerDao;

import java.util.List;

/**
 * @see cn.obrotec.sa.service
 * @description  车客关系业务处理
 */
public class VehicleCustomerService {

    private static VehicleCustomerService instance;
    private DaoSession mDaoSession;
    private VehicleCustomerDao vehicleCustomerDao;
    private VehicleCustomerService(){}

    /**
     * Built on the first call from App.getDaoSession(), so the session must exist by then; later
     * calls reuse the same object.
     */
    public static VehicleCustomerService getInstance() {
        if (instance == null) {
            instance = new VehicleCustomerService();
            instance.mDaoSession = App.getDaoSession();
            instance.vehicleCustomerDao = instance.mDaoSession.getVehicleCustomerDao();
        }
        return instance;
    }

    public VehicleCustomer load(Long id) {
        return vehicleCustomerDao.load(id);
    }

    public List<VehicleCustomer> loadAll() {
        return vehicleCustomerDao.loadAll();
    }

    /**
     * The where text is appended to the DAO's select statement, and params fill its ? placeholders
     * in order.
     */
    public List<VehicleCustomer> query(String where, String... params) {
        return vehicleCustomerDao.queryRaw(where, params);
    }

    /**
     * A null or empty list returns early; otherwise every link is inserted or replaced inside one
     * transaction.
     */
    public void saveLists(final List<VehicleCustomer> list) {
        if ((list == null) || (list.isEmpty())) {
            return;
        }
        vehicleCustomerDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    VehicleCustomer vehicleCustomer = list.get(i);
                    vehicleCustomerDao.insertOrReplace(vehicleCustomer);
                }
            }
        });
    }

    /**
     * Clears the whole table, not only the current user's rows.
     */
    public void deleteAll() {
        vehicleCustomerDao.deleteAll();
    }

    public void delete(Long id) {
        vehicleCustomerDao.deleteByKey(id);
    }

    public void delete(VehicleCustomer vehicleCustomer) {
        vehicleCustomerDao.delete(vehicleCustomer);
    }

    /**
     * insertOrReplace updates a row with the same key instead of adding a duplicate and returns
     * the row id.
     */
    public long save(VehicleCustomer vehicleCustomer) {
        return vehicleCustomerDao.insertOrReplace(vehicleCustomer);
    }

}
