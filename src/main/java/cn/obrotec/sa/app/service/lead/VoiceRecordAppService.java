package cn.obrotec.sa.app.service.lead;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.obrotec.sa.App;
import cn.obrotec.sa.remote.service.base.QiniuRemoteService;

/**
 * 录音上传: uploads the call recordings not yet synced (those older than 10 minutes), then stops.
 */
public class VoiceRecordAppService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (App.getUser_2() != null) {
            QiniuRemoteService.getInstance().sync();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
