/*
 * Lists the SMS templates kept on the phone, newest first, and syncs them with the server.
 * showDataAsyncTask loads every local template into items and binds it to the adapter. With type 0
 * (the first load) it then requests the server list with type 3. LoadCallback replaces the local
 * store with the server page on a background thread, sets items and broadcasts
 * SMS_LIST_SCREEN_ACTION_UI_REFRESH. The receiver registered in initData re-sorts and rebinds the
 * list. The type codes used are 0 first load, 1 pull refresh or resume, 2 load more, and 3 sync
 * after the first load or after returning from the form.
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
import cn.obrotec.sa.util.xlist.XListView.IXListViewListener;

import com.example.myphone.R;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SMSListScreen extends StateScreen implements IXListViewListener  {
	/**
	 * Sent through the app context by LoadCallback and handled by uiRefreshReceiver.
	 */
	public static String SMS_LIST_SCREEN_ACTION_UI_REFRESH = "sms_list_screen_action_ui_refresh";
	public static int SMS_LIST_SCREEN_REQUEST_CODE_DETAIL = 1;

	private XListView listView;
	private List<Sms> items;
	private SmsTemplateListAdapter adapter;

	@Override
	protected void initView() {
		setContentView(R.layout.sms_list_screen);
		super.initView();
		PushAgent.getInstance(this).onAppStart();
		setScreenTitle("短信模板");
		registerTitleBack();
		listView = (XListView) findViewById(R.id.list_view_sms_list_screen);
		// Pull-to-load is off, so onLoadMore and type 2 are not normally reached.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SMSListScreen.this, SMSFormScreen.class);
				// The local id matches the "key_sms_id" extra that SMSFormScreen reads.
				intent.putExtra("key_sms_id", items.get(position).getId());
				startActivityForResult(intent, SMS_LIST_SCREEN_REQUEST_CODE_DETAIL);
			}

		});
	}

	@Override
	protected void initData() {
		super.initData();
		new Handler().post(new Runnable() {
			public void run() {
				dismissResultView();
			}
		});
		showDataAsyncTask(0).execute();
		IntentFilter uiRefreshIntent = new IntentFilter();
		uiRefreshIntent.addAction(SMS_LIST_SCREEN_ACTION_UI_REFRESH);
		// Registered here and unregistered in onDestroy.
		registerReceiver(uiRefreshReceiver, uiRefreshIntent);
	}

	private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			dismissLoadingView();
			Collections.sort(items, new CreatedOnComparator());
			if (adapter == null) {
				adapter = new SmsTemplateListAdapter(SMSListScreen.this, items);
				listView.setAdapter(adapter);
			} else {
				adapter.refreshList(items);
				adapter.notifyDataSetChanged();
			}
			onRefreshComplete();
			// When a type-3 sync leaves no templates, the local load runs again with type 3 so the
			// no-data view and its retry button appear.
			if (intent.getIntExtra("sync_type", -1) == 3 && (items == null || items.isEmpty())) {
				showDataAsyncTask(3).execute();
			}
		}
	};
	
	/**
	 * Sorts by createdOn, newest first, with null dates last. Example: a later date, an earlier
	 * one and a null come out in that order.
	 */
	public class CreatedOnComparator implements Comparator<Sms> {
		@Override
		public int compare(Sms first, Sms second) {
			if (first.getCreatedOn() == null && second.getCreatedOn() == null) {
				return 0;
			}
			return first.getCreatedOn() == null ? 1 :
					(second.getCreatedOn() == null ? -1 : -(first.getCreatedOn().compareTo(second.getCreatedOn())));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		loadData(3);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(uiRefreshReceiver);
	}

	private void loadData(int type) {
		if (type == 0) {
			new Handler().post(new Runnable() {
				public void run() {
					dismissResultView();
					showLoadingView();
				}
			});
		}
		// The type travels with the callback so the refresh and failure paths know which load
		// started it.
		SmsRemoteService.getInstance().list(0, 0, new LoadCallback(type));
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
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first start, so a type-1 local load runs beside the
		// type-0 load from initData.
		showDataAsyncTask(1).execute();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.text_view_sms_list_screen_add_sms:
			Intent smsIntent = new Intent(this,SMSFormScreen.class);
			startActivityForResult(smsIntent, 0);
			break;
		default:
			break;
		}
	}

	private SafeAsyncTask<String> showDataAsyncTask(final int type) {
		SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
			@Override
			public String call() throws Exception {
				items = SMSService.getInstance().loadAll();
				return null;
			}

			@Override
			protected void onSuccess(String s) throws Exception {
				super.onSuccess(s);
				// An empty store shows the no-data view only for type 3; its retry runs a full
				// type-0 load.
				if (items == null || items.size() == 0) {
					if (type == 3) {
						showNoDataView(new OnClickListener() {
							@Override
							public void onClick(View view) {
								loadData(0);
							}
						});
					}
				} else {
					Collections.sort(items, new CreatedOnComparator());
					if (adapter == null) {
						adapter = new SmsTemplateListAdapter(SMSListScreen.this, items);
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
				if (type == 3) {
					showErrorView(new OnClickListener() {
						@Override
						public void onClick(View view) {
							loadData(0);
						}
					});
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				UIUtil.dismissLoadingDialog();
				dismissLoadingView();
				// Only the first load goes on to sync with the server, and it shows a message
				// while the local store is empty.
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

	class LoadCallback extends AsyncCallBack<Response<Page<SmsDTO>>> {
		private int type;

		public LoadCallback(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(final Response<Page<SmsDTO>> response) {
			super.onSuccess(response);
			try {
				// Database work runs on a new background-priority thread; the UI is updated
				// through the broadcast.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
						List<Sms> list = new ArrayList<Sms>();
						Page<SmsDTO> page = response.getData();
						// The class lock keeps two syncs from interleaving their delete and save
						// steps.
						synchronized (SMSListScreen.class) {
							// A non-empty server page replaces every local template. An empty or
							// missing page still clears the local store, and items is then read
							// back from it.
							if (page != null && page.getData() != null && page.getData().size() > 0) {
								for (SmsDTO next : page.getData()) {
									list.add(next.toSms());
								}
								SMSService.getInstance().deleteAll();
								SMSService.getInstance().saveLists(list);
							} else {
								SMSService.getInstance().deleteAll();
								list = SMSService.getInstance().loadAll();
							}
						}
						items = list;
						Intent intentFinish = new Intent();
						intentFinish.setAction(SMS_LIST_SCREEN_ACTION_UI_REFRESH);
						intentFinish.putExtra("sync_type", type);
						App.getApp().sendBroadcast(intentFinish);
					}
				}).start();
			} catch (Exception e) {
				// If the thread cannot start, the broadcast carries no sync_type, so the receiver
				// reads -1 and skips the empty-list reload.
				Intent intentFinish = new Intent();
				intentFinish.setAction(SMS_LIST_SCREEN_ACTION_UI_REFRESH);
				App.getApp().sendBroadcast(intentFinish);
			}
		}

		@Override
		public void onFailure(Throwable throwable, int errorNo, String strMsg) {
			super.onFailure(throwable, errorNo, strMsg);
			UIUtil.toastLong(strMsg);
			onRefreshComplete();
			// On failure the list falls back to local data; type 3 is kept so an empty store shows
			// the error-free no-data view, and other types reload as 1.
			showDataAsyncTask(type == 3 ? 3 : 1).execute();
		}
	}
}
