/*
 * Stores and looks up the reasons a record can be created with, through one lazily created
 * instance tied to the create reason DAO of App's DaoSession. Besides key and raw SQL access, it
 * can find a reason by its name, and saveLists writes a batch in one transaction.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.CreateReason;
import cn.obrotec.sa.dao.CreateReasonDao;
import cn.obrotec.sa.dao.DaoSession;

import java.util.List;

/**
 * 创建原因管理
 *
 */
public class CreateReasonService {
    private static CreateReasonService instance;
    private DaoSession mDaoSession;
    private CreateReasonDao createReasonDao;

    private CreateReasonService() {
    }

    public static CreateReasonService getInstance() {
        if (instance == null) {
            instance = new CreateReasonService();
            instance.mDaoSession = App.getDaoSession();
            instance.createReasonDao = instance.mDaoSession.getCreateReasonDao();
        }
        return instance;
    }

    public CreateReason load(String id) {
        return createReasonDao.load(id);
    }

    public List<CreateReason> loadAll() {
        return createReasonDao.loadAll();
    }

    public List<CreateReason> query(String where, String... params) {
        return createReasonDao.queryRaw(where, params);
    }

    //根据创建原因名称查找
    public CreateReason loadByName(String name) {
        // Builds an equality query on the name column. No ordering is given, so when several rows
        // share a name the first one the database returns is used, and no match gives null.
        List<CreateReason> list = createReasonDao.queryBuilder()
                .where(CreateReasonDao.Properties.Name.eq(name))
                .list();
        if (list.size() > 0)
            return list.get(0);
        else
            return null;
    }


    public long save(CreateReason createReason) {
        return this.createReasonDao.insertOrReplace(createReason);
    }

    /**
     * Null or empty input skips the transaction. If one insert throws, runInTx does not commit, so
     * none of the batch is kept.
     */
    public void saveLists(final List<CreateReason> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        createReasonDao.getSession().runInTx(new Runnable() {
    @Override
    public void run() {
        for (int i = 0; i < list.size(); i++) {
            CreateReason createReason = list.get(i);
            createReasonDao.insertOrReplace(createReason);
        }
            }
    });
    }

    public void deleteAll() {
        createReasonDao.deleteAll();
    }

    public void delete(String id) {
        createReasonDao.deleteByKey(id);
    }

    public void delete(CreateReason createReason) {
        createReasonDao.delete(createReason);
    }
}
