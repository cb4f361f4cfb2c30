package cn.obrotec.sa.app.service.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.obrotec.sa.App;
import cn.obrotec.sa.remote.service.base.AgeGroupRemoteService;
import cn.obrotec.sa.remote.service.base.BrandRemoteService;
import cn.obrotec.sa.remote.service.base.CitiesRemoteService;
import cn.obrotec.sa.remote.service.base.CreateReasonRemoteService;
import cn.obrotec.sa.remote.service.base.LoseReasonRemoteService;
import cn.obrotec.sa.remote.service.base.MarketingCampaignRemoteService;
import cn.obrotec.sa.remote.service.base.ProfessionRemoteService;
import cn.obrotec.sa.remote.service.base.SerialRemoteService;
import cn.obrotec.sa.remote.service.base.StageLabelsRemoteService;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.util.XLog;

/**
 * 数据字典同步: refreshes the local pick-lists from the server, then stops.
 */
public class DictAppService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (App.getUser_2() != null) {
            XLog.d("【DictAppService】同步数据字典");
            // Each sync downloads one list and stores it when its reply arrives.
            AgeGroupRemoteService.getInstance().sync();
            CreateReasonRemoteService.getInstance().sync();
            LoseReasonRemoteService.getInstance().sync();// 战败原因和订车战败原因
            WillingLevelRemoteService.getInstance().sync();
            StageLabelsRemoteService.getInstance().sync();
            ProfessionRemoteService.getInstance().sync();
            BrandRemoteService.getInstance().sync();
            SerialRemoteService.getInstance().sync();
            MarketingCampaignRemoteService.getInstance().sync();
            CitiesRemoteService.getInstance().sync();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
