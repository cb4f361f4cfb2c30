package cn.obrotec.sa.app.service.lead;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.obrotec.sa.App;
import cn.obrotec.sa.remote.service.base.QiniuRemoteService;

/**
 * 商谈照片上传: uploads the follow-up photos not yet synced (then QiniuRemoteService syncs the
 * customers and their histories), and stops.
 */
public class HistoryImageAppService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (App.getUser_2() != null) {
            QiniuRemoteService.getInstance().syncHI();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
