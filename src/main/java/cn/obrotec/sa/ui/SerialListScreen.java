/*
 * Lets the user pick a car series of one brand and hands the chosen id back to the calling screen
 * as key_serial_id with RESULT_OK. The brand id arrives as key_brand_id. initData first reads the
 * brand's rows from the local database (type 0), and that read then asks the server (type 3). A
 * good server reply is parsed and written over the brand's local rows on a background thread, then
 * announced by the UI refresh broadcast, whose receiver reads the database again. The items field
 * is shared: the async task's background call fills it, while the adapter, item clicks and the
 * side bar read it on the UI thread.
 */
package cn.obrotec.sa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Brand;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dto.base.SerialDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.SerialRemoteService;
import cn.obrotec.sa.service.base.BrandService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.ui.adapter.SerialListAdapter;
import cn.obrotec.sa.ui.view.SideBar;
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

/**
 * 车型列表界面
 *
 */
public class SerialListScreen extends StateScreen implements XListView.IXListViewListener {
    private XListView listView;
    /**
     * Replaced as a whole on each database read and handed to the adapter, so a click position
     * indexes the same list the adapter shows.
     */
    private List<Serial> items;
    /**
     * Created on the first non-empty read and reused afterwards through refreshList.
     */
    private SerialListAdapter adapter;

    //侧边栏
    private SideBar sideBar;

    /**
     * Action of the broadcast sent by LoadCallback once a server reply has been handled; an extra
     * key_state of value_state_error marks a failed parse or save.
     */
    public static String SERIAL_LIST_SCREEN_ACTION_UI_REFRESH = "serial_list_screen_action_ui_refresh";

    private Brand brand;

    /**
     * Passed to the remote list call with 0 as the other paging argument; load more is switched
     * off, so each load is this one request.
     */
    private int PAGE_SIZE = 2000;

    @Override
    protected void initView() {
        setContentView(R.layout.serial_list_screen);
        PushAgent.getInstance(this).onAppStart();
        registerTitleBack();//注册标题栏左上角点击
        //列表
        listView = (XListView) findViewById(R.id.list_view_serial_list_screen);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    // A position past the end of items throws, and the catch below swallows it
                    // without the toast.
                    if (items == null || items.get(pos) == null || items.get(pos).getId() == null) {
                        UIUtil.toastCenter("列表数据出错，需要刷新列表数据");
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("key_serial_id", items.get(pos).getId());
                    // The caller gets only the series id and must look the row up itself.
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        super.initView();
        //侧面快速索引
        sideBar = (SideBar) findViewById(R.id.side_bar_serial_list_screen);
        sideBar.setTextView((TextView) findViewById(R.id.text_view_serial_list_screen_letter));
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                int position = adapter.getPositionForSection(s);
                // -1 means no row starts with that letter, so the list stays where it is.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        setScreenTitle("选择车型");
        IntentFilter uiRefreshIntent = new IntentFilter();
        uiRefreshIntent.addAction(SERIAL_LIST_SCREEN_ACTION_UI_REFRESH);
        // Registered before the brand checks, so onDestroy's unregister has a matching
        // registration even when initData finishes early.
        registerReceiver(uiRefreshReceiver, uiRefreshIntent);
        String brandId = getIntent().getStringExtra("key_brand_id");
        if (brandId == null) {
            UIUtil.toastLong("请选择品牌先");
            finish();
        } else {
            // The brand's name, not its id, is the key for both the server request and the
            // database queries.
            brand = BrandService.getInstance().load(brandId);
            if (brand == null) {
                UIUtil.toastLong("品牌错误");
                finish();
            } else {
                // The Handler is bound to the UI thread, so the loading view is switched on in a
                // later pass of the main looper, after initData returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissResultView();
                        showLoadingView();
                    }
                });
                // Type 0 reads the local rows first, so cached data can show before the server
                // answers.
                showDataAsyncTask(0).execute();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(uiRefreshReceiver);
    }

    /**
     * 加载数据.
     *
     * @param type 0:第一次进入页面加载;1:刷新加载;2:加载更多;3:本地数据加载完成后去网络查询（这个时候不显示任何loading信息）
     */
    private void loadData(final int type) {
        // Only type 0 shows the full loading view; a pull refresh (1) uses the list's own header,
        // and type 3 stays silent.
        if (type == 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                }
            });
        }
        // Every type sends the same request; the type travels only in LoadCallback, to choose what
        // the later database read shows.
        SerialRemoteService.getInstance().list(brand.getName(), 0, PAGE_SIZE, new LoadCallback(type));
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
     * 停止刷新和加载更多.
     */
    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissLoadingView();
            if ("value_state_error".equals(intent.getStringExtra("key_state"))) {
                UIUtil.toastLong("请检查网络连接");
            }
            // The network thread has already replaced this brand's rows in the database. The list
            // is then read back from the database with type 3.
            showDataAsyncTask(3).execute();
            // Stops the pull header that a type 1 refresh left running.
            onRefreshComplete();
        }
    };

    /**
     * 显示数据
     */
    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
            @Override
            public String call() throws Exception {
                // Runs off the UI thread and replaces the shared items field.
                items = SerialService.getInstance().listByBrandName(brand.getName());
                return "";
            }

            @Override
            protected void onSuccess(String result) throws Exception {
                super.onSuccess(result);
                if (items == null || items.size() == 0) {
                    // Only a type 3 read, which happens after the server was asked, shows the
                    // no-data view; a type 0 read stays quiet because onFinally starts the server
                    // request.
                    if (type == 3) {
                        showNoDataView(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry goes through loadData(0), which shows the loading view
                                // again before asking the server.
                                loadData(0);
                            }
                        });
                    }
                } else {
                    if (adapter == null) {
                        adapter = new SerialListAdapter(SerialListScreen.this, items);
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
                // As with no data, the error view is held back until the server has been tried.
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
                if (type == 0) {
                    //本地数据加载完成，去找远程数据
                    loadData(3);
                    if (items == null || items.size() == 0) {
                        showLoadingView("本地数据为空，从服务器同步中");
                    }
                }
                // The index letters are shown only while there are rows to jump to.
                if (items == null || items.size() == 0) {
                    sideBar.setVisibility(View.GONE);
                } else {
                    sideBar.setVisibility(View.VISIBLE);
                }
            }
        };
        return showDataAsyncTask;
    }

    /**
     * 获取车型数据的回调
     */
    class LoadCallback extends AsyncCallBack<Response<String>> {
        /**
         * Kept so that onFailure can re-read the database with the same type.
         */
        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);
            XLog.d("serial list->" + response);
            dismissLoadingView();
            try {
                // Parsing and database writes run on a background-priority thread; the result
                // comes back by broadcast, because this thread must not touch views.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        try {
                            Page<SerialDTO> page = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<Page<SerialDTO>>() {
                            }.getType());
                            List<Serial> list = new ArrayList<Serial>();
                            // Each DTO is converted into a Serial entity so the list can be saved
                            // as is.
                            for (SerialDTO serialDTO : page.getData()) {
                                list.add(serialDTO.toSerial());
                            }
                            // Delete then save replaces the brand's rows. A failure in parsing or
                            // toSerial throws before the delete, so the old rows are kept.
                            SerialService.getInstance().deleteByBrandName(brand.getName());
                            SerialService.getInstance().saveLists(list);
                            Intent intentRefresh = new Intent();
                            intentRefresh.setAction(SERIAL_LIST_SCREEN_ACTION_UI_REFRESH);
                            App.getApp().sendBroadcast(intentRefresh);
                        } catch (Exception e) {
                            // Any failure still sends the refresh broadcast, so the receiver
                            // re-reads whatever the database holds and can show the error or
                            // no-data view.
                            Intent intentRefresh = new Intent();
                            intentRefresh.putExtra("key_state", "value_state_error");
                            intentRefresh.setAction(SERIAL_LIST_SCREEN_ACTION_UI_REFRESH);
                            App.getApp().sendBroadcast(intentRefresh);
                        }
                    }
                }).start();
            } catch (Exception e) {
                Intent intentRefresh = new Intent();
                intentRefresh.putExtra("key_state", "value_state_error");
                intentRefresh.setAction(SERIAL_LIST_SCREEN_ACTION_UI_REFRESH);
                App.getApp().sendBroadcast(intentRefresh);
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();
            UIUtil.toastLong(strMsg);
            // Falls back to the database rows. A failed retry from loadData(0) re-reads with type
            // 0, whose onFinally asks the server again as type 3; if that also fails, the type 3
            // read shows the error or no-data view.
            showDataAsyncTask(type).execute();
            onRefreshComplete();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end calls are paired across onResume and onPause so each visit is timed.
        MobclickAgent.onPageStart(SerialListScreen.class.getSimpleName());
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SerialListScreen.class.getSimpleName());
        MobclickAgent.onPause(this);
    }
}
