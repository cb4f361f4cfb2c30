/*
 * Shows the user's dashboard notices as a pull-to-refresh list, first from the local notice store
 * and then synced from the server. Each resume runs a local load of type 0, and when that load
 * finishes it starts a server request of type 3; the refresh button and pull-down also request the
 * server. A successful response is synced on a worker thread into syncedItems, and a broadcast
 * then wakes the receiver registered between onResume and onPause, which saves that list and
 * reloads the local store. The download type travels through the callback and the local load and
 * decides which empty, error and auto-sync steps run.
 */
package cn.obrotec.sa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.DashboardNotice;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.dto.report.DashboardNoticeDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.DashboardRemoteService;
import cn.obrotec.sa.service.dashboard.DashboardNoticeService;
import cn.obrotec.sa.ui.adapter.DashboardNoticeListAdapter;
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

/**
 * Download types used here: 0 for the first show that then syncs, 1 for pull-down, 2 for load
 * more, 3 for the refresh button and follow-up syncs; only 0 and 3 change which views appear.
 */
public class DashboardCustomerUserMessagesScreen extends StateScreen implements XListView.IXListViewListener{	
	/**
	 * Action used by both the success and the error broadcast from the sync thread, and by the
	 * receiver's filter.
	 */
	private static final String DASHBOARD_CUSTOMER_USERMESSAGES_SCREEN_ACTION_UI_REFRESH = "dashboard_customer_usermessages_screen_action_ui_refresh";
	
	@InjectView(R.id.button_dashboard_customer_usermessages_screen_refresh) private ImageButton refresh;
	
	@InjectView(R.id.text_view_dashboard_customer_usermessages_screen_count) private TextView textViewCount;
	/**
	 * Unread count from the local store, written by the background load and shown on the label;
	 * starts at 0.
	 */
	Long noReadCount = 0L;
	
	private XListView listView;
	private DashboardNoticeListAdapter adapter;
	/**
	 * Latest local notice list; call() writes it off the main thread and onSuccess and onFinally
	 * read it after that; it may be null or empty.
	 */
	private List<DashboardNotice> items;
	// Written only by the sync thread and handed to the ui refresh receiver.
	private volatile List<DashboardNotice> syncedItems;

	@Override
	protected void initView() {
		// Reports app start to the Umeng push agent before the layout is set.
		PushAgent.getInstance(this).onAppStart();
		
		setContentView(R.layout.dashboard_customer_usermessages_screen);
		
		/*refresh button click event*/
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtil.showLoadingDialog(DashboardCustomerUserMessagesScreen.this);
				// Type 3 relies on the dialog instead of the in-page loading view, and on empty or
				// failed results shows the retry views.
				loadData(3);
			}
		});
		
		setScreenTitle("通知");
		registerTitleBack();
		
		listView = (XListView) findViewById(R.id.list_view_dashboard_customer_usermessages_screen);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		super.initView();
	}

	@Override
	protected void initData() {
		// After the base setup, the posted runnable swaps any result view for the loading view
		// once the current main-thread message ends; the data itself is loaded from onResume.
		super.initData();
		
		//show loading view
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				dismissResultView();
				showLoadingView();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/*request data from server*/
	private void loadData(int download_type){
		//show loading progress bar
		if(download_type == 0){//show loading data view at the dashboard
			// Only type 0 swaps to the in-page loading view; other types rely on the dialog or the
			// list header.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					dismissResultView();
					showLoadingView();
				}
			});
		}
		/*remote dashboard service api*/
		DashboardRemoteService.getInstance().dashboardNoticeMessage(new LoadCallback(download_type));
	}
	
	@Override
	public void onRefresh() {
		// Type 1 matters only if the request fails: the fallback local load then shows no retry
		// views, while a successful sync reloads as type 3.
		loadData(1);
	}

	@Override
	public void onLoadMore() {
		loadData(2);
	}
	
	/**
	 * Ends both the pull-down and the pull-up animations once a server result has been handled.
	 */
	private void onRefreshComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	/**
	 * Builds a task that reads non-deleted notices and the unread count off the main thread, then
	 * fills the list on the main thread; callers must call execute().
	 */
	private SafeAsyncTask<String> showDataAsyncTask(final int download_type) {
		// load notices from the local store
		SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
			@Override
			public String call() throws Exception {
				items = DashboardNoticeService.getInstance().loadAllNODelete();
				noReadCount = DashboardNoticeService.getInstance().countNORead();
				return "";
			}

			@Override
			protected void onSuccess(final String t) throws Exception {
				super.onSuccess(t);
				// A null or empty list takes the else branch, which shows 0 unread whatever
				// noReadCount holds.
				if (null != items && items.size() != 0) {
					if(null != noReadCount){
						textViewCount.setText(noReadCount+"条未读消息");
					}
					
					// The first non-empty load builds the adapter with the delete and birthday
					// callbacks; later loads keep it and only swap its list.
					if (adapter == null) {
						adapter = new DashboardNoticeListAdapter(DashboardCustomerUserMessagesScreen.this, items,
								new DashboardNoticeListAdapter.DeleteListener(){
									@Override
									public void delete(DashboardNotice dashboardNotice) {
										deleteNotice(dashboardNotice);
									}
						},new DashboardNoticeListAdapter.BirthdayListener(){
							@Override
							public void birthday(String mid) {
								getBirthday(mid);
							}
						});
						listView.setAdapter(adapter);
					}else{
						adapter.refreshList(items);
						adapter.notifyDataSetChanged();
					}
					
				} else {
					//show no data view
					if (download_type == 3) {
						showNoDataView(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadData(0);
							}
						});
					}
					
					textViewCount.setText("0"+"条未读消息");
					// The empty case builds a new adapter on the current empty or null list,
					// replacing any earlier adapter.
					adapter = new DashboardNoticeListAdapter(DashboardCustomerUserMessagesScreen.this, items,
							new DashboardNoticeListAdapter.DeleteListener(){
								@Override
								public void delete(DashboardNotice dashboardNotice) {
									deleteNotice(dashboardNotice);
								}
					},new DashboardNoticeListAdapter.BirthdayListener(){
						@Override
						public void birthday(String mid) {
							getBirthday(mid);
						}
					});
					listView.setAdapter(adapter);
				}
			}
			
			@Override
			protected void onException(final Exception e) throws RuntimeException {
				super.onException(e);
				// A failed local read shows the error view only for type 3; its retry starts a
				// type 0 request.
				if (download_type == 3) {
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
				/*auto-load from server*/
				if (download_type == 0) {
					loadData(3);

					if (items == null || items.size() == 0) {
						showLoadingView("本地数据为空，从服务器同步中");
					}
				}
			}
		};
		return showDataAsyncTask;
	}

	class LoadCallback extends AsyncCallBack<Response<Page<DashboardNoticeDTO>>> {
		/**
		 * Download type of this request, passed to the fallback local load when the request fails.
		 */
		private int type;

		public LoadCallback(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(final Response<Page<DashboardNoticeDTO>> response) {
			super.onSuccess(response);
			XLog.d("DashboardNotice list->" + response);
			dismissLoadingView();
			UIUtil.dismissLoadingDialog();
			// sync list from server
			// Syncing runs off the main thread. The broadcast is sent only after syncedItems holds
			// the synced list, so the receiver reads the new list.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Background priority keeps the sync from competing with UI work.
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					try {
						// Passes the page's notice list to the service's sync and keeps its result
						// for the receiver, which saves it on the main thread.
						syncedItems = DashboardNoticeService.getInstance().sync(response.getData().getData());
						Intent intentFinish = new Intent();
						intentFinish.setAction(DASHBOARD_CUSTOMER_USERMESSAGES_SCREEN_ACTION_UI_REFRESH);
						App.getApp().sendBroadcast(intentFinish);
					} catch (Exception e) {
						Intent intentRefresh = new Intent();
						intentRefresh.putExtra("key_state", "value_state_error");
						intentRefresh.setAction(DASHBOARD_CUSTOMER_USERMESSAGES_SCREEN_ACTION_UI_REFRESH);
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
			// Falls back to local data with the same type; for a failed type 0 request, that local
			// load's finish starts one type 3 request.
			showDataAsyncTask(type).execute();
			onRefreshComplete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showDataAsyncTask(0).execute();
		//register ui refresh receiver
		IntentFilter uiRefreshIntent = new IntentFilter();
		uiRefreshIntent.addAction(DASHBOARD_CUSTOMER_USERMESSAGES_SCREEN_ACTION_UI_REFRESH);
		// Registered on each resume and unregistered on pause, so a sync broadcast sent while the
		// screen is paused is not received.
		registerReceiver(uiRefreshReceiver,uiRefreshIntent);
		
		// Umeng page analytics, paired with the page-end and pause calls in onPause.
		MobclickAgent.onPageStart("DashboardCustomerUserMessagesScreen");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(uiRefreshReceiver);
		// umeng stat
		MobclickAgent.onPageEnd("DashboardCustomerUserMessagesScreen");
		MobclickAgent.onPause(this);
	}
																								
	/**
	 * On a sync broadcast it saves the synced list on success or shows a network toast on error,
	 * then in both cases reloads the local store as type 3.
	 */
	private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			dismissLoadingView();
			if ("value_state_error".equals(intent.getStringExtra("key_state"))) {
				UIUtil.toastLong("请检查网络连接");
			} else {
				DashboardNoticeService.getInstance().saveLists(syncedItems);
			}
			showDataAsyncTask(3).execute();
			onRefreshComplete();
		}
	};
	
	/**
	 * Deletes on the server first; the local copy is removed only on success, and either way a
	 * type 1 server load follows.
	 */
	private void deleteNotice(final DashboardNotice dashboardNotice){
		DashboardRemoteService.getInstance().delete(dashboardNotice.getId(), new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(final Response<String> response) {
				super.onSuccess(response);
				//delete local
				DashboardNoticeService.getInstance().delete(dashboardNotice);
				
				UIUtil.dismissLoadingDialog();
				loadData(1);
			}
			@Override
			public void onFailure(final Throwable t, final int errorNo, final String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				UIUtil.toastLong(strMsg);
				UIUtil.dismissLoadingDialog();
				loadData(1);
			}
		});
	}
	
	/**
	 * Fetches the customers tied to a notice id and opens the SMS screen with their names and
	 * phones.
	 */
	private void getBirthday(String id){
		DashboardRemoteService.getInstance().birthday(id, new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(final Response<String> response) {
				super.onSuccess(response);
				
				ArrayList<String> name = new ArrayList<String>();
				ArrayList<String> phone = new ArrayList<String>();

				// The response body is a JSON string parsed into a customer page; names and phones
				// are added in the same order, so index i in both lists is the same customer, and
				// with no customers both lists stay empty and the SMS screen still opens.
				Page<CustomerDTO> page = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<Page<CustomerDTO>>() {}.getType());
				if (page.getData() != null && page.getData().size() > 0) {
					for (CustomerDTO customerDTO : page.getData()) {
						name.add(customerDTO.getName());
						phone.add(customerDTO.getPhone());
					}
				}

				Intent smsIntent = new Intent(DashboardCustomerUserMessagesScreen.this, SMSSendScreen.class);				
				Bundle bundle = new Bundle();   
				bundle.putStringArrayList("key_customer_name_list", name);
				bundle.putStringArrayList("key_customer_phone_list", phone);				
				smsIntent.putExtras(bundle);
				startActivity(smsIntent);
			}
			@Override
			public void onFailure(final Throwable t, final int errorNo, final String strMsg) {
				// A failed lookup only runs the base handling, and no screen opens.
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
