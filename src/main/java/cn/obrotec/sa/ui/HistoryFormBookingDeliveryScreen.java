/*
 * Shows a view pager for editing a booking or delivery record. The first page is a vehicle-info
 * fragment, and a second customer-info page is added only when a customer id arrives in the
 * launching intent. Intent extras choose the title, the booking id given to the vehicle fragment
 * and whether that fragment runs in delivery mode. Tapping the tab headers switches pages, and
 * each page change restyles them. Save validates the fragments and asks the remote service whether
 * the plate number is taken. It then copies customer fields onto the vehicle record, saves it
 * locally and returns the saved id as the activity result.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.dao.VehicleCustomer;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.VehicleCustomerService;
import cn.obrotec.sa.ui.fragment.HistoryFormCustomerInfoFragment;
import cn.obrotec.sa.ui.fragment.HistoryFormVehicleInfoFragment;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class HistoryFormBookingDeliveryScreen extends Screen implements View.OnClickListener {
	
	@InjectView(R.id.button_history_form_booking_delivery_screen_save)
	public Button buttonSave;
	
	private LinearLayout linearLayoutInfo;

	ViewPager mViewPager;
	private TextView textViewInfo;
	private TextView textViewHistory;
	/**
	 * Index of the last selected page; onPageSelected multiplies it by the header width to get the
	 * animation's start offset.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Cached on the first page change, because a view's width is 0 until it has been laid out.
	 */
	private int textViewW = 0;
	/**
	 * Page order matters: index 0 is always the vehicle fragment and index 1 the customer fragment
	 * when present, matching the fixed indices given to MyOnClickListener.
	 */
	private List<Fragment> listViews; // Tab页面列表
	private HistoryFormCustomerInfoFragment historyFormCustomerInfoFragment;// 客户信息
	private HistoryFormVehicleInfoFragment historyFormVehicleInfoFragment;
	
	/**
	 * 0 means no customer was passed; it decides whether the customer page exists and whether save
	 * copies customer fields.
	 */
	Long customerId = 0L;
	Long vehicleCustomerId = 0L;
	private int white;
	private int black;
	/**
	 * The plain drawables style the selected header and the Null variants the unselected one.
	 */
	private int colorLeft = R.drawable.customer_info_bg_left;
	private int colorRight = R.drawable.customer_history_bg_right;
	private int colorLeftNull = R.drawable.customer_info_bg_null_left;
	private int colorRightNull = R.drawable.customer_history_bg_null_right;

	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		setContentView(R.layout.history_form_booking_delivery_screen);	
		PushAgent.getInstance(this).onAppStart();
		registerTitleBack();
		// Resolved once here and reused by setTextTitleSelectedColor on every page change.
		white=this.getResources().getColor(R.color.white);
		black=this.getResources().getColor(R.color.black);
		// initControl must run before initViewPager, which reads mViewPager and may hide
		// linearLayoutInfo.
		initControl();
		initViewPager();
		InitTextView();
		
	}

	@Override
	protected void initData() {
		
		
	}
	private void initControl() {
		linearLayoutInfo = (LinearLayout) findViewById(R.id.linear_layout_history_form_booking_delivery_screen_info);
		mViewPager = (ViewPager) findViewById(R.id.view_pages_customer_form);
		// There are at most two pages, so a limit of 2 keeps both fragments alive while either is
		// shown, and save can read the page that is off screen.
		mViewPager.setOffscreenPageLimit(2);//设置预加载页数
	}
	
	private void initViewPager() {
		// getLongExtra yields 0 when the key is missing, which the code below treats as no
		// customer.
		customerId = this.getIntent().getLongExtra("key_customer_id", 0);
		String str = null;
		String str1 = null;
		
		try
		{
			str = this.getIntent().getStringExtra("key_booking_title");
			XLog.d("title booking"+str);
		}catch(Exception e)
		{
			
		}
		try
		{
			str1 = this.getIntent().getStringExtra("key_delivery_title");
			XLog.d("title delivery"+str1);
		}catch(Exception e)
		{
			
		}
		
		if(str!=null)
			this.setScreenTitle(str);
		// When both titles are present the delivery title wins, because it is set last.
		if(str1!=null)
			this.setScreenTitle(str1);
		
		try
		{
			// Stays 0 when no booking id was passed, and then the vehicle fragment gets no id.
			vehicleCustomerId= this.getIntent().getLongExtra("key_booking_id", 0);
			XLog.d("title delivery"+str1);
		}catch(Exception e)
		{
			
		}
		historyFormVehicleInfoFragment = new HistoryFormVehicleInfoFragment();
		historyFormCustomerInfoFragment = new HistoryFormCustomerInfoFragment();
		if(vehicleCustomerId!=0)//根据车牌号码预定的
		{
			historyFormVehicleInfoFragment.setVehicleCustomerId(vehicleCustomerId);
			
		}
		// Delivery mode is chosen by the presence of the delivery title, not by any id.
		if(str1!=null)//交车车牌号码的
		{
			historyFormVehicleInfoFragment.setIsDelivery(true);
			
		}
		listViews = new ArrayList<Fragment>();
		listViews.add(historyFormVehicleInfoFragment);
		
		if(customerId!=0)
		{
			// The customer fragment gets both ids, and the vehicle fragment also learns the
			// customer id.
			historyFormCustomerInfoFragment.setCustomerId(customerId,vehicleCustomerId);
			historyFormVehicleInfoFragment.setCustomerId(customerId);
			listViews.add(historyFormCustomerInfoFragment);
		}else{
			// 没有客户编号则隐藏页卡标题
			linearLayoutInfo.setVisibility(View.GONE);
		}
		
		// The adapter keeps this same list, so its count is 1 or 2.
		FragmentAdapter mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), listViews);
		mViewPager.setAdapter(mFragmentAdapter);
		// Page 0 starts selected, matching the header styling set later in InitTextView.
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void InitTextView() {
		textViewInfo = (TextView) findViewById(R.id.text_view_history_form_booking_delivery_screen_info);
		textViewHistory = (TextView) findViewById(R.id.text_view_history_form_booking_delivery_screen_history);
		textViewInfo.setTextColor(white);
		textViewInfo.setBackgroundResource(colorLeft);
		// The info header starts in the selected style; the history header keeps its layout
		// default until the first page change.
		textViewInfo.setOnClickListener(new MyOnClickListener(0));
		textViewHistory.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * Serves fragments straight from the list it is given, by position.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {
		List<Fragment> fragmentList = new ArrayList<Fragment>();

		public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}

	/**
	 * Each header gets its own listener fixed to one page index, 0 for info and 1 for history.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			if (textViewW == 0)
				textViewW = textViewInfo.getWidth();
			// With a header 200 px wide, moving from page 0 to page 1 builds a translation from
			// x=0 to x=200. currIndex then becomes 1, so the next change starts from 200.
			TranslateAnimation animation = new TranslateAnimation(textViewW * currIndex, textViewW * arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(300);
			setTextTitleSelectedColor(arg0);
		}

	}

	// 设置页卡字体颜色
	private void setTextTitleSelectedColor(int arg0) {
		// Index 0 selects the info header; any other index selects the history header.
		if (arg0==0) {
			textViewInfo.setTextColor(white);
			textViewInfo.setBackgroundResource(colorLeft);
			textViewHistory.setTextColor(black);
			textViewHistory.setBackgroundResource(colorRightNull);
		} else {
			textViewInfo.setTextColor(black);
			textViewInfo.setBackgroundResource(colorLeftNull);
			textViewHistory.setTextColor(white);
			textViewHistory.setBackgroundResource(colorRight);
		}
	}

	
@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_button_history_form_booking_delivery_screen_cancel:
			finish();
			break;
		// A true result from validate() ends the save before any request is made. The customer
		// fragment is checked only when the customer page exists.
		case R.id.button_history_form_booking_delivery_screen_save:
			// 验证输入数据
			if(historyFormVehicleInfoFragment.validate())
			{
				XLog.d("historyFormVehicleInfoFragment  nullnull");
				return;
			}
			// Final so that both asynchronous callbacks below can fill in and save the same
			// object.
			final VehicleCustomer vehicle = historyFormVehicleInfoFragment.getVehicleCustomer();
			if(customerId!=0&&historyFormCustomerInfoFragment.validate())
			{
				XLog.d("historyFormCustomerInfoFragment  nullnull");
				return;
			}
			
			/**
			 * 判断车牌号是否存在
			 */
			CustomerRemoteService.getInstance().queryCarNo(vehicle.getCarNo(), historyFormVehicleInfoFragment.getSaleEventId(), new AsyncCallBack<Response<JsonObject>>() {
				// The plate check is asynchronous. onSuccess saves only when isExist is not
				// "true", while onFailure saves without any check result.
				@Override
				public void onSuccess(Response<JsonObject> t) {
					super.onSuccess(t);
					// If the response has no data or no isExist field, the toast shows and nothing
					// is saved; the screen stays open.
					String flag = null;
					try {
						flag = t.getData().get("isExist").getAsString();
					} catch (Exception e) {
						UIUtil.toastCenter("服务器返回错误，创建不成功");
						return;
					}
					// Only the exact string "true" blocks the save; "false" or any other value
					// falls through to saving.
					if ("true".equals(flag)) {
						// Marks the plate field in red and focuses it; the screen stays open so
						// the user can edit it and press save again.
						historyFormVehicleInfoFragment.textViewExistsCarNo.setText("车牌号码已被使用了");
						historyFormVehicleInfoFragment.textViewExistsCarNo.setVisibility(View.VISIBLE);
						historyFormVehicleInfoFragment.editTextPlateNumber.setBackgroundColor(Color.RED);
						historyFormVehicleInfoFragment.editTextPlateNumber.requestFocus();
					} else {
						// Clears any marks left by an earlier attempt that found the plate in use.
						historyFormVehicleInfoFragment.textViewExistsCarNo.setText("");
						historyFormVehicleInfoFragment.textViewExistsCarNo.setVisibility(View.GONE);
						historyFormVehicleInfoFragment.editTextPlateNumber.setBackgroundColor(Color.WHITE);
						XLog.d("history    list  + "+vehicle.getId());
						
						// 历史信息
						if(customerId!=0L){
							
							// The customer page's fields are merged into the vehicle record, so a
							// single VehicleCustomer is saved carrying both.
							final VehicleCustomer customer = historyFormCustomerInfoFragment.getVehicleCustomer();
							vehicle.setName(customer.getName());
							vehicle.setSex(customer.getSex());	
							vehicle.setAge(customer.getAge());
							vehicle.setBirthday(customer.getBirthday());
							vehicle.setOwnerName(customer.getOwnerName());
							vehicle.setOwnerPhone(customer.getOwnerPhone());
							vehicle.setCreateReason(customer.getCreateReason());
							vehicle.setCampaignId(customer.getCampaignId());
							vehicle.setJob(customer.getJob());
							vehicle.setReplace(customer.getReplace());
							vehicle.setReplaceBuyOn(customer.getReplaceBuyOn());
							vehicle.setReplaceCarType(customer.getReplaceCarType());
							vehicle.setReplaceMileage(customer.getReplaceMileage());
							vehicle.setCompareCar(customer.getCompareCar());
							vehicle.setRemarkB(customer.getRemarkB());
							vehicle.setProvince(customer.getProvince());
							vehicle.setCity(customer.getCity());
							vehicle.setDistrict(customer.getDistrict());
							vehicle.setAddress(customer.getAddress());
							vehicle.setBackupPhone(customer.getBackupPhone());
							vehicle.setWeixin(customer.getWeixin());
						}
						// This local shadows the customerId field and holds the id returned by
						// save, which is sent back under key_booking_delivery_id.
						Long customerId = VehicleCustomerService.getInstance().save(vehicle);
						Intent data = new Intent();
						data.putExtra("key_booking_delivery_id", customerId);
						setResult(RESULT_OK, data);
						finish();
					}
				}
	
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Same field copy as the success path; a new customer field has to be added in
					// both places to be saved.
					if(customerId!=0L){
						
						final VehicleCustomer customer = historyFormCustomerInfoFragment.getVehicleCustomer();
						vehicle.setName(customer.getName());
						vehicle.setSex(customer.getSex());	
						vehicle.setAge(customer.getAge());
						vehicle.setBirthday(customer.getBirthday());
						vehicle.setOwnerName(customer.getOwnerName());
						vehicle.setOwnerPhone(customer.getOwnerPhone());
						vehicle.setCreateReason(customer.getCreateReason());
						vehicle.setCampaignId(customer.getCampaignId());
						vehicle.setJob(customer.getJob());
						vehicle.setReplace(customer.getReplace());
						vehicle.setReplaceBuyOn(customer.getReplaceBuyOn());
						vehicle.setReplaceCarType(customer.getReplaceCarType());
						vehicle.setReplaceMileage(customer.getReplaceMileage());
						vehicle.setCompareCar(customer.getCompareCar());
						vehicle.setRemarkB(customer.getRemarkB());
						vehicle.setProvince(customer.getProvince());
						vehicle.setCity(customer.getCity());
						vehicle.setDistrict(customer.getDistrict());
						vehicle.setAddress(customer.getAddress());
						vehicle.setBackupPhone(customer.getBackupPhone());
						vehicle.setWeixin(customer.getWeixin());
					}
					// The record is saved and the screen closed with RESULT_OK even though the
					// plate check did not complete.
					Long savedVehicle = VehicleCustomerService.getInstance().save(vehicle);
					Intent data = new Intent();
					data.putExtra("key_booking_delivery_id", savedVehicle);
					setResult(RESULT_OK, data);
					finish();
				}
				
			});
			
			break;
		default:
			break;
		}

	}

}
