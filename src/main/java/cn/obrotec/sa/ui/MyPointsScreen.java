/*
 * Shows the user's points balance and a paged, pull-to-refresh list of monthly point details, and
 * lets the user trade points for a cash red packet. initData starts the first query; each
 * successful query stores the result in myPointsDTO, sorts the page newest month first, merges it
 * into items and binds it to the list adapter. setInfo then fills the balance labels from
 * myPointsDTO. The exchange button checks the time of day and the balance, asks for confirmation,
 * calls the exchange service and reloads the first page on success.
 */
package cn.obrotec.sa.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.dto.support.MyPointsDTO;
import cn.obrotec.sa.dto.support.MyPointsDetailDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.MyPointsRemoteService;
import cn.obrotec.sa.ui.adapter.MyPointsDetailListAdapter;
import cn.obrotec.sa.ui.dialog.MyPointsDialog;
import cn.obrotec.sa.ui.dialog.MyPointsInfoDialog;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.message.PushAgent;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Also acts as the list's pull listener, so pull-down and pull-up gestures call onRefresh and
 * onLoadMore.
 */
public class MyPointsScreen extends Screen implements
		XListView.IXListViewListener {
	@InjectView(R.id.my_points_screen_listview)
	private XListView listView;
	@InjectView(R.id.button_my_points_screen_income)
	private Button incomeButton;
	private MyPointsDetailListAdapter adapter;
	/**
	 * Rows shown by the adapter. A reload replaces it with the list from the response and
	 * load-more appends to it.
	 */
	private List<MyPointsDetailDTO> items;
	@InjectView(R.id.text_view_my_points_screen_yearIncome)
	private TextView textViewYearIncome;
	@InjectView(R.id.text_view_my_points_screen_income)
	private TextView textViewIncome;
	@InjectView(R.id.textview_my_points_screen_hint)
	private TextView textViewHint;
	@InjectView(R.id.text_view_my_points_list_item_month)
	private TextView textViewItemMonth;
	@InjectView(R.id.text_view_my_points_list_item_income)
	private TextView textViewItemIncome;
	@InjectView(R.id.text_view_my_points_list_item_level)
	private TextView textViewItemLevel;
	@InjectView(R.id.text_view_my_points_list_item_status)
	private TextView textViewItemStatus;
	@InjectView(R.id.text_view_my_points_list_item_line)
	private TextView textViewItemLine;
	@InjectView(R.id.state_layout)
	private RelativeLayout relativeLayoutStateLayout;
	@InjectView(R.id.linear_layout_my_points_screen_empty)
	private LinearLayout linearLayoutLuckMoneyEmpty;
	@InjectView(R.id.linear_layout_my_points_screen_bind)
	private LinearLayout linearLayoutLuckMoneyBind;
	@InjectView(R.id.text_view_my_points_screen_empty)
	private TextView textViewLuckMoneyEmptyLabel;
	/**
	 * Looked up by id in initView, not injected. It is disabled while an exchange is in progress.
	 */
	private Button button;
	private MyPointsDialog delDialog;
	/**
	 * Page number the next load-more will request. Each successful query advances it, and a reload
	 * first resets it to 1.
	 */
	private int nextPage = 1;
	public final int TYPE_NEXT = 2;
	public final int TYPE_RELOAD = 1;
	/**
	 * Latest server result, read by setInfo for the labels and by onClick for the exchange tiers.
	 */
	private MyPointsDTO myPointsDTO;
	private int PAGE_SIZE = 5;
	private final int RESULT_CODE_YEAR_SELECT = 1000;

	@Override
	protected void initView() {
		setContentView(R.layout.my_points_screen);
		registerTitleBack();
		PushAgent.getInstance(this).onAppStart();
		setScreenTitle("积分");
		registerTitleBack();
		button = (Button) findViewById(R.id.button_my_points_screen_get);

		// Only pull-to-refresh is offered; load-more stays off here and after every successful
		// query.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		super.initView();
	}

	@Override
	protected void initData() {
		super.initData();
		UIUtil.showLoadingDialog(this);
		initAllData(TYPE_RELOAD);
	}

	private void setInfo() {
		if (myPointsDTO == null) {
			return;
		}
		if (null != myPointsDTO.getYearIncome()) {
			textViewYearIncome.setText("" + myPointsDTO.getYearIncome());
		}
		if (null != myPointsDTO.getIncome()) {
			textViewIncome.setText("" + myPointsDTO.getIncome());
			// Zero or less in both this period and the year switches to the empty layout and hides
			// the list-item labels instead of showing a hint.
			if (myPointsDTO.getIncome() <= 0
					&& myPointsDTO.getYearIncome() <= 0) {
				textViewHint.setText("达到1500积分就可以兑换10元现金红包了哟~");
				textViewLuckMoneyEmptyLabel.setText("空空如也,快去赚积分吧~"
						+ "如何赚呢？看看右上角的规则就清楚啦！");
				linearLayoutLuckMoneyBind.setVisibility(View.GONE);
				linearLayoutLuckMoneyEmpty.setVisibility(View.VISIBLE);
				relativeLayoutStateLayout.setVisibility(View.GONE);
				// The empty layout's own params get centered gravity and a top margin, then are
				// applied to the label.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linearLayoutLuckMoneyEmpty
						.getLayoutParams();
				lp.gravity = Gravity.CENTER;
				lp.topMargin = 100;
				textViewLuckMoneyEmptyLabel.setLayoutParams(lp);
				textViewItemMonth.setVisibility(View.GONE);
				textViewItemIncome.setVisibility(View.GONE);
				textViewItemLevel.setVisibility(View.GONE);
				textViewItemStatus.setVisibility(View.GONE);
				textViewItemLine.setVisibility(View.GONE);

			} else {
				// Hint names the next tier above the current balance, e.g. 1800 points falls in
				// the 1500–1999 band and shows the 2000-point hint.
				String str = "";
				if (myPointsDTO.getIncome() < 1500) {
					str = "达到1500积分就可以兑换10元现金红包了哟~";
				} else if (myPointsDTO.getIncome() >= 1500
						&& myPointsDTO.getIncome() < 2000) {
					str = "达到2000积分就可以兑换20元现金红包了呦~";
				} else if (myPointsDTO.getIncome() >= 2000) {
					str = "达到2500积分就可以兑换30元现金红包了呦~";
				}
				textViewHint.setText(str);
			}
		}
	}

	private void initAllData(final int type) {
		// A reload always asks for page 1, and only TYPE_NEXT uses the stored page counter.
		int page = 1;
		if (type == TYPE_NEXT) {
			page = nextPage;
		}
		MyPointsRemoteService.getInstance().query(
				page,
				PAGE_SIZE,
				new AsyncCallBack<Response<MyPointsDTO>>() {
					@Override
					public void onSuccess(
							final Response<MyPointsDTO> response) {
						super.onSuccess(response);
						if (type == TYPE_RELOAD) {
							// Example: a reload fetches page 1 and leaves nextPage at 2, and a
							// following load-more fetches page 2 and leaves it at 3.
							nextPage = 1;
						}
						nextPage++;
						myPointsDTO = response.getData();
						// Without an exchange flag the button only gets a different background. It
						// is re-enabled only when the flag is set, so after an exchange it stays
						// disabled unless the server reports it can be used.
						if (!myPointsDTO.getIsExchange()) {
							button.setBackgroundResource(R.drawable.common_content_bg_enabled_get);
						} else {
							button.setEnabled(true);
						}
						UIUtil.dismissLoadingDialog();
						List<MyPointsDetailDTO> list = myPointsDTO.getData();
						if (list != null) {
							// Sorting happens per page before merging, so appended pages are each
							// ordered but not re-sorted together.
							Collections.sort(list, new MyComparator());
						}
						if (type == TYPE_NEXT) {
							if (null == items) {
								items = list;
							} else {
								items.addAll(list);
							}
						} else {
							items = list;
						}
						// Non-empty data is bound through order(), whose finally step stops the
						// list indicators. Empty data is bound here directly and stops them
						// straight away.
						if (null != items && items.size() > 0) {
							order();
							listView.setPullLoadEnable(false);
						} else {
							if (adapter == null) {
								adapter = new MyPointsDetailListAdapter(
										MyPointsScreen.this, items);
								listView.setAdapter(adapter);
								listView.setPullLoadEnable(false);
							} else {
								adapter.refreshList(items);
								adapter.notifyDataSetChanged();
							}
							onRefreshComplete();
						}
						setInfo();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						onRefreshComplete();
						// If the centered toast throws, a long toast shows the same text.
						try {
							UIUtil.toastCenter("请检查网络连接");
						} catch (Exception e) {
							UIUtil.toastLong("请检查网络连接");
						}
					}
				});
	}

	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.button_my_points_screen_get:
			UIUtil.showLoadingDialog(this);
			// Disabled at once so repeated taps cannot open several confirmations or exchanges.
			button.setEnabled(false);
			// Builds two timestamps for today by changing only the hour, minute and millisecond
			// fields of the current time: one near 8:00 and one near midnight.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 8);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long eight = calendar.getTime().getTime();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long zero = calendar.getTime().getTime();
			long now = System.currentTimeMillis();
			// red packets can only be claimed between 8:00 and 24:00
			if (now >= zero && now <= eight) {
				button.setEnabled(true);
				UIUtil.dismissLoadingDialog();
				UIUtil.toastCenter("受微信的限制，亲只能在早上8点到晚上24点之间领取红包哟！！！");
				break;
			}
			// The exchange tier is the highest threshold reached, e.g. 2300 points falls in the
			// 2000–2499 band, so 2000 points are traded for 20 yuan.
			if (myPointsDTO != null && myPointsDTO.getIncome() >= 1500) {
				UIUtil.dismissLoadingDialog();
				String str = "";
				if (myPointsDTO.getIncome() < 2000) {
					str = "您当前有" + myPointsDTO.getIncome()
							+ "分,可以抵消1500分,兑换10元现金,确定兑换吗？";
				} else if (myPointsDTO.getIncome() >= 2000
						&& myPointsDTO.getIncome() < 2500) {
					str = "您当前有" + myPointsDTO.getIncome()
							+ "分,可以抵消2000分,兑换20元现金,确定兑换吗？";
				} else if (myPointsDTO.getIncome() >= 2500) {
					str = "您当前有" + myPointsDTO.getIncome()
							+ "分,可以抵消2500分,兑换30元现金,确定兑换吗？";
				}
				// A fresh dialog is built each time, so these listeners attach to the new
				// instance.
				iniDelDialog(str);
				delDialog.setLeftOnclick(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Cancelling re-enables the button, since no request was sent.
						delDialog.dismiss();
						button.setEnabled(true);
					}
				});
				delDialog.setRightOnclick(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						try {
							sendRedPack();
						} catch (Exception e) {
							UIUtil.toastLong("失败");
							e.printStackTrace();
						}
						delDialog.dismiss();
					}
				});
				delDialog.show();
			} else {
				// With no data or fewer than 1500 points, nothing happens beyond undoing the
				// disabled state.
				button.setEnabled(true);
				UIUtil.dismissLoadingDialog();
			}
			break;
		case R.id.image_button_my_points_screen_help:
			new MyPointsInfoDialog(MyPointsScreen.this, R.style.myDialogTheme)
					.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 发红包
	 */
	private void sendRedPack() {
		Date exchangeOn = new Date();
		// Sends the current time as the exchange time. The button stays disabled until the failure
		// callback or the following reload changes it.
		MyPointsRemoteService.getInstance().exchange(exchangeOn.getTime(),
				new AsyncCallBack<Response<String>>() {
					@Override
					public void onSuccess(final Response<String> response) {
						super.onSuccess(response);
						UIUtil.dismissLoadingDialog();
						JsonObject obj;
						JsonParser parser = new JsonParser();
						// The response body is parsed as a JSON object and its status field is
						// read. Then the first page is reloaded so the balance and list reflect
						// the exchange.
						obj = (JsonObject) parser.parse(response.getData());
						Integer status = obj.get("status").getAsInt();
						initAllData(TYPE_RELOAD);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						button.setEnabled(true);
						UIUtil.dismissLoadingDialog();
						try {
							UIUtil.alert(MyPointsScreen.this, "兑换失败！");
						} catch (Exception e) {
							UIUtil.toastLong("兑换失败！");
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		initAllData(TYPE_RELOAD);
	}

	@Override
	public void onLoadMore() {
		initAllData(TYPE_NEXT);
	}

	/**
	 * Stops both list indicators and closes any loading dialog. It is the common end step for
	 * success and failure paths.
	 */
	private void onRefreshComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
		UIUtil.dismissLoadingDialog();
	}

	private void order() {
		UIUtil.showLoadingDialog(MyPointsScreen.this);
		// The background call does no work. The adapter is bound in onSuccess, and onFinally
		// always stops the indicators and closes the loading dialog opened above.
		new SafeAsyncTask<String>() {
			@Override
			public String call() throws Exception {
				return "";
			}

			@Override
			protected void onSuccess(String t) throws Exception {
				super.onSuccess(t);
				if (adapter == null) {
					adapter = new MyPointsDetailListAdapter(
							MyPointsScreen.this, items);
					listView.setAdapter(adapter);
				} else {
					adapter.refreshList(items);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onException(final Exception e)
					throws RuntimeException {
				super.onException(e);
			}

			@Override
			protected void onFinally() throws RuntimeException {
				onRefreshComplete();
			}

		}.execute();
	}

	/**
	 * Orders details by month, newest first. Detail records without a month go after those with
	 * one, and two without a month compare equal. If comparing throws, 1 is returned.
	 */
	public class MyComparator implements Comparator<MyPointsDetailDTO> {
		public MyComparator() {
		}

		@Override
		public int compare(MyPointsDetailDTO o1, MyPointsDetailDTO o2) {
			int i = 1;
			try {
				if (o1.getMonth() != null) {
					if (o2.getMonth() != null) {
						// Negating the natural comparison reverses the order, e.g. months 5 and 3
						// give a positive result for (3, 5), so 5 is sorted first.
						i = -o1.getMonth().compareTo(o2.getMonth());
					} else {
						i = -1;
					}
				} else {
					i = o2.getMonth() == null ? 0 : 1;
				}
			} catch (Exception e) {

			}
			return i;

		}
	}

	/**
	 * Creates a new confirmation dialog, stores it in delDialog, and sets its title, the given
	 * message and its cancel and confirm labels.
	 */
	private void iniDelDialog(final String str) {
		delDialog = new MyPointsDialog(MyPointsScreen.this);
		TextView titile = delDialog.getTitle();
		TextView content = delDialog.getContent();
		Button left = delDialog.getLeft();
		Button right = delDialog.getRight();

		titile.setText("提示");
		content.setText(str);
		left.setText("取消");
		right.setText("确定");

	}

}
