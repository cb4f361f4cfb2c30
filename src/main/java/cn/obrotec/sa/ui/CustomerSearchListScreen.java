/*
 * Shows the user's customers that match a search and lets them look up a phone number on the
 * server. On start, an extra may carry a willing-level name or a phase name; it is used both as
 * the first search text and as the flag that picks which local query runs. Typing clears both
 * flags, so later searches use the plain query, and in plain mode matching sale leads are appended
 * to the results. Each search gets a number, and only the result of the newest one is shown. The
 * search button runs a remote lookup instead, which either replaces the list or offers to create
 * the customer.
 */
package cn.obrotec.sa.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.CustomerSearchListAdapter;
import cn.obrotec.sa.util.RegExUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Pull-to-load and pull-to-refresh are turned off in initView, which is why onRefresh and
 * onLoadMore do nothing.
 */
public class CustomerSearchListScreen extends Screen implements XListView.IXListViewListener {

	@InjectView(R.id.edit_text_customer_search_list_screen_search_data)
	private EditText editTextSearchData;
	@InjectView(R.id.list_view_customer_search_list_screen)
	private XListView listView;
	@InjectView(R.id.button_customer_search_list_screen_search)
	private Button buttonSearch;
	
	// 转入搜索界面的内容
	private String willingName="";
	/**
	 * Filled from the phase extra and cleared on the first edit, together with willingName.
	 */
	private String phase = "";
	/**
	 * Shared by the adapter, the local search tasks and the remote lookup; whichever of them
	 * finished last decides what it holds.
	 */
	private List<Customer> items;
	// Counts the searches started; only the latest one's result is shown.
	private int searchCount;
	private CustomerSearchListAdapter adapter;

	@Override
	protected void initView() {
		setContentView(R.layout.customer_search_list_screen);
		PushAgent.getInstance(this).onAppStart();
		registerTitleBack();
		try {
			// When the screen is opened with no extras bundle, this call throws, and the catch
			// leaves the field at its empty default.
			willingName = getIntent().getExtras().getString("key_customer_willing_level_name");
			XLog.d("导航搜索内容" + willingName);
		} catch (Exception e) {
			XLog.d("意向等级无导航搜索内容");
		}
		try {
			phase = getIntent().getExtras().getString("key_customer_phase_name");
			XLog.d("阶段导航搜索内容" + phase);
		} catch (Exception e) {
			XLog.d("阶段无导航搜索内容");
		}
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
		super.initView();
    }
	
	@Override
	protected void initData() {
		super.initData();
		registerTitleBack();
		UIUtil.showLoadingDialog(this);
		// The willing level wins over the phase: if both are set, the text is the willing name and
		// call() runs searchWillingNameOwn with it. If neither is set, searchOwn("") runs, and
		// sortDefault then appends every sale lead.
		if (!StringUtil.isEmpty(willingName)) {
			showDataAsyncTask(willingName).execute();
		} else {
			showDataAsyncTask(phase).execute();
		}
		//EditText自动搜索
		editTextSearchData.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(final Editable editable) {
				// Every edit posts its own search 200 ms later and none is cancelled, so fast
				// typing runs several searches, of which only the last one started is shown. The
				// Editable is read when the Runnable runs, so each search sees the text as it is then.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Once cleared, the navigation mode never comes back, so this search and
						// every later one uses searchOwn plus lead merging.
						willingName = "";
						phase = "";
						showDataAsyncTask(editable.toString()).execute();
					}
				}, 200);
			}
		});
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}
	
	private SafeAsyncTask<String> showDataAsyncTask(final String searchData) {
		// Example: this task takes number 3; if an edit starts task 4 before task 3 finishes, then
		// 3 != 4 and task 3's result is dropped.
		final int search = ++searchCount;
		SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
			private List<Customer> found;

			@Override
			public String call() throws Exception {
				// The mode is read from the fields when the task runs, not when it is built. The
				// result is kept in found, and the returned string carries nothing.
				if(!StringUtil.isEmpty(willingName)){
					found = CustomerService.getInstance().searchWillingNameOwn(searchData);
				}else if(!StringUtil.isEmpty(phase)){
					found = CustomerService.getInstance().searchPhaseOwn(searchData);
				}else{
					found = CustomerService.getInstance().searchOwn(searchData);
				}
				return "";
			}

			@Override
			protected void onSuccess(String t) throws Exception {
				super.onSuccess(t);
				// A later search has started: its result is the one to show.
				if (search != searchCount) {
					return;
				}
				// found is a fresh list for each task, so sortDefault appends leads to it and not
				// to an older result.
				items = found;
				if (StringUtil.isEmpty(willingName) && StringUtil.isEmpty(phase)) {
					sortDefault(searchData);
				}
				// The adapter is built once and then refilled, so the list view keeps the same
				// adapter.
				if (adapter == null) {
					adapter = new CustomerSearchListAdapter(CustomerSearchListScreen.this, items);
					listView.setAdapter(adapter);
				} else {
					adapter.refreshList(items);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onException(Exception e)
					throws RuntimeException {
				super.onException(e);
				e.printStackTrace();
				UIUtil.toastLong("数据获取失败");
			}

			@Override
			protected void onFinally() throws RuntimeException {
				// Runs for every task, whether it is stale, succeeds or fails, so the dialog shown
				// in initData closes when the first task finishes.
				UIUtil.dismissLoadingDialog();
			}
		};
		return showDataAsyncTask;
	}

	//点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_customer_search_list_screen_search:
			// The query number is the trimmed text, passed first through stringFilter and then
			// through phoneNumber.
			final String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextSearchData.getText().toString().trim()));
			//为查询到客户时，且手上数据中无该用户
			try {
				// Text that is not a simple phone number, with no local results, stops at a toast.
				// If items is still null because no local search has finished, the exception is
				// caught and the remote query goes ahead.
				if(!RegExUtil.isSimplePhone(phone) && items.size() <= 0){
					UIUtil.toastCenter("本地通讯簿无此客户，请输入号码在云端查询");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			UIUtil.showLoadingDialog(this);
			CustomerRemoteService.getInstance().queryMult(phone, new AsyncCallBack<Response<String>>() {
				@Override
				public void onSuccess(Response<String> rep) {
					super.onSuccess(rep);
					UIUtil.dismissLoadingDialog();
					// An empty reply offers to create the customer; confirming opens
					// CustomerFormNewScreen with the phone number filled in, under request code 1.
					if(rep==null || rep.getData()==null){
						UIUtil.confirm(CustomerSearchListScreen.this, null, "客户不存在，您可以创建此客户", "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent	intent = new Intent(CustomerSearchListScreen.this,
										CustomerFormNewScreen.class);
								intent.putExtra("key_customer_phone", phone);
								startActivityForResult(intent, 1);
							}
						}, "取消", null);
					}else{
						// The reply data is JSON for a page of CustomerDTO. syncSearch turns it
						// into Customers that replace the local results, until a later local
						// search overwrites them.
						Page<CustomerDTO> cdto = (Page<CustomerDTO>) Constants.GSON_SDF.fromJson(rep.getData(), new TypeToken<Page<CustomerDTO>>(){}.getType());
						items = CustomerService.getInstance().syncSearch(cdto.getData());
						if(adapter == null){
							adapter = new CustomerSearchListAdapter(CustomerSearchListScreen.this, items);
							listView.setAdapter(adapter);
						}else{
							adapter.refreshList(items);
							adapter.notifyDataSetChanged();
						}
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// This one error code gets the same create-customer dialog as an empty reply;
					// every other failure only shows a toast.
					if (errorNo == 103001) {
						UIUtil.confirm(CustomerSearchListScreen.this, null, "客户不存在，您可以创建此客户", "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent	intent = new Intent(CustomerSearchListScreen.this,
										CustomerFormNewScreen.class);
								intent.putExtra("key_customer_phone", phone);
								startActivityForResult(intent, 1);
							}
						}, "取消", null);
						UIUtil.dismissLoadingDialog();
					} else {
						UIUtil.toastCenter("搜索失败");
						UIUtil.dismissLoadingDialog();
					}
				}
			});
			break;
		default : 
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The start and end of this analytics page are paired with onPause under the same page
		// name.
		MobclickAgent.onPageStart("CustomerListScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CustomerListScreen");
		MobclickAgent.onPause(this);
	}
	
	//将匹配搜索内容的线索追加到列表
	private void sortDefault(String searchData){
		List<SaleLead> saleLeadItems = SaleLeadService.getInstance().loadAll();
		List<Customer> defaultItems = new ArrayList<Customer>(items.size());
		if (saleLeadItems!= null && saleLeadItems.size() > 0 ) {
			for (SaleLead saleLead : saleLeadItems) {
				if (searchData == null || searchData.equals("")) {
					Customer cc = new Customer();
					cc.setName(saleLead.getName());
					cc.setPhone(saleLead.getPhone());
					cc.setCarType(saleLead.getCarType());
					cc.setSerialId(saleLead.getSerialId());
					cc.setCreatedOn(saleLead.getCreatedOn());
					cc.setCreateReason(saleLead.getSource());
					cc.setRemarkB(saleLead.getRemark());
					cc.setCreator(saleLead.getCreator());
					cc.setRemoteId(saleLead.getRemoteId());
					cc.setType("线索");
					defaultItems.add(cc);
				} else {
					String name = saleLead.getName()!= null ? saleLead.getName() : "";
					String phone = saleLead.getPhone()!= null ? saleLead.getPhone() : "";
					String cartype = saleLead.getCarType()!= null ? saleLead.getCarType() : "";
					if (name.indexOf(searchData) >= 0
							|| phone.indexOf(searchData) >= 0 || cartype.indexOf(searchData) >= 0) {
						Customer cc = new Customer();
						cc.setName(saleLead.getName() != null && !"".equals(saleLead.getName())? saleLead.getName() : "未知");
						cc.setPhone(saleLead.getPhone());
						cc.setCarType(saleLead.getCarType());
						cc.setSerialId(saleLead.getSerialId());
						cc.setCreatedOn(saleLead.getCreatedOn());
						cc.setCreateReason(saleLead.getSource());
						cc.setRemarkB(saleLead.getRemark());
						cc.setCreator(saleLead.getCreator());
						cc.setRemoteId(saleLead.getRemoteId());
						cc.setType("线索");
						defaultItems.add(cc);
					}
				}
			}
			// Nothing is appended when there are no leads, so items then stays exactly as the
			// search returned it.
			items.addAll(defaultItems);
		}
	}

}
