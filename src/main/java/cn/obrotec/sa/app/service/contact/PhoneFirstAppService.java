package cn.obrotec.sa.app.service.contact;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.RetouchTask;
import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.receiver.PhoneBroadcastReceiver;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.RetouchTaskService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CallBackWaitScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleBookingHistoryFormScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleHistoryFormScreen;
import cn.obrotec.sa.ui.CustomerWindow;
import cn.obrotec.sa.ui.HistoryFormScreen;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.Date;

/**
 * 通话监听服务: during a call with one of the user's customers it shows the customer window and
 * records the call; after hang-up it stores the call as a history with its recording and opens
 * the follow-up form on it.
 */
public class PhoneFirstAppService extends Service {
    /** Window call type of an incoming call (Constants.Common.CALL_OUT is outgoing). */
    private static final int CALL_IN = 2;

    private TelephonyManager telephonyManager;
    private final PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                onCallState(state, incomingNumber);
            } catch (Exception e) {
                XLog.d("【PhoneFirstAppService异常】:" + e.getMessage());
            }
        }
    };

    // The call in progress
    private boolean incoming;
    private Customer customer;
    private String voipHistoryId;
    private long startOn;
    private MediaRecorder recorder;
    private String voiceName;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        PhoneServiceState.listening = true;
        PhoneBroadcastReceiver.inService = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        stopRecord();
        PhoneServiceState.listening = false;
        PhoneBroadcastReceiver.inService = false;
        super.onDestroy();
    }

    private void onCallState(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                if (startOn != 0) {
                    // A second call while talking: the current call stays the captured one.
                    break;
                }
                incoming = true;
                String phone;
                String saleEventId = null;
                voipHistoryId = PreferencesUtil.getString("sp_voipcall_history_remote_id");
                if (voipHistoryId != null) {
                    // The server's call-back line rings: it bridges the customer PhoneCallModeScreen asked for.
                    phone = PreferencesUtil.getString("sp_voipcall_customer_phone");
                    saleEventId = PreferencesUtil.getString("sp_voipcall_customer_saleevent_id");
                    PreferencesUtil.removeString("sp_voipcall_history_remote_id");
                    PreferencesUtil.removeString("sp_voipcall_customer_phone");
                    PreferencesUtil.removeString("sp_voipcall_customer_saleevent_id");
                    PreferencesUtil.removeString("key_voip_call_status");
                    if (CallBackWaitScreen.instance != null) {
                        CallBackWaitScreen.instance.finish();
                    }
                } else {
                    phone = StringUtil.phoneNumber(incomingNumber == null ? "" : incomingNumber);
                }
                customer = findCustomer(phone, saleEventId);
                if (customer != null) {
                    CustomerWindow.getInstance().init(phone, saleEventId, voipHistoryId != null ? Constants.Common.CALL_OUT : CALL_IN);
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (startOn != 0) {
                    break;
                }
                if (!incoming) {
                    // Outgoing: PhoneBroadcastReceiver kept the dialled number.
                    customer = findCustomer(PhoneBroadcastReceiver.phoneNumber, null);
                }
                startOn = System.currentTimeMillis();
                if (customer != null) {
                    startRecord();
                }
                XLog.d("【PhoneFirstAppService-通话开始】" + (incoming ? "来电" : "去电"));
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                CustomerWindow.getInstance().remove();
                stopRecord();
                if (customer != null && startOn != 0) {
                    hangUp(customer, !incoming || voipHistoryId != null, startOn, voiceName, voipHistoryId);
                }
                incoming = false;
                PhoneBroadcastReceiver.phoneNumber = "";
                customer = null;
                voipHistoryId = null;
                startOn = 0;
                voiceName = null;
                break;
        }
    }

    private Customer findCustomer(String phone, String saleEventId) {
        if (App.getUser_2() == null || phone == null || phone.length() <= 5) {
            return null;
        }
        return CustomerService.getInstance().getByPhone(phone, saleEventId);
    }

    private void startRecord() {
        try {
            new File(Constants.BASE_PATH).mkdirs();
            // <userId>_<ms>: QiniuRemoteService reads the time back from the name.
            voiceName = App.getUser_2().getId() + "_" + System.currentTimeMillis() + ".amr";
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(Constants.BASE_PATH + voiceName);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // No recording: the call is still captured without it.
            XLog.d("【PhoneFirstAppService录音失败】:" + e.getMessage());
            stopRecord();
            voiceName = null;
        }
    }

    private void stopRecord() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            voiceName = null;
        }
        recorder.release();
        recorder = null;
    }

    /**
     * A call-back call counts only when it is reported connected (status 2): by VoipAppService's
     * polling when it already knows, else by the server, told this call's end.
     */
    private void hangUp(final Customer customer, final boolean out, final long start, final String voiceName, final String voipHistoryId) {
        final int seconds = (int) ((System.currentTimeMillis() - start) / 1000);
        if (voipHistoryId == null) {
            prompt(customer, out, start, seconds, voiceName, null);
            return;
        }
        int status = PreferencesUtil.getInt("key_voip_call_status", 0);
        PreferencesUtil.removeString("key_voip_call_status");
        if (status != 0) {
            callBackEnded(status, customer, out, start, seconds, voiceName, voipHistoryId);
            return;
        }
        HistoryRemoteService.getInstance().callstatusCallOn(voipHistoryId, new Date(), new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                JsonObject object = (JsonObject) new JsonParser().parse(response.getData());
                callBackEnded(object.get("status").getAsInt(), customer, out, start, seconds, voiceName, voipHistoryId);
            }
        });
    }

    private void callBackEnded(int status, Customer customer, boolean out, long start, int seconds, String voiceName, String voipHistoryId) {
        if (status == 2) {
            prompt(customer, out, start, seconds, voiceName, voipHistoryId);
        } else if (voiceName != null) {
            new File(Constants.BASE_PATH + voiceName).delete();
        }
    }

    /**
     * Stores the call as a history (under the server's id for a call-back) and opens the
     * follow-up form of the customer's status on it.
     */
    private void prompt(Customer customer, boolean out, long start, int seconds, String voiceName, String remoteId) {
        History history = remoteId == null ? null : HistoryService.getInstance().getByRemoteId(remoteId);
        if (history == null) {
            history = new History();
            history.setRemoteId(remoteId);
            history.setIsSync(remoteId != null);
        }
        history.setCustomer(customer);
        history.setRemoteCustomerId(customer.getRemoteId());
        history.setUser(App.getUser_2());
        history.setUserPhone(App.getUser_2().getPhone());
        history.setCustomerPhone(customer.getPhone());
        history.setContactOn(new Date(start));
        history.setReason(out ? "去电" : "来电");
        history.setCallOn(new Date(start));
        history.setCallDuration(seconds);
        history.setIsManual(false);
        if (voiceName != null && new File(Constants.BASE_PATH + voiceName).exists()) {
            VoiceRecord voiceRecord = new VoiceRecord(voiceName, seconds, false, false, null);
            VoiceRecordService.getInstance().save(voiceRecord);
            history.setVoiceRecord(voiceRecord);
        }
        // The retouch task whose phone button started this call (the form clears the key on save).
        String retouchTaskId = PreferencesUtil.getString("sp_retouch_task_id");
        RetouchTask retouchTask = retouchTaskId == null ? null : RetouchTaskService.getInstance().load(retouchTaskId);
        if (retouchTask != null && customer.getId().equals(retouchTask.getCustomerId())) {
            history.setRetouchTaskId(retouchTaskId);
        }
        long historyId = HistoryService.getInstance().save(history);

        String status = customer.getStatus();
        Class<?> form;
        if ("有效客户".equals(status) || "申请战败".equals(status) || "战败客户".equals(status)) {
            form = HistoryFormScreen.class;
        } else if ("订车客户".equals(status) || "订车申请战败".equals(status)) {
            form = CustomerInfoVehicleBookingHistoryFormScreen.class;
        } else {
            form = CustomerInfoVehicleHistoryFormScreen.class;
        }
        Intent intent = new Intent(this, form);
        intent.putExtra("key_id", historyId);
        intent.putExtra("key_customer_id", customer.getId());
        intent.putExtra("key_reason", out ? "value_reason_out" : "value_reason_in");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
