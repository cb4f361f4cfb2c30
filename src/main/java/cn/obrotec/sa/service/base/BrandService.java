/*
 * Keeps brand records in the local database through a single lazily built instance that holds the
 * brand DAO from App's DaoSession. Load, query, save and delete calls all pass straight to that
 * DAO, and the session is fetched only once, on the first getInstance call.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Brand;
import cn.obrotec.sa.dao.BrandDao;
import cn.obrotec.sa.dao.DaoSession;

import java.util.List;

/**
 * 品牌管理
 *
 */
public class BrandService {
    private static BrandService instance;
    private DaoSession mDaoSession;
    private BrandDao brandDao;

    private BrandService() {
    }

    public static BrandService getInstance() {
        if (instance == null) {
            instance = new BrandService();
            instance.mDaoSession = App.getDaoSession();
            instance.brandDao = instance.mDaoSession.getBrandDao();
        }
        return instance;
    }

    public Brand load(String id) {
        return brandDao.load(id);
    }

    public List<Brand> loadAll() {
        return brandDao.loadAll();
    }

    /**
     * The where text is raw SQL placed after the DAO's own select statement, and each ? in it is
     * bound to the next params value in order.
     */
    public List<Brand> query(String where, String... params) {
        return brandDao.queryRaw(where, params);
    }

    /**
     * Inserts a new row or overwrites the one with the same primary key, and returns the row id
     * the DAO reports.
     */
    public long save(Brand brand) {
        return this.brandDao.insertOrReplace(brand);
    }

    public void saveLists(final List<Brand> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        brandDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    Brand brand = list.get(i);
                    brandDao.insertOrReplace(brand);
                }
            }
        });
    }

    public void deleteAll() {
        brandDao.deleteAll();
    }

    public void delete(String id) {
        brandDao.deleteByKey(id);
    }

    public void delete(Brand brand) {
        brandDao.delete(brand);
    }
}
