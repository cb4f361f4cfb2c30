/*
 * Handles outgoing-call broadcasts. After restarting the phone service if neither instance reports
 * working, it normalises the dialled number and opens the customer window for it. This happens
 * only while the static inService switch is on, App.getUser_2() is not null and airplane mode is
 * off.
 */
package cn.obrotec.sa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.app.service.contact.PhoneFirstAppService;
import cn.obrotec.sa.app.service.contact.PhoneServiceState;
import cn.obrotec.sa.ui.CustomerWindow;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

/**
 * 拨打电话广播接收者
 */
public class PhoneBroadcastReceiver extends BroadcastReceiver {
    /**
     * This flag is static, so any code can switch handling on or off; when false, the receiver
     * still restarts the phone service but does nothing else.
     */
    public static boolean inService = false; //服务开关
    /**
     * Holds the last dialled number after normalisation, shared statically across instances.
     */
    public static String phoneNumber = "";

    @Override
    public synchronized void onReceive(Context context, Intent intent) {

        // 监测拨号进程服务
        if (!PhoneServiceState.firstPhoneAppServiceIsWorked(context) && !PhoneServiceState.secondPhoneAppServiceIsWorked(context)) {
            context.startService(new Intent(context, PhoneFirstAppService.class));
        }

        //获取电话管理器
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (!inService) {
            return;
        }
        try {
            //处理拨出电话
            if (App.getUser_2() != null && intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)
                    && !NetUtil.AirPlaneMode.isInAirPlaneMode(context)) {

                //拨打电话
                phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                // A missing extra becomes an empty string so that normalisation and the length
                // check never see null.
                if (phoneNumber == null) {
                    phoneNumber = "";
                }

                phoneNumber = StringUtil.phoneNumber(phoneNumber);
                // Numbers of five characters or fewer after normalisation are ignored.
                if (phoneNumber.length() > 5) {
                    CustomerWindow.getInstance().init(phoneNumber, null, Constants.Common.CALL_OUT);
                    XLog.d("【PhoneBroadcastReceiver-拨出电话】:" + phoneNumber);
                }
            }


        } catch (Exception e) {
            // Any failure here, including a broadcast with no action, is only logged.
            XLog.d("【PhoneBroadcastReceiver异常】:" + e.getMessage());
        }
    }
}
