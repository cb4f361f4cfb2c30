package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.User;
import cn.obrotec.sa.dao.UserDao;

/**
 * 用户管理
 *
 */
public class UserService {
    private static UserService instance;
    private DaoSession mDaoSession;
    private UserDao userDao;

    private UserService() {
    }

    public static UserService getInstance() {
        if (instance == null) {
            instance = new UserService();
            instance.mDaoSession = App.getDaoSession();
            instance.userDao = instance.mDaoSession.getUserDao();
        }
        return instance;
    }

    /**
     * Returns null when no user has this id.
     */
    public User load(String id) {
        return userDao.load(id);
    }

    /**
     * A stored user with the same id is replaced.
     */
    public long save(User user) {
        return userDao.insertOrReplace(user);
    }
}
