/*
 * Lists locally stored announcements, with unread ones first and read ones after.
 * showDataAsyncTask(type) reads the local store off the main thread into the shared items field,
 * then binds or refreshes the adapter. Type 0, used only on first load, then starts a server sync,
 * loadData(3). LoadCallback replaces the local store from the server page on a worker thread,
 * rebuilds items, and sends the UI refresh broadcast. uiRefreshReceiver then rebinds the adapter
 * and stops the pull indicators. Pull-to-refresh calls loadData(1), while onResume and returning
 * from the detail screen re-read only local data with type 1.
 */
package cn.obrotec.sa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.PubMsg;
import cn.obrotec.sa.dto.support.PubMsgDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.PubMsgRemoteService;
import cn.obrotec.sa.service.support.PubMsgService;
import cn.obrotec.sa.ui.adapter.PubMsgListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * <ul>
 * 公告列表
 * </ul>
 */

public class PubMsgListScreen extends StateScreen implements XListView.IXListViewListener {

    private XListView listView;

    private PubMsgListAdapter adapter;

    private List<PubMsg> items;

    /**
     * Action of the broadcast the sync thread sends when items has been rebuilt; only this
     * screen's receiver listens for it.
     */
    public static String PUBMSG_LIST_SCREEN_ACTION_UI_REFRESH = "pub_msg_list_screen_action_ui_refresh";

    /**
     * Used as the request code when opening the detail screen, and the detail screen also returns
     * it as its result code.
     */
    public static int PUBMSG_LIST_SCREEN_REQUEST_CODE_DETAIL = 1;

    @Override
    protected void initView() {
        setContentView(R.layout.pub_msg_list_screen);
        super.initView();
        PushAgent.getInstance(this).onAppStart();
        setScreenTitle("公告");
        registerTitleBack();
        listView = (XListView) this.findViewById(R.id.list_view_pub_msg_list_screen);
        // Pull-up loading is turned off, so onLoadMore is normally not reached even though it is
        // wired to loadData(2).
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(PubMsgListScreen.this,
                        PubMsgDetailScreen.class);
                // The row's message comes from the adapter: a sync may already have replaced items.
                intent.putExtra("key_pubmsg_id", adapter.getItem(position)
                        .getId());
                startActivityForResult(intent,
                        PubMsgListScreen.PUBMSG_LIST_SCREEN_REQUEST_CODE_DETAIL);
            }

        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Posting defers dismissing the result view until after the current main-thread message
        // has finished.
        new Handler().post(new Runnable() {
            public void run() {
                dismissResultView();
            }
        });


        // Only type 0 makes onFinally start a server sync, so the first visit shows local data at
        // once and then syncs.
        this.showDataAsyncTask(0).execute();

        IntentFilter uiRefreshIntent = new IntentFilter();
        uiRefreshIntent
                .addAction(PUBMSG_LIST_SCREEN_ACTION_UI_REFRESH);
        // Registered with no handler, so onReceive runs on the main thread and may touch the list
        // view; it is unregistered in onDestroy.
        this.registerReceiver(this.uiRefreshReceiver,
                uiRefreshIntent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request and result codes are ignored, so any returning activity triggers a local reload.
        this.showDataAsyncTask(1).execute();
    }

    /**
     * UI更新广播接收器
     */
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter can still be null if the first local read found nothing, so the receiver
            // creates it here.
            if (adapter == null) {
                adapter = new PubMsgListAdapter(PubMsgListScreen.this, items);
                listView.setAdapter(adapter);
            } else {
                adapter.refreshList(items);
                adapter.notifyDataSetChanged();
            }
            // Clears the loading view and both pull indicators whether or not the sync produced
            // new items.
            onRefreshComplete();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(uiRefreshReceiver);
    }

    /**
     * 显示数据
     */
    private SafeAsyncTask<String> showDataAsyncTask(final int type) {

        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {

            @Override
            public String call() throws Exception {
                // Builds unread first, then appends read; for example unread A and B with read C
                // gives [A, B, C].
                List<PubMsg> reads = PubMsgService.getInstance().loadAllRead();
                List<PubMsg> noReads = PubMsgService.getInstance().loadAllNORead();
                for (PubMsg pubMsg : reads) {
                    noReads.add(pubMsg);
                }
                // items is shared with the sync thread and the receiver; the last writer wins.
                items = noReads;
                return null;
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
                // The empty-state view appears only for type 3; for the types used here, an empty
                // result leaves the screen as it is.
                if (items == null || items.size() == 0) {
                    if (type == 3) {
                        showNoDataView(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData(0);
                            }
                        });
                    }
                } else {
                    // The adapter is created once and afterwards only refreshed with the new list.
                    if (adapter == null) {
                        adapter = new PubMsgListAdapter(
                                PubMsgListScreen.this, items);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.refreshList(items);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // As with the empty case, the error view with a retry button appears only for type
                // 3.
                if (type == 3) {
                    showErrorView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData(0);
                        }
                    });
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                UIUtil.dismissLoadingDialog();
                // 下拉刷新、上滑加载 不做处理
                switch (type) {
                    // After the first local read, case 0 starts a type 3 server sync; an empty
                    // store also shows a loading message during that sync.
                    case 0:
                        loadData(3);
                        if (items == null || items.size() == 0) {
                            showLoadingView("本地数据为空，从服务器同步中");
                        }
                        break;
                }
            }
        };
        return showDataAsyncTask;
    }

    public void onClick(View view) {

    }

    /**
     * 加载数据
     *
     * @param type
     */
    @SuppressWarnings("unchecked")
    private void loadData(int type) {

        // Only a full load (type 0) swaps in the loading view; a pull refresh relies on the list's
        // own header indicator.
        if (type == 0) {
            new Handler().post(new Runnable() {
                public void run() {
                    dismissResultView();
                    showLoadingView();
                }
            });
        }
        PubMsgRemoteService.getInstance().list(0, 0,
                new LoadCallback(type));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh syncs with the server as type 1, with no full-screen loading view.
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        loadData(2);
    }

    /**
     * Stops both header and footer so neither indicator keeps spinning after a sync or failure.
     */
    private void onRefreshComplete() {
        dismissLoadingView();
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * 异步回调
     */
    class LoadCallback extends
            AsyncCallBack<Response<Page<PubMsgDTO>>> {
        private int type;

        public LoadCallback(int type) {
            super();
            this.type = type;
        }

        @Override
        public void onSuccess(final Response<Page<PubMsgDTO>> response) {
            super.onSuccess(response);
            try {
                // Conversion and database work run on a background-priority thread; the result
                // reaches the UI only through the broadcast.
                new Thread(new Runnable() {
                    public void run() {
                        android.os.Process
                                .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                        try {
                            List<PubMsg> list = new ArrayList<>();
                            Page<PubMsgDTO> page = response.getData();
                            for (PubMsgDTO pubMsg : page.getData()) {
                                list.add(pubMsg.toPubMsg());
                            }
                            // The local store is cleared and refilled with exactly the server
                            // page, so messages absent from the page are dropped locally.
                            PubMsgService.getInstance().deleteAll();
                            PubMsgService.getInstance().saveLists(list);
                            List<PubMsg> reads = PubMsgService.getInstance().loadAllRead();
                            List<PubMsg> noReads = PubMsgService.getInstance().loadAllNORead();
                            for (PubMsg pubMsg : reads) {
                                noReads.add(pubMsg);
                            }
                            items = noReads;
                        } catch (Exception e) {
                            // A page without a list keeps the messages shown; the broadcast
                            // below still stops the refresh indicators.
                        }

                        Intent intentFinish = new Intent();
                        intentFinish.setAction(PUBMSG_LIST_SCREEN_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentFinish);
                    }
                }).start();
            } catch (Exception e) {
                // If the worker thread cannot be started, the broadcast is still sent so the
                // refresh indicators stop.
                Intent intentFinish = new Intent();
                intentFinish.setAction(PUBMSG_LIST_SCREEN_ACTION_UI_REFRESH);
                App.getApp().sendBroadcast(intentFinish);
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // On failure the indicators stop, the server message is shown, and local data is
            // reloaded so the list still reflects the store.
            onRefreshComplete();
            UIUtil.toastLong(strMsg);
            showDataAsyncTask(1).execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so local data may be read twice on the first
        // load.
        this.showDataAsyncTask(1).execute();
    }
}
