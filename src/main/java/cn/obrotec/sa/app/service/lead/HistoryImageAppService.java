package cn.obrotec.sa.app.service.lead;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.obrotec.sa.App;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.QiniuRemoteService;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

/**
 * 商谈照片上传: uploads the follow-up photos not yet synced, then the unsynced customers and
 * their histories, and stops.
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
            // Histories go up only after their customers, as in CustomerAppService.
            CustomerRemoteService.getInstance().uploadUnSync(new AsyncCallBack<Response<CustomerRemoteService.SyncResponse>>() {
                @Override
                public void onSuccess(Response<CustomerRemoteService.SyncResponse> response) {
                    super.onSuccess(response);
                    HistoryRemoteService.getInstance().uploadUnSync(new AsyncCallBack<Response<Integer[]>>() {
                        @Override
                        public void onSuccess(Response<Integer[]> response) {
                            super.onSuccess(response);
                            XLog.d("【HistoryImageAppService.HistoryRemoteService.uploadUnSync】商谈同步成功：" + response.getData()[0] + ",失败：" + response.getData()[1]);
                        }
                    });
                }
            });
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
