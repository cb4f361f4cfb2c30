/*
 * Shows one customer, loaded from local storage by the id in the "key_customer_id" extra, with its
 * negotiation history list and a player for voice recordings attached to history entries. It also
 * syncs the customer and its history with the remote services. initData reads the id and calls
 * initAllData, which loads local rows, fills the views and picks one of three sync paths from the
 * customer's remote id and sync flag. initData then sets up the player and a one-second timer that
 * drives the seek bar through a handler. LoadCallback merges remote history into local storage and
 * rebinds the list, and onActivityResult reruns the whole load after a child screen returns.
 */
package cn.obrotec.sa.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.base.UserService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.service.lead.CustomerService;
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
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

/**
 * 客户信息界面
 */
@SuppressLint("HandlerLeak")
public class CustomerInfoScreen extends StateScreen implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, XListView.IXListViewListener {
    /**
     * Local history rows for this customer. initAllData and LoadCallback replace the list, and the
     * item click handler indexes it directly by list position.
     */
    private List<History> historyList;

    @InjectView(R.id.text_view_customer_info_screen_name)
    private TextView textViewName;
    @InjectView(R.id.text_view_customer_info_screen_phone)
    private TextView textViewPhone;
    @InjectView(R.id.text_view_customer_info_screen_sex)
    private TextView textViewSex;
    @InjectView(R.id.text_view_customer_info_screen_create_reason)
    private TextView textViewCreateReason;
    @InjectView(R.id.text_view_customer_info_screen_create_on)
    private TextView textViewCreateOn;
    @InjectView(R.id.text_view_customer_info_screen_status)
    private TextView textViewStatus;
    @InjectView(R.id.text_view_customer_info_screen_willing_level)
    private TextView textViewWillingLevel;
    @InjectView(R.id.text_view_customer_info_screen_car_type)
    private TextView textViewCarType;
    @InjectView(R.id.text_view_customer_info_screen_age)
    private TextView textViewAge;
    @InjectView(R.id.text_view_customer_info_screen_job)
    private TextView textViewJob;
    @InjectView(R.id.text_view_customer_info_screen_birthday)
    private TextView textViewBirthday;
    @InjectView(R.id.text_view_customer_info_screen_replace)
    private TextView textViewReplace;
    @InjectView(R.id.text_view_customer_info_screen_marketing_campaign)
    private TextView textViewMarketingCampaign;
    @InjectView(R.id.text_view_customer_info_screen_compare_car)
    private TextView textViewCompareCar;
    @InjectView(R.id.text_view_customer_info_screen_lose_reason)
    private TextView textViewLoseReason;
    @InjectView(R.id.text_view_customer_info_screen_consultant)
    private TextView textViewConsultant;
    @InjectView(R.id.text_view_customer_info_screen_remark)
    private TextView textViewRemark;


    @InjectView(R.id.image_view_customer_info_screen_sms)
    private ImageView imageViewSms;
    @InjectView(R.id.image_view_customer_info_screen_arrow_down)
    private ImageView imageViewMore;
    @InjectView(R.id.linear_layout_customer_info_screen_more)
    private LinearLayout linearLayoutMore;

    @InjectView(R.id.relative_layout_customer_info_screen_player)
    private RelativeLayout relativeLayoutPlayer;

    @InjectView(R.id.image_view_customer_info_screen_player_control)
    private ImageView imageViewPlayerControl;
    @InjectView(R.id.image_view_customer_info_screen_player_close)
    private ImageView imageViewPlayerClose;
    @InjectView(R.id.list_view_customer_info_screen_history)
    private XListView listView;
    @InjectView(R.id.seek_bar_customer_info_screen)
    private SeekBar seekBar;


    /**
     * Read from the launching intent, where 0 means the extra was missing. The same id is passed
     * on to the edit and history form screens.
     */
    private Long  customerId;
    /**
     * Set when a child screen returns a non-cancelled result, so that onBackPressed reports result
     * code 0x0005 to the caller.
     */
    private boolean isChange = false;

    /**
     * Recomputed on every showCustomerInfo call, so a customer without a campaign id never shows
     * the previous campaign name.
     */
    MarketingCampaign marketingCampaign;

    // 播放器
    private MediaPlayer mediaPlayer;
    // 播放进度计时器
    private Timer timer = new Timer();

    /**
     * The locally loaded entity. Remote callbacks set its remote id, event id and sync flag and
     * then save it.
     */
    private Customer customer;
    @Override
    protected void initView() {
        setContentView(R.layout.customer_info_screen);
        PushAgent.getInstance(this).onAppStart();
        setScreenTitle("客户信息");
        // Both pull gestures are disabled, but the listener is still registered, so onRefresh and
        // onLoadMore only run if something else triggers them.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        super.initView();
    }

    @Override
    protected void initData() {
        // getLongExtra returns 0 when the extra is absent, and the boxed value is unboxed for the
        // comparison below.
        customerId = getIntent().getLongExtra("key_customer_id", 0);
        if(customerId == 0){
            UIUtil.toastLong("数据传输失败");
            finish();
        }else {
            // initAllData can itself call finish when the customer row is missing, yet the player,
            // timer and click listener below are still set up in that case.
            initAllData();
            //设置播放进度计时器
            seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
            try {
                // One player is created here and reused; playUrl resets it before each new source.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Ticks start immediately and repeat every 1000 ms on the timer's own thread, which
            // only posts messages to handleProgress.
            timer.schedule(timerTask, 0, 1000);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked row decides one of three outcomes. A non-empty play URL opens
                    // the player and loads it. A record that is not uploaded but has a nonzero
                    // duration gives a "not playable yet" toast. An uploaded record with a null
                    // URL gives a "file missing" toast; any other combination, including a null
                    // upload flag, does nothing.
                    History history = historyList.get(position);
                    if(history.getVoiceRecord() != null){
                        if(StringUtil.isNotEmpty(history.getVoiceRecord().getPlayUrl())){      // 可以点击
                            relativeLayoutPlayer.setVisibility(View.VISIBLE);
                            playUrl(history.getVoiceRecord().getPlayUrl());
                        }else {
                            if (history.getVoiceRecord().getIsUploaded() != null && !history.getVoiceRecord().getIsUploaded() && history.getVoiceRecord().getDuration()!=0) {
                                UIUtil.toastLong("录音暂不能播放");
                            } else if (history.getVoiceRecord().getIsUploaded() != null && history.getVoiceRecord().getIsUploaded() && history.getVoiceRecord().getPlayUrl() == null) {
                                UIUtil.toastLong("录音文件不存在");
                            }
                        }
                    }
                }
            });
        }
    }


    // region voiceRecord
    /**
     * 播放
     */
    private void play() {
        // Resumes after a pause without preparing again, so it relies on playUrl having prepared
        // the current source.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * 加载录音URL
     */
    private void playUrl(String url){
        // reset returns the player to its idle state so setDataSource is allowed even after an
        // earlier source or a stop. prepareAsync returns at once and onPrepared starts playback.
        // The pause icon is set only when none of these calls threw.
        try{
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();// 缓冲
        }catch (Exception e){
            UIUtil.toastLong("录音播放失败，请检查网络是否连接好");
            return;
        }
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_pause);
    }

    /**
     * 暂停
     */
    private void pause() {
        // Exceptions from pausing in an invalid player state are ignored, and the icon still
        // switches to play.
        try {
            mediaPlayer.pause();
        } catch (Exception e) {
        }
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_play);
    }

    /**
     * 是否播放中
     */
    private boolean isPlay(){
        // MediaPlayer.isPlaying throws IllegalStateException in some states; that case is reported
        // as not playing.
        boolean isPlaying = false;
        if(mediaPlayer != null){
            try{
                isPlaying = mediaPlayer.isPlaying();
            }catch (Exception e){
            }
        }
        return isPlaying;
    }


    /**
     * 停止
     */
    private void stop() {
        // Leaves the player stopped. The next playback from a list click goes through playUrl,
        // whose reset makes the player usable again.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * 拖动条进度改变事件
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // This also runs when handleProgress sets the progress, but no seek happens then
            // because seekTo is only called from onStopTrackingTouch.
            this.progress = mediaPlayer.getDuration() * progress / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // 跳到该曲该秒
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Runs on the timer thread and posts an update only while audio is playing and the bar is not
     * pressed, so a drag in progress is not overwritten.
     */
    private TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            if (mediaPlayer == null)
                return;
            if (isPlay() && !seekBar.isPressed()) {
                handleProgress.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Created during activity construction, so messages are handled on that thread rather than the
     * timer thread.
     */
    private Handler handleProgress = new Handler() {
        public void handleMessage(Message msg) {
            if (mediaPlayer != null) {
                // 获取播放位置
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();

                if (duration > 0) {
                    // Maps the play position in milliseconds to bar units; position 15000,
                    // duration 60000 and max 100 give 100 * 15000 / 60000 = 25. The duration > 0
                    // check avoids dividing by zero before a source is prepared.
                    long pos = seekBar.getMax() * position / duration;
                    seekBar.setProgress((int) pos);
                }
            }
        }
    };

    // endregion

    // region customer

    private void initAllData(){
        customer = CustomerService.getInstance().load(customerId);
        if(customer == null){
            UIUtil.toastLong("数据加载失败");
            finish();
        }else {
            // Local history is loaded before anything is shown, so the list appears even when
            // every remote call below fails.
            historyList = HistoryService.getInstance().listByCustomerId(customerId);
            showCustomerInfo(customer);
            // Type 0 marks the first load, which shows the loading view in loadData.
            showHistoryInfo(customer, 0);

            // Without a remote id the customer is created remotely first and then every local
            // history row is pushed. With the sync flag true, the server copy is fetched and
            // unsynced history is pushed. Otherwise the local customer is sent as an update, and
            // history is synced only after that succeeds.
            if (customer.getRemoteId() == null) {
                // A serial matching the stored car-type JSON must exist before the remote create
                // is attempted; without one, only a toast is shown and nothing is sent.
                Serial serial = SerialService.getInstance().getByCarTypeJsonArray(customer.getCarType());

                if (serial == null) {
                    UIUtil.toastLong("同步数据失败，请先设置意向车型");
                } else {
                    CustomerRemoteService.getInstance().add(customer,new AsyncCallBack<Response<JsonObject>>(){
                        @Override
                        public void onSuccess(Response<JsonObject> jsonObjectResponse) {
                            super.onSuccess(jsonObjectResponse);
                            String customerId = null;
                            String eventId = null;
                            // If either field is missing, the toast is shown and nothing is saved
                            // or sent.
                            try {
                                customerId = jsonObjectResponse.getData().get("_id").getAsString();
                                eventId = jsonObjectResponse.getData().get("eventId").getAsString();
                            }catch (Exception e){
                                UIUtil.toastCenter("服务器返回错误，创建不成功");
                                return;
                            }
                            // The remote ids are saved locally before the history rows are posted.
                            customer.setRemoteId(customerId);
                            customer.setSaleEventId(eventId);
                            CustomerService.getInstance().save(customer);
                            // Every row in historyList is posted, whatever its sync flag, and each
                            // success stores the "_id" parsed from the JSON string response.
                            for (History history : historyList) {
                                HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {
                                    @Override
                                    public void onSuccess(Response<String> strResponse) {
                                        super.onSuccess(strResponse);
                                        // The response data is parsed as text and cast to
                                        // JsonObject, so the server must answer with a JSON
                                        // object.
                                        JsonObject jo = (JsonObject) new JsonParser().parse(strResponse.getData());
                                        history.setRemoteId(jo.get("_id").getAsString());
                                        history.setIsSync(true);
                                        HistoryService.getInstance().save(history);
                                    }
                                    @Override
                                    public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                                        super.onFailure(throwable, errorNo, strMsg);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                            super.onFailure(throwable, errorNo, strMsg);
                        }
                    });
                }
            } else if (customer.getIsSync() != null && customer.getIsSync()) {
                CustomerRemoteService.getInstance().queryById(customer.getRemoteId(), new AsyncCallBack<Response<CustomerDTO>>() {
                    @Override
                    public void onSuccess(Response<CustomerDTO> dtoResponse) {
                        super.onSuccess(dtoResponse);
                        if(dtoResponse.getData() != null) {
                            // This local variable shadows the field, so the field keeps the older
                            // local object while the view shows the server copy.
                            Customer customer = dtoResponse.getData().toCustomer();
                            // A local row is matched by remote id and sale event id. Copying its
                            // local id makes save overwrite that row; with no match, the server
                            // copy is only displayed, not saved.
                            Customer customerLocal = CustomerService.getInstance().getByRemoteIdOwn(customer.getRemoteId(), customer.getSaleEventId());
                            if (customerLocal != null) {
                                customer.setId(customerLocal.getId());
                                CustomerService.getInstance().save(customer);
                            }
                            showCustomerInfo(customer);
                        }else {
                            // Null data is taken to mean the customer no longer exists on the
                            // server.
                            UIUtil.toastLong("服务端客户已删除");
                        }

                        }
                    @Override
                    public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                        super.onFailure(throwable, errorNo, strMsg);
                        UIUtil.toastLong(strMsg);
                    }
                });
                // 更新所有历史
                syncUpdateHistory();
            } else {
                CustomerRemoteService.getInstance().update(customer, null, new AsyncCallBack<Response<String>>() {
                    @Override
                    public void onSuccess(Response<String> strResponse) {
                        super.onSuccess(strResponse);
                        // The sync flag is set only after the server accepts the update, so a
                        // failed update leaves it false and the next load tries again.
                        customer.setIsSync(true);
                        CustomerService.getInstance().save(customer);
                        // 更新所有历史
                        syncUpdateHistory();
                    }
                    @Override
                    public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                        super.onFailure(throwable, errorNo, strMsg);
                    }
                });
            }
        }
    }

    /**
     * 同步所有未同步的商谈记录
     */
    private void syncUpdateHistory() {
        // A null sync flag counts as unsynced. Rows without a remote id are added and others are
        // edited. A failure leaves the flag unchanged, so a later load retries that row.
        for (History history : historyList) {
            if (history.getIsSync() != null && history.getIsSync()) {

            } else {
                if (history.getRemoteId() == null) {
                    HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {
                        @Override
                        public void onSuccess(Response<String> strResponse) {
                            super.onSuccess(strResponse);
                            JsonObject jo = (JsonObject) new JsonParser().parse(strResponse.getData());
                            history.setRemoteId(jo.get("_id").getAsString());
                            history.setIsSync(true);
                            HistoryService.getInstance().save(history);
                        }

                        @Override
                        public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                            super.onFailure(throwable, errorNo, strMsg);
                        }
                    });
                } else {
                    HistoryRemoteService.getInstance().edit(history, new AsyncCallBack<Response<String>>() {
                        @Override
                        public void onSuccess(Response<String> strResponse) {
                            super.onSuccess(strResponse);
                            history.setIsSync(true);
                            HistoryService.getInstance().save(history);
                        }

                        @Override
                        public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                            super.onFailure(throwable, errorNo, strMsg);
                        }
                    });
                }
            }
        }
    }

    /**
     *  展示Customer信息
     * @param customer
     */
    private void showCustomerInfo(Customer customer){
        textViewName.setText(customer.getName());
        textViewPhone.setText(customer.getPhone());
        textViewSex.setText(customer.getSex());
        textViewConsultant.setText(customer.getCreator());
        textViewCreateReason.setText(customer.getCreateReason());
        // When the creation date is null, this view is not updated and keeps whatever an earlier
        // call wrote into it.
        if (customer.getCreatedOn() != null) {
            textViewCreateOn.setText(Constants.SDF_MD.format(customer.getCreatedOn()));
        }
        // A status of "已驳回" is displayed as "意向客户"; every other status is shown as stored.
        if ("已驳回".equals(customer.getStatus())) {
            textViewStatus.setText("意向客户");
        } else {
            textViewStatus.setText(customer.getStatus());
        }
        textViewWillingLevel.setText(customer.getWillingLevel());
        if (customer.getCarType() != null) {
            try {
                // The car type is stored as a JSON string array and the last element is shown; for
                // example, ["A","B","C"] shows "C". Malformed JSON, a JSON null or an empty array
                // throws and leaves the previous text in place.
                String[] carTypes = new Gson().fromJson(customer.getCarType(), String[].class);
                textViewCarType.setText(carTypes[carTypes.length - 1]);
            } catch (Exception e) {
            }
        }
        textViewJob.setText(customer.getJob());
        textViewAge.setText(customer.getAge());
        XLog.d("CCCCCCCCCCCCCCCCCOMMMMMMMMMMMMMM"+customer.getBirthday());
        // As with the creation date, a null birthday leaves the earlier text unchanged.
        if(customer.getBirthday()!=null){
            textViewBirthday.setText(Constants.SDF_YMD.format(customer.getBirthday()));
        }

        textViewReplace.setText(customer.getReplace());

        marketingCampaign = null;
        if(customer.getCampaignId()!=null){
            marketingCampaign=MarketingCampaignService.getInstance().load(customer.getCampaignId());
        }
        if(marketingCampaign!=null) {
            textViewMarketingCampaign.setText(marketingCampaign.getName());
        } else {
            textViewMarketingCampaign.setText("");
        }
        textViewCompareCar.setText(customer.getCompareCar());
        textViewLoseReason.setText(customer.getLoseReason());
        textViewRemark.setText(customer.getRemarkB());
    }

    /***
     *  显示商谈记录
     * @param customer
     */
    private void showHistoryInfo(Customer customer,int type) {

        try {
            // History is listed only for the consultant who owns the customer. If the user lookup
            // throws, the exception is printed and the list is still shown.
            if (!App.getUser_2().getId().equals( customer.getConsultantId() )) {
                UIUtil.toastLong("非本人客户,不显示商谈");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Local rows are shown first. A customer with a remote id then refreshes them from the
        // server; one without gets an adapter rebuilt from a fresh local query.
        listView.setAdapter(new HistoryListAdapter(this, historyList));

        if(customer.getRemoteId()!=null){
            loadData(type);
        }else {
            listView.setAdapter(new HistoryListAdapter(this, HistoryService.getInstance().listByCustomerId(customerId)));
        }
    }
    // endregion

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.text_view_customer_info_screen_update: { // 修改  先判断是否是本人，是本人才可以修改
                // Only the owning consultant may open the edit form. Its result comes back through
                // onActivityResult, which reloads everything.
                if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
                    UIUtil.toastLong("非本人客户不能操作");
                } else {
                    Intent intent = new Intent(this, CustomerFormNewScreen.class);
                    intent.putExtra("key_customer_id", customerId);
                    startActivityForResult(intent, 0);
                }
            }
            break;
            case R.id.image_view_customer_info_screen_sms: { // 发送短信
                Intent smsIntent = new Intent(CustomerInfoScreen.this, SMSSendScreen.class);

                String customerName = customer.getName();
                String phone = customer.getPhone();
                // Name and phone are passed only when present, so the SMS screen sees missing
                // extras rather than null values.
                if (customerName != null) {
                    smsIntent.putExtra("key_customer_name",customerName);
                }
                if(phone!=null) {
                    smsIntent.putExtra("key_customer_phone", phone);
                }
                startActivityForResult(smsIntent, 0);
            }
            break;
            case R.id.image_view_customer_info_screen_arrow_down:
                // Toggles the extra-details section and swaps the arrow icon to match.
                if (linearLayoutMore.getVisibility() == View.GONE) {
                    linearLayoutMore.setVisibility(View.VISIBLE);
                    imageViewMore.setImageResource(R.drawable.common_arrow_up);
                } else {
                    linearLayoutMore.setVisibility(View.GONE);
                    imageViewMore.setImageResource(R.drawable.common_arrow_down);
                }
                break;
            case R.id.text_view_customer_info_screen_history_add: {
                Intent intent = new Intent(this, HistoryFormScreen.class);
                intent.putExtra("key_customer_id", customerId);
                intent.putExtra("key_reason", "value_reason_manual_arrive");// 手动到访

                boolean isFlag=false;

                // The phase comes from the first row in historyList that belongs to the current
                // user, and the loop stops at that row even when it has no stages. For example,
                // with rows [other user, mine "S2", mine "S1"], key_phase is "S2".
                if(historyList.size()>0){
                    // 只看本人的第一条商谈记录
                    for(History history:historyList){
                        if(App.getUser_2().getId().equals(history.getUser().getId())) {
                            if (history.getStages() != null) {
                                intent.putExtra("key_phase", history.getStages());
                                XLog.d("history.getStages()    "+history.getStages());
                                isFlag=true;
                            }
                            break;
                        }
                    }
                }

                // Falls back to the customer's phase when the current user has no row, or when
                // their first row has no stages.
                if (!isFlag && customer.getPhase() != null) {
                    intent.putExtra("key_phase", customer.getPhase());
                    XLog.d("phase   "+customer.getPhase());
                }
                startActivityForResult(intent, 0);
            }
            break;
            case R.id.image_view_customer_info_screen_player_close:
                // Hiding the player also stops playback. Reopening it from the list goes through
                // playUrl, which resets the player.
                relativeLayoutPlayer.setVisibility(View.GONE);
                stop();
                break;
            case R.id.image_view_customer_info_screen_player_control:
                // The icon is set here as well as inside pause(), so both branches end with a
                // matching icon.
                if (isPlay()) {
                    pause();
                    imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_play);
                } else {
                    play();
                    imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_pause);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Releasing here stops audio before finish. Nulling the field makes onDestroy skip a
        // second release and makes the timer task return early.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (isChange) {
            setResult(0x0005);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-cancelled result from the edit, SMS or history form screens reloads all data,
        // which also reruns the sync path chosen in initAllData.
        if(resultCode != RESULT_CANCELED){
            initAllData();
            isChange = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CustomerInfoScreen");   // 统计页面
        MobclickAgent.onResume(this);                      //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CustomerInfoScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks, and removing queued messages keeps
        // handleProgress from touching the seek bar after destruction.
        timer.cancel();
        handleProgress.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isChange = false;
    }

    // XListView
    @Override
    public void onRefresh() {
        // Types 1 and 2 skip the loading view and the "no data" footer, which loadData and
        // LoadCallback show only for type 0.
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        loadData(2);
    }

    // region OnMediaPlayer
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Resets the control to the play icon and moves the bar back to the start once the
        // recording ends.
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_play);
        seekBar.setProgress(0);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int bufferingProgress) {
        // MediaPlayer reports buffering as a percentage, which is written straight into the bar's
        // secondary progress.
        seekBar.setSecondaryProgress(bufferingProgress);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Called once prepareAsync from playUrl finishes, so a selected recording starts without a
        // further tap.
        mediaPlayer.start();
    }
    /**
     * Footer created on demand by showResultView and removed by dismissResultView.
     */
    private TextView textViewFoot;
    // endregion
    private void loadData(final int type) {
        if (type == 0) {
            // Only the first load shows the loading view; posting defers the swap to a later pass
            // of the message loop instead of doing it during the current call.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                }
            });
        }
        // 获取该客户的商谈记录
        HistoryRemoteService.getInstance().view(0, 2000, 1,customer, new LoadCallback(type));
    }
    class LoadCallback extends AsyncCallBack<Response<Page<HistoryDTO>>> {
        private int type;
        public LoadCallback(int type) {
            this.type = type;
        }
        @Override
        public void onSuccess(Response<Page<HistoryDTO>> response) {
            super.onSuccess(response);
            dismissLoadingView();
            // Each record is merged into local storage: its user is saved if unknown locally, its
            // voice record is saved, and the history row is attached to this customer.
            if ( response.getData().getData() != null &&  response.getData().getData().size() > 0) {
                for(HistoryDTO historyDTO : response.getData().getData()) {
                    if (historyDTO.getUser() != null && historyDTO.getUser().getId() != null && UserService.getInstance().load( historyDTO.getUser().getId() ) == null) {
                        UserService.getInstance().save(historyDTO.getUser().toUser());
                    }
                    try{
                        if(historyDTO.getVoiceRecord() != null){
                            VoiceRecord voiceRecord = historyDTO.getVoiceRecord().toVoiceRecord();
                            VoiceRecord voiceRecordLocal = VoiceRecordService.getInstance().load(voiceRecord.getName());
                            if (voiceRecordLocal == null) {
                                VoiceRecordService.getInstance().save(voiceRecord);
                            } else {
                                // Keeps the local sync flag on the voice record, so the server
                                // copy does not overwrite it.
                                voiceRecord.setIsSync(voiceRecordLocal.getIsSync());
                                VoiceRecordService.getInstance().save(voiceRecord);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    History history = historyDTO.toHistory();
                    history.setCustomer(customer);

                    // Reusing the local id of a row with the same remote id makes save update that
                    // row instead of adding a duplicate.
                    History historyLocal = HistoryService.getInstance().getByRemoteId(history.getRemoteId());
                    if (historyLocal != null) {
                        history.setId(historyLocal.getId());
                    }
                    HistoryService.getInstance().save(history);
                }
                // The list is re-read from local storage, so it also contains rows not yet on the
                // server, and the click handler then indexes the new list.
                historyList = HistoryService.getInstance().listByCustomerId(customerId);
                listView.setAdapter(new HistoryListAdapter(CustomerInfoScreen.this, historyList));
            } else {
                // An empty result shows a "no data" footer only on the first load, and tapping the
                // footer retries that load.
                if (type == 0) {
                    showResultView(0, "无数据", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData(0);
                        }
                    });
                }
            }
            // Runs in both branches, stopping the list animations and dismissing the loading
            // dialog.
            onRefreshComplete();
        }
        @Override
        public void onFailure(Throwable throwable, int errorNo, String strMsg) {
            super.onFailure(throwable, errorNo, strMsg);
            dismissLoadingView();
            try{
                // The failure text is read as a Response JSON to show the server's message; if
                // that fails, a network hint is shown instead.
                Response response = new Gson().fromJson(strMsg,Response.class);
                UIUtil.toastLong(response.getMessage());
            }catch (Exception e){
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
    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
        UIUtil.dismissLoadingDialog();
    }

    @Override
    public void showResultView(int result, String text, View.OnClickListener l) {
        // 显示无数据提示
        if (textViewFoot == null) {
            textViewFoot = new TextView(this);
            listView.addFooterView(textViewFoot);
        }
        textViewFoot.setOnClickListener(l);
        textViewFoot.setText(text);
        textViewFoot.setGravity(Gravity.CENTER);
        // Both result values use the same reload drawable; any other value leaves the current
        // drawable unchanged.
        if (result == 0) {
            textViewFoot.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_button_reload, 0, 0);
        } else if (result == 1) {
            textViewFoot.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_button_reload, 0, 0);
        }
    }
    @Override
    public void dismissResultView() {
        if (textViewFoot != null) {
            // Clearing the reference after removal makes the next showResultView create and attach
            // a new footer.
            listView.removeFooterView(textViewFoot);
            textViewFoot = null;
        }

    }

}
