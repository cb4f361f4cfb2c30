/*
 * Shows a paged list of comments fetched through CommentRemoteService, with totals for likes and
 * comments, and lets the user copy a comment or reply to it. loadData picks a page by call type (0
 * first load with the loading view, 1 refresh, 2 load more) and hands the result to LoadCallback.
 * LoadCallback replaces or extends the items, feeds CommentListAdapter and always ends with
 * onRefreshComplete. The adapter calls back into Myflush, which opens the action dialog or the
 * reply popup. Sending a reply posts it through comment and then reloads from page 1 through the
 * static instance.
 */
package cn.obrotec.sa.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.dto.lead.CommentDTO;
import cn.obrotec.sa.dto.lead.CommentInfoDTO;
import cn.obrotec.sa.dto.lead.CommentPage;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CommentRemoteService;
import cn.obrotec.sa.ui.adapter.CommentChildListAdapter;
import cn.obrotec.sa.ui.adapter.CommentListAdapter;
import cn.obrotec.sa.ui.bean.Reply;
import cn.obrotec.sa.ui.dialog.ListDialog;
import cn.obrotec.sa.ui.view.FaceRelativeLayout;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.umeng.message.PushAgent;

import java.util.List;

import roboguice.inject.InjectView;

public class CommentListScreen extends StateScreen implements
        XListView.IXListViewListener, View.OnClickListener {
	/**
	 * Set in initView and cleared in onDestroy only when it still points at this screen, so a
	 * reply callback that finishes after the screen is gone finds no instance and skips the
	 * reload.
	 */
	public static CommentListScreen instance;
	@InjectView(R.id.list_view_comment_list_screen)
	private XListView listView;
	@InjectView(R.id.state_layout)
	private RelativeLayout topLayout;
	private CommentListAdapter listAdapter;
	/**
	 * Items per list request. LoadCallback switches load-more off by list size (two items or
	 * fewer), not by comparing against this value, so a first page of 3 items keeps load-more on.
	 */
	private int PAGE_SIZE = 5;
	/**
	 * List shown by the adapter; replaced on first load and refresh, appended to on load-more.
	 */
	private List<CommentInfoDTO> items;
	// 点赞总数
	@InjectView(R.id.text_view_comment_list_screen_bravo)
	private TextView textViewBravo;
	// 评论总数
	@InjectView(R.id.text_view_comment_list_screen_count)
	private TextView textViewCount;

	/**
	 * Page to request on the next load-more. A first load or refresh that returns data resets it
	 * to 1 and then increments it, so page 1 is followed by a request for page 2.
	 */
	private int nextPage = 1;
	/**
	 * True once a request returns no items or the list holds two or fewer; onRefreshComplete turns
	 * it into the pull-to-load-more switch.
	 */
	private boolean isEnd = false;
	/**
	 * Small focusable popup holding the discuss action; also handed to CommentListAdapter.
	 */
	private PopupWindow window;
	/**
	 * Full-width input popup holding replyEdit and sendBtn, shown at the bottom by showDiscuss.
	 */
	private PopupWindow editWindow;
	private TextView discuss;
	private ListDialog dialog;
	private Button sendBtn;
	private EditText replyEdit;
	/**
	 * Kept from showDiscuss so the dismiss listener can toggle the keyboard again.
	 */
	private InputMethodManager manager;

	@Override
	protected void initView() {
		setContentView(R.layout.comment_list_screen);
		registerTitleBack();
		PushAgent.getInstance(this).onAppStart();
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		super.initView();
		// The popups must exist before data arrives, because LoadCallback passes window and
		// editWindow to the adapter it creates.
		initPopWindow();
		dialog = new ListDialog(this);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initData() {
		super.initData();
		setScreenTitle("上级评价");
		getIntent().getStringExtra("key_image_path");
		// Type 0 is the only load that, on empty or failed results, replaces the screen with the
		// no-data or error view offering a retry.
		loadData(0);
	}

	// 加载数据
	public void loadData(final int type) {
		// Type 0 swaps the result view for the loading view; the swap is posted through a Handler
		// bound to the calling thread's Looper, so it runs after this call returns and loadData
		// must be called on a thread with a Looper.
		if (type == 0) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					dismissResultView();
					showLoadingView();
				}
			});
		}
		// Types 0 and 1 always ask for page 1; only type 2 uses nextPage, which a successful first
		// load or refresh sets to 2.
		int pageIndex = 1;
		if (type == 2) {
			pageIndex = nextPage;
		}
		CommentRemoteService.getInstance().list(pageIndex, PAGE_SIZE,
				new LoadCallback(type));
	}

	@Override
	public void onRefresh() {
		loadData(1);
	}

	@Override
	public void onLoadMore() {
		loadData(2);
	}

	/**
	 * Runs after every success and failure: stops both pull indicators whichever was active,
	 * re-enables load-more only while isEnd is false, and hides the loading dialog shown by the
	 * refresh button or by comment.
	 */
	private void onRefreshComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setPullLoadEnable(!isEnd);
		UIUtil.dismissLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_comment_list_screen_refresh:
			UIUtil.showLoadingDialog(this);
			// The refresh button reloads page 1 under a loading dialog instead of the loading
			// view.
			loadData(1);
			break;
		default:
			break;
		}
	}

	private void initPopWindow() {
		View view = getLayoutInflater().inflate(R.layout.counselor_reply, null);
		window = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		window.setAnimationStyle(R.style.reply_window_anim);// 设置动画
		discuss = (TextView) view.findViewById(R.id.discuss);
		window.setBackgroundDrawable(getResources().getDrawable(R.color.black));
		window.setOutsideTouchable(true);
		discuss.setOnClickListener(this);
		View editView = getLayoutInflater().inflate(
				R.layout.counselor_replay_input, null);
		editWindow = new PopupWindow(editView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		editWindow.setBackgroundDrawable(getResources()
				.getDrawable(R.color.white));
		editWindow.setOutsideTouchable(true);
		replyEdit = (EditText) editView.findViewById(R.id.reply);
		// The reply box wraps onto up to five lines.
		replyEdit.setSingleLine(false);
		replyEdit.setMaxLines(5);
		sendBtn = (Button) editView.findViewById(R.id.send_msg);
	}

	/**
	 * Opens the input popup at the bottom, focuses replyEdit and toggles the soft keyboard;
	 * closing the popup toggles it again and redraws the list. The small action popup is closed at
	 * the end.
	 */
	private void showDiscuss() {
		replyEdit.setFocusable(true);
		replyEdit.requestFocus();
		editWindow.setFocusable(true);
		editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		editWindow.showAtLocation(topLayout, Gravity.BOTTOM, 0, 0);
		manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// The dismiss listener is set again on each call, replacing the previous one.
		editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				listAdapter.notifyDataSetChanged();
			}
		});
		window.dismiss();
	}

	/**
	 * Posts a reply under a loading dialog; on success the list reloads from page 1 as type 0
	 * through the static instance, so nothing reloads if no screen is live; on failure the server
	 * message is toasted and the list stays as is.
	 */
	private void comment(Reply reply) {
		UIUtil.showLoadingDialog(CommentListScreen.this);
		CommentRemoteService.getInstance().comment(reply,
				new AsyncCallBack<Response<String>>() {
					@Override
					public void onSuccess(Response<String> response) {
						super.onSuccess(response);
						if (instance != null) {
							instance.loadData(0);
						}
						UIUtil.dismissLoadingDialog();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						UIUtil.toastLong(strMsg);
						UIUtil.dismissLoadingDialog();
					}
				});
	}

	/**
	 * 加载数据
	 *
	 */
	class LoadCallback extends AsyncCallBack<Response<CommentPage>> {

		/**
		 * Load type captured when the request started, so each response is handled according to
		 * the call that issued it.
		 */
		private int type;

		public LoadCallback(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(Response<CommentPage> response) {
			super.onSuccess(response);
			dismissLoadingView();
			// Any exception while reading the response toasts an error and shows "-" for both
			// totals; onRefreshComplete still runs afterwards.
			try {
				// A missing page or empty item list marks the end; the current items stay on
				// screen and only a first load shows the no-data view.
				if (response.getData() == null
						|| response.getData().getData() == null
						|| response.getData().getData().size() <= 0) {
					isEnd = true;
					if (type == 0) {// 第一次加载数据
						showNoDataView(new View.OnClickListener() {
							@Override
							public void onClick(View paramView) {
								loadData(0);
							}
						});
					}
				} else {// 有数据
					// Trace: a first load or refresh with data resets nextPage to 1 and raises it
					// to 2; a following load-more asks for page 2 and on data moves it to 3. An
					// empty load-more leaves nextPage unchanged.
					if (type != 2) {
						nextPage = 1;
					}
					nextPage++;
					List<CommentInfoDTO> _items = response.getData().getData();
					// Load-more appends to the current list; any other type replaces it, dropping
					// pages already loaded.
					if (type == 2) {
						if (items == null) {
							items = _items;
						} else {
							items.addAll(_items);
						}
					} else {
						items = _items;
					}
					if (items != null && items.size() <= 2) {
						listView.setPullLoadEnable(false);
						isEnd = true;
					} else {
						listView.setPullLoadEnable(true);
						isEnd = false;
					}
					// The adapter is created once, with both popups and a Myflush callback; later
					// loads pass it the new list.
					if (listAdapter == null) {
						listAdapter = new CommentListAdapter(
								CommentListScreen.this, items, window,
								editWindow, CommentListScreen.this.new Myflush());
						listView.setAdapter(listAdapter);
					} else {
						listAdapter.refreshList(items);
						listAdapter.notifyDataSetChanged();
					}
					// After a pull refresh or the refresh button the list scrolls back to the
					// first item.
					if (type == 1) {
						listView.setSelection(0);
					}
				}
				// Totals are read from the page object whether or not it had items; a missing
				// total shows "0".
				if (response.getData() != null
						&& response.getData().getBravoTotal() != null) {
					textViewBravo
							.setText(response.getData().getBravoTotal() + "");
				} else {
					textViewBravo.setText("0");
				}
				if (response.getData() != null
						&& response.getData().getCommentTotal() != null) {
					textViewCount.setText(response.getData().getCommentTotal()
							+ "");
				} else {
					textViewCount.setText("0");
				}
			} catch (Exception e) {
				UIUtil.toastLong("解析数据异常");
				textViewCount.setText("-");
				textViewBravo.setText("-");
			}
			onRefreshComplete();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, final String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			dismissLoadingView();
			textViewCount.setText("-");
			textViewBravo.setText("-");
			// The failure message is read as a JSON Response body and its message toasted; a null
			// or unparsable body falls back to a generic toast.
			try {
				Gson gson = new Gson();
				Response<?> res = gson.fromJson(strMsg, Response.class);
				UIUtil.toastLong(res.getMessage());
			} catch (Exception e) {
				UIUtil.toastLong("解析数据异常");
			}
			// Only a first load replaces the screen with the error view; a failed refresh or
			// load-more keeps the list and just shows the toast.
			if (type == 0) {
				showErrorView(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						loadData(0);
					}
				});
			}
			onRefreshComplete();
		}
	}

	/**
	 * Callback given to CommentListAdapter; only handReply and showDiscussDialog act, every other
	 * method is empty.
	 */
	private class Myflush implements CommentChildListAdapter.CommentListView {

		@Override
		public void getViewPosition(int position) {
		}

		@Override
		public void saveReply(Reply reply) {
		}

		@Override
		public void addTrendParise(String trendId) {
		}

		@Override
		public void delParise(String hisId) {
		}

		@Override
		public void delTrendById(String id) {
		}

		@Override
		public void handReply(Reply reply) {
			String[] allBtn = { "删除", "复制", "回复" };
			dialog.init(allBtn, new ListDialog.ListDialogItemOnclick() {
				@Override
				public void onClick(View v) {
					TextView mTv = (TextView) v;
					// Choices are matched by their label text, so labels here and in allBtn must
					// stay identical; copy puts the reply content on the clipboard, reply opens
					// the input popup, and every choice closes the dialog.
					if (!"删除".equals(mTv.getText())) {
						if ("复制".equals(mTv.getText())) {
							ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(reply.getContent());
							UIUtil.toastLong("已复制到剪切板");
						} else if ("回复".equals(mTv.getText())) {
							showDiscuss();
						}
					}
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		@Override
		public void getReplyByTrendId(Object trendId) {
		}

		@Override
		public void showCancle(CommentDTO friend) {
		}

		@Override
		public void showDiscussDialog(final View textV) {
			// The tapped view must carry its CommentDTO as its tag; the send listener is replaced
			// on each call, so sending always answers the comment opened last.
			final CommentDTO item = (CommentDTO) textV.getTag();
			replyEdit.setHint("回复" + "  " + item.getName());
			sendBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (replyEdit.getText().toString().equals("")) {
						UIUtil.toastLong("请填写回复！");
					} else {
						// The reply's id is the comment's history id and its commentId the creator
						// id; dismissing editWindow before comment runs the dismiss listener,
						// which toggles the keyboard and redraws the list.
						Reply reply = new Reply();
						reply.setId(item.getHistoryId());
						reply.setCommentId(item.getCreatedById());
						reply.setContent(replyEdit.getText().toString());
						editWindow.dismiss();
						replyEdit.setText("");
						comment(reply);
					}
				}
			});
			showDiscuss();
		}

		@Override
		public void flush() {
		}

		@Override
		public void showDel(TextView tv, String discussId) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the face panel when FaceRelativeLayout reports it hid it; if that view
		// is missing or of another type the exception is printed and back proceeds normally.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				FaceRelativeLayout ly = (FaceRelativeLayout) this
						.findViewById(R.id.FaceRelativeLayout);
				if (ly.hideFaceView()) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

}
