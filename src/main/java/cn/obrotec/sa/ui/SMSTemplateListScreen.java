/*
 * Lists SMS templates from the local store, syncs them from the server, and returns the tapped
 * template's id to the screen that opened this one. showDataAsyncTask reads the local store into
 * items and binds it to the adapter. On first entry (type 0), its onFinally starts loadData(3).
 * LoadCallback then rewrites the local store on a worker thread and broadcasts
 * SMS_LIST_SCREEN_ACTION_UI_REFRESH, so uiRefreshReceiver can rebind. The items field is shared by
 * the load task, the sync thread and the receiver, and the type number passed along decides
 * whether empty or error pages may appear.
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
import cn.obrotec.sa.dao.Sms;
import cn.obrotec.sa.dto.lead.SmsDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.SmsRemoteService;
import cn.obrotec.sa.service.contact.SMSService;
import cn.obrotec.sa.ui.adapter.SmsTemplateListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 短信模板列表
 */
public class SMSTemplateListScreen extends StateScreen implements
        XListView.IXListViewListener {
    /**
     * The same action string registers uiRefreshReceiver in initData and tags the broadcast
     * LoadCallback sends, so the two must stay equal.
     */
    public static String SMS_LIST_SCREEN_ACTION_UI_REFRESH = "sms_list_screen_action_ui_refresh";

    private XListView listView;
    private List<Sms> items;
    private SmsTemplateListAdapter adapter;

    public static int SMS_LIST_SCREEN_REQUEST_CODE_DETAIL = 1;

    /**
     * Runs after a sync has replaced items. It sorts newest first, then builds the adapter on
     * first use or refreshes the existing one, and stops the pull indicators.
     */
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            dismissLoadingView();
            Collections.sort(items, new CreatedOnComparator());
            if (adapter == null) {
                adapter = new SmsTemplateListAdapter(SMSTemplateListScreen.this, items);
                listView.setAdapter(adapter);
            } else {
                adapter.refreshList(items);
                adapter.notifyDataSetChanged();
            }
            onRefreshComplete();
            // The extra is -1 when the broadcast came from LoadCallback's catch path. Only a
            // post-entry sync (3) that left nothing falls back to a type 3 reload, whose onSuccess
            // shows the empty page with a retry.
            if (intent.getIntExtra("sync_type", -1) == 3 && (items == null || items.isEmpty())) {
                showDataAsyncTask(3).execute();
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.sms_list_screen);
        super.initView();
        PushAgent.getInstance(this).onAppStart();
        setScreenTitle("短信模板");
        registerTitleBack();
        listView = (XListView) this.findViewById(R.id.list_view_sms_list_screen);
        // Load-more is off, so in normal use only pull-down refresh (onRefresh, then loadData(1))
        // reaches the server from the list.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //返回所选模板的id
                try{
                    // The click position is used directly as the index into items, so a list that
                    // changed since it was drawn is caught here and only a toast is shown.
                    if (items == null || items.get(position) == null || items.get(position).getId() == null) {
                        UIUtil.toastCenter("列表数据出错，需要刷新列表数据");
                    } else {
                        Intent intent = new Intent();
                        // The template id goes back under "key_sms_id" with RESULT_OK, and the
                        // screen closes.
                        intent.putExtra("key_sms_id", items.get(position).getId());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Posting defers dismissResultView until the current main-thread work, including
        // initialization, has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // 取消其他界面
                dismissResultView();
            }
        });

        //异步请求数据
        showDataAsyncTask(0).execute();

        // Registered here and unregistered in onDestroy. That pairing must hold, or the receiver
        // outlives the screen.
        IntentFilter uiRefreshIntent = new IntentFilter();
        uiRefreshIntent.addAction(SMS_LIST_SCREEN_ACTION_UI_REFRESH);
        registerReceiver(uiRefreshReceiver, uiRefreshIntent);
    }

    /**
     * Orders templates newest createdOn first, with null dates last. For createdOn A earlier than
     * B, compareTo gives a negative number, which is negated to positive, so B sorts before A. A
     * null against any date returns 1, so the null entry goes after it.
     */
    public class CreatedOnComparator implements Comparator<Sms> {
        @Override
        public int compare(Sms o1, Sms o2) {
            return o1.getCreatedOn() == null ? (o2.getCreatedOn() == null ? 0 : 1)
                    : (o2.getCreatedOn() == null ? -1 : -o1.getCreatedOn().compareTo(
                    o2.getCreatedOn()));
        }

    }

    /**
     * Any returned result, whatever its codes, re-reads the local store as type 1, which shows no
     * empty or error page and starts no sync.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //异步请求数据
        showDataAsyncTask(1).execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(uiRefreshReceiver);
    }

    /**
     * 异步显示数据
     */
    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
        // call() replaces items with everything in the local store. onSuccess binds it,
        // onException may show the error page, and onFinally clears loading indicators and, for
        // type 0, starts the server sync.
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
            public String call() throws Exception {
                items = SMSService.getInstance().loadAll();
                return null;
            }

            @Override
            protected void onSuccess(final String t) throws Exception {
                super.onSuccess(t);
                // With an empty local store only type 3 shows the empty page. For type 0 the sync
                // started in onFinally decides what is shown.
                if (items == null || items.size() == 0) {
                    //如果本地数据库没有数据，判断是否首次加载
                    if (type == 3) {
                        //通过加载数据显示空的状态页面
                        showNoDataView(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Retry starts a fresh server sync through loadData(0), which
                                // first shows the full loading view.
                                loadData(0);
                            }
                        });
                    }
                } else {
                    // Same newest-first order as the receiver, so both binding paths show the list
                    // identically.
                    Collections.sort(items, new CreatedOnComparator());
                    if (adapter == null) {
                        adapter = new SmsTemplateListAdapter(SMSTemplateListScreen.this, items);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.refreshList(items);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            protected void onException(final Exception e) throws RuntimeException {
                super.onException(e);
                //仅在服务器同步后显示错误页面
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
                // Both the dialog and the in-page loading view are cleared, whichever type started
                // the load.
                UIUtil.dismissLoadingDialog();
                dismissLoadingView();
                //第一次进入页面，需要自动去服务器加载数据
                if (type == 0) {
                    // The sync is started before the empty check. If the local store was empty,
                    // the loading message stays up until uiRefreshReceiver dismisses it.
                    loadData(3);

                    if (items == null || items.size() == 0) {
                        showLoadingView("本地数据为空，从服务器同步中");
                    }
                }
            }
        };
        return showDataAsyncTask;
    }

    /**
     * 加载数据
     *
     * @param type 0：初始化；1：下拉刷新；2：加载更多；3：首次进入后同步
     */
    private void loadData(final int type) {
        // Only type 0 shows the full loading view. A refresh relies on the list's own pull
        // indicator.
        if (type == 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // 取消其他界面
                    dismissResultView();
                    showLoadingView();
                }
            });
        }
        // The same request is sent for every type. The type only travels inside LoadCallback to
        // the broadcast and the failure path.
        SmsRemoteService.getInstance().list(0, 0,
                new LoadCallback(type));
    }

    /**
     * Carries the load type from loadData to the sync broadcast and to the local fallback on
     * failure.
     */
    class LoadCallback extends AsyncCallBack<Response<Page<SmsDTO>>> {

        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(final Response<Page<SmsDTO>> response) {
            super.onSuccess(response);

            try {
                // Conversion and database writes run on a new thread. Results reach the screen
                // only through the broadcast, whose receiver runs on the main thread.
                new Thread(new Runnable() {
                    public void run() {
                        // 设置优先级，优先速度慢点，用于解析加载数据
                        android.os.Process
                                .setThreadPriority(10);
                        final List<Sms> newItems = new ArrayList<Sms>();
                        // 获取分页数据
                        Page<SmsDTO> page = response.getData();
                        if (page != null && page.getData() != null
                                && page.getData().size() > 0) {
                            // Each DTO is converted with toSms. The local store is then cleared
                            // and refilled, so it mirrors the server response rather than merging
                            // with it.
                            for (SmsDTO smsDTO : page.getData()) {
                                newItems.add(smsDTO.toSms());
                            }

                            // 清空老数据
                            SMSService.getInstance().deleteAll();
                            // 保存到本地数据库
                            SMSService.getInstance().saveLists(newItems);
                            items = newItems;

                        } else {
                            //清空老数据
                            SMSService.getInstance().deleteAll();
                            // An empty or missing server page clears the local store. items is
                            // then reread from what the store now holds.
                            items = SMSService.getInstance().loadAll();
                        }
                        // 发送广播更新UI
                        Intent intentFinish = new Intent();
                        intentFinish.setAction(SMS_LIST_SCREEN_ACTION_UI_REFRESH);
                        // Forwarding the type lets the receiver tell a post-entry sync (3) from
                        // other loads.
                        intentFinish.putExtra("sync_type", type);
                        App.getApp().sendBroadcast(intentFinish);
                    }
                }
                ).start();
            } catch (Exception e) {
                // 发送广播更新UI
                Intent intentFinish = new Intent();
                intentFinish.setAction(SMS_LIST_SCREEN_ACTION_UI_REFRESH);
                App.getApp().sendBroadcast(intentFinish);
            }

        }

        /**
         * Toasts the server message, stops the pull indicators, and falls back to the local store.
         * A failed post-entry sync keeps type 3, so an empty store then shows the empty page;
         * every other type becomes 1.
         */
        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            UIUtil.toastLong(strMsg);
            onRefreshComplete();

            showDataAsyncTask(type == 3 ? 3 : 1).execute();
        }
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        loadData(2);
    }

    /**
     * 停止刷新
     */
    private void onRefreshComplete() {
        // Both indicators are stopped, so whichever gesture started the load is reset.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start this runs after onCreate too, so a type 1 read runs alongside the type 0
        // read from initData.
        showDataAsyncTask(1).execute();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_view_sms_list_screen_add_sms:
                // Opens the template form for result with request code 0. Its return reaches
                // onActivityResult, which reloads the list.
                Intent smsIntent = new Intent(this,
                        SMSFormScreen.class);
                startActivityForResult(smsIntent, 0);
                break;
        }
    }
}
