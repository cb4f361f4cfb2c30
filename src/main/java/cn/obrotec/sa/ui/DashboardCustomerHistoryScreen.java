/*
 * Shows a pull-to-refresh list of dashboard customer history entries fetched through
 * DashboardRemoteService, with an inline audio player for the recordings attached to entries.
 * loadData issues the remote call, and LoadCallback fills or refreshes the adapter, updates the
 * count and shows an empty view when nothing comes back. The adapter's PlayListener drives the
 * single shared MediaPlayer, and currentUrl decides whether a tap resumes the loaded recording or
 * loads a new one. A Timer fires every second on its own thread and posts to handleProgress, which
 * moves the seek bar on the UI thread, while SeekBarChangeEvent maps a drag back to a playback
 * position.
 */
package cn.obrotec.sa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obrotec.sa.dto.report.DashboardCustomerHistoryDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.DashboardRemoteService;
import cn.obrotec.sa.ui.adapter.DashboardHistoryListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

public class DashboardCustomerHistoryScreen extends StateScreen implements
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        XListView.IXListViewListener, View.OnClickListener{

    private static final String DASHBOARD_CUSTOMER_HISTORY_SCREEN_ACTION_UI_REFRESH = "dashboard_customer_history_screen_action_ui_refresh";

    /**
     * Not injected like the other views; initView looks it up by id after setting the content
     * view.
     */
    private XListView listView;
    @InjectView(R.id.button_dashboard_customer_deal_screen_refresh)
    private ImageButton refresh;

    @InjectView(R.id.seek_bar_user_history_list_screen)
    private SeekBar seekBar;

    @InjectView(R.id.image_view_user_history_list_screen_player_control)
    private ImageView imageViewPlayerControl;

    @InjectView(R.id.image_view_user_history_list_screen_player_close)
    private ImageView imageViewPlayerClose;

    @InjectView(R.id.relative_layout_user_history_list_screen_player)
    private RelativeLayout relativeLayoutPlayer;

    @InjectView(R.id.text_view_dashboard_customer_history_screen_count)
    private TextView textViewCount;


    /**
     * Null until initData creates it and again after onBackPressed releases it; the timer task and
     * progress handler check for null before touching it.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Cancelled in onDestroy; a cancelled Timer cannot be scheduled again.
     */
    private Timer timer = new Timer();

    private List<DashboardCustomerHistoryDTO> items;

    private DashboardHistoryListAdapter adapter;

    /**
     * Recording currently loaded in the player; null after the player is closed, so the next tap
     * on any row loads from the network instead of resuming.
     */
    private String currentUrl = null;

    @Override
    protected void initView() {
        setContentView(R.layout.dashboard_customer_history_screen);
        registerTitleBack();
        setScreenTitle("新建商谈记录");

        // The refresh button shows a modal loading dialog and loads with type 3, unlike the
        // initial load, which uses the in-page loading view.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UIUtil.showLoadingDialog(DashboardCustomerHistoryScreen.this);
                loadData(3);
            }
        });

        listView = (XListView) findViewById(R.id.list_view_dashboard_new_customer_history_Screen);
        listView.setXListViewListener(this);
        // The whole list arrives in one response, so load-more stays off and only pull-down
        // reaches onRefresh.
        listView.setPullLoadEnable(false);

        // Called after setContentView so the base class works on the inflated layout.
        super.initView();
    }

    @Override
    protected void initData() {

        // Posting defers the switch from result view to loading view until after the rest of this
        // setup has run.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });

        loadData(0);
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());

        // The player is configured once here and reused for every recording through reset; its
        // prepare, buffering and completion callbacks all come back to this screen.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Starts at once and repeats every 1000 ms; each tick does nothing unless the player is
        // playing.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Called on both success and failure, so every loading indicator and the list's refresh or
     * load-more state are cleared however the request ends.
     */
    private void onRefreshComplete() {
        UIUtil.dismissLoadingDialog();
        dismissLoadingView();
        listView.stopRefresh();
        listView.stopLoadMore();
    }


    /**
     * Builds a task whose call returns null and whose callbacks add nothing beyond the base class;
     * the UI refresh receiver executes it.
     */
    private SafeAsyncTask<String> showDataAsyncTask(final int refresh){
        final SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {

            @Override
            public String call() throws Exception {
                return null;
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {

            }

            @Override
            protected void onFinally() throws RuntimeException {

            }
        };
        return showDataAsyncTask;
    }

    /**
     * Only type 0 (first load or retry from the empty view) changes the view here; every type goes
     * on to the same remote request with a new LoadCallback.
     */
    private void loadData(final int type) {

        if (type == 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                    UIUtil.dismissLoadingDialog();
                }
            });
        }

        final LoadCallback loadCallback = new LoadCallback(type);
        DashboardRemoteService.getInstance().dashboardHistory(loadCallback);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_view_user_history_list_screen_player_close:
                relativeLayoutPlayer.setVisibility(View.GONE);
                // The tag on the current row's icon records its play state for the adapter: true
                // while playing, false otherwise.
                if (adapter.getImageViewCurrent() != null) {
                    adapter.getImageViewCurrent().setTag(false);
                }
                // Clearing the url forces playStart on the next tap, which is needed because stop
                // leaves the player unable to start until it is reset and prepared again.
                currentUrl = null;
                stop();
                break;
            case R.id.image_view_user_history_list_screen_player_control:
                // isPlay returns false when the player is null or throws, so an unusable player
                // takes the resume branch.
                if (isPlay()) {
                    this.pauseMe();
                    imageViewPlayerControl
                            .setBackgroundResource(R.drawable.user_history_list_screen_play);
                    if (adapter.getImageViewCurrent() != null) {
                        adapter.getImageViewCurrent().setTag(false);
                    }
                } else {
                    playContinue();
                    imageViewPlayerControl
                            .setBackgroundResource(R.drawable.user_history_list_screen_pause);
                    if (adapter.getImageViewCurrent() != null) {
                        adapter.getImageViewCurrent().setTag(true);
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onDestroy() {
        // Ends the progress updates; the player itself is only released in onBackPressed.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With the player panel hidden, back releases the player and finishes; with it visible,
        // back only stops and hides the panel. Trace: first back closes the panel, the second back
        // then finds it hidden, releases and finishes.
        if (mediaPlayer != null && relativeLayoutPlayer.getVisibility() != View.VISIBLE) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (relativeLayoutPlayer.getVisibility() == View.VISIBLE) {
            stop();
            currentUrl = null;
            // Guards against the adapter or its current icon being null when no row has been
            // played.
            try {
                relativeLayoutPlayer.setVisibility(View.GONE);
                adapter.getImageViewCurrent().setTag(false);
            } catch (Exception e) {

            }
        } else {
            finish();
        }
    }


    // 开始播放
    private void play() {
        if(mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    // 播放一个URL
    private void playUrl(String videoUrl) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoUrl);
            mediaPlayer.prepare(); // 缓冲
        } catch (Exception e) {
            UIUtil.toastLong("录音播放失败，请检查网络是否连接好");
            return;
        }
        imageViewPlayerControl
                .setBackgroundResource(R.drawable.customer_info_screen_pause);
    }

    // 暂停播放
    private void pause() {
        try {
            mediaPlayer.pause();
        } catch (Exception e) {
        }
        imageViewPlayerControl
                .setBackgroundResource(R.drawable.customer_info_screen_play);
    }

    private void playContinue() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * reset returns the player to its idle state so a new source can be set; prepareAsync returns
     * at once and onPrepared starts playback. On failure the toast is shown and the icon is left
     * unchanged.
     */
    private void playStart(String url) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync(); // 缓冲
        } catch (Exception e) {
            UIUtil.toastLong("录音播放失败，请检查网络是否连接好");
            return;
        }
        imageViewPlayerControl
                .setBackgroundResource(R.drawable.user_history_list_screen_pause);

    }

    /**
     * pause throws if the player is in a state that cannot pause; that is ignored and the icon
     * still switches to play.
     */
    private void pauseMe() {
        try {
            mediaPlayer.pause();
        } catch (Exception e) {
        }
        imageViewPlayerControl
                .setBackgroundResource(R.drawable.user_history_list_screen_play);
    }

    private boolean isPlay() {
        boolean isPlaying = false;
        if (mediaPlayer != null) {
            try {
                isPlaying = mediaPlayer.isPlaying();
            } catch (Exception e) {
            }
        }
        return isPlaying;
    }

    // 停止播放
    private void stop() {
        // After stop the player must be reset and prepared again before it can play, which only
        // playStart does.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Reached after prepareAsync in playStart finishes, so playback begins as soon as enough is
     * buffered.
     */
    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        mediaplayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer) {// 播放完毕
        // currentUrl is kept, so tapping the same row again calls start, which replays the
        // finished recording from the beginning.
        imageViewPlayerControl
                .setBackgroundResource(R.drawable.customer_info_screen_play);
        seekBar.setProgress(0);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaplayer, int percent) {
        // 网络流媒体的缓冲百分比 second progress
        seekBar.setSecondaryProgress(percent);
    }

    // 音乐进度条的处理
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        /**
         * Target position in milliseconds, not bar units; seekTo uses it when the drag ends.
         */
        int progress;

        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // When the progress value has changed
            this.progress = progress * mediaPlayer.getDuration()
                    / seekBar.getMax();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeking only on release avoids a seek for every intermediate drag step.
            mediaPlayer.seekTo(progress);
        }
    }

    class LoadCallback extends AsyncCallBack<Response<Page<DashboardCustomerHistoryDTO>>> {

        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(Response<Page<DashboardCustomerHistoryDTO>> response) {
            super.onSuccess(response);

            // Indicators are cleared first so the no-data view shown below is not hidden by them.
            onRefreshComplete();

            // The response wraps a page object, whose own data is the item list.
            items = response.getData().getData();
            if(items != null){
                textViewCount.setText(new StringBuilder().append(items.size()).toString());
            }

            // The no-data view's click retries with type 0, which shows the loading view again.
            if (items == null || items.size() == 0) {
                showNoDataView(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData(0);
                    }
                });
            }

            // The adapter is created on the first successful load with the list and a
            // PlayListener; later loads only swap its list and notify.
            if (adapter == null) {
                adapter = new DashboardHistoryListAdapter(DashboardCustomerHistoryScreen.this, items,
                        new DashboardHistoryListAdapter.PlayListener() {
                            @Override
                            public void play(String url, final String nameAndMobile) {
                                try {
                                    relativeLayoutPlayer.setVisibility(View.VISIBLE);
                                    if (StringUtil.isNotEmpty(url)) {
                                        // The same url resumes the already prepared player; a
                                        // different url resets it and prepares the new source.
                                        if (url.equals(currentUrl)) {
                                            playContinue();
                                        } else {
                                            playStart(url);
                                        }
                                    } else {
                                        UIUtil.toastLong("播放失败");
                                    }
                                    currentUrl = url;
                                    imageViewPlayerControl
                                            .setBackgroundResource(R.drawable.user_history_list_screen_pause);
                                } catch (Exception e) {
                                    UIUtil.dismissLoadingDialog();
                                }
                            }

                            @Override
                            public void pause() {
                                pauseMe();
                                imageViewPlayerControl.setBackgroundResource(R.drawable.user_history_list_screen_play);
                            }
                        });
                listView.setAdapter(adapter);
            } else {
                adapter.refreshList(items);
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Shows the server's message as a toast and clears the same indicators as a successful
         * load.
         */
        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();
            UIUtil.toastLong(strMsg);
            onRefreshComplete();
        }
    }

    /**
     * 进度更新线程
     */
    private TimerTask timerTask  = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer's thread, so it only sends a message and leaves view updates to
            // handleProgress; skipping while the bar is pressed keeps ticks from overwriting a
            // drag in progress.
            if (mediaPlayer == null) {
                return;
            }
            if (isPlay() && !seekBar.isPressed()) {
                handleProgress.sendEmptyMessage(0);
            }
        }
    };

    /**
     * 更新进度条
     */
    private Handler handleProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer == null) {
                return;
            }
            // duration > 0 avoids dividing by zero before the length is known. Example: max 100,
            // position 30000 ms, duration 120000 ms gives 100 * 30000 / 120000 = 25.
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            if (duration > 0) {
                long pos = seekBar.getMax() * position / duration;
                seekBar.setProgress((int) pos);
            }
        }
    };

    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hides the loading view, warns when the broadcast carries the error state, then runs
            // the data task and clears the remaining indicators.
            dismissLoadingView();
            String state = intent.getStringExtra("key_state");
            if ("value_state_error".equals(state)) {
                UIUtil.toastLong("请检查网络连接");
            }
            showDataAsyncTask(3).execute();
            onRefreshComplete();
        }
    };
}
