/*
 * Lets the user pick a brand and then a series on SerialListScreen, returning the chosen series id
 * to the caller. Brands are first read from the local database, then synced from the server: the
 * type-0 local load ends by calling loadData(3), LoadCallback parses the JSON body and clears the
 * local table on a worker thread, then broadcasts. The receiver, on the main thread, saves items
 * to the database and reloads them with a type-3 local load. The items field is shared by the main
 * thread, the database task and the worker thread. A letter side bar jumps the list to brands
 * under the touched letter.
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
import cn.obrotec.sa.dto.base.BrandDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.BrandRemoteService;
import cn.obrotec.sa.service.base.BrandService;
import cn.obrotec.sa.ui.adapter.BrandListAdapter;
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

public class BrandListScreen extends StateScreen implements XListView.IXListViewListener {
    public static String BRAND_LIST_SCREEN_ACTION_UI_REFRESH = "brand_list_screen_action_ui_refresh";
    
    /**
     * The whole brand list is requested as one page of up to 2000 entries, which is why load-more
     * is disabled.
     */
    private int PAGE_SIZE = 2000;
    private XListView listView;
    private BrandListAdapter adapter;
    private List<Brand> items;
    
    private SideBar sideBar;
    
    @Override
    protected void initView() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        setContentView(R.layout.brand_list_screen);
        registerTitleBack();
        listView = (XListView) findViewById(R.id.list_view_brand_list_screen);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Taps on an empty list are ignored, and any exception while building the intent
                // is swallowed, so that tap simply does nothing.
                if(items.size()>0){
                    try{
                        Intent intent = new Intent(BrandListScreen.this, SerialListScreen.class);
                        intent.putExtra("key_brand_id", items.get(pos).getId());
                        // The chosen series comes back through onActivityResult.
                        startActivityForResult(intent, 0);
                    }catch(Exception ex){
                        
                    }
                }
            }
        });
        
        super.initView();
        sideBar=(SideBar)findViewById(R.id.side_bar_brand_list_screen);
        sideBar.setTextView((TextView)findViewById(R.id.text_view_brand_list_screen_letter));
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s)
            {
                try {
                    // A position of -1 means no brand starts with that letter, and the list stays
                    // where it is; before data arrives the adapter is null and the exception is
                    // caught and printed.
                    int position = adapter.getPositionForSection(s);
                    if(position != -1){
                        listView.setSelection(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        setScreenTitle("选择品牌");
        
        // Posting the switch to the loading view defers it to a later pass of this thread's
        // message loop.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });

        //先从本地加载并显示，随后从服务器同步。
        showDataAsyncTask(0).execute();
        
        // 注册数据刷新通知广播。
        IntentFilter uiRefreshIntent = new IntentFilter();
        uiRefreshIntent.addAction(BRAND_LIST_SCREEN_ACTION_UI_REFRESH);
        // Registered here and unregistered in onDestroy; the worker thread broadcasts through the
        // application context to reach this receiver.
        registerReceiver(uiRefreshReceiver, uiRefreshIntent);
    }
    
    // 注册的通知，用来更新界面。
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered this way runs on the main thread, so it may touch views and
            // the adapter.
            dismissLoadingView();
            
            // The error broadcast adds a toast, but the save and reload below still run.
            if("value_state_error".equals(intent.getStringExtra("key_state"))){
                UIUtil.toastLong("请检查网络连接");
            }
            
            //保存品牌数据。
            BrandService.getInstance().saveLists(items);
            
            // 刷新显示内容。
            showDataAsyncTask(3).execute();
            //取拾数据完成， 
            // 从数据库中取得数据，合成显示列表并显示。并均停刷新状态。
            onRefreshComplete();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(uiRefreshReceiver);
    }
    
    /**
     * Types: 0 is a full load with the loading view, 1 is pull-down refresh, 2 is load-more, and 3
     * is the server sync that follows the first local load.
     */
    private void loadData(int type) {
        if (type == 0) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                }

            });
        }
        BrandRemoteService.getInstance().list(0, PAGE_SIZE, new LoadCallback(type));
    }
 
    @Override
    public void onRefresh() {
        //下拉刷新
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        //点击更多时刷新。
        loadData(2);
    }

    /**
     * Only stops the list's own indicators; the loading view is dismissed by the callers.
     */
    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /*
     * 启动异步线程，从本地数据库中取品牌列表，并显示。
     */
    private SafeAsyncTask<String> showDataAsyncTask(final int type){
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
            @Override
            public String call() throws Exception {
                items = BrandService.getInstance().loadAll();
                return "";
            }

            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
                if (items != null && items.size() != 0) {
                    if (adapter == null) {
                        adapter = new BrandListAdapter(BrandListScreen.this, items);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.refreshList(items);
                        adapter.notifyDataSetChanged();
                    }
                } else if (type == 3) {
                    showNoDataView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData(0);
                        }
                    });
                }
            };

            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);

                if (type == 3) {
                    showErrorView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData(0);
                        }
                    });
                }
            };

            protected void onFinally() throws RuntimeException {
                UIUtil.dismissLoadingDialog();
                dismissLoadingView();
                
                //首次加载后从服务器同步数据。
                if(type == 0){
                    loadData(3);
                    //显示界面上的正在加载标识
                    if (items == null || items.size() == 0) {
                        showLoadingView("本地数据为空，从服务器同步中");
                    }
                }
                
                // The side bar is hidden when there is nothing to index.
                if (items == null || items.size() == 0) {
                    sideBar.setVisibility(View.GONE);
                }else{
                    sideBar.setVisibility(View.VISIBLE);
                }
            };
        };
        return showDataAsyncTask;
    }
    
    /**
     * The request code is not checked. No returned intent means nothing happens; an intent without
     * a series id shows a toast and keeps this screen open.
     */
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //当选择了车系之后，返回车系ID，并关闭这个界面。
        if(data != null){
            String serialId = data.getStringExtra("key_serial_id");
            Intent intent = new Intent();
            if (serialId != null) {
                intent.putExtra("key_serial_id", data.getStringExtra("key_serial_id"));
                setResult(RESULT_OK, intent);
                finish();
            }else{
                UIUtil.toastLong("车型系列选择失败");
            }
        }
    }
    
    /**
     * Here the response body is a JSON string that is parsed by hand into a page of BrandDTO,
     * unlike the typed page in the branch store screen.
     */
    class LoadCallback extends AsyncCallBack<Response<String>>{
        
        private int type;
        
        public LoadCallback(int type){
            this.type = type;
        }

        @Override
        public void onSuccess(Response<String> response) {
            super.onSuccess(response);
            
            XLog.d("brand list->" + response);
            
            dismissLoadingView();
            
            try {
                // 在新线程中，对拾取到的内容进行更新。
                new Thread(new Runnable() {
                    public void run() {
                        //降低异步线程优先级。
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        try {
                            // items is replaced before parsing starts, so the main thread can see
                            // a partly filled list until the broadcast arrives.
                            items = new ArrayList<Brand>();
                            Page<BrandDTO> page = Constants.GSON_SDF.fromJson(
                                    response.getData(), new TypeToken<Page<BrandDTO>>(){}.getType()); 
                            for(BrandDTO brandDTO: page.getData()){
                                items.add(brandDTO.toBrand());
                            }
                        
                            //刷新本地数据。
                            BrandService.getInstance().deleteAll();
                        
                            //全部处理完成后，发送通知，让主线程更新用户界面。
                            Intent intentFinish = new Intent();
                            intentFinish.setAction(BRAND_LIST_SCREEN_ACTION_UI_REFRESH);
                            App.getApp().sendBroadcast(intentFinish);
                        } catch (Exception e) {
                            // A body that does not parse into a page of brands is reported
                            // like an error.
                            Intent intentRefresh = new Intent();
                            intentRefresh.putExtra("key_state", "value_state_error");
                            intentRefresh.setAction(BRAND_LIST_SCREEN_ACTION_UI_REFRESH);
                            App.getApp().sendBroadcast(intentRefresh);
                        }
                    }
                }).start();
            }catch(Exception ex){
                //如果有异常，通了注册的进行处理
                Intent intentRefresh = new Intent();
                intentRefresh.putExtra("key_state", "value_state_error");
                intentRefresh.setAction(BRAND_LIST_SCREEN_ACTION_UI_REFRESH);
                App.getApp().sendBroadcast(intentRefresh);
            }
        }
        
        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();
            
            UIUtil.toastLong(strMsg);
            //服务器同步有错，仍从本地加载。
            showDataAsyncTask(type).execute();
            onRefreshComplete();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking starts here and is ended in onPause.
        MobclickAgent.onPageStart("BrandListScreen");
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BrandListScreen");
        MobclickAgent.onPause(this);
    }
}
