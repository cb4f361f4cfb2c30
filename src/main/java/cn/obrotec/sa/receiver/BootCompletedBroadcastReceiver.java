package cn.obrotec.sa.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.obrotec.sa.App;
import cn.obrotec.sa.app.service.lead.CustomerAppService;
import cn.obrotec.sa.service.contact.ArriveTaskService;
import cn.obrotec.sa.service.contact.RetouchTaskService;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.util.XLog;

import com.example.myphone.R;

import java.util.Calendar;

/**
 * 开机及定时任务: on boot (and from MainScreen) schedules the hourly customer sync and the daily
 * reminders of due retouch and arrive tasks, and handles those alarms.
 */
public class BootCompletedBroadcastReceiver extends BroadcastReceiver {
    private static final String ACTION_SYNC_NOTIFY = "action_sync_notify";
    private static final String ACTION_NOTIFY_RETOUCH = "action_notify_retouch";
    private static final String ACTION_NOTIFY_ARRIVE = "action_notify_arrive";
    /** Hour of day of the task reminders. */
    private static final int NOTIFY_HOUR = 9;

    /**
     * Schedules the alarms; scheduling again replaces them.
     */
    public static void initSyncTask(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        am.setInexactRepeating(AlarmManager.RTC, now + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR,
                alarm(context, ACTION_SYNC_NOTIFY));

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, NOTIFY_HOUR);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() <= now) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                alarm(context, ACTION_NOTIFY_RETOUCH));
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                alarm(context, ACTION_NOTIFY_ARRIVE));
    }

    private static PendingIntent alarm(Context context, String action) {
        Intent intent = new Intent(context, BootCompletedBroadcastReceiver.class).setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        XLog.d("【BootCompletedBroadcastReceiver】" + action);
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            initSyncTask(context);
            return;
        }
        // Logged out: no sync and no reminders until the next login.
        if (App.getUser_2() == null) {
            return;
        }
        if (ACTION_SYNC_NOTIFY.equals(action)) {
            context.startService(new Intent(context, CustomerAppService.class).setAction(ACTION_SYNC_NOTIFY));
        } else if (ACTION_NOTIFY_RETOUCH.equals(action)) {
            notifyTasks(context, action, RetouchTaskService.getInstance().countBeforeTodayOwn(), "个回访任务待完成", 2001);
        } else if (ACTION_NOTIFY_ARRIVE.equals(action)) {
            notifyTasks(context, action, ArriveTaskService.getInstance().countBeforeTodayOwn(), "个到店任务待完成", 2002);
        }
    }

    /**
     * A reminder that opens the matching task tab of MainScreen; nothing when no task is due.
     */
    private static void notifyTasks(Context context, String action, long count, String text, int id) {
        if (count <= 0) {
            return;
        }
        Intent open = new Intent(context, MainScreen.class).setAction(action)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("sa_notice", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, "sa_notice")
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("今天有" + count + text)
                .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        nm.notify(id, notification);
    }
}
