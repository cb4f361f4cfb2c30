/*
 * Shows the branch stores from one listAll request in a pull-to-refresh list, switching between
 * the loading, no-data and list views that StateScreen provides. initData starts loadData(0);
 * LoadCallback stores the returned page in the shared items field and either creates the adapter
 * on the first result or refreshes it afterwards. Pull-down refresh and load-more send the same
 * request and differ only in the type the callback carries. MyComparator orders stores newest
 * first, with missing creation times last.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import cn.obrotec.sa.dto.store.BranchStoreDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.store.BranchWechatStoreRemoteService;
import cn.obrotec.sa.ui.adapter.BranchWechatStoreListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 微信分店列表
 */
public class BranchWechatStoreListScreen extends StateScreen implements XListView.IXListViewListener{
	public static String BRANCH_STORE_LIST_SCREEN_ACTION_UI_REFRESH = "branch_store_list_screen_action_ui_refresh";
	private XListView listView;
	private BranchWechatStoreListAdapter adapter;
	private List<BranchStoreDTO> items;
	
	@Override
	protected void initView() {
		setContentView(R.layout.branchstore_list_screen);
		super.initView();
		// The push agent is told the app has started each time this screen builds its views.
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		setScreenTitle("我的分店");
		registerTitleBack();
			
		listView = (XListView) findViewById(R.id.list_view_branch_store_list_screen);

		// Only pull-down refresh is enabled here; pull-up loading is turned off.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(BranchWechatStoreListScreen.this,SMSFormScreen.class);
				
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		loadData(0);		
		
	}
	
	/**
	 * Type 0 is the first or retried load and is the only one that switches to the full-screen
	 * loading view; types 1 and 2 come from the list's own refresh and load-more gestures, whose
	 * indicators onRefreshComplete stops.
	 */
	private void loadData(int type) {
        if (type == 0) {
            // Posting defers the view switch to a later pass of the current thread's message loop
            // instead of running it inside the caller.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                }

            });
        }
        // Every type sends the same request; the type is kept only in the callback.
        BranchWechatStoreRemoteService.getInstance().listAll(0, 0, new LoadCallback(type));
    }
	
	/**
	 * Sorts items with MyComparator inside call(), which SafeAsyncTask runs in the background,
	 * then binds the result in onSuccess.
	 */
	private void order(){
		UIUtil.showLoadingDialog(this);
		new SafeAsyncTask<String>(){

			@Override
			public String call() throws Exception {
				if(items != null){
					Collections.sort(items, new MyComparator());
				}

				return "";
			}
			
			protected void onSuccess(String t) throws Exception {
				super.onSuccess(t);
				if(adapter == null){
					adapter = new BranchWechatStoreListAdapter(BranchWechatStoreListScreen.this, items);
					listView.setAdapter(adapter);
				}else{
					adapter.refreshList(items);
					adapter.notifyDataSetChanged();
				}
			}
			
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
			};
			
			// Runs after success or failure, so the indicators and loading dialog are cleared
			// either way.
			protected void onFinally() throws RuntimeException {
				onRefreshComplete();
			}
			
		}.execute();
	}
	@Override
	public void onRefresh() {
		//下拉刷新
		loadData(1);
	}

	@Override
	public void onLoadMore() {
		//上拉加载
		loadData(2);
	}

	/**
	 * Clears every kind of progress display at once, so it is correct to call whatever type
	 * started the load.
	 */
	private void onRefreshComplete() {
		dismissLoadingView();
		listView.stopRefresh();
		listView.stopLoadMore();
		UIUtil.dismissLoadingDialog();
	}
	
	/**
	 * Example: created on day 2 versus day 1 gives a positive compareTo, negated to negative, so
	 * the day-2 store comes first; a null left date against a set right date returns 1, moving the
	 * null one after it.
	 */
	public class MyComparator implements Comparator<BranchStoreDTO>{

		@Override
		public int compare(BranchStoreDTO left, BranchStoreDTO right) {
			//空者排后
			return left.getCreatedOn() == null? (right.getCreatedOn() == null ? 0 : 1):
				right.getCreatedOn() == null ? -1 :
					//降序
					-left.getCreatedOn().compareTo(right.getCreatedOn());
		}
	}
	
	/**
	 * Keeps the type of the load that started the request.
	 */
	class LoadCallback extends AsyncCallBack<Response<Page<BranchStoreDTO>>>{
		
		private int type;
		
		public LoadCallback(int type){
			this.type = type;
		}
		
		@SuppressWarnings("static-access")
		@Override
		public void onSuccess(Response<Page<BranchStoreDTO>> response) {
			super.onSuccess(response);
			
			// Indicators are stopped before the response is read, so even a null response leaves
			// no spinner running.
			onRefreshComplete();
			try {
			    	
					if (response != null) {
						
						// A null response leaves items as it was; a response with no page sets
						// items to null.
						items = response.getData() != null ? response.getData().getData() : null;
						// Both a missing and an empty list show the no-data view, whose click
						// repeats a full type-0 load.
						if(items==null||items.size()==0){
							showNoDataView(new View.OnClickListener() {
								@Override
				                public void onClick(View v) {
				                    loadData(0);
				                }
				            });
						}else{
							if(adapter == null){
								adapter = new BranchWechatStoreListAdapter(BranchWechatStoreListScreen.this, items);
								listView.setAdapter(adapter);
							}else {
								adapter.refreshList(items);
								adapter.notifyDataSetChanged();
							}
						}
					}

			} catch (Exception ex) {
				// Any exception while binding the result is reported as a network problem.
				UIUtil.toastLong("请检查网络连接");
			} finally {
				onRefreshComplete();
			}
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			UIUtil.toastLong(strMsg);
			// After showing the server message, the indicators are cleared; the user can pull to
			// refresh to request the list again.
			onRefreshComplete();
		}
		
	}
	
}
