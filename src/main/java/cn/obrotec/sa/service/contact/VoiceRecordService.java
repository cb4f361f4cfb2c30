package cn.obrotec.sa.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.dao.VoiceRecordDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 录音管理
 */
public class VoiceRecordService {
    private static VoiceRecordService instance;
    private DaoSession mDaoSession;
    private VoiceRecordDao voiceRecordDao;

    private VoiceRecordService() {
    }

    public static VoiceRecordService getInstance() {
        if (instance == null) {
            instance = new VoiceRecordService();
            instance.mDaoSession = App.getDaoSession();
            instance.voiceRecordDao = instance.mDaoSession.getVoiceRecordDao();
        }
        return instance;
    }

    /**
     * The primary key is the record's file name.
     */
    public VoiceRecord load(String name) {
        return voiceRecordDao.load(name);
    }

    public long save(VoiceRecord voiceRecord) {
        return voiceRecordDao.insertOrReplace(voiceRecord);
    }

    public void delete(String name) {
        voiceRecordDao.deleteByKey(name);
    }

    /**
     * A null IsSync counts as not yet synced, the same as false.
     */
    public List<VoiceRecord> listUnSync() {
        QueryBuilder<VoiceRecord> qb = voiceRecordDao.queryBuilder();
        qb.where(qb.or(VoiceRecordDao.Properties.IsSync.isNull(), VoiceRecordDao.Properties.IsSync.eq(false)));
        return qb.list();
    }
}
