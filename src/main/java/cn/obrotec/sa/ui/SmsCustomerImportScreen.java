/*
 * Shows a searchable list of the user's own customers with checkboxes and, on save, returns the
 * chosen names and phones as RESULT_OK extras under "key_customer_name" and "key_customer_phone".
 * Phones passed in under "key_customer_phone" are counted as already selected, and their customers
 * are moved to the top of the list. Every search runs in a SafeAsyncTask: the results are merged
 * with matching sale leads by sortDefault and then handed to the adapter. Which rows are checked
 * lives in the adapter's static getIsSelected() map, keyed by row position, while checkNum and
 * mPosition are kept in step by hand in each click handler.
 */
package cn.obrotec.sa.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.SmsCustomerImportListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

@SuppressLint("UseSparseArrays")
public class SmsCustomerImportScreen extends StateScreen implements XListView.IXListViewListener {
	@InjectView(R.id.button_sms_customer_import_screen_bt_selectall)
	private Button bt_selectall;
	@InjectView(R.id.button_sms_customer_import_screen_bt_cancleselectall)
	private Button bt_cancel;
	
	@InjectView(R.id.linear_layout_sms_customer_search_list_item_select_all)
	private LinearLayout linearLayoutSelectAll;
	
	@InjectView(R.id.button_sms_customer_import_screen_bt_deselectall)//选择操作按钮
	private Button bt_deselectall;
	
	@InjectView(R.id.edit_text_sms_customer_import_screen_search)
	private EditText editTextSearchData;
	
	@InjectView(R.id.text_view_sms_customer_import_screen_tv)
	private TextView tv_show;
	@InjectView(R.id.check_box_sms_customer_search_list_item_select)//选择复选框
	private CheckBox checkBox;
	@InjectView(R.id.text_view_sms_customer_search_list_item_select_tv)
	private TextView textViewSelectAll;
	
	@InjectView(R.id.image_view_sms_customer_import_screen_search_delete)
	private ImageView imageViewDelete;
	
	@InjectView(R.id.list_view_sms_customer_import_screen)
	private XListView listView;
	
	/**
	 * The rows currently shown, which every applied search replaces. Selection entries are keyed
	 * by index into this list, so they refer to whatever customer now sits at that position.
	 */
	private List<Customer> items;
	private List<Customer> defaultItems;
	private List<Customer> tempItems;
	
	private SmsCustomerImportListAdapter adapter;
    
	/**
	 * Passed-in phones, each followed by a comma. The adapter receives this only when it is first
	 * created. The search button empties it, which turns off the reordering in sortDefault.
	 */
	String phoneExtras = "";
	/**
	 * Filled only by the save button and then returned. Each name sits at the same index as its
	 * phone in the phone list.
	 */
	ArrayList<String> name;
	ArrayList<String> phone;
	
	/**
	 * Count of checked rows. Each handler adjusts it itself, so it must be updated together with
	 * every change to getIsSelected().
	 */
	private int checkNum;
	/**
	 * Serves as a flag for the save button: -1 refuses the save. It is -1 after any text edit or
	 * deselect-all, and 0 or a row index after a selection action.
	 */
	private int mPosition = 0;
	/**
	 * Incremented for each search started; a result is applied only if its task still holds the
	 * latest value.
	 */
	private int searchSeq = 0;
	/**
	 * The passed-in phones kept one per entry, so that indexOf can match a customer's phone
	 * exactly.
	 */
	private ArrayList<String> phoneList = new ArrayList<String>();

	@Override
	protected void initView() {
		// The layout must be set before super.initView(), because StateScreen looks up
		// state_layout inside it.
		setContentView(R.layout.sms_customer_import_screen);
        PushAgent.getInstance(this).onAppStart();
    
        // Pull-to-refresh and load-more are both off, which is why onRefresh and onLoadMore are
        // left empty.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(false);
        
        name = new ArrayList<String>();
        phone = new ArrayList<String>(); 
        
        checkNum = 0;
        super.initView();
	}

	@Override
	protected void initData() {
		super.initData();
		registerTitleBack();
		// The loading dialog is dismissed in the search task's onFinally, whether the search
		// succeeds or fails.
		UIUtil.showLoadingDialog(this);
		
		try{
			// Passed-in phones are joined, each followed by a comma, for the adapter and kept as a
			// list for exact matching. The try also absorbs a missing extras bundle, which leaves phoneExtras
			// empty and checkNum at 0.
			if(this.getIntent().getExtras().getStringArrayList("key_customer_phone") != null){
				//获取选中的电话号码
				ArrayList<String> extras = this.getIntent().getExtras().getStringArrayList("key_customer_phone");
				
				for(int i = 0; i < extras.size(); i++){
					phoneExtras += extras.get(i) + ",";
					phoneList.add(extras.get(i));
					checkNum++;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// The first search uses empty text, so sortDefault also appends every sale lead.
		showDataAsyncTask("").execute();
		
		editTextSearchData.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit blocks saving until the user makes another selection, since the rows
				// are about to be replaced.
				mPosition = -1;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(final Editable editable) {
				// Each text change schedules its own search 200 ms later, and none is cancelled.
				// Only the result of the most recently started search is applied.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						showDataAsyncTask(editable.toString()).execute();
					}
				} , 200);
			}
		});
		
		linearLayoutSelectAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The select-all row toggles on the state of its own checkbox. Checking sets every
				// position to true and sets checkNum straight to items.size(). Unchecking
				// decrements only the rows that were actually selected.
				if(items != null){
					if(!checkBox.isChecked()){
						for (int i = 0; i < items.size(); i++) {
	        				
	        				SmsCustomerImportListAdapter.getIsSelected().put(i, true);
	        			
						}
	        			checkNum = items.size();
		        		mPosition = 0;
		        		dataChanged();
		        		checkBox.setChecked(true);
					}else{
						for (int i = 0; i < items.size(); i++) {
	        				if(SmsCustomerImportListAdapter.getIsSelected().get(i)){
	        					SmsCustomerImportListAdapter.getIsSelected().put(i, false);
	        					checkNum--;
	        				}
						}
	        			
		        		mPosition = -1;
		        		dataChanged();
		        		checkBox.setChecked(false);
					}
				}
			}
		});
		
		// Inverts the selection row by row and skips positions that have no map entry. With rows 0
		// and 1 selected out of 3, checkNum goes from 2 to 1.
		bt_cancel.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
            public void onClick(View v) {
            	if(items != null){
    				for (int i = 0; i < items.size(); i++) {
    					if(SmsCustomerImportListAdapter.getIsSelected().get(i) != null){
    						if(SmsCustomerImportListAdapter.getIsSelected().get(i)){
	        					SmsCustomerImportListAdapter.getIsSelected().put(i, false);
	        					checkNum--;
	        				}else{
	        					SmsCustomerImportListAdapter.getIsSelected().put(i, true);
	        					checkNum++;
	        				}	
    					}
    				}
        			
            		mPosition = 0;
            		dataChanged();
            		return;
            	}
            }
        });
		
		// Clears every selected row and sets mPosition to -1, so the save button refuses until the
		// user selects something again.
		bt_deselectall.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
            public void onClick(View v) {
            	if(items != null){
    				for (int i = 0; i < items.size(); i++) {
        				if(SmsCustomerImportListAdapter.getIsSelected().get(i)){
        					SmsCustomerImportListAdapter.getIsSelected().put(i, false);
        					checkNum--;
        				}
    				}
        			
            		mPosition = -1;
            		dataChanged();
            		return;
            	}
            }
        });
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?>arg0, View view, int position, long arg3) {
            	// The row's Holder is reused from the view tag, so the checkbox is toggled in
            	// place and the list is not redrawn. That is why the label is updated directly
            	// here instead of through dataChanged.
            	SmsCustomerImportListAdapter.Holder holder = (SmsCustomerImportListAdapter.Holder) view.getTag();
            	holder.checkBox.toggle();
            	// The position comes from the XListView itself, so it has to match the adapter's
            	// own indexing of the selection map.
            	SmsCustomerImportListAdapter.getIsSelected().put(position, holder.checkBox.isChecked());
    			if (holder.checkBox.isChecked()) {
    				checkNum++;
    			} else {
    				checkNum--;
    			}
    			mPosition = position;
    			if (checkNum > 0) {
					tv_show.setText("已选中"+checkNum+"项");
				} else {
					tv_show.setText("");
				}
            }
        });
		
		// Passed-in phones counted earlier show up here as "已选中N项". mPosition is set to 0 so that
		// saving is allowed without any new click.
		if (checkNum > 0) {
			tv_show.setText("已选中"+checkNum+"项");
			mPosition = 0;
		} else {
			tv_show.setText("");
		}
	}
	
	/**
	 * Redraws every row from the selection map and rewrites the count label, which is left blank
	 * when nothing is selected.
	 */
	private void dataChanged() {
        adapter.notifyDataSetChanged();
        
        if (checkNum > 0) {
			tv_show.setText("已选中"+checkNum+"项");
		} else {
			tv_show.setText("");
		}
    }

	/**
	 * 根据搜索关键词查询用户
	 */
    private SafeAsyncTask<String> showDataAsyncTask(final String searchData){
    	// call() fetches the results. onSuccess replaces items with them, unless a newer search has
    	// started, and reorders it through sortDefault before the adapter sees it.
    	final int seq = ++searchSeq;
    	SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
			private List<Customer> result;
			
			@Override
			public String call() throws Exception {
				// Runs off the UI thread; the fetched list is kept in a field so that onSuccess
				// can read it.
				result = CustomerService.getInstance().searchOwn(searchData);
				return "";
			}
			
			@Override
			protected void onSuccess(String t) throws Exception {
				super.onSuccess(t);
				// Example: if searches 3 and 4 are both running and 3 finishes last, searchSeq is
				// 4 and the result of search 3 is dropped.
				if(seq != searchSeq){
					return;
				}
				items = result;
				// sortDefault may either append to items or replace it with a newly built list, so
				// the adapter must be given items only after this call.
				sortDefault(searchData);
				
				// The adapter is created once, with the phoneExtras value of that moment. Later
				// searches only swap its list and redraw.
				if(adapter == null){
		        	adapter = new SmsCustomerImportListAdapter(SmsCustomerImportScreen.this, items, phoneExtras);
		        	listView.setAdapter(adapter);
		        }else{
		        	adapter.refreshList(items);
		        	dataChanged();
		        }
			}
			
			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				UIUtil.toastLong("数据获取失败");
			}
			
			@Override
	    	protected void onFinally() throws RuntimeException {
	    		// Each task dismisses the dialog, including tasks whose results were dropped as
	    		// out of date.
	    		UIUtil.dismissLoadingDialog();
	    	}
		};
		return showDataAsyncTask;
    }
	
	// IXListViewListener
	@Override
	public void onRefresh() {
		
    }
	
	@Override
	public void onLoadMore() {
		
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("SmsCustomerImportScreen");
		
		MobclickAgent.onResume(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("SmsCustomerImportScreen");
		
		MobclickAgent.onPause(this);
		
	}
	
	/**
	 * Dispatches clicks by view id for the back button, the search and clear icons, and the save
	 * button.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_back:
				this.finish();
				break;
			case R.id.image_view_sms_customer_import_screen_search:
					// phoneExtras is emptied right after execute(). Since the result is handled
					// after this click returns, sortDefault sees it empty and only appends the
					// matching leads.
					checkNum = 0;
			    	XLog.d("DDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD");
					showDataAsyncTask(editTextSearchData.getText().toString().trim()).execute();
					
					phoneExtras = "";
				break;
				
			case R.id.image_view_sms_customer_import_screen_search_delete:
				editTextSearchData.setText("");
				// Reuses the deselect-all handler, which clears the selection map, fixes checkNum
				// and sets mPosition to -1.
				bt_deselectall.performClick();
				checkBox.setChecked(false);
				// setText above also fires the text watcher, which schedules its own search 200 ms
				// later with a higher sequence number.
				showDataAsyncTask("000000000").execute();
				
				break;
				
			case R.id.button_sms_customer_import_screen_save: 
				// Both checks are needed: mPosition is -1 after an edit or deselect-all, even if
				// checkNum is still above zero.
				if (mPosition!=-1&&checkNum!=0) {
					for (int i = 0; i <items.size(); i++) {
						// Collects every row that is true in the selection map, in list order.
						if (SmsCustomerImportListAdapter.getIsSelected().get(i)){
							name.add(items.get(i).getName());
							phone.add(items.get(i).getPhone());
							XLog.d("AAAAAAAAAAAAAAAAAAA"+items.get(i).getName()+"   "+items.get(i).getPhone());
						}
						
					}
					if (phone.size() == 0) {
						UIUtil.alert(this,"请选择要添加的联系人");
					} else {
						Intent intent = new Intent();
				        Bundle bundle = new Bundle();
				        bundle.putStringArrayList("key_customer_name", name);
				        bundle.putStringArrayList("key_customer_phone", phone);
				        intent.putExtras(bundle);
						// Hands the two parallel lists back to the caller and closes the screen.
						setResult(RESULT_OK, intent);
				        finish();
					}
				}else{
					UIUtil.alert(this,"请选择要添加的联系人");
				}
				break;

			default:
				break;
			}
		}
	
	/**
	 * Builds the final row order for a search. Sale leads whose name, phone or car type contain
	 * searchData are turned into Customer rows of type "线索". Without passed-in phones, those rows
	 * are simply appended. Otherwise the order becomes: passed-in customers first, then the other
	 * customers, then every sale lead when searchData is empty. Customers in the last two groups
	 * are reloaded through getByPhone.
	 */
	private void sortDefault(String searchData) {
		//获取意向表中客户
		List<SaleLead> saleLeadItems = SaleLeadService.getInstance().loadAll();
		//获取查询到的客户
		List<Customer> searchItems = new ArrayList<Customer>(items.size());
		if(saleLeadItems != null && saleLeadItems.size() > 0){
			for (SaleLead saleLead : saleLeadItems) {
				String name = "";
				String phone = "";
				String cartype = "";
				
				if(saleLead.getName() != null){
					name = saleLead.getName();
				}
				
				if(saleLead.getPhone() != null){
					phone = saleLead.getPhone();
				}
				
				if(saleLead.getCarType() != null){
					cartype = saleLead.getCarType();
				}
				
				// indexOf("") is 0, so an empty search matches every lead. With "138", a lead
				// whose phone is "13800001111" matches.
				if(name.indexOf(searchData)>=0 || phone.indexOf(searchData)>=0 || cartype.indexOf(searchData)>=0){
					Customer cc = new Customer();
					
					// A null or empty lead name is shown as "未知".
					cc.setName(saleLead.getName()!=null&&!"".equals(saleLead.getName())?saleLead.getName():"未知");
					cc.setPhone(saleLead.getPhone());
					cc.setCarType(saleLead.getCarType());
					cc.setSerialId(saleLead.getSerialId());
					cc.setCreatedOn(saleLead.getCreatedOn());
					cc.setCreateReason(saleLead.getSource());
					cc.setRemarkB(saleLead.getRemark());
					cc.setType("线索");//设置潜在客户
					
					searchItems.add(cc);	
				}
			}
		}
		
		if(items != null && items.size() > 0){
			defaultItems = new ArrayList<Customer>(items.size());
			
			// When there are no passed-in phones, the leads that matched are appended after the
			// search results and nothing is reordered.
			if(phoneExtras == null || "".equals(phoneExtras)){
				//放入潜在客户（线索）
				items.addAll(searchItems);
				return;
			}
			
			// First pass: customers whose phone exactly matches a passed-in phone. Example:
			// phoneList ["139"] with customers A "138" and B "139" puts B first.
			for (Customer customer : items) {
				// Exact match against the passed-in phones.
				int pos = phoneList.indexOf(customer.getPhone());
				if(pos >= 0){
					Customer cc = CustomerService.getInstance().getByPhone(customer.getPhone(), customer.getSaleEventId());
					
					if(cc != null){
						defaultItems.add(cc);
					}
				}
			}
			
			tempItems = defaultItems;
			
			//添加补位排序的客户
			for (Customer customer : items) {
				try{
					if(phoneExtras == null || "".equals(phoneExtras)){
						continue;
					}
					
					// Second pass: every customer whose phone was not passed in, in search order.
					// A null from getByPhone drops the row.
					int pos = phoneList.indexOf(customer.getPhone());
					if(pos < 0){
						Customer cc = CustomerService.getInstance().getByPhone(customer.getPhone(), customer.getSaleEventId());
						
						if(cc != null){
							defaultItems.add(cc);
						}
					}
				}catch (Exception e) {
					XLog.d("补位排序在第一位失败：" + e.getMessage());
				}
				
			}
			
			//添加意向客户
			if(saleLeadItems!=null && saleLeadItems.size() > 0){
				for (SaleLead saleLead : saleLeadItems) {
					// Leads are appended only for an empty search. All of them are added, without
					// the "未知" name fallback used above.
					if(searchData!=null&&!searchData.equals("")){
						continue;
					}
					
					Customer cc = new Customer();
					
					cc.setName(saleLead.getName());
					cc.setPhone(saleLead.getPhone());
					cc.setCarType(saleLead.getCarType());
					cc.setSerialId(saleLead.getSerialId());
					cc.setCreatedOn(saleLead.getCreatedOn());
					cc.setCreateReason(saleLead.getSource());
					cc.setRemarkB(saleLead.getRemark());
					cc.setType("线索");//设置潜在客户
						
					defaultItems.add(cc);	
				}
			}
			
			// The rebuilt list replaces the search results.
			items = defaultItems;
			
		}else{
			//放入潜在客户（线索）
			items.addAll(searchItems);
		}
	}
	
}
