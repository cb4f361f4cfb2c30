package cn.obrotec.sa.app.service.contact;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Whether the call capture runs. Callers start PhoneFirstAppService when neither check holds.
 */
public class PhoneServiceState {
    /** Set by PhoneFirstAppService while its call listener is registered in this process. */
    static boolean listening = false;

    public static boolean firstPhoneAppServiceIsWorked(Context context) {
        return listening;
    }

    /**
     * The system still holds the service as started (e.g. it is about to restart it).
     */
    public static boolean secondPhoneAppServiceIsWorked(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (PhoneFirstAppService.class.getName().equals(info.service.getClassName()) && info.started) {
                return true;
            }
        }
        return false;
    }
}
