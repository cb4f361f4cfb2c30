/*
 * Lists finished booking records fetched from the server and opens a detail screen for the tapped
 * one. initData does not load anything; loading starts when update() or loadData() is called, or
 * through onRefresh, although pull refresh is switched off in initView. loadData shows the loading
 * view and requests the records. On success it hands a non-empty list to order(), which builds or
 * refreshes the adapter. Empty results and failures show a result view whose click calls loadData
 * again.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.obrotec.sa.dto.store.BookStoreRecordDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.store.BranchWechatStoreRemoteService;
import cn.obrotec.sa.ui.BookRecordDetailScreen;
import cn.obrotec.sa.ui.adapter.BookingRecordGameOverListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;

import java.util.List;

import roboguice.inject.InjectView;

public class BookRecordGameoverListFragment extends StateFragment implements
		XListView.IXListViewListener, View.OnClickListener {

	@InjectView(R.id.list_view_book_record_list_fragment)
	private XListView listView;

	private BookingRecordGameOverListAdapter adapter;

	private List<BookStoreRecordDTO> items;

	@Override
	protected int getContentView() {
		return R.layout.book_record_gameover_list_fragment;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		dismissResultView();
		// Looked up in the host activity's view hierarchy rather than in the fragment's inflated
		// view.
		listView = (XListView) getActivity().findViewById(
				R.id.list_view_book_record_list_fragment);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						BookRecordDetailScreen.class);
				// The title and campaign id extras are added only when the list is non-empty;
				// otherwise the detail screen opens without them.
				if (items != null && items.size() > 0) {
					intent.putExtra(
							"key_book_record_detail_title",
							items.get(position).getTitle());
					intent.putExtra(
							"key_book_record_detail_campaign_id",
							items.get(position).getCampaignId());
				}
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void update() {
		loadData();
	}

	/**
	 * 下拉加载完成
	 */
	private void onRefreshComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
		dismissLoadingView();
		UIUtil.dismissLoadingDialog();
	}

	public void loadData() {
		dismissResultView();
		showLoadingView();
		// Sends the fixed arguments 1 and 1000 on every call; onLoadMore is empty, so no further
		// pages are requested.
		BranchWechatStoreRemoteService
				.getInstance()
				.getBookWechatList2(1, 1000, new AsyncCallBack<Response<Page<BookStoreRecordDTO>>>() {
					@Override
					public void onSuccess(
							Response<Page<BookStoreRecordDTO>> response) {
						super.onSuccess(response);
						onRefreshComplete();
						// Each response replaces the whole list rather than appending to it.
						items = response.getData().getData();
						if (items != null) {
							XLog.d("结束预约count=" + items.size());
							for(BookStoreRecordDTO b : items){
								XLog.d("结束预约标题=" + b.getTitle());
							}
						}
						if (items != null && items.size() != 0) {
							order();
						} else {
							showNoDataView(true, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadData();
								}
							});
						}
					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						onRefreshComplete();
						UIUtil.toastLong(strMsg);
						showErrorView(true, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadData();
							}
						});
					}
				});
	}

	public void order() {
		UIUtil.showLoadingDialog(getActivity());
		// call() does no work, so all binding happens in onSuccess on the UI thread, and onFinally
		// hides the loading dialog shown just above.
		new SafeAsyncTask<String>() {
			@Override
			public String call() throws Exception {
				return "";
			}

			@Override
			protected void onSuccess(String t) throws Exception {
				super.onSuccess(t);
				if (adapter == null) {
					adapter = new BookingRecordGameOverListAdapter(
							getActivity(), items, 1);
					listView.setAdapter(adapter);
					if (items != null && items.size() > 0) {
						// On the first binding the list jumps to its last row; with more than 200
						// records it scrolls another 100 pixels. Later loads only refresh the
						// adapter and keep the scroll position.
						listView.setSelection(items.size());
						if (items.size() > 200)
							listView.scrollBy(0, 100);
					}
				} else {
					adapter.refreshList(items);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
			}

			@Override
			protected void onFinally() throws RuntimeException {
				onRefreshComplete();
			}
		}.execute();
	}

	/**
	 * contentVisible is ignored by these overloads; result code 0 is used for no-data views and 1
	 * for error views, with a default text when none is given.
	 */
	public void showNoDataView(boolean contentVisible, View.OnClickListener l) {
		showResultView(0, "无数据", l);
	}

	public void showNoDataView(boolean contentVisible, String text,
			View.OnClickListener l) {
		showResultView(0, text, l);
	}

	public void showErrorView(boolean contentVisible, String text,
			View.OnClickListener l) {
		showResultView(1, text, l);
	}

	public void showErrorView(boolean contentVisible, View.OnClickListener l) {
		showResultView(1, "数据异常", l);
	}

}
