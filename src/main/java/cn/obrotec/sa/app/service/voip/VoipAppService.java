/*
 * Polls a remote call-status service every 10 seconds, sending a history id from the start intent
 * together with the start time of the newest call logged today. onStartCommand stores the id in
 * remoteHistoryId and starts a MessageThread. Each pass of that thread runs recodingCallTime to
 * refresh the shared calldateOn field from the call log, then posts both values through
 * HistoryRemoteService. A reply whose status is 2 or 3 is saved in preferences and clears the
 * thread's isRunning flag, which onDestroy and later starts also clear.
 */
package cn.obrotec.sa.app.service.voip;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.CallLog;

import cn.obrotec.sa.App;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Calendar;
import java.util.Date;

public class VoipAppService extends Service {
    /**
     * The one polling thread this service owns; each start with the extra stops the previous one
     * by its flag and replaces this reference.
     */
    private MessageThread messageThread = null;
    private String remoteHistoryId = "";
    /**
     * Null until a call-log row dated today is found; a pass that finds none keeps the value from
     * the previous pass.
     */
    private Date calldateOn;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing starts without the key_remote_history_id extra, and nothing starts when the
        // intent is null. Each start that carries the extra stops the previous thread, launches
        // another and replaces remoteHistoryId.
        if (intent != null && intent.getStringExtra("key_remote_history_id") != null) {
            remoteHistoryId = intent.getStringExtra("key_remote_history_id");
            if (messageThread != null) {
                messageThread.isRunning = false;
            }
            messageThread = new MessageThread();
            messageThread.isRunning = true;
            messageThread.start();
            return super.onStartCommand(intent, flags, startId);
        } else {
            return super.onStartCommand(intent, flags, startId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // messageThread is still null when no start carried the extra, and the catch absorbs
            // that case.
            messageThread.isRunning = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MessageThread extends Thread {
        /**
         * Checked only at the top of each loop pass, so clearing it ends the thread after the
         * current pass, including its sleep.
         */
        public boolean isRunning = true;

        public void run() {
            while (isRunning) {
                try {
                    recodingCallTime();
                    HistoryRemoteService.getInstance().callstatusCallOn(remoteHistoryId, calldateOn, new AsyncCallBack<Response<String>>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            super.onSuccess(response);
                            JsonParser parser = new JsonParser();
                            // The response data must be JSON text whose top level is an object
                            // with an integer status field.
                            JsonObject object = (JsonObject) parser.parse(response.getData());
                            JsonElement element = object.get("status");
                            int callStatus = element.getAsInt();
                            // Only statuses 2 and 3 end polling; any other value leaves the flag
                            // set, and the thread asks again on the next pass.
                            if (callStatus == 2 || callStatus == 3) {
                                PreferencesUtil.putInt("key_voip_call_status", callStatus);
                                MessageThread.this.isRunning = false;
                            }

                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                        }
                    });
                    // If a status 3 reply clears the flag during a pass, the thread still finishes
                    // this 10000 ms sleep before the loop test sees the change.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void recodingCallTime() {
        Date queryDate = new Date();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date todayZero = c.getTime();
        // Selects calls from local midnight onward; at 14:30 the bound is today 00:00:00.000 in
        // epoch milliseconds, so yesterday's calls are ignored.
        String sqlDateString = "date>=" + todayZero.getTime();
        // Sorting by _ID descending, with limit 1 appended to the sort clause, returns only the
        // most recently inserted row.
        Cursor cursor = App.getApp().getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls._ID}, sqlDateString, null, CallLog.Calls._ID + " desc" + " limit 1");
        Long totalTalkTime = 0L;
        if (cursor != null && cursor.getCount() > 0) {
            // The loop body runs at most once, so only that single row is read.
            for (boolean hasRecord = cursor.moveToFirst(); hasRecord; hasRecord = false) {
                int callType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
                // Index 2 is the DATE column in the projection above; its millisecond text becomes
                // calldateOn.
                calldateOn = new Date(Long.parseLong(cursor.getString(2)));
                switch (callType) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        totalTalkTime += duration;
                        break;
                    case CallLog.Calls.INCOMING_TYPE:
                        totalTalkTime += duration;
                        break;
                }
            }
        } else {
            XLog.d("没有通话");
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}
