/*
 * Reacts to connectivity broadcasts. It first restarts the phone service when neither of its two
 * instances reports working. Then, when App.getUser_2() is not null, it starts sync services
 * whenever the active network type changes. The last seen type lives in a static field shared by
 * every receiver instance, so repeated broadcasts for the same network do nothing. Switching to
 * Wi-Fi starts customer, dictionary, recording and history-image services, while switching to
 * mobile data starts only the customer sync with a different action.
 */
package cn.obrotec.sa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.obrotec.sa.App;
import cn.obrotec.sa.app.service.base.DictAppService;
import cn.obrotec.sa.app.service.contact.PhoneFirstAppService;
import cn.obrotec.sa.app.service.contact.PhoneServiceState;
import cn.obrotec.sa.app.service.lead.CustomerAppService;
import cn.obrotec.sa.app.service.lead.HistoryImageAppService;
import cn.obrotec.sa.app.service.lead.VoiceRecordAppService;
import cn.obrotec.sa.util.XLog;

/**
 * 广播接收者：监听网络变化广播
 */
public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {

    private static final int NO_CONNECTION_TYPE = -1;//无网络

    /**
     * Starts as no connection, so the first broadcast that finds any active network counts as a
     * change.
     */
    private static int sLastType = NO_CONNECTION_TYPE;

    @Override
    public void onReceive(Context context, Intent intent) {

        // 监测拨号进程服务
        if (!PhoneServiceState.firstPhoneAppServiceIsWorked(context) && !PhoneServiceState.secondPhoneAppServiceIsWorked(context)) {
            context.startService(new Intent(context, PhoneFirstAppService.class));
        }

        // This return, and the one for a null action, happen before sLastType is updated, so a
        // change that arrives here is still acted on at a later broadcast.
        if (App.getUser_2() == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isWiFi;
        boolean is3G;

        // This is -1 when there is no active network, or a real type such as TYPE_WIFI otherwise.
        int curType = (networkInfo != null) ? networkInfo.getType() : NO_CONNECTION_TYPE;
        int type = NO_CONNECTION_TYPE;
        try {
            if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
                type = connectivityManager.getActiveNetworkInfo().getType();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: the last type was NO_CONNECTION_TYPE and Wi-Fi comes up, so the Wi-Fi branch
        // runs and sLastType becomes TYPE_WIFI; a second Wi-Fi broadcast then skips everything.
        // Losing the network sets sLastType back to -1 without starting anything, so reconnecting
        // triggers the sync again.
        if (sLastType != curType) {

            if (networkInfo != null) {

                isWiFi = (ConnectivityManager.TYPE_WIFI == type);

                is3G = (ConnectivityManager.TYPE_MOBILE == type);


                if (isWiFi) {

                    //同步客户信息
                    XLog.d("【切换到WIFI】");
                    Intent customerIntent = new Intent(context, CustomerAppService.class);
                    // The action string tells CustomerAppService which sync to run; the mobile
                    // branch sends a different one.
                    customerIntent.setAction("action_to_wifi_sync");
                    context.startService(customerIntent);

                    //同步数据字典
                    context.startService(new Intent(context, DictAppService.class));
                    //录音上传
                    context.startService(new Intent(context, VoiceRecordAppService.class));
                    //历史图片获取
                    context.startService(new Intent(context, HistoryImageAppService.class));

                }

                if (is3G) {
                    //同步客户信息
                    XLog.d("【切换到3G/4G】");
                    Intent customerIntent = new Intent(context, CustomerAppService.class);
                    customerIntent.setAction("action_to_3g_sync");
                    context.startService(customerIntent);
                }
            }
            sLastType = curType;

        }
    }
}
