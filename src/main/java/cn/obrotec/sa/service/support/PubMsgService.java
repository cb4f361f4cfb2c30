/*
 * Wraps the greenDAO PubMsgDao from the app-wide DaoSession in a lazily created singleton. It
 * offers keyed loads, read and unread lists sorted newest PublishOn first, an unread count, raw
 * where-clause queries, insert-or-replace saves and deletes. getInstance must be called first,
 * because it fills both DAO fields and no other method checks them for null.
 */
package cn.obrotec.sa.service.support;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.PubMsg;
import cn.obrotec.sa.dao.PubMsgDao;

import java.util.List;

public class PubMsgService {

	private static PubMsgService instance;

	private DaoSession mDaoSession;
	private PubMsgDao pubMsgDao;

	/**
	 * 获取实例
	 */
	public static PubMsgService getInstance() {
		// The session and DAO are fetched only on the first call and reused afterwards, so
		// App.getDaoSession must already return a session at that point.
		if (instance == null) {
			instance = new PubMsgService();
			instance.mDaoSession = App.getDaoSession();
			instance.pubMsgDao = instance.mDaoSession.getPubMsgDao();
		}

		return instance;
	}

	private PubMsgService() {}

	public PubMsg load(String id) {
		return pubMsgDao.load(id);
	}
	
	public List<PubMsg> loadAll() {
		return pubMsgDao.queryBuilder().orderDesc(PubMsgDao.Properties.PublishOn).list();
	}
	
	public List<PubMsg> loadAllRead() {
		// HasRead is stored as a number: 1 selects read messages here and 0 unread ones below, so
		// any other value falls in neither list.
		return pubMsgDao.queryBuilder().where(PubMsgDao.Properties.HasRead.eq(1L)).orderDesc(PubMsgDao.Properties.PublishOn).list();
	}
	
	public List<PubMsg> loadAllNORead() {
		return pubMsgDao.queryBuilder().where(PubMsgDao.Properties.HasRead.eq(0L)).orderDesc(PubMsgDao.Properties.PublishOn).list();
	}
	
	public long countNORead() {
		return pubMsgDao.queryBuilder().where(PubMsgDao.Properties.HasRead.eq(0L)).count();
	}

	public List<PubMsg> query(String where, String... params) {
		return pubMsgDao.queryRaw(where, params);
	}

	public long save(PubMsg pubMsg) {
		// An existing row with the same key is replaced instead of causing a failure, and the row
		// id is returned.
		return pubMsgDao.insertOrReplace(pubMsg);
	}

	public void saveLists(final List<PubMsg> list) {
		// Null or empty lists return before any transaction is opened.
		if (null == list || list.isEmpty()) {
			return;
		}
		// All inserts run inside one database transaction, so the batch is written as a whole
		// rather than one commit per message.
		pubMsgDao.getSession().runInTx(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < list.size(); i++) {
					PubMsg msg = list.get(i);
					pubMsgDao.insertOrReplace(msg);
				}

			}
		});
	}

	public void deleteAll() {
		pubMsgDao.deleteAll();
	}

	public void delete(String id) {
		pubMsgDao.deleteByKey(id);
	}

	public void delete(PubMsg pubMsg) {
		pubMsgDao.delete(pubMsg);
	}

}
