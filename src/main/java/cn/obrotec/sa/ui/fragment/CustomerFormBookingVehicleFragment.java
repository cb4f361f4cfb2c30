/*
 * Edits one customer record for a vehicle booking, either a new card or an existing record chosen
 * by the key_customer_id intent extra. initView wires listeners and input limits, and initData
 * fills the form and fetches the city tree plus the profession, source and age-group lists.
 * Pickers opened from onClick write their choices straight into the shared customer object. Saving
 * runs save, then validatePhone, which checks the number against the local database and the
 * server; saveCustomer then copies the remaining fields, stores the record locally and pushes it
 * to the server when it already has a remote id. The province, city and county spinners cascade,
 * and the cityI and countyI fields carry a pending preselection across each list rebuild.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.AgeGroup;
import cn.obrotec.sa.dao.CreateReason;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.Profession;
import cn.obrotec.sa.dto.base.AgeGroupDTO;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.dto.base.CreateReasonDTO;
import cn.obrotec.sa.dto.base.ProfessionDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.AgeGroupRemoteService;
import cn.obrotec.sa.remote.service.base.CitiesRemoteService;
import cn.obrotec.sa.remote.service.base.CreateReasonRemoteService;
import cn.obrotec.sa.remote.service.base.ProfessionRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.AgeGroupService;
import cn.obrotec.sa.service.base.CreateReasonService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.base.ProfessionService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.BrandListScreen;
import cn.obrotec.sa.ui.MarketingCampaignListScreen;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Fragment whose views are injected by id. It is its own click listener for the picker-backed text
 * views wired in initView.
 */
public class CustomerFormBookingVehicleFragment extends StateFragment implements View.OnClickListener {
	
	/**
	 * Holds the phone the existing record had when initData loaded it, and saveCustomer passes it
	 * to the remote update next to the edited customer. It stays null for a new customer.
	 */
	private String backupPhone;
	
	/**
	 * Campaign loaded either from the customer's stored campaign id or from the list screen's
	 * result. saveCustomer reads its id whenever the campaign label is not empty, so the label and
	 * this field must change together.
	 */
	private MarketingCampaign marketingCampaign;
	
	@InjectView(R.id.edit_text_customer_form_booking_info_vehicle_fragment_name)
	private EditText editTextName;
	
	@InjectView(R.id.edit_text_customer_form_booking_info_vehicle_fragment_phone)
	private EditText editTextPhone;
	
	@InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_phone_)
	private TextView textViewPhone_;
	
	@InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_age_group)
	private TextView textViewAgeGroup;
	
	@InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_year)
	private TextView textViewYear;
	
	@InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_month)
	private TextView textViewMonth;
	
	@InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_day)
	private TextView textViewDay;
	
	@InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_profession)
	private TextView textViewProfession;
	
	@InjectView(R.id.text_view_customer_form_booking_info_fragment_create_reason)
	private TextView textViewCreateReason;
	
	@InjectView(R.id.text_view_customer_form_booking_info_fragment_marketing_campaign)
	private TextView textViewMarketingCampaign;
	
	@InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_serial)
	private TextView textViewSerial;
	
	@InjectView(R.id.linear_layout_customer_form_booking_info_vehicle_fragment_booking)
	private LinearLayout linearLayoutBooking;

	@InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_booking)
	private TextView textviewBooking;// 定金
	
	@InjectView(R.id.linear_layout_customer_form_booking_info_vehicle_fragment_payment)
	private LinearLayout linearLayoutPayment;
	
	@InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_payment)
	private TextView textviewPayment; // 付款方式

	@InjectView(R.id.linear_layout_customer_form_booking_info_vehicle_fragment_preferential_price)
	private LinearLayout linearLayoutPreferentialPrice; // 优惠价格

	@InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_done_price)
	private TextView textViewDonePrice; // 成交价

	@InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_preferential_price)
	private TextView textviewPreferentialPrice; // 优惠价格

	@InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_presentation)
	private TextView textviewPreferentialPresentation; // 优惠赠送

	@InjectView(R.id.linear_layout_customer_form_booking_info_vehicle_fragment_isInsureIn)
	private LinearLayout linearLayoutIsInsureIn; // 是否在我司保险

	@InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_isInsureIn)
	private TextView textviewIsInsureIn;

	@InjectView(R.id.linear_layout_customer_form_booking_info_vehicle_fragment_isAdd)
	private LinearLayout linearLayoutIsAdd; // 是否精品加装

	@InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_isAdd)
	private TextView textviewIsAdd;

	@InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_exquisite_decorate)
	private TextView textviewExquisiteDecorate; // 精品加装

	@InjectView(R.id.linear_layout_customer_form_booking_info_vehicle_fragment_remark)
	private LinearLayout linearLayoutRemark; 
	
	@InjectView(R.id.edit_text_customer_form_booking_info_vehicle_fragment_remark)
	private EditText editTextRemark; // 备注
	
	@InjectView(R.id.edit_text_customer_form_booking_info_vehicle_fragment_vehicle_name)
	private EditText editTextVehicleName; // 车主姓名
	
	@InjectView(R.id.edit_text_customer_form_booking_info_vehicle_fragment_vehicle_phone)
	private EditText editTextVehiclePhone; // 车主电话
	
	@InjectView(R.id.radio_button_customer_form_booking_info_vehicle_fragment_male)
	private RadioButton radioButtonMale;
	
	@InjectView(R.id.radio_button_customer_form_booking_info_vehicle_fragment_female)
	private RadioButton radioButtonFemale;
	
	@InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_vehicle_color)
	private TextView textviewVehicleColor;
	
	@InjectView(R.id.radio_group_customer_form_booking_info_vehicle_fragment_sex)
	private RadioGroup radioGroupSex;
	
	/**
	 * Made visible with the owner's or creator's name when validatePhone blocks the number. It is
	 * hidden again when the check passes or saveCustomer starts.
	 */
	@InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_other_consultant)
	private TextView textViewOtherConsultant; // 查询号码属于其他顾问标识
	
	@InjectView(R.id.linear_layout_customer_form_booking_info_vehicle_fragment_booking_on)
	private LinearLayout linearLayoutBookingCar;

	@InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_booking_on)
	private TextView textViewBookingOn;
	
	@InjectView(R.id.linear_layout_customer_form_booking_info_vehicle_fragment_scheduleDeliveryOn)
	private LinearLayout linearLayoutScheduleDeliveryOn;

	@InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_scheduleDeliveryOn)
	private TextView textViewScheduleDeliveryOn;
	

	/**
	 * Age-group labels for the age picker. The array starts empty and initBase replaces it with
	 * the server list, or with the local table when the request fails.
	 */
	private String[] ageGroupNames = new String[]{};
	
	/**
	 * Request code used when starting BrandListScreen. onActivityResult has no case for it, so
	 * that result falls through to the default branch.
	 */
	private final int RESULT_CODE_SERIAL = 0;
	
	/**
	 * Request code for the marketing campaign list; onActivityResult matches on it to read the
	 * chosen campaign id.
	 */
	private final int RESULT_CODE_MARKETING_CAMPAIGN = 10;
	
	@Override
	protected int getContentView() {
		return R.layout.customer_form_booking_info_vehicle_fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Only assigns the field. initData later sets customerId from the key_customer_id intent
	 * extra, which replaces this value.
	 */
	public void  setCustomerId(Long  customerId){
		this.customerId=customerId;
	}
    
	@Override
	protected void initView(View view) {
		super.initView(view);
		// Reports the app start to the push agent before any form setup.
		PushAgent mPushAgent = PushAgent.getInstance(getActivity());
		mPushAgent.onAppStart();

		// A fresh customer is created first so the listeners registered below always have an
		// object to write into. initData replaces it with the stored record when an existing id is
		// given.
		customer = new Customer();
		// Name and phone are prefilled from intent extras. A missing or empty phone skips the
		// initial phone check.
		name = this.getActivity().getIntent().getExtras().getString("key_customer_name");
		phone = this.getActivity().getIntent().getExtras().getString("key_customer_phone");
		if(null !=name&&!"".equals(name)){
			this.editTextName.setText(name);
		}
		if(null !=phone&&!"".equals(phone)){
			this.editTextPhone.setText(phone);
			// Validation starts a remote query and touches views, so it is only started while the
			// activity is not finishing.
			if(!getActivity().isFinishing()){
				validatePhone(PHONE_VALIDATE_FOCUS_CHANGE);
			}
		}
		// Maps the checked button to the stored sex: the female button gives 女 and any other
		// button gives 男. A change also re-runs the phone check when the phone has text and no
		// server check has succeeded since the last edit.
		radioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				int radioButtonId = radioGroup.getCheckedRadioButtonId();
				RadioButton radioButton = (RadioButton) getActivity().findViewById(radioButtonId);
				if (radioButton.getId() == R.id.radio_button_customer_form_booking_info_vehicle_fragment_female) {
					customer.setSex("女");
				} else {
					customer.setSex("男");
				}
				if(!hasValidated && !"".equals(editTextPhone.getText().toString().trim())){
					validatePhone(PHONE_VALIDATE_FOCUS_CHANGE);
				}
			}
		});
		editTextName.addTextChangedListener(textWatcher);
		// Any edit to the phone clears both red highlights and drops hasValidated, so the next sex
		// change or focus loss checks the number again.
		editTextPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				editTextPhone.setBackgroundColor(Color.WHITE);
				editTextName.setBackgroundColor(Color.WHITE);
				hasValidated = false;
			}
		});
		// On focus loss the check is posted through a Handler with a 1 ms delay, so it runs after
		// the focus change has been handled rather than inside the callback. The catch prints and
		// swallows any exception, including one raised when getActivity() returns null after
		// detach.
		editTextPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean state) {
				if(!state){
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							try {
								if(!getActivity().isFinishing()){
									if(! "".equals(editTextPhone.getText().toString().trim())){
										validatePhone(PHONE_VALIDATE_FOCUS_CHANGE);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					},1);
				}
			}
		});
		textViewAgeGroup.setOnClickListener(this);
		textViewProfession.setOnClickListener(this);
		textViewCreateReason.setOnClickListener(this);
		textViewMarketingCampaign.setOnClickListener(this);
		textViewYear.setOnClickListener(this);
		textViewMonth.setOnClickListener(this);
		textViewDay.setOnClickListener(this);
		
		
		// The filter lets a 51st character in so that the watcher below can see the overflow,
		// remove it and show the 50-character toast.
		editTextRemark.setFilters(new InputFilter[]{
				//输入长度限制
				new InputFilter.LengthFilter(51)
		});
		editTextRemark.addTextChangedListener(new TextWatcher() {
			    private CharSequence temp;  
			    private int selectionStart ;  
                private int selectionEnd ;
                
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					 temp = s;

				}
				
				@Override
				public void afterTextChanged(Editable s) {
					editTextRemark.setBackgroundColor(Color.WHITE);
					selectionStart = editTextRemark.getSelectionStart();  
		            selectionEnd = editTextRemark.getSelectionEnd(); 
					 // Once the text exceeds 50 characters, the character just before the cursor
					 // is deleted, which removes the one just typed. The text and cursor are then
					 // written back and a toast states the 50-character limit.
					 if (temp.length() > 50) {  
		                    s.delete(selectionStart-1, selectionEnd);  
		                    int tempSelection = selectionEnd;  
		                    editTextRemark.setText(s);  
		                    editTextRemark.setSelection(tempSelection);
		                    UIUtil.toastCenter("说明最多只能输入50个字");
		               }  
				}
			});
		
		// Both name fields accept 9 characters at input. The watchers added in initData cut
		// anything past 8 and show the 8-character toast.
		editTextName.setFilters(new InputFilter[]{
				//输入长度限制
				new InputFilter.LengthFilter(9)
		});
		editTextVehicleName.setFilters(new InputFilter[]{
				//输入长度限制
				new InputFilter.LengthFilter(9)
		});
		// Phone input is capped at 11 characters; validatePhone separately requires at least 6
		// after cleaning.
		editTextPhone.setFilters(new InputFilter[]{
				//输入长度限制
				new InputFilter.LengthFilter(11)
		});
		//地址长度限制100
		displayAddress.setFilters(new InputFilter[]{
				//输入长度限制
				new InputFilter.LengthFilter(100)
		});
		// The backup phone has the same 11-character cap as the main phone, and
		// validateBackupPhone applies the same 6-character minimum.
		editTextBackupPhone.setFilters(new InputFilter[]{
				//输入长度限制
				new InputFilter.LengthFilter(11)
		});
		// The weixin field is capped at 20 characters and saveCustomer stores whatever text
		// remains, or an empty string.
		editTextWeixin.setFilters(new InputFilter[]{
				//输入长度限制
				new InputFilter.LengthFilter(20)
		});
		//备用电话输入变化及失去焦点时的校验
		editTextBackupPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// Both phone fields share hasValidated, so editing the backup phone also makes the
			// next sex change re-run the main phone check.
			@Override
			public void afterTextChanged(Editable editable) {
				editTextBackupPhone.setBackgroundColor(Color.WHITE);
				hasValidated = false;
			}
		});
		// Same delayed check on focus loss as the main phone, but it calls validateBackupPhone,
		// which only updates the backup warning and never saves.
		editTextBackupPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean state) {
				if(!state){

					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							try {
								if(!getActivity().isFinishing()){
									if(! "".equals(editTextBackupPhone.getText().toString().trim())){
										validateBackupPhone();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					},1);
				}
			}
		});
		
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// The cached city tree is read as JSON under sp_cities_info_key, the key
		// LoadCitiesCallback writes. A missing or unparsable cache ends in the catch, which
		// requests the list from the server.
		try {
			// 从本地存储获取城市信息 json->Page<CitiesDTO>
			String citiesJson = PreferencesUtil.getString("sp_cities_info_key");
			this.cities = ((Page<CitiesDTO>) Constants.GSON_SDF.fromJson(citiesJson, new TypeToken<Page<CitiesDTO>>() {}.getType())).getData();
		} catch (Exception e1) {
			e1.printStackTrace();
			cities = null;
			// 获取城市列表，然后显示
			CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
		}
		// With a usable cache the spinners are built at once. Otherwise LoadCitiesCallback builds
		// them and preselects the address when the list arrives.
		if (cities != null && cities.size() > 0) {
			loadSpinner();
		} else {
			// 没有获取到
			// 获取城市列表，然后显示
			CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
		}
		// 今天的零时零分零秒,用来判断出生日期不能选择今天以后的
		Calendar c = Calendar.getInstance();
		// todayZero becomes midnight at the start of today. showBirthDayYear and showBirthDayDay
		// reject any date after it.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		todayZero = c.getTime();
		// The phone extra is applied again here. A null extra leaves whatever initView set.
		String phone = this.getActivity().getIntent().getStringExtra("key_customer_phone");
		if (phone != null) {
			editTextPhone.setText(phone);
		}
		// An id of 0, which is also what an absent extra gives, means a new customer and gets
		// default values. Any other id loads the stored record.
		customerId = this.getActivity().getIntent().getLongExtra("key_customer_id", 0);
		if (customerId == 0) {
			// Defaults for a new card: male, status 有效客户, created now, the current user as owner
			// and consultant, and replace set to 置换.
			customer.setSex("男");
			customer.setStatus("有效客户");
			customer.setCreatedOn(new Date());
			customer.setUser(App.getUser_2());
			customer.setConsultant(App.getUser_2().getName());
			customer.setConsultantId(App.getUser_2().getId());
			customer.setReplace("置换");
		} else {
			customer = CustomerService.getInstance().load(customerId);
			if (customer != null) {
				customer.getRemoteId();
			}
			// A record whose consultant id differs from the current user's id cannot be edited.
			// The user is told whose customer it is, and the activity finishes before any field or
			// list is filled. An exception inside this check is only printed, and filling
			// continues.
			try {
				if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
					UIUtil.toastLong("此客户是顾问：" + customer.getConsultant() + "的客户,不能修改");
					this.getActivity().finish();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (customer != null && customer.getName() != null) {
				this.editTextName.setText(customer.getName());
			}
			// The loaded phone is kept in backupPhone so that saveCustomer can send it with the
			// remote update.
			backupPhone = customer.getPhone();
			this.editTextPhone.setText(customer.getPhone());
			if (customer.getSex() == null) {
				customer.setSex("男");
			}
			// A missing sex was just defaulted to 男, so the equals call always has a value.
			// Checking a radio button fires the listener from initView, which writes the sex back
			// and may start a phone check.
			if (customer.getSex().equals("男")) {
				radioButtonMale.setChecked(true);
			} else {
				radioButtonFemale.setChecked(true);
			}
			textViewAgeGroup.setText(customer.getAge());
			if (StringUtil.isNotEmpty(customer.getJob())) {
				textViewProfession.setText(customer.getJob());
			}
			if (customer.getBirthday() != null) {
				textViewYear.setText(Constants.SDF_Y.format(customer.getBirthday()));
				textViewMonth.setText(Constants.SDF_M.format(customer.getBirthday()));
				textViewDay.setText(Constants.SDF_D.format(customer.getBirthday()));
			}
			// buyType holds a JSON string array, and the last entry is shown as the series. For
			// example, ["A","B","C"] shows C. A parse failure or an empty array lands in the empty
			// catch and leaves the field blank.
			if (customer.getBuyType() != null) {
				try {
					String[] carTypes = new Gson().fromJson(customer.getBuyType(), String[].class);
					textViewSerial.setText(carTypes[carTypes.length - 1]);
				} catch (Exception e) {

				}
			}
			textViewProfession.setText(customer.getJob());
			textViewCreateReason.setText(customer.getCreateReason());
			if (customer.getOwnerName() != null) {
				editTextVehicleName.setText(customer.getOwnerName());
			}
			if(customer.getOwnerPhone() != null){
				editTextVehiclePhone.setText(customer.getOwnerPhone());
			}
			// The campaign label is shown only when the stored campaign id is still found in the
			// local campaign table.
			if (StringUtil.isNotEmpty(customer.getCampaignId())) {
				marketingCampaign = MarketingCampaignService.getInstance().load(customer.getCampaignId());
				if (marketingCampaign != null) {
					textViewMarketingCampaign.setText(marketingCampaign.getName());
				}
			}
			textViewAgeGroup.setText(customer.getAge());
			XLog.d("CCCCCCCCCCCCCCCCCOMMMMMMMMMMMMMM" + customer.getBirthday());
			if (customer.getColor() != null) {
				textviewVehicleColor.setText(customer.getColor());
			}
			if(customer.getOrderOn() !=null){
				textViewBookingOn.setText(Constants.SDF_YMD.format(customer.getOrderOn()));
			}
			if(customer.getScheduleDeliveryOn() !=null){
				textViewScheduleDeliveryOn.setText(Constants.SDF_YMD.format(customer.getScheduleDeliveryOn()));
			}
			if (StringUtil.isNotEmpty(customer.getRemarkB())) {
				editTextRemark.setText(customer.getRemarkB());
			}
			// payMode indexes prePayModeNames: 0 shows 全款, 1 shows 分期 and 2 shows 先全款后分期. No value
			// shows an empty field.
			if (customer.getPayMode() != null) {
				textviewPayment.setText(prePayModeNames[customer.getPayMode()]);
			} else {
				textviewPayment.setText("");
			}
			// The pattern prints at most two decimals and drops trailing zeros, so 12.50 shows as
			// 12.5 and 3.0 as 3.
			DecimalFormat df = new DecimalFormat("##########.##");
			// For example, a stored deposit of 0.5 displays as 5000.
			if (customer.getDeposit() != null) {
				textviewBooking.setText(df.format(customer.getDeposit() * 10000));// 定金保存到后台是以万元为单位
			}
			if (customer.getBuyPriceD() != null) {
				textViewDonePrice.setText(df.format(customer.getBuyPriceD()));
			}
			if (customer.getPriceDiscountD() != null) {
				textviewPreferentialPrice.setText(df.format(customer.getPriceDiscountD()));
			}
			if (StringUtil.isNotEmpty(customer.getGift())) {
				textviewPreferentialPresentation.setText(customer.getGift());
			}
			if (customer.getIsInsureIn() != null) {
				if (customer.getIsInsureIn()) {
					textviewIsInsureIn.setText("是");
				} else {
					textviewIsInsureIn.setText("否");
				}
			}
			if (customer.getIsDecorate() != null) {
				if (customer.getIsDecorate()) {
					textviewIsAdd.setText("是");
				} else {
					textviewIsAdd.setText("否");
				}
			}
			if (StringUtil.isNotEmpty(customer.getDecoration())) {
				textviewExquisiteDecorate.setText(customer.getDecoration());
			}
			// Address preselection tries three sources in order. It uses the customer's own
			// province, city and district first. If the customer has no province, it uses the
			// first customer returned by getFirstByCustomer, and if there is none, the current
			// user's company province and city.
			if (cities != null) {
				CharSequence[] provinces = new CharSequence[cities.size()];
				for (int i = 0; i < cities.size(); i++) {
					provinces[i] = cities.get(i).getValue();
				}

				if (StringUtil.isNotEmpty(customer.getProvince())) {
					for (int i = 0; i < provinces.length; i++) {
						if (customer.getProvince().equals(provinces[i])) {
							// The province listener in loadSpinner rebuilds the city list and
							// reapplies cityI. That is why cityI is stored next to
							// city_spinner.setSelection: the direct selection is lost when the
							// city adapter is replaced.
							province_spinner.setSelection(i);
							if (StringUtil.isNotEmpty(customer.getCity())) {
								CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
								for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
									citys[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
								}
								for (int j = 0; j < citys.length; j++) {
									if (customer.getCity().equals(citys[j])) {
										city_spinner.setSelection(j);
										cityI = j;
										if (StringUtil.isNotEmpty(customer.getDistrict())) {
											CharSequence[] countys = new CharSequence[((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size()];
											for (int iii = 0; iii < ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size(); iii++) {
												countys[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().get(iii)).getValue();
											}
											for (int k = 0; k < countys.length; k++) {
												if (customer.getDistrict().equals(countys[k])) {
													// countyI is set before select so that the
													// three-argument select applies it to the new county
													// adapter; the setSelection after it repeats the
													// same index.
													countyI = k;
													select(county_spinner, county_adapter, countys);
													county_spinner.setSelection(k);
												}
											}
										}
									}
								}
							}
						}
					}
				} else {
					// This fallback runs only for an existing customer with no province of its
					// own, and copies the address of the record returned by getFirstByCustomer.
					Customer cc = CustomerService.getInstance().getFirstByCustomer();
					if (cc != null) {
						if (StringUtil.isNotEmpty(cc.getProvince())) {
							for (int i = 0; i < provinces.length; i++) {
								if (cc.getProvince().equals(provinces[i])) {
									province_spinner.setSelection(i);
									if (StringUtil.isNotEmpty(cc.getCity())) {
										CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
										for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
											citys[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
										}
										for (int j = 0; j < citys.length; j++) {
											if (cc.getCity().equals(citys[j])) {
												city_spinner.setSelection(j);
												cityI = j;
												if (StringUtil.isNotEmpty(cc.getDistrict())) {
													CharSequence[] countys = new CharSequence[((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size()];
													for (int iii = 0; iii < ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size(); iii++) {
														countys[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().get(iii)).getValue();
													}
													for (int k = 0; k < countys.length; k++) {
														if (cc.getDistrict().equals(countys[k])) {
															countyI = k;
															select(county_spinner, county_adapter, countys);
															county_spinner.setSelection(k);
														}
													}
												}
											}
										}
									}
								}
							}
						}
					} else {
						// The last fallback uses the company's province and city and never
						// preselects a county.
						if (StringUtil.isNotEmpty(App.getUser_2().getCompanyProvince())) {
							for (int i = 0; i < provinces.length; i++) {
								if (App.getUser_2().getCompanyProvince().equals(provinces[i])) {
									province_spinner.setSelection(i);
									if (StringUtil.isNotEmpty(App.getUser_2().getCompanyCity())) {
										CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
										for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
											citys[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
										}
										for (int j = 0; j < citys.length; j++) {
											// Company cities match by containment rather than
											// equality. Any list entry whose text occurs inside
											// the company city string matches, and the last
											// matching entry wins.
											if (App.getUser_2().getCompanyCity().indexOf(citys[j].toString()) >= 0) {
												city_spinner.setSelection(j);
												cityI = j;
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// Empty stored values explicitly clear the address, backup phone and weixin fields.
			if (StringUtil.isNotEmpty(customer.getAddress())) {
				displayAddress.setText(customer.getAddress());
			} else {
				displayAddress.setText("");
			}
			if(StringUtil.isNotEmpty(customer.getBackupPhone())){
				editTextBackupPhone.setText(customer.getBackupPhone());
			}else{
				editTextBackupPhone.setText("");
			}
			if(StringUtil.isNotEmpty(customer.getWeixin())){
				editTextWeixin.setText(customer.getWeixin());
			}else{
				editTextWeixin.setText("");
			}
		}
		// Runs for both new and existing customers. It is not reached when the ownership check
		// above has finished the activity.
		initBase();
		// Cuts the owner name to 8 characters. The input filter from initView allows a 9th
		// character so that this watcher can catch it and show the toast.
		editTextVehicleName.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;  
			private int selectionStart ;  
			private int selectionEnd ;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;

			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextVehicleName.setBackgroundColor(Color.WHITE);
				selectionStart = editTextVehicleName.getSelectionStart();  
				selectionEnd = editTextVehicleName.getSelectionEnd(); 
				if (temp.length() > 8) {  
					s.delete(selectionStart-1, selectionEnd);  
					int tempSelection = selectionEnd;  
					editTextVehicleName.setText(s);  
					editTextVehicleName.setSelection(tempSelection);
					UIUtil.toastCenter("姓名最多只能输入8个字");
				}  
			}
		});
		// editTextName now carries two watchers: the textWatcher field from initView clears
		// highlights, and this one enforces 8 characters.
		editTextName.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;  
			private int selectionStart ;  
			private int selectionEnd ;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;

			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextName.setBackgroundColor(Color.WHITE);
				selectionStart = editTextName.getSelectionStart();  
				selectionEnd = editTextName.getSelectionEnd(); 
				if (temp.length() > 8) {  
					s.delete(selectionStart-1, selectionEnd);  
					int tempSelection = selectionEnd;  
					editTextName.setText(s);  
					editTextName.setSelection(tempSelection);
					UIUtil.toastCenter("姓名最多只能输入8个字");
				}  
			}
		});
	}

	/**
	 * Starts three independent remote fetches, for professions, customer sources and age groups.
	 * Each success parses the JSON list, saves every entry to its local table and replaces the
	 * name array. Each failure rebuilds the array from the local table. An empty list on either
	 * path leaves the previous array as it was, so a picker can open with no entries.
	 */
	private void initBase() {
		// 获取职业列表
		ProfessionRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				List<ProfessionDTO> list = Constants.GSON_SDF.fromJson(response.getData(),
						new TypeToken<List<ProfessionDTO>>() {
						}.getType());
				if (list != null && list.size() > 0) {
					List<String> professionNameList = new ArrayList<String>();
					for (ProfessionDTO professionDTO : list) {
						ProfessionService.getInstance().save(professionDTO.toProfession());
						professionNameList.add(professionDTO.getName());
					}
					professionNames = professionNameList.toArray(new String[professionNameList.size()]);
				}
			}

			// Offline path: names come from whatever the local table holds from earlier successful
			// fetches.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				List<Profession> list = ProfessionService.getInstance().loadAll();
				if (list != null && list.size() > 0) {
					List<String> professionNameList = new ArrayList<String>();
					for (Profession profession : list) {
						professionNameList.add(profession.getName());
					}
					professionNames = professionNameList.toArray(new String[professionNameList.size()]);
				}
			}
		});

		// 获取客户来源
		CreateReasonRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {

			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				List<CreateReasonDTO> list = Constants.GSON_SDF.fromJson(response.getData(),
						new TypeToken<List<CreateReasonDTO>>() {
						}.getType());
				if (list != null && list.size() > 0) {
					List<String> createReasonNameList = new ArrayList<String>();
					for (CreateReasonDTO createReasonDTO : list) {
						CreateReasonService.getInstance().save(createReasonDTO.toCreateReason());
						createReasonNameList.add(createReasonDTO.getName());
					}
					createReasonNames = createReasonNameList.toArray(new String[createReasonNameList.size()]);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				List<CreateReason> list = CreateReasonService.getInstance().loadAll();
				if (list != null && list.size() > 0) {
					List<String> createReasonNameList = new ArrayList<String>();
					for (CreateReason createReason : list) {
						createReasonNameList.add(createReason.getName());
					}
					createReasonNames = createReasonNameList.toArray(new String[createReasonNameList.size()]);
				}
			}
		});

		// 获取年龄段
		AgeGroupRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {

			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				List<AgeGroupDTO> list = Constants.GSON_SDF.fromJson(response.getData(),
						new TypeToken<List<AgeGroupDTO>>() {
						}.getType());
				if (list != null && list.size() > 0) {
					List<String> ageGroupNameList = new ArrayList<String>();
					for (AgeGroupDTO ageGroupDTO : list) {
						AgeGroupService.getInstance().save(ageGroupDTO.toAgeGroup());
						ageGroupNameList.add(ageGroupDTO.getName());
					}
					ageGroupNames = ageGroupNameList.toArray(new String[ageGroupNameList.size()]);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				List<AgeGroup> list = AgeGroupService.getInstance().loadAll();
				if (list != null && list.size() > 0) {
					List<String> ageGroupNameList = new ArrayList<String>();
					for (AgeGroup ageGroup : list) {
						ageGroupNameList.add(ageGroup.getName());
					}
					ageGroupNames = ageGroupNameList.toArray(new String[ageGroupNameList.size()]);
				}
			}
		});
	}

	/**
	 * Only the campaign request code is handled, and only when the result carries data. A missing
	 * id, or an id not found in the local table, shows a failure toast and leaves the customer
	 * unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (requestCode) {
			case RESULT_CODE_MARKETING_CAMPAIGN:
				String marketingCampaignId = data.getStringExtra("key_customer_campaign_id");
				if(null == marketingCampaignId){
					UIUtil.toastLong("营销活动选择失败");
					return;
				}
				marketingCampaign = MarketingCampaignService.getInstance().load(marketingCampaignId);
				if(null == marketingCampaign){
					UIUtil.toastLong("营销活动选择失败");
					return;
				}
				// Picking the campaign the customer already has toggles it off. For example, with
				// campaign X stored, picking X again clears the id and the label, while picking Y
				// stores Y and shows its name.
				if(customer.getCampaignId() != null && customer.getCampaignId().equals(marketingCampaignId)){
					// 没有变
					customer.setCampaignId(null);
					textViewMarketingCampaign.setText("");
				}else{
					// 有变
					customer.setCampaignId(marketingCampaignId);
					textViewMarketingCampaign.setText(marketingCampaign.getName());
					textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
				}
				break;
			default :
				break;
			}
		}
	}

	public final String REQUEST_FROM_IMPORT = "request_from_import";
	public final String REQUEST_FROM_CREATE = "request_from_create";
	private String[] professionNames = new String[]{};
	private String[] createReasonNames = new String[]{};
	/**
	 * The single working record that every picker, both validators and saveCustomer write into.
	 * initView creates it, and initData may replace it with a loaded record.
	 */
	private Customer customer;
	private String name;
	private String phone;
	/**
	 * A value of 0 marks a new customer; initData assigns it from the key_customer_id extra.
	 */
	Long customerId = (long) 0;
	
	/**
	 * Replaced in initData with today's midnight. Until then it holds the construction time.
	 */
	private Date todayZero = new Date();
	
	/**
	 * List pickers preselect the current value when it matches an entry, and otherwise pass -1 so
	 * nothing is checked. A choice writes both the label and the customer field, then closes the
	 * dialog.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.text_view_customer_form_booking_info_vehicle_fragment_age_group:
			int ageGroupcheckedItem = -1;
			if (customer.getAge() != null) {
				for (int i = 0; i < ageGroupNames.length; i++) {
					if (ageGroupNames[i].equals(customer.getAge())) {
						ageGroupcheckedItem = i;
						break;
					}
				}
			}
			UIUtil.singleChoice(getActivity(), "选择年龄组", null, null, null, null, null, ageGroupNames, ageGroupcheckedItem, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface di, int position) {
		        	textViewAgeGroup.setText(ageGroupNames[position]);
		        	customer.setAge(ageGroupNames[position]);
					di.dismiss();
		        }
		    });
			break;
		// Year, month and day each open the full date picker when empty. When filled, a confirm
		// dialog either clears all three parts and the birthday, or reopens the same picker.
		case R.id.text_view_customer_form_booking_info_vehicle_fragment_year:
			if (textViewYear.getText().toString().equals("")) {
				showBirthDayYear();
			} else {
				UIUtil.confirm(getActivity(), "提示", null, "取消选择", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						textViewYear.setText("");
						textViewMonth.setText("");
						textViewDay.setText("");
						customer.setBirthday(null);
					}
				}, "重新选择", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showBirthDayYear();
					}
				});
			}
			break;
		case R.id.text_view_customer_form_booking_info_vehicle_fragment_month:
			if (textViewMonth.getText().toString().equals("")) {
				showBirthDayYear();
			} else {
				UIUtil.confirm(getActivity(), "提示", null, "取消选择", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						textViewYear.setText("");
						textViewMonth.setText("");
						textViewDay.setText("");
						customer.setBirthday(null);
					}
				}, "重新选择", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showBirthDayYear();
					}
				});
			}
			break;
		case R.id.text_view_customer_form_booking_info_vehicle_fragment_day:
			if (textViewDay.getText().toString().equals("")) {
				showBirthDayYear();
			} else {
				UIUtil.confirm(getActivity(), "提示", null, "取消选择", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						textViewYear.setText("");
						textViewMonth.setText("");
						textViewDay.setText("");
						customer.setBirthday(null);
					}
				}, "重新选择", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showBirthDayYear();
					}
				});
			}
			break;
		case R.id.text_view_customer_form_booking_info_vehicle_fragment_profession:
			int professioncheckedItem = -1;
			if (customer.getJob() != null) {
				for (int i = 0; i < professionNames.length; i++) {
					if (professionNames[i].equals(customer.getJob())) {
						professioncheckedItem = i;
						break;
					}
				}
			}
			UIUtil.singleChoice(getActivity(), "选择职业", null, null, null, null, null, professionNames, professioncheckedItem, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface di, int position) {
		        	textViewProfession.setText(professionNames[position]);
		        	customer.setJob(professionNames[position]);
					di.dismiss();
		        }
		    });
			break;
		case R.id.text_view_customer_form_booking_info_fragment_create_reason:
			// With no sources loaded yet, the click only starts all three fetches again and shows
			// nothing. The user has to tap again once the lists arrive.
			if(createReasonNames.length == 0){
				initBase();
				return;
			}
			int createReasoncheckedItem = -1;
			if (customer.getCreateReason() != null) {
				for (int i = 0; i < createReasonNames.length; i++) {
					if (createReasonNames[i].equals(customer.getCreateReason())) {
						createReasoncheckedItem = i;
						break;
					}
				}
			}
			UIUtil.singleChoice(getActivity(), "选择客户来源", null, null, null, null, null, createReasonNames, createReasoncheckedItem, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface di, int position) {
		        	textViewCreateReason.setText(createReasonNames[position]);
		        	customer.setCreateReason(createReasonNames[position]);
					di.dismiss();
		        }
		    });
			break;
		case R.id.text_view_customer_form_booking_info_fragment_marketing_campaign:
			// The current campaign id, when set, is passed to the list screen as
			// key_customer_campaign_id; the result comes back through onActivityResult.
			if(customer.getCampaignId() != null){
				Intent intent = new Intent(getActivity(),MarketingCampaignListScreen.class);
				intent.putExtra("key_customer_campaign_id", customer.getCampaignId());
				startActivityForResult(intent, RESULT_CODE_MARKETING_CAMPAIGN);
			}else{
				startActivityForResult(new Intent(getActivity(),MarketingCampaignListScreen.class), RESULT_CODE_MARKETING_CAMPAIGN);
			}
			break;
		case R.id.text_view_customer_form_booking_info_vehicle_fragment_serial:
			startActivityForResult(new Intent(getActivity(), BrandListScreen.class),
					RESULT_CODE_SERIAL);
			break;
		default :
			break;
		}
	}
	
	/**
	 * Entry point for saving. An empty trimmed name is marked red and stops the save here.
	 * Otherwise the phone check runs in save mode, and saveCustomer is called only from that
	 * check's callbacks.
	 */
	public void save() {
		if(editTextName.getText().toString().trim().equals("")){
			UIUtil.toastCenter("姓名不能为空，请输入");
			editTextName.setBackgroundColor(Color.RED);
			editTextName.requestFocus();
		}else{
			editTextName.setBackgroundColor(Color.WHITE);
			validatePhone(PHONE_VALIDATE_SAVE);
		}
	}
	/**
	 * Modes for validatePhone. FOCUS_CHANGE only checks and reports. SAVE also calls saveCustomer
	 * when the server check passes or the query fails.
	 */
	private final int PHONE_VALIDATE_FOCUS_CHANGE = 1;
	private final int PHONE_VALIDATE_SAVE = 2;
	/**
	 * True once a server query for a phone has succeeded. Edits to either phone field reset it,
	 * and the sex listener reads it to decide whether to check again.
	 */
	private boolean hasValidated = false;
	private void validatePhone( final int type) {
		/**移除输入框所有空格*/
		final String phone = StringUtil.phoneNumber(StringUtil
				.stringFilter(editTextPhone.getText().toString().trim()));
		// Writing the cleaned number back fires the phone watcher, which resets hasValidated
		// before the remote query can set it again.
		editTextPhone.setText(phone);
		// Fewer than 6 characters after cleaning fails at once without any lookup, and in save
		// mode nothing is saved.
		if(phone.length() < 6){
			UIUtil.toastCenter("号码至少6位");
			editTextPhone.setBackgroundColor(Color.RED);
			editTextPhone.requestFocus();
		}else{
			editTextPhone.setBackgroundColor(Color.WHITE);
				/**
				 * 实现在本地数据库中的校验
				 */
				customer.setPhone(phone);
				// The local lookup passes null as the second argument. A match blocks the number
				// when this customer is new, or when both records have ids and they differ as int
				// values. For example, editing customer 7 is blocked if the number belongs to
				// local customer 9, and passes if it belongs to customer 7 itself.
				final Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(phone,null);
				if ((customer.getId() == null && searchCustomer != null)
						|| (customer.getId() != null && searchCustomer != null && searchCustomer.getId() != null && customer.getId().intValue() != searchCustomer.getId().intValue())) {
					/**
					 * 本地已有该号码的其他客户，提示已建卡
					 */
					textViewOtherConsultant.setText("号码已被" + App.getUser_2().getName() + "建卡");
					textViewOtherConsultant.setVisibility(View.VISIBLE);
					editTextPhone.setBackgroundColor(Color.RED);
					editTextPhone.requestFocus();
				}else{
					textViewOtherConsultant.setText("");
					textViewOtherConsultant.setVisibility(View.GONE);
					editTextPhone.setBackgroundColor(Color.WHITE);
					// The server query is made only after the local check passes, and its
					// callbacks decide whether saving goes ahead.
					CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<Response<CustomerDTO>>() {
						@Override
						public void onSuccess(Response<CustomerDTO> response) {
							super.onSuccess(response);
							// 实现于后台的校验
							hasValidated = true;
							// Server results are checked in order. A lead of type 线索 blocks the
							// number with its creator's name, and a card with another consultant
							// id blocks it with that consultant's name. The current user's own
							// card blocks only when this local record has no remote id. No data at
							// all, or the user's own synced card, lets save mode continue.
							if (response != null && response.getData() != null) {
								Customer customerRemote = response.getData().toCustomer();
								if(customerRemote.getType() != null && "线索".equals(customerRemote.getType())){
									String toast = "号码是"
											+ (customerRemote.getCreator() == null ? "" : customerRemote.getCreator())
											+ "的线索";
									textViewOtherConsultant.setText(toast);
									textViewOtherConsultant.setVisibility(View.VISIBLE);
									editTextPhone.requestFocus();
									editTextPhone.setBackgroundColor(Color.RED);
									return ;
								}  else if (customerRemote.getConsultantId() != null) {
									if (!customerRemote.getConsultantId().equals(App.getUser_2().getId())) {
										String toast = "号码已被"
												+ (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant())
												+ "建卡";
										textViewOtherConsultant.setText(toast);
										textViewOtherConsultant.setVisibility(View.VISIBLE);
										editTextPhone.requestFocus();
										editTextPhone.setBackgroundColor(Color.RED);
										return ;
									} else {
										if (customer.getRemoteId() == null){
											/**
											 * 后台有，而本地客户没有远程记录，就把后台的存在本地
											 */
											showDuplicateToast(customerRemote);
											return ;
										}
									}
								}
							} else {
								textViewOtherConsultant.setText("");
								textViewOtherConsultant.setVisibility(View.GONE);
							}
							if (type == PHONE_VALIDATE_SAVE) {
								// 保存客户
								saveCustomer();
							}
						}
						
						// Stores the server copy in the local database and marks the phone red. In
						// save mode this means the edited record itself is not saved.
						private void showDuplicateToast(Customer customerRemote) {
							CustomerService.getInstance().save(customerRemote);
							UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
							editTextPhone.setBackgroundColor(Color.RED);
							editTextPhone.requestFocus();
						}

						// A failed query does not block saving: in save mode the record is stored
						// locally anyway, and hasValidated keeps its previous value.
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (type == PHONE_VALIDATE_SAVE) {
								saveCustomer();
							}
						}
					});
				}
			}
	}
	
	/**
	 * Copies the remaining form fields into customer, storing empty text as an empty string. The
	 * address parts are overwritten only when the matching spinner has a selection.
	 */
	private void saveCustomer(){
		textViewOtherConsultant.setVisibility(View.GONE);
		editTextPhone.setBackgroundColor(Color.WHITE);
		customer.setName(editTextName.getText().toString().trim());
		if(StringUtil.isNotEmpty(editTextRemark.getText().toString())){
			customer.setRemarkB(editTextRemark.getText().toString());
		}else{
			customer.setRemarkB("");
		}
		if(StringUtil.isNotEmpty(editTextVehicleName.getText().toString())){
			customer.setOwnerName(editTextVehicleName.getText().toString());
		}else {
			customer.setOwnerName("");
		}
		if(StringUtil.isNotEmpty(editTextVehiclePhone.getText().toString())){
			customer.setOwnerPhone(editTextVehiclePhone.getText().toString());
		}else{
			customer.setOwnerPhone("");
		}
		if (province_spinner != null && province_spinner.getSelectedItem() != null) {
			customer.setProvince(province_spinner.getSelectedItem().toString());
		}
		if (city_spinner != null && city_spinner.getSelectedItem() != null) {
			customer.setCity(city_spinner.getSelectedItem().toString());
		}
		if (county_spinner != null && county_spinner.getSelectedItem() != null) {
			customer.setDistrict(county_spinner.getSelectedItem().toString());
		}
		if(displayAddress.getText() != null &&!"".equals(displayAddress.getText().toString())){
			customer.setAddress(displayAddress.getText().toString());
		}else{
			customer.setAddress("");
		}
		// The campaign id is taken from marketingCampaign whenever the label is not empty.
		// initData and onActivityResult set the label and marketingCampaign together.
		if(textViewMarketingCampaign.getText() != null && !"".equals(textViewMarketingCampaign.getText().toString())){
			customer.setCampaignId(marketingCampaign.getId());
		}
		if(StringUtil.isNotEmpty(editTextBackupPhone.getText().toString())){
			customer.setBackupPhone(editTextBackupPhone.getText().toString());
		}else{
			customer.setBackupPhone("");
		}
		if(StringUtil.isNotEmpty(editTextWeixin.getText().toString())){
			customer.setWeixin(editTextWeixin.getText().toString());
		}else {
			customer.setWeixin("");
		}
		// The record is first stored locally as unsynced. A successful remote update saves it
		// again with isSync set to true.
		customer.setIsSync(false);
		// 保存在本地
		CustomerService.getInstance().save(customer);
		try {
			if(!getActivity().isFinishing()){
				UIUtil.showLoadingDialog(getActivity());
				UIUtil.hideKeypad(getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only records that already have a remote id are pushed, through update with the phone the
		// record was loaded with. Records without one are stored locally only. Every path
		// dismisses the loading dialog, sets result code 5 and finishes the activity.
		if (customer.getRemoteId() != null) {
			CustomerRemoteService.getInstance().update(customer,backupPhone,new AsyncCallBack<Response<String>>() {
				@Override
				public void onSuccess(Response<String> response) {
					super.onSuccess(response);
					customer.setIsSync(true);
					CustomerService.getInstance().save(customer);
					UIUtil.dismissLoadingDialog();
					try {
						getActivity().setResult(5);
						getActivity().finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Upload failure still finishes with result 5. The toast says the data is kept
					// on the phone to be uploaded later.
					UIUtil.toastLong(uploadErrorToast);
					UIUtil.dismissLoadingDialog();
					try {
						getActivity().setResult(5);
						getActivity().finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			UIUtil.dismissLoadingDialog();
			try {
				getActivity().setResult(5);
				getActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	final String uploadErrorToast = "保存成功，暂存在手机，稍后自动尝试再次上传";
	/**
	 * Opens the date dialog in mode 0 and sets year, month and day together. Returning false for a
	 * date after todayZero rejects it and leaves the fields and the birthday as they were.
	 */
	protected void showBirthDayYear() {
		UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				if(date.after(todayZero)){
					UIUtil.toastLong("不能选择今日之后的日期！");
					return false;
				}
				textViewYear.setText(Constants.SDF_Y.format(date));
				textViewMonth.setText(Constants.SDF_M.format(date));
				textViewDay.setText(Constants.SDF_D.format(date));
				customer.setBirthday(date);
				return true;
			}
		}, 0);
	}

	/**
	 * Mode 1 variant that replaces only the month text. The birthday is rebuilt from the three
	 * texts only when the year and day are also filled.
	 */
	protected void showBirthDayMonth() {
		UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				textViewMonth.setText(Constants.SDF_M.format(date));
				if(!textViewYear.getText().toString().equals("") && !textViewDay.getText().toString().equals("")){
					int year = Integer.parseInt(textViewYear.getText().toString());
					int month = Integer.parseInt(textViewMonth.getText().toString());
					int day = Integer.parseInt(textViewDay.getText().toString());
					Calendar c = Calendar.getInstance();
					// Calendar months count from 0, hence month - 1: texts 1990, 3 and 15 give 15
					// March 1990. The time of day stays at the current time rather than midnight.
					c.set(year, month - 1, day);
					Date time = c.getTime();
					customer.setBirthday(time);
				}
				return true;
			}
		}, 1);
	}

	/**
	 * Mode 2 variant with the same future-date rejection as the year picker. It replaces the day
	 * text and rebuilds the birthday once the year and month are filled.
	 */
	protected void showBirthDayDay() {
		UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				if(date.after(todayZero)){
					UIUtil.toastLong("不能选择今日之后的日期！");
					return false;
				}
				textViewDay.setText(Constants.SDF_D.format(date));
				if(!textViewMonth.getText().toString().equals("") && !textViewYear.getText().toString().equals("")){
					int year = Integer.parseInt(textViewYear.getText().toString());
					int month = Integer.parseInt(textViewMonth.getText().toString());
					int day = Integer.parseInt(textViewDay.getText().toString());
					Calendar c = Calendar.getInstance();
					c.set(year, month - 1, day);
					Date time = c.getTime();
					customer.setBirthday(time);
				}
				return true;
			}
		}, 2);
	}
	
	/**
	 * Reports page start and resume when the fragment becomes visible to the user, and page end
	 * and pause when it stops being visible, under the name CustomerFormVehicleFragment.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			MobclickAgent.onPageStart("CustomerFormVehicleFragment");
			MobclickAgent.onResume(getActivity());
		} else {
			MobclickAgent.onPageEnd("CustomerFormVehicleFragment");
			MobclickAgent.onPause(getActivity());
		}
	}
	

	/********************************城市三级联动选择器********************************/
	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_province)
	private Spinner province_spinner;
	private ArrayAdapter<CharSequence> province_adapter;
	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_city)
	private Spinner city_spinner;
	private ArrayAdapter<CharSequence> city_adapter;
	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_county)
	private Spinner county_spinner;
	private ArrayAdapter<CharSequence> county_adapter;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant_backup)
	private TextView textViewOtherConsultantBackup;// 查询号码属于其他顾问标识
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_address)
	private EditText displayAddress; // 地址
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_backup_phone)
	private EditText editTextBackupPhone;// 备用电话
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_weixin)
	private EditText editTextWeixin;//微信
	/**
	 * Province list where each entry's children are cities and each city's children are counties.
	 * It is read from the preferences cache or set by analyseCities, and spinner positions index
	 * directly into it.
	 */
	List<CitiesDTO> cities;
	/**
	 * Positions of the current province and city selections. The nested listeners use them to walk
	 * down the tree.
	 */
	private Integer cityId;
	private Integer provinceId;

	/**
	 * Builds the province spinner from cities and installs a listener chain. Selecting a province
	 * rebuilds the city spinner and installs the city listener, and selecting a city rebuilds the
	 * county spinner and installs the county listener. cities must be non-empty before this runs,
	 * because the listeners index into it.
	 */
	private void loadSpinner() {
		province_spinner.setPrompt("请选择省份");
		CharSequence[] strings = new CharSequence[cities.size()];
		for (int i = 0; i < cities.size(); i++) {
			strings[i] = cities.get(i).getValue();
		}
		province_adapter = new ArrayAdapter<CharSequence>(getActivity(),R.layout.spinner_item, strings);
		province_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		province_spinner.setAdapter(province_adapter);
		province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				provinceId = province_spinner.getSelectedItemPosition();
				strProvince = province_spinner.getSelectedItem().toString();
				Log.v("test", "province: " + province_spinner.getSelectedItem().toString() + provinceId.toString());
				city_spinner.setPrompt("请选择城市");
				CharSequence[] strings = new CharSequence[cities.get(provinceId).getChild().size()];
				for (int i = 0; i < cities.get(provinceId).getChild().size(); i++) {
					strings[i] = ((CitiesDTO) cities.get(provinceId).getChild().get(i)).getValue();
				}
				// cityI is applied once and then reset, so later manual province changes start at
				// the first city. For example, a preselected cityI of 4 selects city 4 on the
				// first rebuild only.
				select(city_spinner, city_adapter, strings,cityI);
				cityI = -1;
				city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						cityId = city_spinner.getSelectedItemPosition();
						strCity = city_spinner.getSelectedItem().toString();
						Log.v("test", "city: " + city_spinner.getSelectedItem().toString() + cityId.toString());
						county_spinner.setPrompt("请选择县区");
						CharSequence[] strings = new CharSequence[((CitiesDTO) cities.get(provinceId).getChild().get(cityId)).getChild().size()];
						for (int i = 0; i < ((CitiesDTO) cities.get(provinceId).getChild().get(cityId)).getChild().size(); i++) {
							strings[i] = ((CitiesDTO) ((CitiesDTO) cities.get(provinceId).getChild().get(cityId)).getChild().get(i)).getValue();
						}
						select(county_spinner, county_adapter, strings);
						// countyI is consumed the same way once the county list has been rebuilt.
						countyI =-1;
						county_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								strCounty = county_spinner.getSelectedItem().toString();
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								
							}
						});

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}
	/**
	 * Text of the current selections, kept up to date by the listeners. saveCustomer reads the
	 * spinners directly instead.
	 */
	private String strProvince;
	private String strCity;
	private String strCounty;
	
  /**
   * Pending city and county positions to apply on the next list rebuild; -1 means there is none.
   */
  int cityI=-1;
  int countyI=-1;
	/**
	 * Replaces the spinner's adapter with a fresh one over ss and selects the pending county
	 * index, if there is one. That index always comes from the countyI field, whichever spinner is
	 * passed. aa is only a parameter, so the caller's adapter field is not replaced.
	 */
	private void select(Spinner spin, ArrayAdapter<CharSequence> aa,CharSequence[] ss){
		
		CharSequence[] strings = ss;
		int countyI = this.countyI;
		aa = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_item, strings);
		aa.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spin.setAdapter(aa);
        // Any exception from setSelection is printed and ignored, and the new adapter stays set.
        try {
        	if(this.countyI !=-1){
        		spin.setSelection(countyI,true);
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the other select, but the pending position arrives as an argument, and -1 skips the
	 * selection.
	 */
	private void select(Spinner spin, ArrayAdapter<CharSequence> aa,CharSequence[] ss,int pos){
		
		CharSequence[] strings = ss;
		int cityI = pos;
		aa = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_item, strings);
		aa.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spin.setAdapter(aa);
		if(pos != -1){
			try {
				spin.setSelection(cityI,true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**********************************************************************************/
	
	class LoadCitiesCallback extends AsyncCallBack<Response<String>> {
		public LoadCitiesCallback() {
		}

		/**
		 * Parses the Page of cities, makes its data the live tree and caches the whole page JSON
		 * under the key initData reads. It then builds the spinners and queues the customer's
		 * address. Failure only calls the parent callback, so the spinners stay unbuilt.
		 */
		@Override
		public void onSuccess(Response<String> response) {
			super.onSuccess(response);
			// 后台返回数据为Page类型 json->Page<CitiesDTO>
			Page<CitiesDTO> page = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<Page<CitiesDTO>>() {
			}.getType());
			// 保存城市信息
			analyseCities(page.getData());
			PreferencesUtil.putString("sp_cities_info_key", new Gson().toJson(page));
			// 加载省市区选择器
			loadSpinner();
			preselectCustomerAddress();

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}

	}
	/**
	 * 保存城市信息
	 * @param cities
	 */
	private void analyseCities(List<CitiesDTO> cities) {
		// Only replaces the field; no parsing or filtering is done.
		this.cities = cities;
	}

	/**
	 * Finds the customer's province, city and district in the tree, storing the city and county
	 * positions in cityI and countyI before selecting the province. The province listener then
	 * applies them as it rebuilds the lower lists. For example, province 2, city 5 and district 1
	 * give cityI 5, countyI 1 and province selection 2. It does nothing when the customer has no
	 * province.
	 */
	private void preselectCustomerAddress() {
		if (customer == null || !StringUtil.isNotEmpty(customer.getProvince())) {
			return;
		}
		for (int i = 0; i < cities.size(); i++) {
			if (customer.getProvince().equals(cities.get(i).getValue())) {
				for (int j = 0; j < cities.get(i).getChild().size(); j++) {
					CitiesDTO city = (CitiesDTO) cities.get(i).getChild().get(j);
					if (StringUtil.isNotEmpty(customer.getCity()) && customer.getCity().equals(city.getValue())) {
						cityI = j;
						for (int k = 0; k < city.getChild().size(); k++) {
							if (StringUtil.isNotEmpty(customer.getDistrict()) && customer.getDistrict().equals(((CitiesDTO) city.getChild().get(k)).getValue())) {
								countyI = k;
							}
						}
					}
				}
				province_spinner.setSelection(i);
			}
		}
	}
	    /**
	     * Labels indexed by the stored payMode in initData, at positions 0, 1 and 2.
	     */
	    private String[] prePayModeNames = new String[] { "全款", "分期",
				"先全款后分期" };
	    /**
	     * 校验备用电话
	     */
	    
	    private void validateBackupPhone() {
			/**移除输入框所有空格*/
			final String phone = StringUtil.phoneNumber(StringUtil
					.stringFilter(editTextBackupPhone.getText().toString().trim()));
			// Uses the same cleaning and 6-character rule as validatePhone. Writing the text back
			// fires the backup watcher, which resets hasValidated.
			editTextBackupPhone.setText(phone);
			if(phone.length() < 6){
				UIUtil.toastCenter("号码至少6位");
				editTextBackupPhone.setBackgroundColor(Color.RED);
				editTextBackupPhone.requestFocus();
			}else{
				editTextBackupPhone.setBackgroundColor(Color.WHITE);
					/**
					 * 实现在本地数据库中的校验
					 */
					customer.setBackupPhone(phone);
					// Unlike the main phone check, the local lookup passes the customer's sale
					// event id as the second argument.
					final Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(phone,customer.getSaleEventId());
					if ((customer.getId() == null && searchCustomer != null)
							|| (customer.getId() != null && searchCustomer != null && searchCustomer.getId() != null && customer.getId().intValue() != searchCustomer.getId().intValue())) {
						/**
						 * 本地已有该号码的其他客户，提示已建卡
						 */
						textViewOtherConsultantBackup.setText("号码已被" + App.getUser_2().getName() + "建卡");
						textViewOtherConsultantBackup.setVisibility(View.VISIBLE);
						editTextBackupPhone.setBackgroundColor(Color.RED);
						editTextBackupPhone.requestFocus();
					}else{
						textViewOtherConsultantBackup.setText("");
						textViewOtherConsultantBackup.setVisibility(View.GONE);
						editTextBackupPhone.setBackgroundColor(Color.WHITE);
						// The results only update the backup warning label and the field
						// highlight; this check never triggers a save.
						CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<Response<CustomerDTO>>() {
							@Override
							public void onSuccess(Response<CustomerDTO> response) {
								super.onSuccess(response);
								// 实现于后台的校验
								hasValidated = true;
								if (response != null && response.getData() != null) {
									Customer customerRemote = response.getData().toCustomer();
									if(customerRemote.getType() != null && "线索".equals(customerRemote.getType())){
										String toast = "号码是"
												+ (customerRemote.getCreator() == null ? "" : customerRemote.getCreator())
												+ "的线索";
										textViewOtherConsultantBackup.setText(toast);
										textViewOtherConsultantBackup.setVisibility(View.VISIBLE);
										editTextBackupPhone.requestFocus();
										editTextBackupPhone.setBackgroundColor(Color.RED);
									}  else if (customerRemote.getConsultantId() != null) {
										if (!customerRemote.getConsultantId().equals(App.getUser_2().getId())) {
											String toast = "号码已被"
													+ (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant())
													+ "建卡";
											textViewOtherConsultantBackup.setText(toast);
											textViewOtherConsultantBackup.setVisibility(View.VISIBLE);
											editTextBackupPhone.requestFocus();
											editTextBackupPhone.setBackgroundColor(Color.RED);
										} else {
											if (customer.getRemoteId() == null){
												/**
												 * 后台有，而本地客户没有远程记录，就把后台的存在本地
												 */
												showDuplicateToast(customerRemote);
												return ;
											}
										}
									}
								} else {
									textViewOtherConsultantBackup.setText("");
									textViewOtherConsultantBackup.setVisibility(View.GONE);
								}
							}
							
							private void showDuplicateToast(Customer customerRemote) {
								CustomerService.getInstance().save(customerRemote);
								UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
								editTextBackupPhone.setBackgroundColor(Color.RED);
								editTextBackupPhone.requestFocus();
							}
							
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
							}
						});
					}
				}
		}
	
	/**
	 * Attached to the name field in initView. Any name edit clears both the phone and name
	 * highlights but leaves hasValidated as it was.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			editTextPhone.setBackgroundColor(Color.WHITE);
			editTextName.setBackgroundColor(Color.WHITE);
		}
	};
}
