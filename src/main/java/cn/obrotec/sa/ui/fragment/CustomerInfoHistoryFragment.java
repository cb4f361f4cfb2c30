/*
 * Shows one customer's contact history, keeps it in step with the server, and plays attached call
 * recordings. initData reads the customer id from the activity intent; initAllData loads the
 * customer and its local histories, then uploads a customer that has no remote id or pushes
 * unsynced changes, while showHistoryInfo fetches server histories through LoadCallback, merges
 * them into the local store and rebuilds the adapter from that store. One MediaPlayer is shared by
 * the list taps, the player bar controls, the seek bar and a once-per-second timer that posts
 * progress to a Handler. The two add buttons open a form screen chosen by isDeal and isOrder, and
 * a non-zero form result reloads everything and marks the activity result as changed.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.dto.contact.HistoryDTO;
import cn.obrotec.sa.dto.contact.RetouchTaskDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.contact.RetouchTaskRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.base.UserService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoBookingNewScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleBookingHistoryFormScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleHistoryFormScreen;
import cn.obrotec.sa.ui.HistoryFormScreen;
import cn.obrotec.sa.ui.adapter.HistoryListAdapter;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

public class CustomerInfoHistoryFragment extends StateFragment implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, XListView.IXListViewListener {
    /**
     * Set to this in initView, so code outside the fragment can reach the most recently
     * initialised instance.
     */
    public static CustomerInfoHistoryFragment instance = null;
    @InjectView(R.id.text_view_customer_info_history_new_fragment_history_add_arrive)
    private TextView textViewArrive;
    @InjectView(R.id.text_view_customer_info_history_new_fragment_history_add_remark)
    private TextView textViewRemark;
    @InjectView(R.id.relative_layout_customer_info_history_new_fragment_player)
    private RelativeLayout relativeLayoutPlayer;
    @InjectView(R.id.list_view_customer_info_history_new_fragment_history)
    private XListView listView;
    @InjectView(R.id.image_view_customer_info_history_new_fragment_player_control)
    private ImageView imageViewPlayerControl;
    @InjectView(R.id.image_view_customer_info_history_new_fragment_player_close)
    private ImageView imageViewPlayerClose;
    @InjectView(R.id.text_view_customer_info_history_new_fragment_history_count)
    private TextView textViewCount;
    @InjectView(R.id.seek_bar_customer_info_history_new_fragment)
    private SeekBar seekBar;
    /**
     * Created in initData only when a customer id is present; onBackPressed and onDestroy stop,
     * release and null it, which is why most player helpers check for null first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Local database id read from the "key_customer_id" extra; 0 means the extra was missing.
     */
    private Long customerId;
    /**
     * Starts as an empty Customer from initView and is replaced by the stored row in initAllData;
     * its remote id decides whether histories are fetched from the server or read locally.
     */
    private Customer customer;
    /**
     * Backs the list adapter, and onItemClick indexes it by position, so it is always replaced
     * together with a new adapter.
     */
    private List<History> historyList;
    MarketingCampaign marketingCampaign;
    /**
     * Set when a form screen returns a non-zero result; onBackPressed then reports result code 5
     * to the caller.
     */
    private boolean isChange = false;
    
    /**
     * Runs timerTask every 1000 ms from initData and is cancelled in onDestroy.
     */
    private Timer timer = new Timer();

    
    /**
     * Checked before isOrder when choosing the form screen, so it wins if both are true; it also
     * makes initAllData refresh a synced customer from the server.
     */
    private boolean isDeal = false;
    
    /**
     * Written on a background thread by RetouchLoadCallback and sent to the form screens as
     * milliseconds only when non-null.
     */
    private Date scheduleDate;//回访计划日
    private boolean isOrder = false;
    public void setIsOrder(boolean isOrder) {
        this.isOrder = isOrder;
    }
    public void setIsDeal(boolean isDeal) {
        this.isDeal = isDeal;
    }
    @Override
    protected int getContentView() {
        return R.layout.customer_info_history_new_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * initData overwrites this field with the intent extra, so a value set here holds only until
     * then.
     */
    public void setCustomerId(Long customerId){
        this.customerId = customerId;
    }
    
    /**
     * Disables both pull-to-refresh and load-more on the list, and seeds customer with an empty
     * object so it is non-null before initAllData runs.
     */
    @Override
    protected void initView(View view) {
        PushAgent.getInstance(App.getApp()).onAppStart();
        customer = new Customer();
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        super.initView(view);
        instance = this;
        textViewArrive.setOnClickListener(this);
        textViewRemark.setOnClickListener(this);
        imageViewPlayerClose.setOnClickListener(this);
        imageViewPlayerControl.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        customerId = getActivity().getIntent().getLongExtra("key_customer_id", 0L);
        // A zero id means the extra was absent; the screen toasts and closes instead of loading.
        if (customerId == 0l) {
            UIUtil.toastLong("参数传递失败");
            try {
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Data loading starts before the player exists; timerTask and the helpers tolerate a
            // null player in the meantime.
            initAllData();
            seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
            try {
                // The three listeners tie the player to this fragment: prepared starts playback,
                // completion resets the controls, buffering fills the seek bar's secondary
                // progress.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The first run is immediate and then once per second; the task only posts while audio
            // is playing and the user is not dragging the bar.
            timer.schedule(timerTask, 0, 1000);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps within 5000 ms of the last accepted tap are rejected, and only accepted
                    // taps reset the clock. Example: taps at 0 s, 3 s and 5.5 s give accept,
                    // reject, accept.
                    if (System.currentTimeMillis() - lastClick <= 5000) {
                        UIUtil.toastCenter("点那么快干什么!!!");
                    } else {
                        lastClick = System.currentTimeMillis();
                        History history = historyList.get(position);
                        // Only a non-empty play URL starts playback; otherwise the upload flag
                        // picks the toast: not uploaded with non-zero duration, or uploaded with a
                        // null URL. Any other combination does nothing.
                        if (history.getVoiceRecord() != null) {
                            if (StringUtil.isNotEmpty(history.getVoiceRecord().getPlayUrl())) {
                                relativeLayoutPlayer.setVisibility(View.VISIBLE);
                                playUrl(history.getVoiceRecord().getPlayUrl());
                            } else {
                                if (history.getVoiceRecord().getIsUploaded() != null && !history.getVoiceRecord().getIsUploaded() && history.getVoiceRecord().getDuration() != 0) {
                                    UIUtil.toastLong("录音暂不能播放");
                                } else if (history.getVoiceRecord().getIsUploaded() != null && history.getVoiceRecord().getIsUploaded() && history.getVoiceRecord().getPlayUrl() == null) {
                                    UIUtil.toastLong("录音文件不存在");
                                }
                            }
                        }
                    }
                }
            });
            // The callback keeps only the first task of the returned page, so this sets
            // scheduleDate at most once per load.
            if(customer != null && customer.getRemoteId() != null){
                RetouchTaskRemoteService.getInstance().querybycid(customer.getRemoteId(), 0, 0, 1, new RetouchLoadCallback());
            }
        }
    }
    
    /**
     * Converts bar progress to milliseconds on every change and applies it with seekTo only when
     * the drag ends, so playback does not jump while the thumb moves.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener{
        int progress;
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Example: duration 120000 ms, bar max 100, progress 25 gives 120000 * 25 / 100 =
            // 30000 ms. This also fires for progress set by handleProgress, so the stored value
            // follows playback.
            this.progress = mediaPlayer.getDuration()*progress/seekBar.getMax();
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves all view work to
     * handleProgress.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (mediaPlayer != null && isPlay() && !seekBar.isPressed()) {
                handleProgress.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Created without a looper argument, so it uses the looper of the thread that constructs the
     * fragment and updates the seek bar there.
     */
    private Handler handleProgress = new Handler() {
        public void handleMessage(Message msg) {
            if (mediaPlayer == null) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();

            if (duration > 0) {
                // Scales position to the bar range. Example: max 100, position 45000 ms, duration
                // 90000 ms gives 50. The duration check avoids dividing by zero before a source is
                // prepared.
                long pos = seekBar.getMax() * position / duration;
                seekBar.setProgress((int) pos);
            }
        };
    };

    /**
     * Parses the retouch task page off the main thread; success does not touch the loading view,
     * failure dismisses it.
     */
    class RetouchLoadCallback extends AsyncCallBack<Response<String>> {
        public RetouchLoadCallback() {
        }
        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);
            new Thread(new Runnable() {
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        Page<RetouchTaskDTO> page = (Page<RetouchTaskDTO>) (Constants.GSON_SDF.fromJson(response.getData(),
                                new TypeToken<Page<RetouchTaskDTO>>() {
                                }.getType()));
                        // An empty or missing page leaves scheduleDate at its previous value.
                        if (page != null && page.getData() != null && page.getData().size() > 0) {
                            RetouchTaskDTO retouchTaskDTO = page.getData().get(0);
                            scheduleDate = retouchTaskDTO.getScheduleDate();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        XLog.d("回访任务刷新同步失败" + e.getMessage());
                    }

                }
            }).start();
        }
        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();
        }
    }

    /**
     * Time of the last accepted list tap; it starts at 0, so the first tap always passes the five
     * second check.
     */
    long lastClick;

    /**
     * The arrive and remark branches build the same intent and differ only in the "key_reason"
     * value.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back: {
            	onBackPressed();
            } break;
            // Hides the bar and stops playback; a later list tap resets and prepares the player
            // again through playUrl.
            case R.id.image_view_customer_info_history_new_fragment_player_close: {
                relativeLayoutPlayer.setVisibility(View.GONE);
                stop();
            } break;
            case R.id.image_view_customer_info_history_new_fragment_player_control: {
                // The icon shows the action the next tap will take: play while paused, pause while
                // playing.
                if (isPlay()) {
                    pause();
                    imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_play);
                } else {
                    play();
                    imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_pause);
                }
            } break;
            case R.id.text_view_customer_info_history_new_fragment_history_add_arrive: {
                Intent intent;
                if(isDeal){
                    intent = new Intent(App.getApp(), CustomerInfoVehicleHistoryFormScreen.class);
                }else if(isOrder){
                    intent = new Intent(App.getApp(), CustomerInfoVehicleBookingHistoryFormScreen.class);
                }else{
                    intent = new Intent(App.getApp(), HistoryFormScreen.class);
                }
                if(scheduleDate != null){
                    intent.putExtra("key_schedule_date", scheduleDate.getTime());
                }
                // The form receives the local id, not the server id.
                intent.putExtra("key_customer_id", customerId);
                intent.putExtra("key_reason", "value_reason_manual_arrive");
                // The first history in the list written by the current user decides the phase; if
                // it has no stages the loop still stops there and the customer's phase is used.
                // Example: [another user's, mine with null stages, mine with stages] stops at the
                // second entry and sends the customer's phase.
                boolean flag = false;
                if(historyList.size()>0){
                    for(History history: historyList){
                        if (App.getUser_2().getId().equals(history.getUser().getId())) {
                            if(history.getStages()!=null){
                                intent.putExtra("key_phase", history.getStages());//阶段
                                XLog.d("history.getStages()    "+ history.getStages());
                                flag = true;
                            }
                            break;
                        }
                    }
                }
                if(!flag && customer.getPhase() != null){
                    intent.putExtra("key_phase", customer.getPhase());
                     XLog.d("phase   "+ customer.getPhase());
                }
                // Request code 0; onActivityResult reloads on any non-zero result code, and a
                // cancelled form returns 0, so cancelling causes no reload.
                startActivityForResult(intent, 0);
            } break;
            // Same screen choice, schedule date and phase lookup as the arrive branch, with the
            // remark reason instead.
            case R.id.text_view_customer_info_history_new_fragment_history_add_remark: {
                Intent intent;
                if(isDeal){
                    intent = new Intent(App.getApp(), CustomerInfoVehicleHistoryFormScreen.class);
                }else if(isOrder){
                    intent = new Intent(App.getApp(), CustomerInfoVehicleBookingHistoryFormScreen.class);
                }else{
                    intent = new Intent(App.getApp(), HistoryFormScreen.class);
                }
                if(scheduleDate != null){
                    intent.putExtra("key_schedule_date", scheduleDate.getTime());
                }
                intent.putExtra("key_customer_id", customerId);
                intent.putExtra("key_reason", "value_reason_manual_remark");
                boolean flag = false;
                if(historyList.size()>0){
                    for(History history: historyList){
                        if (App.getUser_2().getId().equals(history.getUser().getId())) {
                            if(history.getStages()!=null){
                                intent.putExtra("key_phase", history.getStages());//阶段
                                XLog.d("history.getStages()    "+ history.getStages());
                                flag = true;
                            }
                            break;
                           
                        }
                    }
                }
                if(!flag && customer.getPhase() != null){
                    intent.putExtra("key_phase", customer.getPhase());
                     XLog.d("phase   "+ customer.getPhase());
                }
                startActivityForResult(intent, 0);
            } break;
        }
    }
    /**
     * Reports page start and resume to analytics when the fragment becomes visible, and page end
     * and pause when it is hidden, under one fixed page name.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MobclickAgent.onPageStart("CustomerInfoFragment");
            MobclickAgent.onResume(App.getApp());
        } else {
            MobclickAgent.onPageEnd("CustomerInfoFragment");
            MobclickAgent.onPause(App.getApp());
        }
    }
    
    /**
     * Footer created lazily by showResultView and removed and nulled by dismissResultView, so at
     * most one footer is attached.
     */
    private TextView textViewFoot;
    /**
     * Type 0 is the initial load, which swaps the result footer for the loading view and can show
     * a reload footer afterwards; types 1 and 2 come from refresh and load-more and send the same
     * request without those view changes.
     */
    private void loadData(final int type) {
        if (type == 0) {
            // Posting defers the footer and loading-view changes until the current message
            // finishes on this thread's looper.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                }
            });

        }
        HistoryRemoteService.getInstance().view(0, 2000, 0, customer, new LoadCallback(type));
    }

    /**
     * Shows histories only for customers whose consultant is the signed-in user; if the check
     * itself throws, the exception is printed and the list is still shown.
     */
    @SuppressWarnings("unchecked")
    private void showHistoryInfo(Customer customer, int type) {
        try {
            if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
                UIUtil.toastLong("非本人客户,不显示商谈");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The local list is shown at once so something is visible before any server response
        // arrives.
        listView.setAdapter(new HistoryListAdapter(App.getApp(), historyList));
        // A customer known to the server is fetched remotely; otherwise the list is read again
        // from the local store.
        if (customer.getRemoteId() != null) {
            loadData(type);
        } else {
            listView.setAdapter(new HistoryListAdapter(App.getApp(), historyList = HistoryService.getInstance().listByCustomerId(customerId)));
        }
    }

    /**
     * XListView callbacks; their load types skip the loading view and the result footer.
     */
    public void onRefresh() {
        loadData(1);
    }
    public void onLoadMore() {
        loadData(2);
    }
    /**
     * Called at the end of both the success and failure paths so the list indicators and the
     * loading dialog never stay on.
     */
    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
        UIUtil.dismissLoadingDialog();
    }

    /**
     * Result 0 (empty) and 1 (error) both set the same reload drawable above the text; the
     * listener passed in reruns loadData(0).
     */
    @Override
    public void showResultView(int result, String text, View.OnClickListener l) {
        if (textViewFoot == null) {
            try {
                textViewFoot = new TextView(App.getApp());
                listView.addFooterView(textViewFoot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        textViewFoot.setOnClickListener(l);
        textViewFoot.setText(text);
        textViewFoot.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        if (result == 0) {
            textViewFoot.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_button_reload, 0, 0);
        } else if (result == 1) {
            textViewFoot.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_button_reload, 0, 0);
        }
    }

    @Override
    public void dismissResultView() {
        if (textViewFoot != null) {
            listView.removeFooterView(textViewFoot);
            textViewFoot = null;
        }
    }

    /**
     * Releases the player before finishing; result code 5 is set only when a form returned
     * changes.
     */
    public void onBackPressed() {
    	if(mediaPlayer!=null){
	        mediaPlayer.stop();
	        mediaPlayer.release();
	        mediaPlayer = null;
        }
        if (isChange) {
            getActivity().setResult(5);
        }
        try {
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any non-zero result reloads this screen, marks it changed, and reloads the booking screen's
     * form fragment when that screen has a live instance.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != 0) {
            initAllData();
            isChange = true;
            if (CustomerInfoBookingNewScreen.instance != null) {
                CustomerInfoBookingNewScreen.instance.customerFormFragment.initAllData();
            }
        }
    }

    /**
     * Besides finishing the activity and releasing the player, cancels the timer; a cancelled
     * Timer accepts no new tasks, so this instance cannot restart progress updates.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mediaPlayer!=null){
            mediaPlayer.stop();
      	    mediaPlayer.release();
            mediaPlayer = null;
        }
        timer.cancel();
        isChange = false;
    }

    /**
     * Fired after prepareAsync in playUrl completes, so playback begins as soon as the source is
     * ready.
     */
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }

    /**
     * Resets the control to the play icon and the bar to the start when a recording ends.
     */
    public void onCompletion(MediaPlayer mediaPlayer) {
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_play);
        seekBar.setProgress(0);
    }

    /**
     * The buffered percent is written as is, so it lines up with the primary progress only when
     * the bar's max is 100.
     */
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int bufferingProgress) {
        seekBar.setSecondaryProgress(bufferingProgress);
    }

    /**
     * The type from loadData decides whether an empty or failed result shows the reload footer.
     */
    class LoadCallback extends AsyncCallBack<Response<Page<HistoryDTO>>> {
        private int type;
        public LoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(Response<Page<HistoryDTO>> response) {
            super.onSuccess(response);
            dismissLoadingView();
            // Only a non-empty page is merged; an empty one leaves the list untouched and, for the
            // initial load, shows a reload footer.
            if (response.getData().getData() != null && response.getData().getData().size() > 0) {
                for (HistoryDTO historyDTO : response.getData().getData()) {
                    // Each author is stored once per id; users already stored are not overwritten.
                    if (historyDTO.getUser() != null && historyDTO.getUser().getId() != null && UserService.getInstance().load(historyDTO.getUser().getId()) == null) {
                        UserService.getInstance().save(historyDTO.getUser().toUser());
                    }
                    try {
                        // Voice records are matched by name; an existing local record's isSync
                        // flag is carried onto the server copy before saving. Errors are caught
                        // per record so one bad record does not stop the loop.
                        if (historyDTO.getVoiceRecord() != null) {
                            VoiceRecord voiceRecord = historyDTO.getVoiceRecord().toVoiceRecord();
                            VoiceRecord voiceRecordLocal = VoiceRecordService.getInstance().load(voiceRecord.getName());
                            if (voiceRecordLocal == null) {
                                VoiceRecordService.getInstance().save(voiceRecord);
                            } else {
                                voiceRecord.setIsSync(voiceRecordLocal.getIsSync());
                                VoiceRecordService.getInstance().save(voiceRecord);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reusing the local id of a row with the same remote id makes save update it
                    // instead of adding a duplicate.
                    History history = historyDTO.toHistory();
                    history.setCustomer(customer);

                    History historyLocal = HistoryService.getInstance().getByRemoteId(history.getRemoteId());
                    if (historyLocal != null) {
                        history.setId(historyLocal.getId());
                    }
                    HistoryService.getInstance().save(history);
                    history.getStatus();
                    
                }
                XLog.d("GGGGGGGGGGGGGGGGGGGGGGGGGGGGGGG "+ String.valueOf(customerId)+"   "+customer.getStatus());
                // The list is read back from the local store rather than taken from the response,
                // so local histories that have not reached the server still appear.
                historyList = HistoryService.getInstance().listByCustomerId(customerId);
                listView.setAdapter(new HistoryListAdapter(App.getApp(), historyList));
                // Example: five histories, two with reason "备注", give a count of 3.
                int historyCount=0;
                if (historyList.size() > 0) {  
                    // Remarks are not counted as contacts
                    for(int i=0;i<historyList.size();i++){
                    	historyCount++;
                    	if(historyList.get(i).getReason()!=null){
                    		if(historyList.get(i).getReason().equals("备注")){
                    			historyCount--;
                    		}
                    	}
                    }
                    textViewCount.setVisibility(View.VISIBLE);
                    textViewCount.setText("已联系"+historyCount+"次");
                                } else {
                    textViewCount.setVisibility(View.GONE);
                }
            } else {
                // Refresh and load-more leave the list as it is when the page is empty.
                if (type == 0) {
                    showResultView(0, "无数据", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData(0);
                        }
                    });
                }
            }
            onRefreshComplete();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();
            try {
                // strMsg is tried as a JSON Response so the server's message can be toasted; if
                // parsing fails a network-check message is shown.
                Response<?> response = new Gson().fromJson(strMsg, Response.class);
                UIUtil.toastLong(response.getMessage());
            } catch (Exception e) {
                UIUtil.toastLong("请检查网络连接");
            }
            if (type == 0) {
                showResultView(1, "数据异常", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData(0);
                    }
                });
            }
            onRefreshComplete();
        }
    }

    /**
     * Reloads the customer and its histories from the local store, shows them, then syncs: a
     * customer with no remote id is created on the server and its histories uploaded; a synced
     * customer only pushes unsynced histories; an unsynced one is updated first and pushes
     * histories after that succeeds.
     */
    private void initAllData() {
        customer = CustomerService.getInstance().load(customerId);
        if (customer == null) {
            UIUtil.toastLong("数据加载失败");
            try {
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Set before showHistoryInfo because that method builds its first adapter from this
            // list.
            historyList = HistoryService.getInstance().listByCustomerId(customerId);
            showHistoryInfo(customer, 0);
            if (customer.getRemoteId() == null) {
                // The server create needs a serial for the intended car type; without one the
                // customer stays local and only a toast is shown.
                Serial serial = SerialService.getInstance().getByCarTypeJsonArray(customer.getCarType());
                if(serial == null){
                    UIUtil.toastLong("同步数据失败，请先设置意向车型");
                }else {
                    CustomerRemoteService.getInstance().add(customer, new AsyncCallBack<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            super.onSuccess(response);
                            // These locals shadow the customerId field. If parsing fails nothing is
                            // saved or uploaded.
                            String customerId = null;
                            String eventId = null;
                            try{
                                customerId = response.getData().get("_id").getAsString();
                                eventId = response.getData().get("eventId").getAsString();
                            }catch (Exception e){
                                UIUtil.toastCenter("服务器返回错误，创建不成功");
                                return;
                            }

                            // The remote ids are saved before the histories are sent.
                            customer.setRemoteId(customerId);
                            customer.setSaleEventId(eventId);
                            CustomerService.getInstance().save(customer);
                            // Every history in the list is sent here whatever its sync flag; the
                            // response is parsed as a JSON object for its "_id", whereas
                            // syncUpdateHistory stores the response data string itself.
                            for (final History history : historyList) {
                                HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        super.onSuccess(response);
                                        JsonObject jo= (JsonObject) (new JsonParser()).parse(response.getData());
                                        history.setRemoteId(jo.get("_id").getAsString());
                                        history.setIsSync(true);
                                        HistoryService.getInstance().save(history);
                                    }

                                    @Override
                                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                                        super.onFailure(t, errorNo, strMsg);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                        }
                    });
                }
            } else {
                if (customer.getIsSync() != null && customer.getIsSync()) {
                    if(isDeal){
                        // The server copy replaces the local row only when a local row matches
                        // both remote id and sale event id; the local id is reused so save
                        // overwrites it. Null data means the server no longer has the customer.
                        CustomerRemoteService.getInstance().queryBySId(customer.getSaleEventId(), new AsyncCallBack<Response<CustomerDTO>>() {

                            @Override
                            public void onSuccess(Response<CustomerDTO> response) {
                                super.onSuccess(response);
                                if (response.getData() != null) {
                                    // This local shadows the customer field, so the field keeps
                                    // the object loaded earlier.
                                    Customer customer = response.getData().toCustomer();
                                    Customer localCustomer = CustomerService.getInstance().getByRemoteIdOwn(customer.getRemoteId(), customer.getSaleEventId());
                                    if (localCustomer != null) {
                                        customer.setId(localCustomer.getId());
                                        CustomerService.getInstance().save(customer);
                                    }
                                }else{
                                    UIUtil.toastLong("服务端客户已删除");
                                }
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                UIUtil.toastLong(strMsg);
                            }

                        });
                    }
                    // Runs at once and does not wait for the queryBySId call above.
                    syncUpdateHistory();
                } else {
                    // Only a successful update marks the customer synced and pushes histories; on
                    // failure the flag stays unset, so the next initAllData tries again.
                    CustomerRemoteService.getInstance().update(customer, null, new AsyncCallBack<Response<String>>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            super.onSuccess(response);
                            customer.setIsSync(true);
                            CustomerService.getInstance().save(customer);
                            syncUpdateHistory();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                        }
                    });
                }
            }
        }
    }

    /**
     * Skips histories already marked synced, adds those without a remote id and edits the rest. A
     * history is marked synced only inside a success callback, so failed ones are retried on the
     * next call.
     */
    private void syncUpdateHistory() {
        for (final History history : historyList) {
            if (history.getIsSync() != null && history.getIsSync()) {
                continue;
            }
            if (history.getRemoteId() == null) {
                HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        history.setRemoteId(response.getData());
                        history.setIsSync(true);
                        HistoryService.getInstance().save(history);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
            } else {
                HistoryRemoteService.getInstance().edit(history, new AsyncCallBack<Response<String>>() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        history.setIsSync(true);
                        HistoryService.getInstance().save(history);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }

                });
            }
        }
    }

    /**
     * Resumes the current source without preparing it again.
     */
    private void play() {
    	if(mediaPlayer!=null){
        mediaPlayer.start();
    	}
    }

    /**
     * Sets the pause icon only after the source is accepted; on error it toasts and leaves the
     * icon unchanged.
     */
    private void playUrl(String url) {
        try {
            // reset lets the same player take a new URL after earlier playback or stop. prepareAsync
            // returns at once and onPrepared starts playback when the source is ready.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            UIUtil.toastLong("录音播放失败，请检查网络是否连接好");
            return;
        }
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_pause);
    }

    /**
     * Any exception from pause is swallowed, and the icon switches to play either way.
     */
    private void pause() {
        try {
            mediaPlayer.pause();
        } catch (Exception e) {
        }
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_play);
    }

    /**
     * Returns false when there is no player or isPlaying throws, which MediaPlayer does in an
     * invalid state.
     */
    private boolean isPlay() {
        boolean res = false;
    	if(mediaPlayer!=null){
	        try {
	            res = mediaPlayer.isPlaying();
	        } catch (Exception e) {
	        }
    	}
        return res;
    }

    /**
     * Only stops; the player is not released here, so a later playUrl can reuse it after its
     * reset.
     */
    private void stop() {
    	if(mediaPlayer!=null){
		 mediaPlayer.stop();
    	}
    }
}
