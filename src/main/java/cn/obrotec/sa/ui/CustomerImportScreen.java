/*
 * Lets the user pick one phone contact and opens CustomerFormNewScreen with its name and phone. A
 * SafeAsyncTask loads the contact list from initData and again on every onResume. It wraps each
 * contact as unchecked, passes the list through CustomerService.filterNewCustomer, and makes both
 * itemsOragin and items point at the result. The search box rebuilds items from itemsOragin, while
 * an item click marks a single entry and stores its position in mPosition, which the save button
 * reads.
 */
package cn.obrotec.sa.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.lead.ContactItemAdv;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.CustomerImportListAdapter;
import cn.obrotec.sa.util.ContactBookUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.inject.InjectView;

@SuppressLint("UseSparseArrays") public class CustomerImportScreen extends StateScreen implements XListView.IXListViewListener {

	@InjectView(R.id.edit_text_customer_import_screen_search)
	private EditText editTextSearch;
	@InjectView(R.id.list_view_customer_import_list)
	private XListView listView;
	@InjectView(R.id.check_box_customer_import_screen_select_all_customer)
	private CheckBox checkBoxSelectAll;
	
	private CustomerImportListAdapter adapter;
	
	/**
	 * itemsOragin holds the full loaded list. items is what the adapter shows, either the same
	 * list or a filtered copy, so every position refers to items.
	 */
	private List<ContactItemAdv> itemsOragin = new ArrayList<ContactItemAdv>();
	private List<ContactItemAdv> items = new ArrayList<ContactItemAdv>();
	/**
	 * -1 means no selection. It is reset whenever the search text changes, because positions shift
	 * once the list is refiltered.
	 */
	private int mPosition = -1;
	
	@Override
	protected void initView() {
		setContentView(R.layout.customer_import_screen);
		PushAgent.getInstance(this).onAppStart();
		// Pull-to-refresh and load-more are both disabled, which is why onRefresh and onLoadMore
		// do nothing.
		listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(false);
		super.initView();
	}

	@Override
	protected void initData() {
		super.initData();
		// Posted so the loading view switches on after the current setup pass has finished, not in
		// the middle of it.
		new Handler().post(new Runnable() {
			public void run() {
				dismissResultView();
				showLoadingView();
			}
		});
		showDataAsyncTask(0).execute();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				CustomerImportListAdapter.Holder holder = (CustomerImportListAdapter.Holder) view.getTag();
				if(items != null && items.size()>0){
					// Clearing every flag first makes the selection single, so only the clicked
					// row stays checked.
					for(int i=0;i<items.size();i++){
						items.get(i).setIsChecked(false);
					}
				}
			    items.get(position).setIsChecked(true);
				holder.checkBox.toggle();
				adapter.refreshList(items);
				adapter.notifyDataSetChanged();
				mPosition = position;
			}
		});
		editTextSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!"".equals(s)){
					// Trimming means input of only spaces reaches filterData as an empty string,
					// which restores the full list.
					filterData(s.toString().trim());
				}else{
					items = itemsOragin;
					adapter = new CustomerImportListAdapter(CustomerImportScreen.this, items);
					listView.setAdapter(adapter);
				}
				mPosition = -1;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable editable) {}
		});
	}
	
	/**
	 * 加载数据
	 */
    private SafeAsyncTask<String> showDataAsyncTask(int method) {
    	SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
			private List<ContactItemAdv> loadedItems;
			@Override
			public String call() throws Exception {
				// Errors are printed; onSuccess still runs, keeps the previous items and shows a
				// message.
				try {
					List<ContactBookUtil.ContactItem> netItems =  ContactBookUtil.getList(CustomerImportScreen.this);
					List<ContactItemAdv> listAdv = new ArrayList<ContactItemAdv>();
					for(ContactBookUtil.ContactItem item:netItems){
						ContactItemAdv itemAdv = new ContactItemAdv(false,item);
						itemAdv.setIsChecked(false);
						listAdv.add(itemAdv);
					}
					// onSuccess points both fields to this list after a load.
					loadedItems = CustomerService.getInstance().filterNewCustomer(listAdv);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "";
			}
			@Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
                if(loadedItems != null){
                	// On failure both lists keep their previous contents, so a reload error leaves
                	// the last shown contacts in place.
                	itemsOragin = items = loadedItems;
                }else{
                	UIUtil.alert(CustomerImportScreen.this, "联系人加载失败");
                }
                // The adapter is created on the first completed load and only refreshed
                // afterwards, e.g. when onResume reloads.
                if(adapter == null){
                	adapter = new CustomerImportListAdapter(CustomerImportScreen.this, items);
                	listView.setAdapter(adapter);
                }else{
                	adapter.refreshList(items);
                	adapter.notifyDataSetChanged();
                }
                // Clearing the search box runs the text watcher, which resets mPosition, so a
                // stale selection does not survive a reload.
                editTextSearch.setText("");
                checkBoxSelectAll.setChecked(false);
                dismissLoadingView();
            }
        };
        return showDataAsyncTask;
    }
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.button_customer_import_screen_save:
			if(mPosition == -1){
				UIUtil.alert(this, "请选择要导入的联系人");
			}else{
				// The position indexes items, the list currently shown, which may be a filtered
				// subset.
				ContactBookUtil.ContactItem customerSelect = items.get(mPosition).getContactItem();
				String name = customerSelect.getName();
				String phone = customerSelect.getPhone();
				Intent intent = new Intent(CustomerImportScreen.this,CustomerFormNewScreen.class);
				// Only non-null values are put, so the form screen reads null for a missing name
				// or phone.
				if(name!=null){
					intent.putExtra("key_customer_name", name);
				}
				if(phone!=null){
					intent.putExtra("key_customer_phone", phone);
				}
				startActivity(intent);
				
			}
			break;
		case R.id.check_box_customer_import_screen_select_all_customer:
			// Applies the select-all state to every shown row; the save button still imports only
			// the row in mPosition.
			if(items != null && items.size()>0){
				for(int i=0;i<items.size();i++){
					items.get(i).setIsChecked(checkBoxSelectAll.isChecked());
				}
				adapter.refreshList(items);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
		    break;
		}
	}
	
	/**
	 * Builds a Customer from a contact, with the logged-in user as owner and consultant and fixed
	 * defaults for the remaining fields.
	 */
	private Customer contactItemToCustomer(ContactItemAdv contactItemAdv){
		ContactBookUtil.ContactItem contactItem = contactItemAdv.getContactItem();
		Customer customer = new Customer();
		customer.setName(contactItem.getName());
		customer.setPhone(contactItem.getPhone());
		customer.setCreatedOn(new Date());
		customer.setUser(App.getUser_2());
		customer.setConsultant(App.getUser_2().getName());
		customer.setConsultantId(App.getUser_2().getId());
		customer.setUserId(App.getUser_2().getId());
		customer.setSex("男");
		customer.setStatus("有效客户");
		customer.setCreateReason("未知");
		customer.setWillingLevel("未知");
		customer.setSerialId("\u672a\u77e5");
		return customer;
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 这个过滤可以模糊搜索
	 */
	private void filterData(String filterStr) {
		List<ContactItemAdv> filterDateList = new ArrayList<ContactItemAdv>();
		// An empty filter shares itemsOragin instead of copying it.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = itemsOragin;
		} else {
			filterDateList.clear();
			for (ContactItemAdv contactItemAdv : itemsOragin) {
				ContactBookUtil.ContactItem contactItem = contactItemAdv.getContactItem();
				String name = contactItem.getName();
				String phone = contactItem.getPhone();
				// A row matches if the name contains the text, if the name's pinyin initials start
				// with the upper-cased text (e.g. "zs" is compared as "ZS"), or if the phone
				// contains the text.
				if (name.indexOf(filterStr.toString()) != -1 || StringUtil.getFirstPinYin(name).startsWith(filterStr.toString().toUpperCase(Locale.getDefault()))
						|| (phone != null && phone.contains(filterStr.toString()))) {
					filterDateList.add(contactItemAdv);
				}
			}
		}
		// The adapter is only refreshed if it exists; before the first load completes, items
		// changes without a redraw.
		items = filterDateList;
		if (adapter != null) {
			adapter.refreshList(items);
			adapter.notifyDataSetChanged();
		}
	}
	
	public void onRefresh() {
	}
	
	public void onLoadMore() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen returns to the foreground, e.g. after the form screen
		// closes, which also resets the search box and the select-all box.
		showDataAsyncTask(0).execute();
	}
	
}
