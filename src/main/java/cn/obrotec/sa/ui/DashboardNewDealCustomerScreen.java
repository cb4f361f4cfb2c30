/*
 * Shows the customers who closed a deal for one dashboard notification, fetching the list remotely
 * by the message id taken from the launching intent. initView wires the refresh button and the
 * pull-to-refresh list, and initData reads the intent and starts the first load. Every load,
 * whatever starts it, goes through loadData to DashboardRemoteService. The shared LoadCallback
 * clears all loading indicators, converts the returned page through CustomerService, updates the
 * count line, shows an empty view with a retry when nothing came back, and creates or refreshes
 * the one list adapter.
 */
package cn.obrotec.sa.ui;

import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.DashboardRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.DashboardNewDealCustomerListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;

import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

public class DashboardNewDealCustomerScreen extends StateScreen implements XListView.IXListViewListener,
        View.OnClickListener {
    
    @InjectView(R.id.button_dashboard_new_deal_customer_screen_refresh) private ImageButton refresh;
    @InjectView(R.id.text_view_dashboard_new_deal_customer_screen_count) private TextView textViewCount;
    
    private XListView listView;
    /**
     * Latest list returned by CustomerService.syncFromDashboard; replaced on each successful load,
     * handed to the adapter, and may be null.
     */
    private List<Customer> items;
    private DashboardNewDealCustomerListAdapter adapter;
    
    /**
     * Notification id read from the intent in initData; it is the only argument sent with each
     * remote list request.
     */
    private String mid;
    /**
     * Notification creation time; it stays at the epoch when the intent carries no timestamp,
     * because the extra defaults to 0.
     */
    private Date msgCreateOn;

    @Override
    protected void initView() {
        setContentView(R.layout.dashboard_new_deal_customer_screen);
        // Update title bar
        registerTitleBack();
        setScreenTitle("通知");
        
        //refresh
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.showLoadingDialog(DashboardNewDealCustomerScreen.this);
                // Type 3 marks a button refresh; the dialog shown just before is closed by
                // onRefreshComplete when the request ends.
                loadData(3);
            }
        });
        
        // List view
        listView = (XListView) findViewById(R.id.list_view_dashboard_new_deal_customer_screen);
        listView.setXListViewListener(this);
        // Pull-up loading stays off, so from the list only onRefresh (type 1) reaches loadData.
        listView.setPullLoadEnable(false);
        
        super.initView();
    }
    
    @Override
    protected void initData() {
        // Posting runs the state-view switch on a later pass of the main thread's message queue,
        // after this method and its caller have returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });
        
        mid = getIntent().getStringExtra("key_dashboard_data_pubmsg_mid");
        long dateLong = getIntent().getLongExtra("key_dashboard_data_pubmsg_create_on", 0L);
        msgCreateOn = new Date(dateLong);
        
        loadData(0);
    }
    
    /**
     * Clears every indicator any load type may have raised (the dialog, the full-screen loading
     * view, and the list's refresh header and load footer), so one call fits every trigger.
     */
    private void onRefreshComplete() {
        UIUtil.dismissLoadingDialog();
        dismissLoadingView();
        listView.stopRefresh();
        listView.stopLoadMore();
    }
    
    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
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
    
    private void loadData(int type) {
        // Type 0 (first load, or retry from the empty view) resets the state views to loading and
        // drops any dialog; types 1 and 3 keep their own indicator.
        if(type == 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                    UIUtil.dismissLoadingDialog();
                }
            });
        }
        
        // The type travels in the callback, but the success and failure paths below treat every
        // type the same way.
        DashboardRemoteService.getInstance().dashboardNewCustomer(mid, new LoadCallback(type));
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
    
    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {
    }
    
    class LoadCallback extends AsyncCallBack<Response<Page<CustomerDTO>>> {
        private int type;
        
        public LoadCallback(int type) {
            this.type = type;
        }
        
        @Override
        public void onSuccess(Response<Page<CustomerDTO>> response) {
            super.onSuccess(response);
            onRefreshComplete();
            
            items = CustomerService.getInstance().syncFromDashboard(response.getData().getData());
            
            if(items != null) {
                // Formats the notification time with Constants.SDF_MDC, passes it through
                // Html.fromHtml and joins it with the count as plain text; for example, 4 items
                // give the date followed by 收到4个成交客户.
                textViewCount.setText(Html.fromHtml(Constants.SDF_MDC.format(msgCreateOn)) + "收到" + items.size() + "个成交客户");
            }
            
            // Null and empty lists both show the no-data view, whose click retries as a first
            // load.
            if (items == null || items.size() == 0) {
                showNoDataView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData(0);
                    }
                });
            }
            
            // The adapter is built once, even from a null list; later loads only swap its data
            // through refreshList.
            if (adapter == null) {
                adapter = new DashboardNewDealCustomerListAdapter(DashboardNewDealCustomerScreen.this, items);
                listView.setAdapter(adapter);
            } else {
                adapter.refreshList(items);
            }
        }
        
        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // Clears the state area and shows the server message as a long toast before stopping
            // the other indicators.
            dismissLoadingView();
            UIUtil.toastLong(strMsg);
            onRefreshComplete();
        }
    }
}
