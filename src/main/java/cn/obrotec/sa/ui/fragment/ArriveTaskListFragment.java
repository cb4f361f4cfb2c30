/*
 * Shows the current user's arrive tasks from the local database and keeps them in step with the
 * server. The list is always filled from a local read in showDataAsyncTask. Server loads go
 * through loadData, whose LoadCallback rebuilds the local task table on a worker thread and then
 * broadcasts ARRIVE_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH. The registered receiver turns that
 * broadcast into a fresh local read. The int type passed along the chain selects behaviour: 0 for
 * the first or a retried load, 1 for pull-to-refresh, 2 for load-more, 3 for a sync and 5 for a
 * local-only refresh. Opening the screen reads local data first and only then starts a type 3
 * sync.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.ArriveTask;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.contact.ArriveTaskDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.ArriveTaskRemoteService;
import cn.obrotec.sa.service.contact.ArriveTaskService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.ArriveTaskListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 到店任务主界面
 */

public class ArriveTaskListFragment extends StateFragment implements
        XListView.IXListViewListener, View.OnClickListener {
	/**
	 * Action broadcast by LoadCallback once a sync has finished or failed; on failure the intent
	 * also carries key_state set to value_state_error.
	 */
	public static String ARRIVE_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH = "arrive_task_list_fragment_action_ui_refresh";

	private XListView listView;

	private ArriveTaskListAdapter adapter;

	private List<ArriveTask> items;
	/**
	 * Used as the size of both the server request and the local query, each starting at offset 0,
	 * so at most 2000 tasks are fetched and shown at once and there is no further paging.
	 */
	private int PAGE_SIZE = 2000;
	
	private TextView textViewCount;

	/**
	 * The TextView passed here is replaced in initView by the count view found in this fragment's
	 * own layout.
	 */
	public static ArriveTaskListFragment newInstance(TextView textViewCount) {
		ArriveTaskListFragment f = new ArriveTaskListFragment();
		f.setTextViewCount(textViewCount);
		return f;
	}

	public List<ArriveTask> getItems() {
		return items;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected int getContentView() {
		return R.layout.arrive_task_list_fragment;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);

		listView = (XListView) view
				.findViewById(R.id.list_view_arrive_task_list_fragment);
		listView.setXListViewListener(this);
		// Pull-up loading is switched off, so onLoadMore and type 2 are not reached by the user
		// pulling the list.
		listView.setPullLoadEnable(false);
		
		view.findViewById(R.id.text_view_arrive_task_list_fragment_today).setOnClickListener(this);
		
		textViewCount = (TextView) view.findViewById(R.id.text_view_arrive_task_list_fragment_count_);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);

		// Posted so the loading view is set after the current UI pass, while the local read below
		// starts at once.
		new Handler().post(new Runnable() {
			public void run() {
				dismissResultView();
				showLoadingView();
			}
		});
		// Type 0 reads local tasks first; its onFinally then starts the server sync.
		showDataAsyncTask(0).execute();
		// 注册广播
		IntentFilter uiRefreshIntent = new IntentFilter();
		uiRefreshIntent
				.addAction(ARRIVE_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
		// Registered on the host activity; onDestroy unregisters it there too, so a broadcast is
		// only handled between initData and onDestroy.
		getActivity().registerReceiver(uiRefreshReceiver, uiRefreshIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(uiRefreshReceiver);
	}

	private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dismissLoadingView();
			if ("value_state_error".equals(intent.getStringExtra("key_state"))) {
				UIUtil.toastLong("请检查网络连接");
			}
			// Always reloads with type 3, whatever type started the sync, so an empty table shows
			// the no-data view and a failed read shows the error view.
			showDataAsyncTask(3).execute();
			onRefreshComplete();
		}
	};

	private void loadData(final int type) {
		// Only type 0 resets the screen to the loading view; pull refresh and sync keep the
		// current list visible while they run.
		if (type == 0) {
			new Handler().post(new Runnable() {
				public void run() {
					dismissResultView();
					showLoadingView();
					UIUtil.dismissLoadingDialog();
				}
			});
		}

		// The callback keeps the type so that a failed request can re-show local data in the same
		// mode.
		ArriveTaskRemoteService.getInstance().arriveTasks(0, PAGE_SIZE,
				2, new LoadCallback(type));
	}

	public void syncData() {
		loadData(3);
	}

	public void refreshLocal() {
		new Handler().post(new Runnable() {
			public void run() {
				dismissResultView();
				showLoadingView();
			}
		});
		showDataAsyncTask(5).execute();
	}

	@Override
	public void onRefresh() {
		loadData(1);
	}

	@Override
	public void onLoadMore() {
		loadData(2);
	}

	private void onRefreshComplete() {
		UIUtil.dismissLoadingDialog();
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	class LoadCallback extends AsyncCallBack<Response<String>> {

		private int type;

		public LoadCallback(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(final Response<String> response) {
			super.onSuccess(response);

			// Parsing and database writes run on a plain background thread; the UI is touched only
			// through the broadcast sent at the end.
			new Thread(new Runnable() {
				public void run() {
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

					try {
						Page<ArriveTaskDTO> page = Constants.GSON_SDF.fromJson(response.getData(),
								new TypeToken<Page<ArriveTaskDTO>>() {
								}.getType());

						// 入库
						List<ArriveTask> itemsNew = new ArrayList<ArriveTask>();
						List<Customer> customerNewList = new ArrayList<Customer>();
						Map<String, Customer> customerNewMap = new HashMap<String, Customer>();
						if (page != null && page.getData() != null
								&& page.getData().size() > 0) {
							for (ArriveTaskDTO arriveTaskDTO : page.getData()) {
								// Tasks whose DTO has no customer, or a null or empty customer id,
								// are skipped and never stored.
								if (arriveTaskDTO.getCustomer() == null
										|| arriveTaskDTO.getCustomer().getId() == null
										|| "".equals(arriveTaskDTO.getCustomer()
												.getId()))
									continue;
								ArriveTask arriveTask = arriveTaskDTO.toArriveTask();
								itemsNew.add(arriveTask);
								// The customer is resolved in three steps: a stored customer
								// matching remote id and sale event id, then one already created
								// earlier in this batch, then a new one. For example, two tasks
								// for the same unknown customer share one new Customer, and only
								// one row is saved for it.
								Customer customer = CustomerService
										.getInstance()
										.getByRemoteIdOwn(
												arriveTaskDTO
														.getCustomer().getId(), arriveTaskDTO
														.getCustomer()
														.getSaleEventId());
								if (customer == null)
									customer = customerNewMap.get(arriveTask
											.getRemoteCustomerId());
								if (customer == null) {
									customer = arriveTaskDTO.getCustomer()
											.toCustomer();
									// New customers without a consultant are given the logged-in
									// user as consultant.
									if (StringUtil.isEmpty(customer
											.getConsultantId())) {
										customer.setConsultantId(App.getUser_2()
												.getId());
										customer.setConsultant(App.getUser_2()
												.getName());
									}
									customerNewList.add(customer);
									customerNewMap.put(customer.getRemoteId(),
											customer);
								}
								arriveTask.setCustomer(customer);
							}

							// 客户入库
							if (customerNewList != null
									&& customerNewList.size() > 0)
								CustomerService.getInstance().saveLists(
										customerNewList);

							// 关联客户
							for (ArriveTask arriveTask : itemsNew) {
								// After the batch customers are saved, any task still without a
								// customer id is linked again to the batch customer with its
								// remote customer id.
								if (arriveTask.getCustomerId() == null)
									arriveTask.setCustomer(customerNewMap
											.get(arriveTask
													.getRemoteCustomerId()));
							}

							// The user's tasks are deleted before the new list is saved, so the
							// local table mirrors the latest response; an empty or missing page
							// just clears it.
							ArriveTaskService.getInstance().deleteOwn();
							// 入库
							ArriveTaskService.getInstance().saveLists(itemsNew);
						} else {
							ArriveTaskService.getInstance().deleteOwn();
						}
						Intent intentRefresh = new Intent();
						intentRefresh
								.setAction(ArriveTaskListFragment.ARRIVE_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
						App.getApp().sendBroadcast(intentRefresh);
					} catch (Exception e) {
						// Any parse or database error still sends the refresh broadcast, flagged
						// as an error, so the receiver can toast and reload the local data.
						XLog.d("到店任务刷新同步失败" + e.getMessage());
						Intent intentRefresh = new Intent();
						intentRefresh.putExtra("key_state",
								"value_state_error");
						intentRefresh
								.setAction(ArriveTaskListFragment.ARRIVE_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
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
			// Re-reads local data with the request's own type; for type 0 that read's onFinally
			// starts a type 3 sync.
			showDataAsyncTask(type).execute();
			onRefreshComplete();
		}

	}

	public TextView getTextViewCount() {
		return textViewCount;
	}

	public void setTextViewCount(TextView textViewCount) {
		this.textViewCount = textViewCount;
	}

	/**
	 * Builds a task that reads the user's tasks from local storage in call(), then binds them to
	 * the list on completion. The type decides whether empty or failed results show a result view
	 * (type 3 only) and whether a server sync follows (type 0 only).
	 */
	private SafeAsyncTask<String> showDataAsyncTask(final int type) {
		SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
			private List<ArriveTask> loaded;

			@Override
			public String call() throws Exception {
				loaded = ArriveTaskService.getInstance()
						.listOwn(0, PAGE_SIZE).getData();
				return "";
			}

			@Override
			protected void onSuccess(String t) throws Exception {
				super.onSuccess(t);
				items = loaded;

				// The no-data view is shown only after a sync, so an empty first local read keeps
				// the loading message instead.
				if ((items == null || items.size() == 0) && type == 3) {
					showNoDataView(new View.OnClickListener() {
						public void onClick(View v) {
							loadData(0);
						}
					});
				}

				if (adapter == null) {
					adapter = new ArriveTaskListAdapter(getActivity(), items);
					listView.setAdapter(adapter);
				} else {
					adapter.refreshList(items);
					adapter.notifyDataSetChanged();
				}
				
				textViewCount.setVisibility(View.VISIBLE);
				textViewCount.setText(Html.fromHtml("今日及过期未到店共" + items.size() + "个"));
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				if (type == 3) {
					showErrorView(new View.OnClickListener() {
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
				// After the local read, type 0 starts a server sync; when nothing is stored
				// locally, the loading view explains that data is being synced.
				if (type == 0) {
					loadData(3);
					if (items == null || items.size() == 0) {
						showLoadingView("本地数据为空，从服务器同步中");
					}
				}
				if(items != null && items.size() > 0){
					// Scrolls so the adapter's today row is at the top.
					listView.setSelection(adapter.getTodayPosition());
				}
			}
		};
		return showDataAsyncTask;
	}

	@Override
	public void onResume(){
	 super.onResume();
	 MobclickAgent.onPageStart("ArriveTaskListFragment"); //统计页面
	}
	public void onPause() {
	 super.onPause();
	 MobclickAgent.onPageEnd("ArriveTaskListFragment");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.text_view_arrive_task_list_fragment_today:
			if(items != null && items.size() > 0){
				listView.setSelection(adapter.getTodayPosition());
			}
			break;

		default:
			break;
		}
	}
}
