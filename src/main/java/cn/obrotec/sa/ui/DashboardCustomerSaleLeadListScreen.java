/*
 * Shows the sale-lead notices for one message id, reading them from a local store and syncing them
 * from a remote service. At start the local copy is shown first, and when that load finishes it
 * starts a remote fetch. A successful fetch replaces the whole local store on a background thread,
 * then broadcasts an intent whose receiver reloads the store and redraws the list. An integer type
 * passes from loadData through LoadCallback into showDataAsyncTask and picks which result views
 * appear: only 3 shows the no-data and error views, and only 0 starts a remote sync after a local
 * load. The items field is written both by that background thread and by the display task.
 */
package cn.obrotec.sa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.NoticeSaleLead;
import cn.obrotec.sa.dto.lead.NoticeSaleLeadDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.SaleLeadRemoteService;
import cn.obrotec.sa.service.contact.NoticeSaleLeadService;
import cn.obrotec.sa.ui.adapter.DashboardCustomerSaleLeadListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class DashboardCustomerSaleLeadListScreen extends StateScreen implements XListView.IXListViewListener {
    /**
     * Action of the broadcast sent by LoadCallback after each sync attempt and handled by
     * uiRefreshReceiver; an extra key_state of value_state_error marks a failed parse or store
     * write.
     */
    private static final String DASHBOARD_CUSTOMER_SALELEADLIST_SCREEN_ACTION_UI_REFRESH = "dashboard_customer_saleleadlist_screen_action_ui_refresh"; //  ui refresh


    @InjectView(R.id.text_view_dashboard_customer_saleleadlist_screen_count)
    private TextView textViewCount;
    @InjectView(R.id.button_dashboard_customer_saleleadlist_screen_refresh)
    private ImageButton refresh;

    /**
     * Sent as the page size with page index 0, so one request fetches up to 2000 leads and no
     * further pages are asked for.
     */
    private int PAGE_SIZE = 2000;

    private DashboardCustomerSaleLeadListAdapter adapter;
    private XListView listView;

    private List<NoticeSaleLead> items;

    /**
     * Stays null until initData reads it; onDestroy uses a non-null value to know the receiver was
     * registered.
     */
    String messageId = null;

    @Override
    protected void initView() {
        PushAgent.getInstance(this).onAppStart();

        super.setContentView(R.layout.dashboard_customer_saleleadlist_screen);

        // The button syncs with type 3. The loading dialog is closed by onRefreshComplete once the
        // broadcast or failure arrives.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.showLoadingDialog(DashboardCustomerSaleLeadListScreen.this);

                loadData(3);
            }
        });

        setScreenTitle("通知");

        registerTitleBack();

        listView = (XListView) findViewById(R.id.list_view_dashboard_customer_saleleadlist_screen);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();

        // The id is passed to every remote fetch, so without it the screen closes at once.
        messageId = getIntent().getExtras().getString("key_message_id");
        if (messageId == null) {
            UIUtil.toastLong("参数传递失败");

            finish();
        } else {
            // Posted to the main thread's queue, so these view changes run after the current setup
            // step returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                }
            });

            // Type 0 shows local data first; the task's onFinally then calls loadData(3) to sync
            // with the server.
            showDataAsyncTask(0).execute();

            // UI Refresh
            IntentFilter uiRefreshIntent = new IntentFilter();
            uiRefreshIntent.addAction(DASHBOARD_CUSTOMER_SALELEADLIST_SCREEN_ACTION_UI_REFRESH);
            // Registered only in this branch, which matches the null check in onDestroy.
            registerReceiver(uiRefreshReceiver, uiRefreshIntent);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // the receiver is only registered when a message id was passed
        if (messageId != null) {
            unregisterReceiver(uiRefreshReceiver);
        }
    }

    /**
     * Type 0 is the first load or a retry, 1 pull-to-refresh, 2 load-more, 3 an explicit sync.
     * Only 0 resets the views here; LoadCallback keeps the type so a failure redisplays local data
     * under the same rules.
     */
    private void loadData(int type) {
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

        SaleLeadRemoteService.getInstance().newSaleLead(messageId, 0, PAGE_SIZE, 2, new LoadCallback(type));
    }

    public void syncData() {
        loadData(3);
    }

    /**
     * Rereads the local store with type 1, so an empty result hides the count but shows neither
     * the no-data nor the error view and starts no sync.
     */
    public void refreshLocal() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });

        showDataAsyncTask(1).execute();
    }

    /**
     * Runs on the main thread after LoadCallback's thread finishes. It always rereads the local
     * store instead of taking data from the intent, and uses type 3 so an empty store shows the
     * no-data view with a retry.
     */
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissLoadingView();

            String state = intent.getStringExtra("key_state");
            if ("value_state_error".equals(state)) {
                UIUtil.toastLong("请检查网络连接");
            }

            // refresh ui
            showDataAsyncTask(3).execute();

            onRefreshComplete();
        }
    };

    class LoadCallback extends AsyncCallBack<Response<String>> {
        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        @SuppressWarnings("serial")
        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);

            // Parsing and database work run off the main thread; the result reaches the UI only
            // through the broadcast, since views must not be touched from this thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                    try {
                        Page<NoticeSaleLeadDTO> page = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<Page<NoticeSaleLeadDTO>>() {
                        }.getType());

                        List<NoticeSaleLead> itemsNew = new ArrayList<NoticeSaleLead>();

                        // resultSet no null
                        if (page != null && page.getData() != null && page.getData().size() > 0) {
                            for (NoticeSaleLeadDTO saleLeadDTO : page.getData()) {
                                NoticeSaleLead saleLead = saleLeadDTO.toNoticeSaleLead();

                                itemsNew.add(saleLead);
                            }

                            NoticeSaleLeadService.getInstance().deleteAll();

                            NoticeSaleLeadService.getInstance().saveLists(itemsNew);

                            items = itemsNew;
                        } else {
                            NoticeSaleLeadService.getInstance().deleteAll();

                            items = NoticeSaleLeadService.getInstance().loadAll();
                        }

                        Intent intentRefresh = new Intent();
                        intentRefresh.setAction(DASHBOARD_CUSTOMER_SALELEADLIST_SCREEN_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentRefresh);
                    } catch (Exception e) {
                        XLog.d("57.	获取顾问线索列表刷新同步失败" + e.getMessage());

                        Intent intentRefresh = new Intent();
                        intentRefresh.putExtra("key_state", "value_state_error");
                        intentRefresh.setAction(DASHBOARD_CUSTOMER_SALELEADLIST_SCREEN_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentRefresh);
                    }
                }
            }).start();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);

            dismissLoadingView();

            UIUtil.toastLong(strMsg);

            // Falls back to local data using the request's type; with type 0, the task's onFinally
            // starts another sync of type 3.
            showDataAsyncTask(type).execute();

            onRefreshComplete();
        }

    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        // Type 2 behaves like type 1, since loadData treats only 0 specially.
        loadData(2);
    }

    /**
     * Stops both list animations and the dialog; called after every sync outcome, success or
     * failure.
     */
    private void onRefreshComplete() {
        UIUtil.dismissLoadingDialog();

        listView.stopRefresh();
        listView.stopLoadMore();
    }

    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
        @SuppressWarnings("serial")
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {

            @Override
            public String call() throws Exception {

                // Runs in the background and replaces items with a fresh read, so what is shown
                // always matches the store.
                items = NoticeSaleLeadService.getInstance().loadAll();

                return "";
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);

                XLog.d("DDDDDDDDDDDDDDDDDDDDDDDDDD " + type);

                if (items == null || items.size() == 0) {
                    textViewCount.setVisibility(View.GONE);

                    if (type == 3) {
                        showNoDataView(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData(0);
                            }
                        });
                    }
                } else {
                    dismissResultView();
                }

                // The adapter is created on the first display and reused; later results are pushed
                // in through refreshList.
                if (adapter == null) {
                    adapter = new DashboardCustomerSaleLeadListAdapter(DashboardCustomerSaleLeadListScreen.this, items);
                    listView.setAdapter(adapter);
                } else {
                    adapter.refreshList(items);
                    adapter.notifyDataSetChanged();
                }

                if (items.size() != 0) {
                    textViewCount.setVisibility(View.VISIBLE);
                    // Shows the formatted creation time of the first item and the item count, e.g.
                    // 3 items give the time followed by 收到3个线索. Which item comes first depends on
                    // the order returned by loadAll.
                    textViewCount.setText(Html.fromHtml(Constants.SDF_MDC.format(items.get(0).getCreatedOn()) + "收到" + items.size() + "个线索"));
                } else {
                    textViewCount.setVisibility(View.GONE);
                }

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);

                // Only type 3 shows the error view; other types fail silently here.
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

                dismissLoadingView();

                // Only the first load or a retry starts a remote sync. If the local store was
                // empty, a loading view with a message replaces the one just dismissed.
                if (type == 0) {
                    loadData(3);

                    if (items == null || items.size() == 0) {
                        showLoadingView("本地数据为空，从服务器同步中");
                    }
                }
            }

        };

        return showDataAsyncTask;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("DashboardCustomerSaleLeadListScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("DashboardCustomerSaleLeadListScreen");
        MobclickAgent.onPause(this);
    }

}
