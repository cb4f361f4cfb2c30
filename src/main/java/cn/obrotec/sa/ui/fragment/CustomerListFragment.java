/*
 * Shows one category of customers, chosen by a type code from 1 to 5, as a sortable list. The list
 * is first read from the local store and then synced from the server. initData runs a type-0 local
 * load, and its onFinally starts loadData(3). LoadCallback parses the server page on a worker
 * thread, writes it through CustomerService, stores the server time and broadcasts a refresh
 * action. uiRefreshReceiver then reloads from the local store with type 3. Pull-to-refresh, the
 * sort popup, onResume and the attention toggle all re-enter the same local-reload or remote-sync
 * path.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.BookingCarListAdapter;
import cn.obrotec.sa.ui.adapter.CustomerDealListAdapter;
import cn.obrotec.sa.ui.adapter.CustomerListAdapter;
import cn.obrotec.sa.ui.adapter.CustomerLoseListAdapter;
import cn.obrotec.sa.ui.adapter.CustomerRetainListAdapter;
import cn.obrotec.sa.ui.adapter.CustomerWillingListAdapter;
import cn.obrotec.sa.ui.view.SideBar;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CustomerListFragment extends StateFragment implements XListView.IXListViewListener, View.OnClickListener {

	/**
	 * Pull-to-refresh events arrive through the IXListViewListener callbacks that this fragment
	 * implements.
	 */
	private XListView listView;
	private List<Customer> items;
	/**
	 * Null until the first non-empty load or setListData creates one; after that, reloads reuse it
	 * through refreshList.
	 */
	private CustomerListAdapter<?> adapter;
	/**
	 * Selects the local query, the remote query, the adapter class, the preference key and the
	 * broadcast action suffix; an unknown value falls back to the willing list in each switch.
	 */
	private int currentFragmentType;
	private TextView textViewCount;
	private TextView textViewSort;
	/**
	 * Sort label passed to the adapter; the alphabetical label is also the one that shows the
	 * letter side bar.
	 */
	private String currentSort;
	private PopupWindow popupWindowGroup;

	private ListView listViewPopupWindowGroup;
	private View viewPopupWindowGroup;

	private SideBar sideBar;

	/**
	 * Every remote query asks for page 0 with this size, so one request fetches the whole
	 * category.
	 */
	private int PAGE_SIZE = 2000;

	/**
	 * Filled only once, when the popup is first built; the popup's adapter and its click handler
	 * read from this same list object, so their positions line up.
	 */
	private List<String> listPopupWindowGroups = new ArrayList<String>();

	/**
	 * Label last picked in the popup; the empty string means nothing has been picked yet, and
	 * GroupAdapter uses that case to decide which row to highlight.
	 */
	private String group = "";

	/**
	 * The fragment type is appended to this base action, so a type-2 instance listens only for the
	 * base action followed by "2" and ignores syncs of other types.
	 */
	public static String CUSTOMER_LIST_FRAGMENT_ACTION_UI_REFRESH = "customer_list_fragment_action_ui_refresh";

	/**
	 * Only the type and the sort are kept; the count view is looked up from the layout in
	 * initView.
	 */
	public static CustomerListFragment newInstance(int fragmentType, TextView textViewCount, String sort) {
		CustomerListFragment instance = new CustomerListFragment();
		instance.currentFragmentType = fragmentType;
		instance.currentSort = sort;
		return instance;
	}

	/**
	 * Returns the list from the latest local load, which is null until the first showDataAsyncTask
	 * has finished.
	 */
	public List<Customer> getItems() {
		return items;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected int getContentView() {
		return R.layout.customer_list_fragment;
	}

	@Override
	protected void initView(View v) {
		super.initView(v);
		listView = (XListView) v.findViewById(R.id.list_view_customer_list_fragment);
		listView.setXListViewListener(this);
		// Paging is off, because a single request already brings the whole category (see
		// PAGE_SIZE).
		listView.setPullLoadEnable(false);
		textViewCount = (TextView) v.findViewById(R.id.text_view_customer_list_fragment_count);
		textViewSort = (TextView) v.findViewById(R.id.text_view_customer_list_fragment_sort);
		/*
		 * 按拼音首字母快速定位列表
		 */
		sideBar = (SideBar) v.findViewById(R.id.side_bar_customer_list_fragment);
		sideBar.setTextView((TextView) v.findViewById(R.id.text_view_customer_list_fragment_letter));
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String str) {
				if (adapter == null) {
					return;
				}
				// The adapter maps a letter to the first row of that section; -1 means no customer
				// falls under it, so the list keeps its position.
				int position = adapter.getPositionForSection(str);
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		textViewSort.setOnClickListener(this);
		textViewSort.setVisibility(View.VISIBLE);
		// Any other sort value, including null, falls back to the recent-contact label with the
		// side bar hidden.
		if ("建卡时间".equals(currentSort)) {
			textViewSort.setText("建卡时间");
			sideBar.setVisibility(View.GONE);
		} else if ("按字母".equals(currentSort)) {
			textViewSort.setText("按字母");
			sideBar.setVisibility(View.VISIBLE);
		} else {
			textViewSort.setText("最近联系");
			sideBar.setVisibility(View.GONE);
		}

		// Only types 1, 2, 4 and 5 keep the sort button; for the rest it is hidden, and the list
		// gets an 80-pixel top margin in the space the button takes.
		if (currentFragmentType == 1
				|| currentFragmentType == 4
				|| currentFragmentType == 2
				|| currentFragmentType == 5) {

		} else {
			// 如果是流失意向客户则不显示排序按钮
			textViewSort.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
			lp.setMargins(0, 80, 0, 0);
			listView.setLayoutParams(lp);
		}

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// 显示加载等待界面
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				dismissResultView();
				showLoadingView();
			}
		});
		// Type 0 reads only the local store; its onFinally then starts the remote sync with
		// loadData(3).
		showDataAsyncTask(0).execute();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CUSTOMER_LIST_FRAGMENT_ACTION_UI_REFRESH + currentFragmentType);
		// Registered on the activity and removed again in onDestroy, so both calls need the
		// fragment to still be attached.
		getActivity().registerReceiver(uiRefreshReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(uiRefreshReceiver);
	}

	/**
	 * Runs on the main thread once LoadCallback's worker thread has finished. On error it only
	 * shows a toast and still reloads from the local store, so cached rows stay visible. Type 3
	 * lets an empty or failed reload show the no-data or error view.
	 */
	private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dismissLoadingView();

			String uiRefreshState = intent.getStringExtra("key_state");
			if ("value_state_error".equals(uiRefreshState)) {
				UIUtil.toastLong("请检查网络连接");
			}

			showDataAsyncTask(3).execute();
			onRefreshComplete();
		}
	};

	@Override
	public void onRefresh() {
		// Pull-down triggers a remote sync with type 1; whatever the outcome, the receiver or
		// onFailure ends the refresh animation.
		loadData(1);
	}

	@Override
	public void onLoadMore() {
		loadData(2);
	}

	/**
	 * Closes the sort dialog and stops both list animations, whichever of them is running.
	 */
	private void onRefreshComplete() {
		UIUtil.dismissLoadingDialog();
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	public TextView getTextViewCount() {
		return textViewCount;
	}

	public void setTextViewCount(TextView textViewCount) {
		this.textViewCount = textViewCount;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_view_customer_list_fragment_sort:
			showGroupSelectVindow(v);
			break;
		}
	}

	/**
	 * 显示排序方式的选择弹出框
	 */
	private void showGroupSelectVindow(View view) {
		WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

		// The popup and its option list are built once per fragment, on the first click, with
		// options that depend on the fragment type: type 4, type 1 or any other.
		if (popupWindowGroup == null) {
			viewPopupWindowGroup = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popup_window, null);
			// 加载listview
			listViewPopupWindowGroup = (ListView) viewPopupWindowGroup.findViewById(R.id.lv_pop);
			GroupAdapter ga = null;
			if (currentFragmentType == 4) {
				listPopupWindowGroups.add("按字母");
				listPopupWindowGroups.add("订车日期");
				listPopupWindowGroups.add("预计交车");
				listPopupWindowGroups.add("预订车型");
			} else if (currentFragmentType == 1) {
				listPopupWindowGroups.add("按字母");
				listPopupWindowGroups.add("最近联系");
				listPopupWindowGroups.add("建卡时间");
				listPopupWindowGroups.add("是否关注");
			} else {
				listPopupWindowGroups.add("按字母");
				listPopupWindowGroups.add("购车时间");
				listPopupWindowGroups.add("最近联系");
			}
			if (listPopupWindowGroups != null && listPopupWindowGroups.size() > 0) {
				ga = new GroupAdapter(listPopupWindowGroups);
			} else {
				if (currentFragmentType == 4) {
					listPopupWindowGroups.add("按字母");
					listPopupWindowGroups.add("订车日期");
					listPopupWindowGroups.add("预计交车");
					listPopupWindowGroups.add("预订车型");
				} else if (currentFragmentType == 1) {
					listPopupWindowGroups = new ArrayList<String>();
					listPopupWindowGroups.add("按字母");
					listPopupWindowGroups.add("最近联系");
					listPopupWindowGroups.add("建卡时间");
					listPopupWindowGroups.add("是否关注");
				} else {
					listPopupWindowGroups = new ArrayList<String>();
					listPopupWindowGroups.add("按字母");
					listPopupWindowGroups.add("购车时间");
					listPopupWindowGroups.add("最近联系");
				}
			}

			// The popup width follows the width of the sort button it drops down from.
			listViewPopupWindowGroup.setAdapter(ga);

			// 创建PopupWindow对象
			popupWindowGroup = new PopupWindow(viewPopupWindowGroup, view.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// 设置可获得焦点
		popupWindowGroup.setFocusable(true);
		// 设置点击窗口外边窗口消失
		popupWindowGroup.setOutsideTouchable(true);
		// 设置背景
		popupWindowGroup.setBackgroundDrawable(new BitmapDrawable());
		// 设置popupWindow显示的位置，参数依次是参照View，x轴的偏移量，y轴的偏移量
		popupWindowGroup.showAsDropDown(view, 0, 0);
		popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		// 设置listview的item点击事件
		listViewPopupWindowGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/**
				 * 保存所选中的排序方式
				 */
				group = listPopupWindowGroups.get(position);
				// This dialog is closed again by the reload's onSuccess or onFinally.
				UIUtil.showLoadingDialog(getActivity());
				if ("按字母".equals(group)) {
					/*
					 * 按字母拼音排序，则显示滑动快速定位功能
					 */
					sideBar.setVisibility(View.VISIBLE);
					currentSort = "按字母";
					textViewSort.setText("按字母");
				} else {
					sideBar.setVisibility(View.GONE);
					currentSort = group;
					textViewSort.setText(currentSort);
				}

				XLog.d("devuserdddddddddddddddd" + currentSort + "E");

				// Stays disabled until the reload's onFinally enables it again, so a second sort
				// cannot start while a reload is still running.
				textViewSort.setEnabled(false);
				// Type 1 only re-reads the local store with the new sort; no server request is
				// made.
				showDataAsyncTask(1).execute();
				// 隐藏弹窗
				popupWindowGroup.dismiss();
			}
		});
	}

	static class ViewHolder {
		TextView tvContentItem;
	}

	/**
	 * Renders the sort options and highlights the selected one in blue.
	 */
	class GroupAdapter extends BaseAdapter {
		private List<String> mGroups;

		GroupAdapter(List<String> groups) {
			this.mGroups = groups;
		}

		@Override
		public int getCount() {
			return mGroups.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.customer_list_group_select_item,
						null);
				vh = new ViewHolder();
				convertView.setTag(vh);
				vh.tvContentItem = (TextView) convertView
						.findViewById(R.id.text_view_dashboard_fragment_group_list_item);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			String s = "<font color=\"#33b5e5\">" + mGroups.get(position) + "</font>";
			vh.tvContentItem.setText(Html.fromHtml(s));
			// For type 1, an empty selection is treated as the creation-time sort, so that row is
			// highlighted on the first open.
			if (currentFragmentType == 1 && "".equals(group)) {
				group = "建卡时间";
			}
			// For other types, with nothing picked yet, row 0 is highlighted. For example, on type
			// 4's first open the alphabetical row is blue and the order-date, expected-delivery
			// and model rows are plain.
			if (position == 0 && "".equals(group)) {
				s = "<font color=\"#33b5e5\">" + mGroups.get(position) + "</font>";
				vh.tvContentItem.setText(Html.fromHtml(s));
			} else if (listPopupWindowGroups.get(position).equals(group)) {
				s = "<font color=\"#33b5e5\">" + mGroups.get(position) + "</font>";
				vh.tvContentItem.setText(Html.fromHtml(s));
			} else {
				vh.tvContentItem.setText(mGroups.get(position));
			}
			return convertView;
		}

	}

	/**
	 * Carries the loadData type, so a failed request can reload locally with the same type.
	 */
	class LoadCallback extends AsyncCallBack<Response<String>> {

		private int type;

		public LoadCallback(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(final Response<String> response) {
			super.onSuccess(response);
			XLog.d("customer list->" + response);
			try {
				// Parsing and the database sync run on a background-priority thread; the result
				// reaches the UI only through the broadcast.
				new Thread(new Runnable() {
					@Override
					public void run() {

						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
						try {
							Page<CustomerDTO> page = Constants.GSON_SDF.fromJson(response.getData(),
									new TypeToken<Page<CustomerDTO>>() {
									}.getType());
							CustomerService.getInstance().sync(page.getData(), currentFragmentType);

							Intent intentRefresh = new Intent();
							intentRefresh.setAction(CUSTOMER_LIST_FRAGMENT_ACTION_UI_REFRESH + currentFragmentType);
							App.getApp().sendBroadcast(intentRefresh);
							// The server time from the page is stored only after the sync and the
							// broadcast have both gone through.
							syncTime(page.getTime().getTime());
						} catch (Exception e) {
							XLog.d("客户刷新同步失败" + e.getMessage());
							Intent intentRefresh = new Intent();
							intentRefresh.putExtra("key_state", "value_state_error");
							intentRefresh.setAction(CUSTOMER_LIST_FRAGMENT_ACTION_UI_REFRESH + currentFragmentType);
							App.getApp().sendBroadcast(intentRefresh);
						}
					}
				}).start();

			} catch (Exception e) {
				XLog.d("客户刷新同步失败" + e.getMessage());
				UIUtil.toastLong("请检查网络连接");
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// The local reload uses the original type, so only an initial sync (type 3) can end in
			// the no-data or error view.
			dismissLoadingView();
			UIUtil.toastLong(strMsg);
			showDataAsyncTask(type).execute();
			onRefreshComplete();
		}
	}

	/**
	 * Stores the last server sync time under a separate preference key for each type; any type
	 * outside 1 to 5 stores nothing.
	 */
	public void syncTime(long time) {
		switch (currentFragmentType) {
		case 1:
			PreferencesUtil.putLong("sp_customer_list_query_time_willing_key", time);
			break;
		case 2:
			PreferencesUtil.putLong("sp_customer_list_query_time_deal_key", time);
			break;
		case 3:
			PreferencesUtil.putLong("sp_customer_list_query_time_lose_key", time);
			break;
		case 4:
			PreferencesUtil.putLong("sp_customer_list_query_time_booking_key", time);
			break;
		case 5:
			PreferencesUtil.putLong("sp_customer_list_query_time_retain_key", time);
			break;
		}
	}

	/**
	 * Returns the entries of oldList whose remote id matches no entry in newList, comparing with
	 * equals in O(old×new) time. For example, old ids {1,2,3} and new ids {2} give the customers
	 * with ids 1 and 3. An old item with a null remote id throws.
	 */
	public List<Customer> removeDuplicate(List<Customer> oldList, List<Customer> newList) {
		List<Customer> deleteList = new ArrayList<Customer>();
		for (Customer oldItem : oldList) {
			boolean flag = false;
			for (Customer newItem : newList) {
				if (oldItem.getRemoteId().equals(newItem.getRemoteId())) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				deleteList.add(oldItem);
			}
		}
		return deleteList;
	}

	/**
	 * Type codes: 0 is the initial local load that then starts a sync, 1 is a reload after a sort
	 * or refresh, 2 is load-more, and 3 is the reload after a remote sync. Only type 3 shows the
	 * empty or error views.
	 */
	private SafeAsyncTask<String> showDataAsyncTask(final int type) {
		SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
			@Override
			public String call() throws Exception {
				// Each case replaces items with a fresh list from the local store for that
				// category.
				switch (currentFragmentType) {
				case 1:
					items = CustomerService.getInstance().listWillingOwn();
					break;
				case 2:
					items = CustomerService.getInstance().listDealOwn();
					XLog.d("devuserdevuserdevuseraaaai  " + items.size());
					break;
				case 3:
					items = CustomerService.getInstance().listLoseOwn();
					break;
				case 4:
					items = CustomerService.getInstance().listBookingOwn();
					break;
				case 5:
					items = CustomerService.getInstance().listRetainOwn();
					break;
				default:
					items = CustomerService.getInstance().listWillingOwn();
				}
				return "";
			}

			@Override
			protected void onSuccess(String t) throws Exception {
				super.onSuccess(t);
				// An empty result still builds an adapter over an empty list. The no-data view
				// waits for type 3, so an empty cache during the first load keeps showing the sync
				// message instead.
				if (items == null || items.size() == 0) {
					items = new ArrayList<Customer>();
					setListData();
					textViewCount.setVisibility(View.GONE);

					// 没有加载到数据，在最后一次异步加载完成后调用空数据界面
					if (type == 3) {
						showNoDataView(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadData(0);
							}
						});
					}
				} else {
					// 显示列表数据，显示列表界面
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							dismissResultView();
							dismissLoadingView();
							UIUtil.dismissLoadingDialog();
						}
					});

					// The first load creates the adapter; later loads hand the new list and the
					// current sort to the same adapter.
					if (adapter == null) {
						setListData();
					} else {
						/*
						 * 加载适配器，更新UI
						 */
						adapter.refreshList(items, currentSort);
						adapter.notifyDataSetChanged();
					}

					Integer count = items.size();
					if (count != 0) {
						textViewCount.setVisibility(View.VISIBLE);
						// Counts customers whose attention flag is TRUE, so null counts as false.
						// With 10 items and 3 flagged, type 1 shows the total 10 and the attention
						// count 3; with 0 flagged, or for other types, only the total is shown.
						int attention = 0;
						for (int i = 0; i < items.size(); i++) {
							if (items.get(i).getAttention() != null && items.get(i).getAttention() == true) {
								attention++;
							}
						}
						if (currentFragmentType == 1) {
							textViewCount.setText(Html.fromHtml("共" + items.size() + "个"
									+ (attention > 0 ? ",关注" + attention + "个" : "")));
						} else {
							textViewCount.setText(Html.fromHtml("共" + items.size() + "个"));
						}
					} else {
						textViewCount.setVisibility(View.GONE);
					}

				}

			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				e.printStackTrace();
				// 没有加载到数据，在最后一次异步加载完成后调用错误界面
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
				textViewSort.setEnabled(true);
				dismissLoadingView();

				// 如果是本地刷新，则调用网络刷新
				if (type == 0) {
					// Type 0 chains the remote sync even when local data exists, and changes the
					// loading message only if the cache is empty.
					if (items == null || items.size() == 0) {
						showLoadingView("本地数据为空，从服务器同步中");
					}
					loadData(3);
				}
			}
		};

		return showDataAsyncTask;
	}

	/**
	 * Type 0 also resets the result view to loading before the request; types 1 to 3 leave the
	 * screen as it is.
	 */
	private void loadData(int type) {
		// 第一次刷新，显示网络同步提示对话框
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

		switch (currentFragmentType) {
		case 1:
			CustomerRemoteService.getInstance().queryWilling(0, PAGE_SIZE, null,
					0, new LoadCallback(type));
			break;
		case 2:
			CustomerRemoteService.getInstance().queryDeal(0, PAGE_SIZE, null,
					0, new LoadCallback(type));
			break;
		case 3:
			CustomerRemoteService.getInstance().queryLose(0, PAGE_SIZE, null,
					0, new LoadCallback(type));
			break;
		case 4:
			CustomerRemoteService.getInstance().queryBooking(0, PAGE_SIZE, null,
					0, new LoadCallback(type));
			break;
		case 5:
			CustomerRemoteService.getInstance().queryRetain(0, PAGE_SIZE, null,
					0, new LoadCallback(type));
			break;
		default:
			// 默认加载意向
			CustomerRemoteService.getInstance().queryWilling(0, PAGE_SIZE, null,
					0, new LoadCallback(type));
		}
	}

	/**
	 * Builds a new adapter over the current items and sort. Type 1 also gets an attention
	 * listener; the fallback willing adapter is built without one.
	 */
	public void setListData() {
		switch (currentFragmentType) {
		case 1:
			adapter = new CustomerWillingListAdapter(getActivity(), items, currentSort,
					new CustomerWillingListAdapter.AttentionListener() {
						@Override
						public void attention(final Customer customerArg) {
							final Customer customer = customerArg;
							// The toggle is sent to the server first; the local flag changes only
							// when the reply's status is 0.
							CustomerRemoteService.getInstance().attention(customer,
									new AsyncCallBack<Response<String>>() {
										@Override
										public void onSuccess(Response<String> response) {
											super.onSuccess(response);
											UIUtil.dismissLoadingDialog();
											JsonObject jsonObject = (JsonObject) new JsonParser()
													.parse(response.getData());
											int status = jsonObject.get("status").getAsInt();
											if (status == 0) {// 服务端处理成功
												// The toast text depends on the state before the
												// flip: a customer already followed gets the
												// unfollow message, and the flag then becomes false.
												boolean attended = Boolean.TRUE.equals(customer.getAttention());
												if (attended) {
													UIUtil.toastCenter("取消关注成功");
												} else {
													UIUtil.toastCenter("关注成功");
												}
												customer.setAttention(!attended);
												CustomerService.getInstance().save(customer);
												// Starts a type-1 remote sync, so the list and the
												// attention count are rebuilt from the server data.
												loadData(1);
											} else {
												// On a non-zero status the flag is unchanged, so the
												// current state still picks the matching failure
												// message.
												UIUtil.toastCenter(Boolean.TRUE.equals(customer.getAttention()) ? "取消关注失败" : "关注失败");
											}
										}

										@Override
										public void onFailure(Throwable t, int errorNo, String strMsg) {
											super.onFailure(t, errorNo, strMsg);
										}
									});
						}
					});
			break;
		case 2:
			adapter = new CustomerDealListAdapter(getActivity(), items, currentSort);
			break;
		case 3:
			adapter = new CustomerLoseListAdapter(getActivity(), items, currentSort);
			break;
		case 4:
			adapter = new BookingCarListAdapter(getActivity(), items, currentSort);
			break;
		case 5:
			adapter = new CustomerRetainListAdapter(getActivity(), items, currentSort);
			break;
		default:
			adapter = new CustomerWillingListAdapter(getActivity(), items, currentSort);
		}

		/*
		 * 加载适配器
		 */
		listView.setAdapter(adapter);
	}

	/**
	 * Uses type 3, so a failed or empty sync can end in the error or no-data view.
	 */
	public void syncData() {
		loadData(3);
	}

	/**
	 * Only records the sort and its label; the next local reload applies it.
	 */
	public void reloadDataWithSort(String sort) {
		currentSort = sort;
		textViewSort.setText(currentSort);

	}

	@Override
	public void onResume() {
		super.onResume();
		// CustomerFragment.selectType asks for a preset sort: 2 sets creation time on type 1, and
		// 1 sets order date on type 4. It is reset to -1 so that the preset is applied only once.
		if (currentFragmentType == 1
				&& CustomerFragment.selectType == 2) {
			group = "建卡时间";
			currentSort = "建卡时间";
			textViewSort.setText(currentSort);
			showDataAsyncTask(1).execute();
			CustomerFragment.selectType = -1;
		} else if (currentFragmentType == 4
				&& CustomerFragment.selectType == 1) {
			group = "订车日期";
			currentSort = "订车日期";
			textViewSort.setText(currentSort);
			showDataAsyncTask(1).execute();
			CustomerFragment.selectType = -1;
		}
		// Type 1 always re-reads the local store on resume, so when the preset applies it reloads
		// twice.
		if (currentFragmentType == 1) {
			textViewSort.setText(currentSort);
			showDataAsyncTask(1).execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
