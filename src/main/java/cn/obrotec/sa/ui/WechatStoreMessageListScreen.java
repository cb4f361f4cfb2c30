/*
 * Lists the user's conversations with stores and opens one when tapped. Each onResume resets
 * initCnt and reloads with loadData(0), so coming back from a conversation refreshes its entry.
 * LoadCallback stores the returned page in items and calls refreshList, which binds items to the
 * adapter. A tap passes storeId, storeName and hasNoRead to WechatStoreDialogListScreen, whose
 * initData reads those extras.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import cn.obrotec.sa.dto.store.WechatStoreMessageDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.store.BranchWechatStoreRemoteService;
import cn.obrotec.sa.ui.adapter.WechatStoreMessageListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.umeng.message.PushAgent;

import java.util.List;

public class WechatStoreMessageListScreen extends StateScreen implements
        XListView.IXListViewListener{

    /**
     * Shared state: written by LoadCallback, bound by refreshList and read by position in the
     * item-click listener.
     */
    private List<WechatStoreMessageDTO> items;
    private XListView listView;
    private WechatStoreMessageListAdapter adapter;

    private Context context;
    /**
     * Counts loadData calls since the last onResume; it is only written to the log.
     */
    private int initCnt = 0;
    @Override
    protected void initView() {
        context = this;
        setContentView(R.layout.wechat_user_message_list_screen);
        PushAgent.getInstance(this).onAppStart();

        setScreenTitle("我的消息");
        registerTitleBack();

        listView = (XListView) findViewById(R.id.list_view_wechat_user_message_list);
        // Load-more is enabled, but loadData sends the same request for every type, so pulling up
        // reloads the same list.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, WechatStoreDialogListScreen.class);
                // storeId and storeName are only added when non-empty; hasNoRead is added for any
                // non-null item.
                if (items != null && items.get(position) != null && StringUtil.isNotEmpty(items.get(position).getStoreId())) {
                    intent.putExtra("storeId", items.get(position).getStoreId());
                }
                if (items != null && items.get(position) != null && StringUtil.isNotEmpty(items.get(position).getName())) {
                    intent.putExtra("storeName", items.get(position).getName());
                }
                if (items != null && items.get(position) != null) {
                    intent.putExtra("hasNoRead", items.get(position).getHasNoRead());
                }
                startActivity(intent);
            }
        });
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading in onResume rather than initData refreshes unread state after returning from a
        // conversation.
        initCnt = 0;
        loadData(0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void loadData(int type) {
        if (type == 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                }
            });
        }
        initCnt++;
        XLog.e("initCnt=" + initCnt);
        // The start of 0 and size of 0 are fixed for every load type, so refresh and load-more
        // repeat the initial request.
        int start = 0;
        BranchWechatStoreRemoteService.getInstance().listAllWechatStoreUserMessage(
                start, 0, new LoadCallback(type));
    }

    /**
     * call does no work and returns at once, so the task only runs the binding in onSuccess and
     * the cleanup in onFinally, which closes the dialog opened here.
     */
    private void refreshList() {

        UIUtil.showLoadingDialog(this);

        new SafeAsyncTask<String>() {

            @Override
            public String call() throws Exception {
                return "";
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
                // The first successful load creates the adapter; later loads hand the new list to
                // the existing adapter and notify it.
                if (adapter == null) {
                    adapter = new WechatStoreMessageListAdapter(
                            WechatStoreMessageListScreen.this, items);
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

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        loadData(2);
    }

    private void onRefreshComplete() {
        dismissLoadingView();
        listView.stopRefresh();
        listView.stopLoadMore();
        UIUtil.dismissLoadingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class LoadCallback extends
	    AsyncCallBack<Response<Page<WechatStoreMessageDTO>>> {
		private int type;

		public LoadCallback(int type) {
			this.type = type;
		}

		public void onSuccess(Response<Page<WechatStoreMessageDTO>> api) {
			super.onSuccess(api);
            onRefreshComplete();
            try {
                if (api.getData() != null && api.getData().getData() != null
                        && api.getData().getData().size() > 0) {
                    items = api.getData().getData();
                    if (items == null || items.size() == 0) {
                        showNoDataView("还没有人和你联系哟", new View.OnClickListener() {
                            public void onClick(View v) {
                                loadData(0);
                            }
                        });
                    } else {
                        refreshList();
                    }
                } else {
                    // An empty response keeps a previously loaded list on screen; the no-data view
                    // appears only when nothing has been loaded yet.
                    if (items == null || items.size() == 0) {
                        showNoDataView("还没有人和你联系哟", new View.OnClickListener() {
                            public void onClick(View v) {
                                loadData(0);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any exception while handling the result is shown as a connection problem; the
                // finally block still stops the indicators.
                UIUtil.toastLong("请检查网络连接");
            } finally{
                onRefreshComplete();
            }
		}

		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			dismissLoadingView();
			// Shows strMsg as it is, without the JSON parsing done in the conversation screen. The
			// no-data view with the connection message appears only when no earlier list exists.
			UIUtil.toastLong(strMsg);
            onRefreshComplete();
            if (items == null || items.size() == 0) {
                showNoDataView("请检查网络连接", new View.OnClickListener() {
                    public void onClick(View v) {
                        loadData(0);
                    }
                });
            }
		}

	}

}
