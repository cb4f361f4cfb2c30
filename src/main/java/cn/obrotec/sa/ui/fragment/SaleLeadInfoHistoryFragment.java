/*
 * Shows a sale lead's contact history in a list and keeps the lead in step with the server.
 * initData reads the lead id from the host activity's intent, and initAllData loads the SaleLead
 * from the local store. If the lead has a remote id, initAllData requests its history. It then
 * either creates the lead remotely, when there is no remote id and a Serial matches its car type,
 * or updates it when it is not marked as synced. LoadCallback fills the list and count, or shows a
 * retry footer. The customer, customerId, isChange and the static instance are shared across these
 * callbacks.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dto.contact.SaleLeadHistoryDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.contact.SaleLeadRemoteService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.ui.adapter.SaleLeadHistoryListAdapter;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;
import cn.obrotec.sa.util.xlist.XListView.IXListViewListener;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.List;

import roboguice.inject.InjectView;

public class SaleLeadInfoHistoryFragment extends StateFragment implements OnClickListener, IXListViewListener {

	/**
	 * Set in initView and cleared in onDestroy only while it still refers to this fragment, so an
	 * older fragment's destroy cannot clear a newer one.
	 */
	public static SaleLeadInfoHistoryFragment instance = null;

	@InjectView(R.id.list_view_salelead_info_history_new_fragment_history)
	private XListView listView;

	@InjectView(R.id.text_view_salelead_info_history_new_fragment_history_count)
	private TextView textViewCount;

	private TextView textViewFoot;

	private List<SaleLeadHistoryDTO> historyList;
	// 数据表实体
	private SaleLead customer;
	// 客户数据ID
	private Long customerId;
	/**
	 * Becomes true when a started activity returns a nonzero result; onBackPressed then reports
	 * result 5 to the host's caller.
	 */
	private boolean isChange = false;

	/**
	 * Time in milliseconds of the last accepted item click. It starts at 0, so the first click
	 * always passes.
	 */
	long lastClick;

	@Override
	protected int getContentView() {
		return R.layout.salelead_info_history_new_fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	@Override
	protected void initView(View rootView) {
		PushAgent.getInstance(App.getApp()).onAppStart();
		// Empty placeholder so customer is not null before initAllData replaces it with the stored
		// lead.
		customer = new SaleLead();
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		super.initView(rootView);
		instance = this;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);

		// A missing extra yields 0, which is treated as no id, so any value given through
		// setCustomerId is overwritten here.
		customerId = getActivity().getIntent().getLongExtra("key_customer_id", 0);

		if (customerId == 0) {
			UIUtil.toastLong("参数传递失败");
			try {
				getActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			initAllData();
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {

					// Clicks within 5000 ms of the last accepted one are rejected without moving
					// lastClick. For example, with an accepted click at 10000, a click at 14000 is
					// refused and one at 15001 is accepted.
					if ((System.currentTimeMillis() - lastClick) <= 5000) {
						UIUtil.toastCenter("点那么快干什么!!!");
						return;
					}
					lastClick = System.currentTimeMillis();

				}

			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			MobclickAgent.onPageStart("SaleLeadInfoHistoryFragment"); // 统计页面
			MobclickAgent.onResume(App.getApp());
		} else {
			MobclickAgent.onPageEnd("SaleLeadInfoHistoryFragment");
			MobclickAgent.onPause(App.getApp());
		}
	}

	/**
	 * The type is 0 for the first load, 1 for refresh and 2 for load more. History is keyed on the
	 * remote id, so a lead never uploaded gets no request.
	 */
	private void showHistoryInfo(SaleLead customer, int type) {
		if (customer.getRemoteId() != null) {
			loadData(type);
		}
	}

	public void onBackPressed() {
		if (isChange)
			getActivity().setResult(5);
		try {
			getActivity().finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CANCELED is 0, so any other code, including RESULT_OK (-1), reloads the lead and
		// flags a change.
		if (resultCode != 0) {
			initAllData();
			isChange = true;
		}
	}

	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
			getActivity().finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		isChange = false;
		if (instance == this) {
			instance = null;
		}
	}

	private void loadData(int type) {
		if (type == 0) {
			// Posted through a Handler on the calling thread's looper, so the footer removal and
			// loading view run after the current message finishes.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					dismissResultView();
					showLoadingView();
				}
			});
		}
		// Requests one page of up to 2000 entries; the type travels in the callback to decide how
		// empty results and failures are shown.
		HistoryRemoteService.getInstance().saleLeadView(0, 2000, 0, customer.getRemoteId(), new LoadCallback(type));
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
		UIUtil.dismissLoadingDialog();
	}

	@Override
	public void showResultView(int result, String text, OnClickListener listener) {
		// The footer is created and added once, then reused until dismissResultView removes it and
		// resets the field to null.
		if (textViewFoot == null) {
			try {
				textViewFoot = new TextView(App.getApp());
				listView.addFooterView(textViewFoot);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		textViewFoot.setOnClickListener(listener);
		textViewFoot.setText(text);
		textViewFoot.setGravity(Gravity.CENTER);
		// Both result codes put the same reload drawable above the text.
		if (result == 0) {
			textViewFoot.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_button_reload, 0, 0);
		} else if (result == 1) {
			textViewFoot.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_button_reload, 0, 0);
		}
	}

	@Override
	public void dismissResultView() {
		if (textViewFoot != null) {
			listView.removeFooterView(textViewFoot);
			textViewFoot = null;
		}
	}

	/**
	 * 初始化界面相关数据
	 */
	private void initAllData() {

		// Reread from the local store on every call; a null result shows a toast and closes the
		// activity.
		customer = SaleLeadService.getInstance().load(customerId);

		if (customer == null) {
			UIUtil.toastLong("数据加载失败");
			try {
				getActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The history request happens before the upload below. A lead created remotely in this
			// call gets its remote id saved, but this method does not request its history
			// afterwards.
			showHistoryInfo(customer, 0);
			// 加载页面时将当前线索同步到服务器
			//先判断当前意向车型数据是否完善
			if (customer.getRemoteId() == null) {
				Serial serial = SerialService.getInstance().getByCarTypeJsonArray(customer.getCarType());
				//车型数据不完善就不让上传
				if (serial == null) {
					UIUtil.toastLong("同步数据失败，请先设置意向车型");
				} else {
				SaleLeadRemoteService.getInstance().add(customer, new AsyncCallBack<Response<JsonObject>>() {
					@Override
					public void onSuccess(Response<JsonObject> response) {
						super.onSuccess(response);
						String customerId = null;
						try {
							// If the reply lacks "_id", customerId stays null, so the lead is
							// saved with a null remote id.
							customerId = response.getData().get("_id").getAsString();
						} catch (Exception e) {
							UIUtil.toastCenter("服务器返回错误，创建不成功");
						}
						customer.setRemoteId(customerId);
						SaleLeadService.getInstance().save(customer);
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
				}
			} else {
				// A null isSync counts as not synced, so such leads are sent as an update.
				if (customer.getIsSync() != null && customer.getIsSync()) {

				} else {
					SaleLeadRemoteService.getInstance().update(customer, new AsyncCallBack<Response<String>>() {
						@Override
						public void onSuccess(Response<String> response) {
							super.onSuccess(response);
							// Marking the lead synced after success makes the next initAllData
							// skip the update.
							customer.setIsSync(true);
							SaleLeadService.getInstance().save(customer);
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}
					});
				}
			}
		}
	}

	/**
	 * 数据请求回调
	 */
	class LoadCallback extends AsyncCallBack<Response<Page<SaleLeadHistoryDTO>>> {

		private int type;

		public LoadCallback(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(Response<Page<SaleLeadHistoryDTO>> response) {
			super.onSuccess(response);
			dismissLoadingView();
			// A non-empty page replaces the adapter and shows the entry count; for example, 3
			// entries put 3 into the count text.
			if (response.getData().getData() != null && response.getData().getData().size() > 0) {
				XLog.d("GGGGGGGGGGGGGGGGGGGGGGGGGGGGGGG " + customerId + "   " + customer.getStatus());
				historyList = response.getData().getData();
				listView.setAdapter(new SaleLeadHistoryListAdapter(App.getApp(), historyList));
				if (historyList.size() > 0) {
					textViewCount.setVisibility(View.VISIBLE);
					textViewCount.setText("已联系" + historyList.size() + "次");
				} else {
					textViewCount.setVisibility(View.GONE);
				}
			} else if (type == 0) {

				showResultView(0, "无数据", new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadData(0);
					}
				});

			}
			// Both refresh indicators and the loading dialog are stopped on every success path.
			onRefreshComplete();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			dismissLoadingView();
			try {
				Gson gson = new Gson();
				// The error body is parsed as a Response to show the server's message. A parse
				// error, or the null that Gson returns for a null body, falls through to the
				// network hint.
				Response<?> response = gson.fromJson(strMsg, Response.class);
				UIUtil.toastLong(response.getMessage());
			} catch (Exception e) {
				UIUtil.toastLong("请检查网络连接");
			}
			// As on success, the retry footer appears only after a failed first load, and tapping
			// it repeats that first load.
			if (type == 0) {
				showResultView(1, "数据异常", new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadData(0);
					}
				});
			}
			onRefreshComplete();
		}
	}
}
