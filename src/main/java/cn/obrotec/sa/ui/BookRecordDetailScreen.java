/*
 * Lists the booking records of one campaign, whose id and title arrive in the launching intent,
 * and lets the user tick records to mark customers as attending or not. onResume reloads
 * everything with loadData(0). LoadCallback then replaces or extends items, builds or refreshes
 * the adapter and clears selections, and onRefreshComplete stops the pull indicators and the
 * loading dialog. Each row click toggles its checkbox, stores the state by position in the
 * adapter's selection map and adjusts checkNum, which dataChanged uses to colour the two action
 * buttons. The buttons collect the phones of selected rows and send them through comein, which
 * reloads the list on success.
 */
package cn.obrotec.sa.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.obrotec.sa.dto.store.BookDetailRecordDTO;
import cn.obrotec.sa.dto.store.BookDetailRecordPageDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.store.BookRecordDetailRemoteService;
import cn.obrotec.sa.ui.adapter.BookRecordDetailListAdapter;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 
 * 显示预约客户明细
 *  
 */
@SuppressLint("UseSparseArrays")
public class BookRecordDetailScreen extends StateScreen implements
		XListView.IXListViewListener {

	@InjectView(R.id.list_view_book_record_detail_screen)
	private XListView listView;
	
	@InjectView(R.id.button_book_record_detail_screen_comein)
	private Button bt_comein;
	
	@InjectView(R.id.button_book_record_detail_screen_comeout)
	private Button bt_comeout;
	
	private BookRecordDetailListAdapter adapter;

	/**
	 * Rows currently shown; its indices match the position keys of the adapter's selection map.
	 */
	private List<BookDetailRecordDTO> items;
	
	ArrayList<String> ids;
	
	private int nextPage = 1;
	
	/** 是否已经没有下页, true 没有下页了, false 有下页 */
	private boolean isEnd = false;
	
	/**
	 * Count of ticked rows kept by row clicks; it is reset to 0 when new data refreshes the
	 * adapter or when it would drop below zero.
	 */
	private int checkNum;
	
	private String campaignId;
	
	@Override
	protected void initView() {
		
		setContentView(R.layout.book_record_detail_screen);
		//umeng 推送测试统计activtiy 活跃用户
		PushAgent.getInstance(this).onAppStart();
		// Pull-to-refresh and load-more both start disabled, and load-more is switched off again
		// after each successful load.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(false);
		checkNum = 0;
		super.initView();
	}

	@Override
	protected void initData() {
		super.initData();
		registerTitleBack();
		String title = getIntent().getStringExtra("key_book_record_detail_title");
		if(title != null) {
			setScreenTitle(title);
		}
		campaignId = getIntent().getStringExtra("key_book_record_detail_campaign_id");
		// Without a campaign id there is nothing to request, so the screen closes; otherwise the
		// loading dialog stays up until onRefreshComplete dismisses it after the first load.
		if(campaignId==null) {
			UIUtil.toastLong("参数传递失败");
			finish();
		} else {
			UIUtil.showLoadingDialog(this);
		}
	}

	
	/**
	 * type selects the mode: 0 is a full load that shows the loading view, 1 is pull-to-refresh
	 * and 2 is load-more. The same campaign request is sent in every mode, and LoadCallback uses
	 * type to decide how the rows are merged.
	 */
	public void loadData(int type) {
		
		// 如果没有页, 则显示加载中... 并显示第1页
		if(type ==0) {
			// Posted to a Handler on the calling thread, so the view switch runs after the current
			// message has finished.
			new Handler().post(new Runnable() {			
				@Override
				public void run() {
					dismissResultView();
					showLoadingView();
				}
			});
		}
		// 如果上拉加载, 则显示下页
		if(type==2) {
			int page = nextPage;
		}
		BookRecordDetailRemoteService.getInstance().list(campaignId,300,
				new LoadCallback(type));
	}
	
	class LoadCallback extends AsyncCallBack<Response<BookDetailRecordPageDTO>> {

		private int type;

		public LoadCallback(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(Response<BookDetailRecordPageDTO> response) {
			super.onSuccess(response);
			
			// 页面隐藏加载中...
			dismissLoadingView();
			
			try {
				// A null page, a null list and an empty list all count as no data.
				if (null != response.getData() && null != response.getData().getData() && response.getData().getData().size() > 0) {
						
					// 下拉刷新的, 将页归位
					if (type == 1) {
						nextPage = 1;
					} 
					nextPage++;
					
					List<BookDetailRecordDTO> list = response.getData()
							.getData();

					// Load-more appends to the current rows; every other type replaces them.
					if (type == 2) {
						if (null != items) {
							items.addAll(list);
						} else {
							items = list;
						}
					} else {
						items = list;
					}

					listView.setPullLoadEnable(false);
					// The first successful load creates the adapter. Later loads clear the
					// selections, grey both buttons and reset checkNum, because positions in the
					// old selection map no longer match the new rows.
					if (null == adapter) {
						adapter = new BookRecordDetailListAdapter(
								BookRecordDetailScreen.this, items);

						listView.setAdapter(adapter);
						
					} else {
						adapter.resetIsSelected();
						bt_comein.setTextColor(getResources().getColor(R.color.gray));
						bt_comeout.setTextColor(getResources().getColor(R.color.gray));
						checkNum = 0;
						adapter.refreshList(items);
						adapter.notifyDataSetChanged();
					}
					// After a pull-to-refresh the list scrolls back to the top.
					if (type == 1) {
						listView.setSelection(0);
					}
					
				} else {
					
					// 如果类型是首页的第1页
					if(type == 0) {
						showNoDataView(new View.OnClickListener() {			
							@Override
							public void onClick(View v) {
								loadData(0);						
							}
						});
					}
				}
			} catch (Exception e) {
				UIUtil.toastLong("解析数据异常");
			}

			onRefreshComplete();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			
			// 加载错误隐藏加载中...
			dismissLoadingView();
			
			try {
				// strMsg is parsed as a JSON Response to show its message; text that does not
				// parse ends up in the catch branch.
				Response<?> response = new Gson().fromJson(strMsg, Response.class);
				UIUtil.toastLong(response.getMessage());
			} catch (Exception e) {
				UIUtil.toastLong("解析数据异常");
			}
			
			// 如果类型是首页的第1页
			if(type == 0) {
				// The error view with retry appears only for a full load, as on the success path.
				showErrorView(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						loadData(0);						
					}
				});
			}
			
			onRefreshComplete();
		}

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
	protected void onResume() {
		super.onResume();
		// umeng 集成了统计功能以后，想要手动记录自定义匹面的页面path，仅需要在onResume方法中，调用MobclickAgent.onPageStart(pageName)。
		MobclickAgent.onPageStart("BookRecordDetailScreen");
		// 【建议调用】统计时长 SDK监听Activity onPause事件，然后再onResume时候停止Session统计
		MobclickAgent.onResume(this);
		// The list is reloaded on every resume, so ticks made before the pause are discarded.
		loadData(0);
		
		// 点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				XLog.d("DDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD");
				// Each row view is expected to carry a BookRecordDetailListAdapter.Holder as its
				// tag.
				BookRecordDetailListAdapter.Holder holder=(BookRecordDetailListAdapter.Holder)view.getTag(); 
				holder.checkBox.toggle();
				// Selection state is keyed by list position, the same index onClick uses to read
				// items.
				adapter.getIsSelected().put(position, holder.checkBox.isChecked()); 
				if (holder.checkBox.isChecked())  
                   {
                         checkNum++;
                   }  
                   else
                   {
                           checkNum--; 
                   } 
                     
                   dataChanged();
			}
		});
		
		bt_comein.setTextColor(getResources().getColor(R.color.gray));
		bt_comeout.setTextColor(getResources().getColor(R.color.gray));
	}
	
	/**
	 * Both buttons turn the main colour when at least one row is ticked and grey otherwise. A
	 * negative count is first put back to 0, so -1 becomes 0 with grey buttons.
	 */
	private void dataChanged(){  
        // 通知listView刷新  
		XLog.d("GGGG  " + checkNum);
		if(checkNum==0||checkNum<0) {
			bt_comein.setTextColor(getResources().getColor(R.color.gray));
			bt_comeout.setTextColor(getResources().getColor(R.color.gray));
			checkNum = 0;
		}else {
			bt_comein.setTextColor(getResources().getColor(R.color.main));
			bt_comeout.setTextColor(getResources().getColor(R.color.main));
		}
		
        adapter.notifyDataSetChanged();  
    }  
	
	@Override
	protected void onPause() {
		super.onPause();
		// 结束当前页面的计时
		MobclickAgent.onPageEnd("BookRecordDetailScreen");
		// 【建议调用】统计时长 SDK监听Activity onPause事件，然后在onPause中结束统计的时间
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Each action first checks checkNum, then gathers the phones of rows whose selection flag is
	 * true. It checks again that at least one was found before calling comein, with true for
	 * attending and false for not attending.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.button_book_record_detail_screen_comein:
			if(checkNum==0) {
				UIUtil.alert(this, "请选择要参加的客户");
				break;
			}
			ids = new ArrayList<String>();
			for(int i=0; i<items.size(); i++) {
				if(adapter.getIsSelected().get(i)) {
					ids.add(items.get(i).getPhone());
					XLog.d("AAAAAAAAAAAAAAAAAAA" + items.get(i).getName() + "   " + items.get(i).getPhone());
				}
			}
			if(ids.size()==0) {
				UIUtil.alert(this, "请选择要参加的客户");
				break;
			}
			comein(ids,true);
			break;
		case R.id.button_book_record_detail_screen_comeout:
			if(checkNum==0) {
				UIUtil.alert(this, "请选择不参加的客户");
				break;
			}
			ids = new ArrayList<String>();
			for(int i=0; i<items.size(); i++) {
				HashMap<Integer, Boolean> map = adapter.getIsSelected();
				XLog.d("(map==null):" +(map==null));
				if(adapter.getIsSelected().get(i)) {
					ids.add(items.get(i).getPhone());
					XLog.d("AAAAAAAAAAAAAAAAAAA" + items.get(i).getName() + "   " + items.get(i).getPhone());
				}
			}
			if(ids.size()==0) {
				UIUtil.alert(this, "请选择不参加的客户");
				break;
			}
			comein(ids, false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * On success the list is rebuilt from scratch through loadData(0); on failure strMsg is shown
	 * exactly as it arrived.
	 */
	private void comein(ArrayList<String> phones,Boolean isCome) {
		BookRecordDetailRemoteService.getInstance().comein(phones, campaignId,isCome,
				new AsyncCallBack<Response<String>>() {

					@Override
					public void onSuccess(Response<String> response) {
						super.onSuccess(response);
						loadData(0);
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
}
