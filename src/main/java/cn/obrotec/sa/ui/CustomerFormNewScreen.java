/*
 * Hosts a customer form in a ViewPager whose pages are chosen from intent extras. The first page
 * is the vehicle fragment when the deal flag is set, otherwise the booking fragment when the order
 * flag is set, otherwise the plain customer form. A follow-up history page is added only when no
 * customer id is passed. initView must run initControl before initViewPager, since the pager and
 * info bar it configures are looked up there, and InitTextView then wires the two header tabs to
 * the pages. The save button routes to whichever fragment holds the data, and the page listener
 * keeps the tab colours in step with the current page.
 */
package cn.obrotec.sa.ui;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.ui.fragment.CustomerFormBookingVehicleFragment;
import cn.obrotec.sa.ui.fragment.CustomerFormFragment;
import cn.obrotec.sa.ui.fragment.CustomerFormHistoryFragment;
import cn.obrotec.sa.ui.fragment.CustomerFormVehicleFragment;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;

import com.example.myphone.R;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class CustomerFormNewScreen extends Screen implements View.OnClickListener{

	
	/**
	 * Pages handed to FragmentAdapter, which keeps this same list. Its order is fixed once
	 * initViewPager fills it: one form page, plus the history page when creating a customer.
	 */
	private List<Fragment> listViews; 
	private CustomerFormFragment customerFormFragment;
	private CustomerFormHistoryFragment customerFormHistoryFragment;
	private CustomerFormVehicleFragment customerFormVehicleFragment;
	private CustomerFormBookingVehicleFragment customerFormBookingVehicleFragment;
	/**
	 * Updated in onPageSelected only after the animation start offset is computed, so at that
	 * moment it still holds the previous page.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Measured lazily on the first page change, because the tab reports a width of 0 before
	 * layout.
	 */
	private int textViewW = 0;// 文本标题宽
	private LinearLayout linearLayoutInfo;
	private TextView textViewInfo;
	private TextView textViewHistory;
	private int white;
	private int black;
	private Resources resources;
	ViewPager mViewPager;
	
	/**
	 * 0 means a new customer; any other id puts the screen in edit mode, with a single page and
	 * the header tabs hidden.
	 */
	Long customerId = 0L;
	
	@InjectView(R.id.button_customer_form_screen_save)
	public Button buttonSave;
	
	/**
	 * Drawables for the selected (colorLeft, colorRight) and unselected (the Null variants) looks
	 * of the info and history tabs.
	 */
	private int colorLeft = R.drawable.customer_info_bg_left;
	private int colorRight = R.drawable.customer_history_bg_right;
	private int colorLeftNull = R.drawable.customer_info_bg_null_left;
	private int colorRightNull = R.drawable.customer_history_bg_null_right;
	
	
	String saleleadId = null;
	String introducerId = null;
	String introducerReason = null;
	String introducerContent = null;
	/**
	 * Both flags come from the intent and together pick the first page, the fragment saved in edit
	 * mode, and whether finish cancels the customer form.
	 */
	private boolean isDeal = false;
	private boolean isOrder = false;
	
	@Override
	protected void initView() {
		setContentView(R.layout.customer_form_new_screen);
		PushAgent.getInstance(this).onAppStart();
		super.registerTitleBack();
		white = getResources().getColor(R.color.white);
		black = getResources().getColor(R.color.black);
		resources =getResources();
		initControl();
		initViewPager();
		InitTextView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initControl() {
		linearLayoutInfo = (LinearLayout) findViewById(R.id.linear_layout_customer_form_screen_info);
	    mViewPager=(ViewPager) findViewById(R.id.view_pages_customer_form);
	    // A limit of 2 keeps both possible pages alive while swiping, so input typed on the other
	    // page is kept.
	    mViewPager.setOffscreenPageLimit(2);
	}
	
	/**
	 * 初始化Adapter
	 */
	private void initViewPager() {
		String name = getIntent().getExtras().getString("key_customer_name");
		String phone = getIntent().getExtras().getString("key_customer_phone");
		// A missing id defaults to 0, which selects the new-customer branch below.
		customerId = getIntent().getLongExtra("key_customer_id", 0);
		saleleadId = getIntent().getStringExtra("key_sale_lead_id");
		introducerId = getIntent().getStringExtra("key_introducer_id");
		introducerReason = getIntent().getStringExtra("key_introducer_reason");
		introducerContent = getIntent().getStringExtra("key_introducer_content");
		isDeal = getIntent().getBooleanExtra("key_isdeal_id", false);
		isOrder = getIntent().getBooleanExtra("key_isorder_id", false);
		customerFormFragment = new CustomerFormFragment() ;
		customerFormHistoryFragment = new CustomerFormHistoryFragment()  ;
		customerFormVehicleFragment = new CustomerFormVehicleFragment()  ;
		customerFormBookingVehicleFragment = new CustomerFormBookingVehicleFragment()  ;
		listViews = new ArrayList<Fragment>();
		// Exactly one form page comes first; for example isDeal=true with isOrder=true still picks
		// the vehicle fragment, because isDeal is checked first.
		if(!isDeal){
			if(!isOrder){
				listViews.add(customerFormFragment);
			}else{
				listViews.add(customerFormBookingVehicleFragment);
			}
		}else{
			listViews.add(customerFormVehicleFragment);
		}
		if (customerId == 0) {
			setScreenTitle("新建客户");
			// A sale lead replaces the title set just above and pre-fills name and phone on the
			// customer form.
			if(saleleadId!=null){
				setScreenTitle("转化为意向客户");
				customerFormFragment.setSaleleadId(saleleadId,name,phone);
			}
			if(introducerId!=null){
				customerFormFragment.setIntroducerId(introducerId);
			}
			if(introducerReason!=null){
				customerFormFragment.setIntroducerReason(introducerReason);
			}
			if(introducerContent!=null){
				customerFormFragment.setIntroducerContent(introducerContent);
			}
			// Only new customers get the history page, at index 1, which is the index the history
			// tab listener switches to.
			listViews.add(customerFormHistoryFragment);
		} else {
			setScreenTitle("修改客户信息");
			// Edit mode hides the info/history tab bar, since there is no history page to switch
			// to.
			linearLayoutInfo.setVisibility(View.GONE);
			// All three form fragments get the id, because any one of them may be the page shown,
			// depending on the flags.
			customerFormFragment.setCustomerId(customerId);
			customerFormVehicleFragment.setCustomerId(customerId);
			customerFormBookingVehicleFragment.setCustomerId(customerId);
		}
		FragmentAdapter mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),listViews);
		mViewPager.setAdapter(mFragmentAdapter);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * 初始化头部标题
	 */
	private void InitTextView() {
		textViewInfo = (TextView) findViewById(R.id.text_view_customer_form_screen_info);
		textViewHistory = (TextView) findViewById(R.id.text_view_customer_form_screen_history);
		// Starts with the info tab in its selected look to match page 0; the history tab keeps its
		// layout look until a page change calls setTextTitleSelectedColor.
		textViewInfo.setTextColor(white);
		textViewInfo.setBackgroundResource(colorLeft);
		textViewInfo.setOnClickListener(new MyOnClickListener(0));
		textViewHistory.setOnClickListener(new MyOnClickListener(1));
	}

	@Override
	protected void initData() {
		
	}
	
	long lastClick;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_button_customer_form_screen_cancel:
			finish();
			break;
		case R.id.button_customer_form_screen_save:
			 // lastClick starts at 0, so the first press always passes. A second press within 5000
			 // ms, e.g. 3 s later, only shows a toast, does not save and does not restart the
			 // window.
			 if( (System.currentTimeMillis() - lastClick) <=5000L){
				 // 短时间内重复保存时只提示
				 UIUtil.toastCenter("点那么快干什么!!!");
			 } else{
				 lastClick = System.currentTimeMillis();
				 if (customerId == 0) {
					 // The history is collected first because the customer form's save takes it as
					 // input; a null result means nothing is saved.
					 History history = customerFormHistoryFragment.save();
					 if (history != null) {
						 /**
						  * 创建客户时,如果跟进记录不为空的话,则存入 到店 字段.
						  */
						 if(StringUtil.isNotEmpty(history.getStages()) || StringUtil.isNotEmpty(history.getStageLabels()) 
								 || StringUtil.isNotEmpty(history.getDescription()) || StringUtil.isNotEmpty(history.getImages()) 
								 || StringUtil.isNotEmpty(history.getTrySerialId()) || StringUtil.isNotEmpty(history.getColor())){
							 // Any non-empty follow-up field marks the visit reason; an all-empty
							 // record has its reason cleared instead.
							 history.setReason("到店");
						 }else{
							 history.setReason(null);
						 }
						customerFormFragment.save(history);
					 }
				 }else{
					 // Same flag order as in initViewPager, so the fragment saved is the one shown
					 // as the page.
					 if(!isDeal){
						 if(!isOrder){
							 customerFormFragment.save();
						 }else{
							 customerFormBookingVehicleFragment.save();
						 }
				 	}else{
				 		customerFormVehicleFragment.save();
				 	}
				 }
			 }
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * Index 0 highlights the info tab; any other index highlights the history tab.
	 */
	private void setTextTitleSelectedColor(int index){
		if(index == 0){
			textViewInfo.setTextColor(white);
			textViewInfo.setBackgroundResource(colorLeft);
			textViewHistory.setTextColor(black);
			textViewHistory.setBackgroundResource(colorRightNull);
		}else{
			textViewInfo.setTextColor(black);
			textViewInfo.setBackgroundResource(colorLeftNull);
			textViewHistory.setTextColor(white);
			textViewHistory.setBackgroundResource(colorRight);
		}
	}
	
	/**
	 * Maps a header tab to a page index; tab 1 only has a page when creating a customer.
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
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int index) {
			if (textViewW == 0){
				textViewW = textViewInfo.getWidth();// 获取文本标题宽度
			}
			// Offsets are in whole tab widths: with a width of 200 px, going from page 0 to page 1
			// builds a move from 0 to 200.
			Animation animation = new TranslateAnimation(textViewW * currIndex, textViewW * index, 0, 0);
			currIndex = index;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			setTextTitleSelectedColor(index);
		}
	}
	
	@Override
	public void finish() {
		// The customer form is only cancelled when it is the page these flags build, that is, when
		// neither the deal nor the order flag is set.
		if(!isDeal && !isOrder){
			customerFormFragment.cancel();
		}
		super.finish();
	}
	
	/**
	 * Serves pages straight from the list it is given, so getCount follows that list's size.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		public FragmentAdapter(FragmentManager fm,List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}
		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}
		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}
}
