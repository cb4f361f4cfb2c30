/*
 * Shows the user's booking records as a list with loading, no-data and error states, and opens a
 * detail screen when a row is tapped. The first load starts from initData; onRefresh and the
 * public update also call loadData. loadData fetches every record in one request and stores them
 * in the shared items field. On success, order() either creates the adapter or refreshes it with
 * the new list. onRefreshComplete clears the loading indicators after success, after failure and
 * when the list update ends.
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
import cn.obrotec.sa.ui.adapter.BookingRecordProgressListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;

import java.util.List;

import roboguice.inject.InjectView;

public class BookRecordInProgressListFragment extends StateFragment implements
        XListView.IXListViewListener, View.OnClickListener {

    @InjectView(R.id.list_view_book_record_in_progess_list_fragment)
    private XListView listViewInprogress;
    private BookingRecordProgressListAdapter adapter;
    private List<BookStoreRecordDTO> items;

    @Override
    protected int getContentView() {
        return R.layout.book_record_list_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Replaces the injected field with a lookup through the activity's view tree rather than
        // the view passed in, and then turns off both pull-to-refresh and pull-to-load.
        listViewInprogress = (XListView) getActivity().findViewById(
                R.id.list_view_book_record_in_progess_list_fragment);
        listViewInprogress.setPullLoadEnable(false);
        listViewInprogress.setPullRefreshEnable(false);
        listViewInprogress.setXListViewListener(this);
        listViewInprogress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(getActivity(),
                        BookRecordDetailScreen.class);
                // With no items loaded, the detail screen still opens, but without the title and
                // campaign id extras.
                if (items != null && items.size() > 0) {
                    intent.putExtra("key_book_record_detail_title", items.get(
                            position).getTitle());
                    intent.putExtra("key_book_record_detail_campaign_id", items.get(
                            position).getCampaignId());
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // the first page is shown without a page scroll, so it loads here
        loadData();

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
    public void onStop() {
        super.onStop();
        XLog.d("BookRecordInProgressListFragment onStop");
    }

    @Override
    public void onClick(View v) {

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

    public void loadData() {
        dismissResultView();
        showLoadingView();
        // Requests page 0 with a size of 1000, so all records are expected in one response; no
        // later pages are ever requested, which matches the disabled pull-to-load.
        BranchWechatStoreRemoteService.getInstance().getBookWechatList(0,
                1000, new AsyncCallBack<Response<Page<BookStoreRecordDTO>>>() {

                    @Override
                    public void onSuccess(
                            Response<Page<BookStoreRecordDTO>> response) {
                        super.onSuccess(response);
                        // Stops the loading indicators before inspecting the data, so they end
                        // whether the result turns out empty or not.
                        onRefreshComplete();
                        // Replaces the whole list; a null list takes the same no-data path as an
                        // empty one, with a retry that reloads.
                        items = response.getData().getData();
                        XLog.d("**进行预约count=" + (items == null ? 0 : items.size()));
                        if (items != null) {
                            for (BookStoreRecordDTO b:items) {
                            	XLog.d("**进行预约标题="+b.getTitle());
                            }
                        }
                        if (items == null || items.size() == 0) {
                            showNoDataView(true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadData();
                                }
                            });
                        } else {
                            order();
                        }
                    }

                    @Override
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

    /**
     * Shows a blocking dialog and runs a SafeAsyncTask whose background step does no work, so the
     * list change happens in onSuccess. The first successful load builds the adapter around items
     * and jumps the selection to index items.size(), for example 5 for five records, which is
     * toward the end of the list. If there are more than 200 records, it scrolls 100 more pixels.
     * Later loads pass the new list to refreshList and notify.
     */
    public void order() {

        UIUtil.showLoadingDialog(getActivity());
        new SafeAsyncTask<String>() {
            @Override
            public String call() throws Exception {
                return "";
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
                if (adapter == null) {

                    adapter = new BookingRecordProgressListAdapter(getActivity(),
                            items, 0);
                    listViewInprogress.setAdapter(adapter);
                    if (items != null && items.size() > 0) {
                        listViewInprogress.setSelection(items.size());
                        if (items.size() > 200) {
                            listViewInprogress.scrollBy(0, 100);
                        }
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
                // Runs after onSuccess or onException, and this is where the dialog opened at the
                // start of order() is dismissed.
                onRefreshComplete();
            }
        }.execute();
    }

    // result view type 0: no data
    public void showNoDataView(boolean contentVisible, View.OnClickListener l) {
        // contentVisible is ignored; both no-data overloads use result type 0, one with the
        // default text and one with the given text.
        showResultView(0, "无数据", l);
    }

    public void showNoDataView(boolean contentVisible, String text,
            View.OnClickListener l) {
        showResultView(0, text, l);
    }

    // result view type 1: error
    public void showErrorView(boolean contentVisible, String text,
            View.OnClickListener l) {
        showResultView(1, text, l);
    }

    public void showErrorView(boolean contentVisible, View.OnClickListener l) {
        showResultView(1, "数据异常", l);
    }

    /**
     * Any exception from stopping the list or dismissing the views and dialog is printed and
     * swallowed, so a late callback cannot throw out of the success or failure handler.
     */
    private void onRefreshComplete() {
        try {
            listViewInprogress.stopRefresh();
            listViewInprogress.stopLoadMore();
            dismissLoadingView();
            UIUtil.dismissLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
