/*
 * Manages car series records through a singleton bound on first use to the series DAO from App's
 * DaoSession. Besides key, raw query, save and delete forwarding, it can list or delete every
 * series of a brand by brand name and find one series by name. It can also turn a JSON array of
 * intended car types into a series by looking up the array's last entry by name.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.SerialDao;
import cn.obrotec.sa.util.XLog;

import com.google.gson.Gson;

import java.util.List;

/**
 * 车系信息
 *
 */
public class SerialService {
    private static SerialService instance;
    private DaoSession mDaoSession;
    private SerialDao serialDao;

    private SerialService() {
    }

    public static SerialService getInstance() {
        if (instance == null) {
            instance = new SerialService();
            instance.mDaoSession = App.getDaoSession();
            instance.serialDao = instance.mDaoSession.getSerialDao();
        }
        return instance;
    }

    public Serial load(String id) {
        return serialDao.load(id);
    }

    public List<Serial> loadAll() {
        return serialDao.loadAll();
    }

    public List<Serial> query(String where, String... params) {
        return serialDao.queryRaw(where, params);
    }

    public long save(Serial serial) {
        return this.serialDao.insertOrReplace(serial);
    }

    public void saveLists(final List<Serial> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        serialDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    Serial serial = list.get(i);
                    serialDao.insertOrReplace(serial);
                }
            }
        });
    }

    public void deleteAll() {
        serialDao.deleteAll();
    }

    public void delete(String id) {
        serialDao.deleteByKey(id);
    }

    public void delete(Serial serial) {
        serialDao.delete(serial);
    }

    /**
     * 根据车系品牌查找车系
     */
    public List<Serial> listByBrandName(String brandName) {
        // An unknown brand name gives an empty list rather than null.
        return serialDao.queryBuilder()
                .where(SerialDao.Properties.Brand.eq(brandName))
                .list();
    }

    /**
     * 车系名称查找
     */
    public Serial getByName(String name) {
        List<Serial> list = serialDao.queryBuilder()
                .where(SerialDao.Properties.Name.eq(name))
                .list();
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }

    /**
     * 意向车型转换为车系
     */
    public Serial getByCarTypeJsonArray(String carTypeJsonArry) {
        // Null input or any parse or lookup failure yields null, and the exception message is only
        // logged. For example, ["A","B"] looks up a series named B, while an empty array throws an
        // index exception that the catch turns into null.
        Serial serial = null;
        if (carTypeJsonArry != null) {
            try {
                Gson gson = new Gson();
                String[] carTypes = gson.fromJson(carTypeJsonArry, String[].class);
                //取最后一个
                serial = SerialService.getInstance().getByName(carTypes[carTypes.length - 1]);
            } catch (Exception e) {
                XLog.d("意向车型解析失败：" + e.getMessage());
            }
        }
        return serial;
    }

    /***
     * 根据品牌名称删除车系信息
     */
    public void deleteByBrandName(String brandName) {
        // Runs one bulk delete for all rows of the brand. Entities already loaded stay in the
        // session's identity scope rather than being detached.
        serialDao.queryBuilder()
                .where(SerialDao.Properties.Brand.eq(brandName))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
