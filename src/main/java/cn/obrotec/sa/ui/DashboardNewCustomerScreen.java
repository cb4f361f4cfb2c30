/*
 * Lists the customers attached to one dashboard message, whose id and creation time arrive in the
 * intent. initData reads those extras and makes a type 0 server request, and the refresh button
 * and pull-down make further requests. Each success passes the returned customers to the customer
 * service's sync, shows their count with the message date, and fills the list, reusing the adapter
 * after the first time.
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
import cn.obrotec.sa.ui.adapter.DashboardNewCustomerListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;

import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

public class DashboardNewCustomerScreen extends StateScreen implements XListView.IXListViewListener, View.OnClickListener {
	private static final String DASHBOARD_NEW_CUSTOMER_SCREEN_ACTION_UI_REFRESH = "dashboard_new_customer_screen_action_ui_refresh";

	@InjectView(R.id.button_dashboard_new_customer_screen_refresh) private ImageButton refresh;
	@InjectView(R.id.text_view_dashboard_new_customer_screen_count) private TextView textViewCount;
	
	private XListView listView;
	private DashboardNewCustomerListAdapter adapter;
	private List<Customer> items;
	/** message id passed in the intent */
	private String mid; 
	/**
	 * Creation time from the intent; a missing extra gives 0, so the label then shows the epoch.
	 */
	private Date msgCreateOn;

	@Override
	protected void initView() {
		setContentView(R.layout.dashboard_new_customer_screen);
		registerTitleBack();
		setScreenTitle("通知");
		
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtil.showLoadingDialog(DashboardNewCustomerScreen.this);
				loadData(3);
			}
		});
		
		listView = (XListView) findViewById(R.id.list_view_dashboard_new_customer_Screen);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		super.initView();
	}

	@Override
	protected void initData() {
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
		// Type 0 shows the loading view before the request is sent.
		loadData(0);
	}

	/**
	 * Clears the dialog, the loading view and both list animations; called after both success and
	 * failure.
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
			protected void onSuccess(final String t) throws Exception {
				super.onSuccess(t);
			}

			@Override
			protected void onException(final Exception e) throws RuntimeException {
			}

			@Override
			protected void onFinally() throws RuntimeException {
			}
		};
		return showDataAsyncTask;
	}
	
	/*request data from server*/
	private void loadData(int download_type){
		//show loading bar
		if(download_type == 0){//show loading data view at the customer screen head
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					dismissResultView();
					showLoadingView();
					// Type 0 also closes any loading dialog, since the in-page loading view takes
					// its place.
					UIUtil.dismissLoadingDialog();
				}
			});
		}
		/*remote report api:get new customers*/
		DashboardRemoteService.getInstance().dashboardNewCustomer(mid, new LoadCallback(download_type));
	}
	
	class LoadCallback extends AsyncCallBack<Response<Page<CustomerDTO>>> {
		private int type;

		public LoadCallback(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(final Response<Page<CustomerDTO>> response) {
			super.onSuccess(response);
			onRefreshComplete();
			// The customer service syncs the page's customers and returns the list to show; a null
			// result skips the label and shows the no-data view.
			items = CustomerService.getInstance().syncFromDashboard(response.getData().getData());
			if (null != items) {
				// With 3 customers, for example, the label is the message date formatted by
				// SDF_MDC followed by 收到3个客户; the Spanned from Html.fromHtml joins the string as
				// plain text.
				textViewCount.setText(Html.fromHtml(Constants.SDF_MDC.format(msgCreateOn))+"收到"+items.size()+"个客户");
			}
			// A null or empty list shows the no-data view, whose retry starts a type 0 request;
			// the adapter is still set below.
			if (items == null || items.size() == 0) {
				showNoDataView(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadData(0);
					}
				});
			}
			// The adapter is created once with the first list; later loads hand it the new list.
			if (adapter == null) {
				adapter = new DashboardNewCustomerListAdapter(DashboardNewCustomerScreen.this, items);
				listView.setAdapter(adapter);
			} else {
				adapter.refreshList(items);
			}
		}

		@Override
		public void onFailure(final Throwable t, final int errorNo, final String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// The toast shows the failure message; onRefreshComplete then also stops the dialog
			// and the list animations.
			dismissLoadingView();
			UIUtil.toastLong(strMsg);
			onRefreshComplete();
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
	public void onClick(View view) {
		view.getId();
	}
}
