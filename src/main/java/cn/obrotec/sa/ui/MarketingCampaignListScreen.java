/*
 * Lets the user pick a marketing campaign from a list and returns its id to the calling screen as
 * the result. Stored campaigns are loaded and shown first, and then a server sync runs. The sync
 * result is parsed on a background thread, the local store is cleared, and a broadcast tells the
 * receiver to save the new list and reload it from storage. An integer type follows each load: 0
 * is the first load, 1 a pull refresh, 2 load-more and 3 the reload after a sync.
 */
package cn.obrotec.sa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Process;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dto.base.MarketingCampaignDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.MarketingCampaignRemoteService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.ui.adapter.MarketingCampaignListAdapter;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MarketingCampaignListScreen extends StateScreen implements XListView.IXListViewListener {

	/** UI 刷新广播 */
	public static String MARKETING_CAMPAIGN_LIST_SCREEN_ACTION_UI_REFRESH = "maketing_campaign_list_screen_action_ui_refresh";

	/** 列表 */
	private XListView listView;
	/** 侧边栏 */
	private SideBar sideBar;
	/** items */
	private List<MarketingCampaign> items;
	/** adapter */
	private MarketingCampaignListAdapter adapter;

	/**
	 * Rebuilt by sortDefault, which then assigns it to items, so items and this field end up as
	 * the same list.
	 */
	protected List<MarketingCampaign> defaultItems = new ArrayList<MarketingCampaign>();// items排序后的副本
	/**
	 * A single request asks for up to this many campaigns, which is why pull-to-load-more is
	 * disabled.
	 */
	private int PAGE_SIZE = 2000;
	/**
	 * A null id means no campaign was preselected, and sortDefault then puts the store's default
	 * campaign first.
	 */
	private String campaignId = null;

	@Override
	protected void initView() {
		/** 友盟消息处理 */
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.marketing_campaign_list_screen);
		try {
			// Missing extras make getExtras() return null; the exception is caught and the id
			// stays null.
			campaignId = getIntent().getExtras().getString("key_customer_campaign_id");
			XLog.d("导航营销活动" + campaignId);
		} catch (Exception e1) {
			XLog.d("无营销活动");
		}

		// 顶部栏返回
		registerTitleBack();

		listView = (XListView) findViewById(R.id.list_view_marketing_campaign_list_screen);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// pos is used directly as an index into items, so the adapter rows must stay in
				// the same order as items after sorting.
				if (items.size() > 0) {
					try {
						Intent intent = new Intent();
						intent.putExtra("key_customer_campaign_id", items.get(pos).getId());
						setResult(RESULT_OK, intent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		super.initView();

		sideBar = (SideBar) findViewById(R.id.side_bar_marketing_campaign_list_screen);
		sideBar.setTextView((TextView) findViewById(R.id.text_view_marketing_campaign_list_screen_letter));
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
			}
		});
	}

	/** 加载数据 */
	protected void initData() {
		super.initData();

		setScreenTitle("选择营销活动");

		// Posted rather than called directly so the view changes run after the current
		// initialisation pass.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				dismissResultView();
				showLoadingView();
			}
		});

		/** 获取本地数据 */
		showDataAsyncTask(0).execute();

		/** 注册广播,用于刷新界面 */
		IntentFilter uiRefreshIntent = new IntentFilter();
		uiRefreshIntent.addAction(MARKETING_CAMPAIGN_LIST_SCREEN_ACTION_UI_REFRESH);
		// Registered here and unregistered in onDestroy, so broadcasts only reach this screen
		// while it exists.
		registerReceiver(uiRefreshReceiver, uiRefreshIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销广播
		unregisterReceiver(uiRefreshReceiver);
	}

	/**
	 * Runs after each sync attempt; on error it still saves and reloads, so the screen falls back
	 * to whatever is stored.
	 */
	private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dismissLoadingView();
			String state = intent.getStringExtra("key_state");
			if ("value_state_error".equals(state)) {
				UIUtil.toastLong("请检查网络连接");
			}
			// 保存并更新界面
			MarketingCampaignService.getInstance().saveLists(items);
			showDataAsyncTask(3).execute();
			onRefreshComplete();
		}
	};

	/** 同步数据并显示列表 */
	private void loadData(final int type) {
		// Only a first load shows the full-screen loading view; refreshes rely on the list's own
		// pull indicator.
		if (type == 0) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					dismissResultView();
					showLoadingView();
				}
			});
		}
		/** 网络请求 */
		MarketingCampaignRemoteService.getInstance().list(0, PAGE_SIZE, new LoadCallback(type));
	}

	/** 刷新 */
	public void onRefresh() {
		// Pull refresh skips the loading view, and a failure reloads local data with type 1.
		loadData(1);
	}

	/** 载入 */
	public void onLoadMore() {
		loadData(2);
	}

	/** 停止刷新 */
	private void onRefreshComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/** 本地显示数据异步任务 */
	private SafeAsyncTask<String> showDataAsyncTask(final int type) {
		SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
			@Override
			public String call() throws Exception {
				// Runs off the UI thread and replaces items with a fresh list from storage.
				items = MarketingCampaignService.getInstance().loadAll();
				return "";
			}

			@Override
			protected void onSuccess(final String t) throws Exception {
				super.onSuccess(t);
				if (items == null || items.size() == 0) {
					if (type == 3) {
						showNoDataView(new OnClickListener() {
							@Override
							public void onClick(View v) {
								loadData(0);
							}
						});
					}
				} else {
					// Must run before the adapter gets items, because it reorders items and
					// assigns the result back to the field.
					sortDefault();// 排序
					if (adapter == null) {
						adapter = new MarketingCampaignListAdapter(MarketingCampaignListScreen.this, items, campaignId);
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
				if (type == 3) {
					showErrorView(new OnClickListener() {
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
				// An initial local load always chains a sync with type 3; if nothing is stored,
				// the loading message stays until the broadcast arrives.
				if (type == 0) {
					loadData(3);
					if (items == null || items.size() == 0) {
						showLoadingView("本地数据为空，从服务器同步中");
					}
				}
				if (items == null || items.size() == 0) {
					sideBar.setVisibility(View.GONE);
				} else {
					sideBar.setVisibility(View.GONE);
				}
			}
		};
		return showDataAsyncTask;
	}

	/** 处理返回项 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			String serialId = data.getStringExtra("key_serial_id");
			Intent intent = new Intent();
			if (serialId != null) {
				intent.putExtra("key_serial_id", data.getStringExtra("key_serial_id"));
				setResult(RESULT_OK, intent);
				finish();// 结束选择车型系列页面
			} else {
				UIUtil.toastLong("车型系列选择失败");
			}
		}
	}

	/** 网络请求回调 */
	class LoadCallback extends AsyncCallBack<Response<String>> {

		/**
		 * Sent back to showDataAsyncTask if the request fails, so a failed first load (0) starts
		 * one more sync.
		 */
		private int type;

		public LoadCallback(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(final Response<String> response) {
			super.onSuccess(response);
			XLog.d("MarketingCampaign list->" + response);
			dismissLoadingView();
			// Parsing and the store deletion run on a low-priority background thread, and the UI
			// is updated only through the broadcast.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
						// The campaigns are parsed into a new list that replaces items only once
						// parsing has finished.
						List<MarketingCampaign> parsed = new ArrayList<MarketingCampaign>();
						// The response data is JSON for a Page of campaign DTOs; each DTO is
						// converted into a stored campaign entity.
						Page<MarketingCampaignDTO> page = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<Page<MarketingCampaignDTO>>() {
						}.getType());
						for (MarketingCampaignDTO dto : page.getData()) {
							parsed.add(dto.toMarketingCampaign());
						}
						// Assigned only after every DTO converts, so a parse failure leaves items
						// unchanged and the broadcast reports an error.
						items = parsed;
						// 删除所有，收到广播后重新保存
						MarketingCampaignService.getInstance().deleteAll();
						/** 刷新 */
						Intent intentFinish = new Intent();
						intentFinish.setAction(MARKETING_CAMPAIGN_LIST_SCREEN_ACTION_UI_REFRESH);
						App.getApp().sendBroadcast(intentFinish);
					} catch (Exception e) {
						Intent intentRefresh = new Intent();
						intentRefresh.putExtra("key_state", "value_state_error");
						intentRefresh.setAction(MARKETING_CAMPAIGN_LIST_SCREEN_ACTION_UI_REFRESH);
						App.getApp().sendBroadcast(intentRefresh);
					}
				}
			}).start();
		}

		@Override
		public void onFailure(final Throwable t, final int errorNo, final String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			dismissLoadingView();
			UIUtil.toastLong(strMsg);
			// Shows stored data again with the same type, so a failed sync still leaves the last
			// saved list visible.
			showDataAsyncTask(type).execute();
			onRefreshComplete();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this screen's page view for analytics; onPause closes it.
		MobclickAgent.onPageStart("MarketingCampaignListScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MarketingCampaignListScreen");
		MobclickAgent.onPause(this);
	}

	/** 将选中或默认的营销活动排在第一位，其余按结束时间排序 */
	private void sortDefault() {
		// The result is the chosen campaign (by campaignId) or the store default, followed by the
		// other items in end-date order. For example, with campaignId "b" and items a, b, c, the
		// list becomes [b, then a and c by end date]; if the check for an item throws, it is
		// logged and left out.
		if (items != null && items.size() > 0) {
			defaultItems = new ArrayList<MarketingCampaign>(items.size());
			MarketingCampaign campaign = null;
			if (campaignId != null) {
				campaign = MarketingCampaignService.getInstance().load(campaignId);
				if (campaign != null) {
					defaultItems.add(campaign);
				}
			} else {
				campaign = MarketingCampaignService.getInstance().getDefault();
				if (campaign != null) {
					defaultItems.add(campaign);
				}
			}
			// 降序排列
			Collections.sort(items, new EndOnComparator());
			for (final MarketingCampaign marketingCampaign : items) {
				try {
					if (campaignId != null) {
						if (!campaignId.equals(marketingCampaign.getId())) {
							defaultItems.add(marketingCampaign);
						}
					} else {
						if (!marketingCampaign.getIsDefault()) {
							defaultItems.add(marketingCampaign);
						}
					}
				} catch (Exception e) {
					XLog.d("补位默认营销活动排序在第一位失败：" + e.getMessage());
				}
			}
		}
		// Runs even when items is empty, replacing items with the previous defaultItems list.
		items = defaultItems;
	}

	public class EndOnComparator implements Comparator<MarketingCampaign> {
		@Override
		public int compare(MarketingCampaign o1, MarketingCampaign o2) {
			// Sorts by end date, latest first, with null end dates last: if o1 has none and o2 has
			// one, the result is 1, so o1 goes after o2.
			return (o1.getEndOn() == null) ? ((o2.getEndOn() == null) ? 0 : 1) : (o2.getEndOn() == null) ? -1 : -(o1.getEndOn().compareTo(o2.getEndOn()));
		}
	}
}
