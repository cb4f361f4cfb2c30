/*
 * Shows and edits one customer's profile and vehicle details, collecting the edits in one
 * VehicleCustomer model that validate() checks and completes for the caller. setCustomerId must
 * come before initData. initView must run before initData, because it creates the model that the
 * fill-in code writes to. initData loads the province tree, fills the form from the stored
 * VehicleCustomer or Customer, and starts initBase, which fetches the option lists for the pick
 * dialogs. The province, city and county spinners cascade through nested selection listeners, and
 * cityI and countyI carry saved positions from the fill-in code to those listeners. One radio
 * group turns the replacement inputs on and off, and its listener uses initReplaceNo to tell
 * load-time checks from user changes.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import cn.obrotec.sa.dao.VehicleCustomer;
import cn.obrotec.sa.dto.base.AgeGroupDTO;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.dto.base.CreateReasonDTO;
import cn.obrotec.sa.dto.base.MarketingCampaignDTO;
import cn.obrotec.sa.dto.base.ProfessionDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.AgeGroupRemoteService;
import cn.obrotec.sa.remote.service.base.CitiesRemoteService;
import cn.obrotec.sa.remote.service.base.CreateReasonRemoteService;
import cn.obrotec.sa.remote.service.base.MarketingCampaignRemoteService;
import cn.obrotec.sa.remote.service.base.ProfessionRemoteService;
import cn.obrotec.sa.service.base.AgeGroupService;
import cn.obrotec.sa.service.base.CreateReasonService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.base.ProfessionService;
import cn.obrotec.sa.service.contact.VehicleCustomerService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.MarketingCampaignListScreen;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 客户表单基础信息
 */

@SuppressWarnings("deprecation")
public class HistoryFormCustomerInfoFragment  extends StateFragment implements View.OnClickListener {
	/**
	 * The customer's name. validate() requires it to be non-empty and marks it red when it is
	 * missing. The text watchers set in initView and initData turn the background white again on
	 * the next edit.
	 */
	@InjectView(R.id.edit_text_history_form_customer_info_fragment_name)
	private EditText editTextName;//姓名
   	/**
   	 * Sex group. Its listener in initView writes "女" when the female button is checked and "男" for
   	 * any other checked button, so each change leaves one of those two values in the model.
   	 */
   	@InjectView(R.id.radio_group_history_form_customer_info_fragment_sex)
   	private RadioGroup radioGroupSex;//性别
   	@InjectView(R.id.radio_button_history_form_customer_info_fragment_male)//男
   	private RadioButton radioButtonMale;
   	@InjectView(R.id.radio_button_history_form_customer_info_fragment_female)//女
   	private RadioButton radioButtonFemale;
   	/**
   	 * Customer phone. Both fill-in methods show the stored phone and disable the field, and
   	 * validate() does not read it.
   	 */
   	@InjectView(R.id.edit_text_history_form_customer_info_fragment_phone)
   	private EditText editTextPhone;//电话
   	/**
   	 * Shows the chosen age group. A click opens a single-choice dialog over ageGroupNames.
   	 */
   	@InjectView(R.id.text_view_history_form_customer_info_fragment_age_group)
   	private TextView textViewAgeGroup;//年龄组
   	@InjectView(R.id.text_view_history_form_customer_info_fragment_create_reason)
   	private TextView textViewCreateReason;//客户来源
   	/**
   	 * Option names for the age group and source dialogs. They start empty, and the initBase
   	 * callbacks replace them as whole arrays, so a dialog opened before a reply arrives lists no
   	 * items.
   	 */
   	private String[] ageGroupNames = new String[] {};
   	private String[] createReasonNames = new String[] {};
   	@InjectView(R.id.text_view_history_form_customer_info_fragment_marketing_campaign)
   	private TextView textViewMarketingCampaign;//选择营销活动
   	/**
   	 * Request code passed to startActivityForResult for the campaign list and matched again in
   	 * onActivityResult.
   	 */
   	private final int RESULT_CODE_MARKETING_CAMPAIGN = 10;
 	final String uploadErrorToast = "保存成功，暂存在手机，稍后自动尝试再次上传";
   	@InjectView(R.id.text_view_history_form_customer_info_fragment_profession)
   	private TextView textViewProfession;//职业
   	/**
   	 * Owner name and phone. validate() requires both, and initCustomer fills them from the
   	 * customer's own name and phone when the record has no owner values.
   	 */
   	@InjectView(R.id.edit_text_history_form_customer_info_fragment_vehicle_name)
   	private EditText editTextVehicleName; 
   	@InjectView(R.id.edit_text_history_form_customer_info_fragment_vehicle_phone)
	private EditText editTextVehiclePhone; 
   	/**
   	 * Backup phone and weixin are optional. validate() stores an empty string for either one when
   	 * its field is empty.
   	 */
   	@InjectView(R.id.edit_text_customer_form_new_info_fragment_backup_phone)
	private EditText editTextBackupPhone;//备用电话
   	@InjectView(R.id.edit_text_customer_form_new_info_fragment_weixin)
	private EditText editTextWeixin;//微信
   	@InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant_backup)
	private TextView textViewOtherConsultantBackup;
   	/**
   	 * Region spinners. loadSpinner and select() rebuild their adapters, and validate() reads each
   	 * spinner's selected item text directly.
   	 */
   	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_province)
   	private Spinner province_spinner;
   	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_city)
   	private Spinner city_spinner;
   	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_county)
   	private Spinner county_spinner;
   	@InjectView(R.id.edit_text_customer_form_new_info_fragment_address)
   	private EditText displayAddress;//地址
 	
  
	/**
	 * province_adapter is set in loadSpinner. The city and county adapters are handed to select(),
	 * which builds and installs a new adapter of its own on every call.
	 */
	private ArrayAdapter<CharSequence> province_adapter;
	private ArrayAdapter<CharSequence> city_adapter;
	private ArrayAdapter<CharSequence> county_adapter;
	/**
	 * Province tree. Each entry's getValue() is the province name and getChild() holds its cities,
	 * whose own children are the counties. Null or empty means it is not loaded yet; initData
	 * reads it from preferences and LoadCitiesCallback fetches it from the server.
	 */
	List<CitiesDTO> cities;
	/**
	 * Positions picked in the province and city spinners. They are used as indexes into cities
	 * when the next level's list is built.
	 */
	private Integer provinceId;
	private Integer cityId;
	/**
	 * Names picked in the three spinners, kept by the selection listeners. validate() reads the
	 * spinners directly instead.
	 */
	private String strProvince;
	private String strCity;
	private String strCounty;
   	
   	/**
   	 * Model that collects the form's values. initView replaces it with a new instance, the fill-in
   	 * methods copy the stored record into it field by field, and validate() completes it;
   	 * getVehicleCustomer hands it to the caller.
   	 */
   	private VehicleCustomer vehicleCustomer;
   	/**
   	 * Campaign whose id validate() stores when the campaign text view is not empty. The fill-in
   	 * methods, the default-campaign success callback and onActivityResult set it.
   	 */
   	private MarketingCampaign marketingCampaign;
   	
   	/**
   	 * Birthday split into three views. Clicking any of them opens the same full-date picker, or
   	 * offers to clear all three.
   	 */
   	@InjectView(R.id.text_view_history_form_customer_info_fragment_year)
   	private TextView textViewYear;//出生年
   	@InjectView(R.id.text_view_history_form_customer_info_fragment_month)
   	private TextView textViewMonth;//出生月
   	@InjectView(R.id.text_view_history_form_customer_info_fragment_day)
   	private TextView textViewDay;//出生日
   	 
   	public final String REQUEST_FROM_IMPORT = "request_from_import";
 	public final String REQUEST_FROM_CREATE = "request_from_create";
 	private String[] professionNames = new String[] {};
 	/**
 	 * Record ids from setCustomerId, where 0 means none. A customerId of 0 makes initData close
 	 * the activity, and a non-zero vehicleCustomerId makes it load the VehicleCustomer instead of
 	 * the plain Customer.
 	 */
 	Long customerId = 0l, vehicleCustomerId = 0l;
 
 	/**
 	 * Replacement intent. Choosing yes enables the replacement car type, buy date and mileage
 	 * inputs, and validate() then requires them.
 	 */
 	@InjectView(R.id.radio_group_history_form_customer_info_fragment_replacement)
   	private RadioGroup radioGroupReplacement;//置换意向
   	@InjectView(R.id.radio_button_history_form_customer_info_fragment_replacement_yes) //置换意向 是
   	private RadioButton radioButtonReplacementYes;
   	@InjectView(R.id.radio_button_history_form_customer_info_fragment_replacement_no)//置换意向 否
   	private RadioButton radioButtonReplacementNo;
   	@InjectView(R.id.linear_layout_history_form_customer_info_fragment_replacement_car_type)
   	private LinearLayout linearLayoutReplacementCarType;
   	@InjectView(R.id.text_view_history_form_customer_info_fragment_replacement_car_type)
   	private TextView textViewReplacementCarType;//置换车型
   	@InjectView(R.id.linear_layout_history_form_customer_info_fragment_buy_car)
   	private LinearLayout linearLayoutBuyCar;
   	@InjectView(R.id.text_view_history_form_customer_info_fragment_buy_car)
   	private TextView textViewBuyCar;//购车日期
   	@InjectView(R.id.linear_layout_history_form_customer_info_fragment_replacement_mileage)
   	private LinearLayout linearLayoutMileage;
   	@InjectView(R.id.textview_history_form_customer_info_fragment_replacement_mileage)
   	private TextView textViewmileage;//行驶里程
	@InjectView(R.id.edit_text_history_form_customer_info_fragment_compare_car)
   	private EditText editTextCompareCar;//对比车型
   	@InjectView(R.id.edit_text_history_form_customer_info_fragment_replacement_car_type)
   	private EditText editTextReplacementCarType;//置换车型
   	@InjectView(R.id.text_view_history_form_customer_info_fragment_buy_car_year)
   	private TextView textViewBuyCarYear;//购车年
   	@InjectView(R.id.text_view_history_form_customer_info_fragment_buy_car_month)
   	private TextView textViewBuyCarMonth;//购车月
   	@InjectView(R.id.edit_text_history_form_customer_info_fragment_replacement_mileage)
   	private EditText editTextMileage;//行驶里程
   	@InjectView(R.id.linear_layout_history_form_customer_info_fragment_compare_car)
   	private LinearLayout linearLayoutCompareCar;
   	@InjectView(R.id.edit_text_history_form_customer_info_fragment_remark)
   	private EditText editTextRemark;//备注
   	@InjectView(R.id.linear_layout_history_form_customer_info_fragment_remark)
   	private LinearLayout linearLayoutRemark;
 	/**
 	 * Counts the replacement group's check events plus the fill-in methods' own increments. The
 	 * listener asks for confirmation on a switch to no only when the count is not 1, which lets
 	 * the first load-time check of no pass silently. Example: a stored "不置换" raises the count from
 	 * 0 to 1, checking no then fires the listener with 1, so no dialog shows, and the count
 	 * becomes 2.
 	 */
 	private int initReplaceNo = 0;
 	/**
 	 * Midnight of the day initData ran, and both date pickers reject dates after it. Until
 	 * initData runs, it holds the creation time.
 	 */
 	private Date todayZero = new Date(); 
 	
 	/**
 	 * Returns the model. Call validate() first, because only validate() copies the typed names,
 	 * phones, mileage and region into it.
 	 */
 	public VehicleCustomer getVehicleCustomer() {
 		return vehicleCustomer;
 	}
 	
 	/**
 	 * Any instance set before initView is replaced there by a new, empty one.
 	 */
 	public void setVehicleCustomer(VehicleCustomer vehicleCustomer) {
 		this.vehicleCustomer = vehicleCustomer;
 	}
 	
 	@Override
 	protected int getContentView() {
 		return R.layout.history_form_customer_info_fragment;
 	}
 	
 	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
 	
 	@Override
 	protected void initView(View view) {
 		super.initView(view);
 		
 		// Tells the push agent that the app has started, once for each view creation.
 		PushAgent.getInstance(getActivity()).onAppStart();
    	// Fresh model for this form. The fill-in methods called from initData copy the stored
    	// record into it, so initData relies on this line having run first.
    	vehicleCustomer = new VehicleCustomer();
 		 radioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	            


			// Finds the checked button in the activity's view tree by the id the group reports,
			// then maps it to the sex value.
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
	               
	                // 获取用户选中RadioButton的ID
	                int radioButtonId =arg0.getCheckedRadioButtonId();
	                // 根据ID获取RadioButton的实例
	                RadioButton rb = (RadioButton)HistoryFormCustomerInfoFragment.this.getActivity().findViewById(radioButtonId);
	                if(rb.getId()==R.id.radio_button_history_form_customer_info_fragment_female)
	                {
	                	vehicleCustomer.setSex("女");
	                }
	                else
	                {
	                	vehicleCustomer.setSex("男");
	                }
	            }
	        });
 		 // The same field also gets the 8-character watcher in initData, and both watchers turn
 		 // its background white.
 		 editTextName.addTextChangedListener(textWatcher);
 		 textViewAgeGroup.setOnClickListener(this);
   		 textViewCreateReason.setOnClickListener(this);
   		 textViewCreateReason.setOnClickListener(this);
   		 textViewMarketingCampaign.setOnClickListener(this);
    		textViewProfession.setOnClickListener(this);
    	    textViewBuyCarYear.setOnClickListener(this);
    	    textViewBuyCarMonth.setOnClickListener(this);
    		textViewYear.setOnClickListener(this);
    		textViewMonth.setOnClickListener(this);
    		textViewDay.setOnClickListener(this);
    		  // The listener has three branches: a user switch to no with confirmation, a silent
    		  // switch to no during load, and yes. Each run ends by raising initReplaceNo.
    		  radioGroupReplacement.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

 	            
 			public void onCheckedChanged(RadioGroup arg0, int arg1) {
 	                // 获取用户选中RadioButton的ID
 	                int radioButtonId =arg0.getCheckedRadioButtonId();
 	                // 根据ID获取RadioButton的实例
 	                RadioButton rb = (RadioButton)HistoryFormCustomerInfoFragment.this.getActivity().findViewById(radioButtonId);
 	                // A user switch to no asks first, because it wipes the replacement car type,
 	                // buy date and mileage. The check of no made by a fill-in method arrives with
 	                // initReplaceNo at 1 and goes to the next branch instead.
 	                if(rb.getId()==R.id.radio_button_history_form_customer_info_fragment_replacement_no&&initReplaceNo!=1)
 	                {
 	                	UIUtil.confirm(HistoryFormCustomerInfoFragment.this.getActivity(), "提示", "如变更该选项，将清空置换车型、购车日期及行驶里程已填写内容，确定更改吗？", "确定", new DialogInterface.OnClickListener() {
 							@Override
 							public void onClick(DialogInterface dialog, int which) {
 								 // Confirmed: the model's replacement values are set to null, and
 								 // the inputs are disabled, greyed with side_bar and emptied.
 								 vehicleCustomer.setReplace("不置换");
 								 vehicleCustomer.setReplaceCarType(null);
 								 vehicleCustomer.setReplaceBuyOn(null);
 								 vehicleCustomer.setReplaceMileage(null);
								 
								 linearLayoutReplacementCarType.setEnabled(false);
								 linearLayoutBuyCar.setEnabled(false);
								 linearLayoutMileage.setEnabled(false);
			 	      			 editTextReplacementCarType.setEnabled(false);
			 	      			 editTextMileage.setEnabled(false);
			 	                	textViewReplacementCarType.setEnabled(false);
			 	                	textViewReplacementCarType.setTextColor(getResources().getColor(R.color.side_bar));
			 	                	textViewBuyCar.setEnabled(false);
			 	                	textViewBuyCar.setTextColor(getResources().getColor(R.color.side_bar));
			 	                	textViewmileage.setEnabled(false);
			 	                	textViewmileage.setTextColor(getResources().getColor(R.color.side_bar));
			 	                    textViewBuyCarYear.setEnabled(false);
			 	      			    textViewBuyCarMonth.setEnabled(false);
			 	      			  editTextReplacementCarType.setText("");
			 					  textViewBuyCarYear.setText("");
			 					  textViewBuyCarMonth.setText("");
			 					  editTextMileage.setText("");
			 					  
			 					  editTextReplacementCarType.setBackgroundColor(Color.WHITE);
									editTextMileage.setBackgroundColor(Color.WHITE);
 							}
 						}, "取消", new DialogInterface.OnClickListener() {
 							
 							@Override
 							public void onClick(DialogInterface dialog, int which) {
 								// Cancelled: checking yes again fires this listener once more,
 								// which takes the yes branch and raises initReplaceNo a second
 								// time.
 								radioButtonReplacementYes.setChecked(true);
 								 vehicleCustomer.setReplace("置换");
								 
								 linearLayoutReplacementCarType.setEnabled(true);
								 linearLayoutBuyCar.setEnabled(true);
								 linearLayoutMileage.setEnabled(true);
								 editTextReplacementCarType.setEnabled(true);
								 editTextMileage.setEnabled(true);
								 
								 textViewBuyCarYear.setEnabled(true);
			 	      			textViewBuyCarMonth.setEnabled(true);
			 					  
			 					 textViewReplacementCarType.setEnabled(true);
			 	                	textViewReplacementCarType.setTextColor(getResources().getColor(R.color.dark_gray));
			 	                	textViewBuyCar.setEnabled(true);
			 	                	textViewBuyCar.setTextColor(getResources().getColor(R.color.dark_gray));
			 	                	textViewmileage.setEnabled(true);
			 	                	textViewmileage.setTextColor(getResources().getColor(R.color.dark_gray));
 								dialog.dismiss();
 							}
 						});
 	                	
 	                }
 	                else if(rb.getId()==R.id.radio_button_history_form_customer_info_fragment_replacement_no){
 	                	 // This branch runs when no is checked while initReplaceNo is 1, which the
 	                	 // fill-in methods arrange on first load. It clears the same inputs as the
 	                	 // confirmed path but shows no dialog.
 	                	 vehicleCustomer.setReplace("不置换");
						 
						 linearLayoutReplacementCarType.setEnabled(false);
						 linearLayoutBuyCar.setEnabled(false);
						 linearLayoutMileage.setEnabled(false);
	 	      			 editTextReplacementCarType.setEnabled(false);
	 	      			 editTextMileage.setEnabled(false);
	 	                	textViewReplacementCarType.setEnabled(false);
	 	                	textViewReplacementCarType.setTextColor(getResources().getColor(R.color.side_bar));
	 	                	textViewBuyCar.setEnabled(false);
	 	                	textViewBuyCar.setTextColor(getResources().getColor(R.color.side_bar));
	 	                	textViewmileage.setEnabled(false);
	 	                	textViewmileage.setTextColor(getResources().getColor(R.color.side_bar));
	 	                    textViewBuyCarYear.setEnabled(false);
	 	      			    textViewBuyCarMonth.setEnabled(false);
	 	      			  editTextReplacementCarType.setText("");
	 					  textViewBuyCarYear.setText("");
	 					  textViewBuyCarMonth.setText("");
	 					  editTextMileage.setText("");
	 					  editTextReplacementCarType.setBackgroundColor(Color.WHITE);
							editTextMileage.setBackgroundColor(Color.WHITE);
 	                }
 	                else{
 	                	// Yes: the inputs are enabled and shown in dark_gray. Checking yes here
 	                	// changes nothing, because the button is already the checked one.
 	                	radioButtonReplacementYes.setChecked(true);
 	                	 vehicleCustomer.setReplace("置换");
						 
						 linearLayoutReplacementCarType.setEnabled(true);
						 linearLayoutBuyCar.setEnabled(true);
						 linearLayoutMileage.setEnabled(true);
						 editTextReplacementCarType.setEnabled(true);
						 editTextMileage.setEnabled(true);
						 textViewBuyCarYear.setEnabled(true);
	 	      			 textViewBuyCarMonth.setEnabled(true);
						 
						 textViewReplacementCarType.setEnabled(true);
	 	                	textViewReplacementCarType.setTextColor(getResources().getColor(R.color.dark_gray));
	 	                	textViewBuyCar.setEnabled(true);
	 	                	textViewBuyCar.setTextColor(getResources().getColor(R.color.dark_gray));
	 	                	textViewmileage.setEnabled(true);
	 	                	textViewmileage.setTextColor(getResources().getColor(R.color.dark_gray));
 	                }
 	               // Runs for every check event, including those caused by the fill-in methods and
 	               // by the cancel path.
 	               initReplaceNo++;
 	            }
 	           
 	        });
    		  // Length caps: names 9, phones 11, address 100, weixin 20. The name watchers added
    		  // in initData cut names further to 8 characters, so the ninth character allowed here
    		  // is removed again with a toast.
    		  editTextName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });//最长输入9位
    		  editTextVehicleName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });//最长输入9位
    		  editTextPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });//最长输入11位
              displayAddress.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });//最长输入100位
              editTextBackupPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });//最多输入11位
    		  editTextWeixin.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });//最多输入20位
    		   
 	}
	
	/**
	 * Shared name watcher. Only its after-change step acts, and it clears the red mark that
	 * validate() may have set.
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
			//姓名输入框相关操作
			editTextName.setBackgroundColor(Color.WHITE);//背景设白
		}
	};
	/**
	 * 通用表单验证
	 * 
	 * @return 校验未通过时返回true
	 */
	public boolean validate() {
		  // Checks run in a fixed order and stop at the first failure: name, owner name, owner
		  // phone, owner phone length, then the replacement inputs when replacement is "置换". A
		  // failure marks the field red, focuses it and shows a toast, and the nested chain falls
		  // through to the final return of true.
		  if (editTextName.getText().toString().equals("") ) {
			  UIUtil.toastCenter("请输入姓名，请确认");
			  editTextName.setBackgroundColor(Color.RED);
			  editTextName.requestFocus();
			try {
				UIUtil.hideKeypad(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			 
		}else {
		 editTextName.setBackgroundColor(Color.WHITE);
		 // The name is stored trimmed, while the emptiness check above uses the untrimmed text, so
		 // a name made only of spaces passes and is stored as empty.
		 vehicleCustomer.setName(editTextName.getText().toString().trim());
		 if (editTextVehicleName.getText().toString().equals("")) {
			 UIUtil.toastCenter("请输入车主姓名，请确认");
			  editTextVehicleName.setBackgroundColor(Color.RED);
			  editTextVehicleName.requestFocus();
			try {
				UIUtil.hideKeypad(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }else {
		  editTextVehicleName.setBackgroundColor(Color.WHITE);
		  if (editTextVehiclePhone.getText().toString().equals("")) {
			 UIUtil.toastCenter("请输入车主电话，请确认");
			  editTextVehiclePhone.setBackgroundColor(Color.RED);
			  editTextVehiclePhone.requestFocus();
			try {
				UIUtil.hideKeypad(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		  }else {
		   editTextVehiclePhone.setBackgroundColor(Color.WHITE);
		   // The owner phone is cleaned by StringUtil.stringFilter and then
		   // StringUtil.phoneNumber. The result replaces the field text before the length check,
		   // so the user sees the value that will be stored.
		   String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextVehiclePhone.getText().toString().trim()));
		   editTextVehiclePhone.setText(phone);
		   // The check fails when fewer than 6 characters remain after cleaning.
		   if (phone.length()<6) {
			   UIUtil.toastCenter("号码至少6位");
			   editTextVehiclePhone.setBackgroundColor(Color.RED);
			   editTextVehiclePhone.requestFocus();
		   } else {
		 	 editTextVehiclePhone.setBackgroundColor(Color.WHITE);
			   
	    	 // Owner values are taken from the field text, which now holds the cleaned number. The
	    	 // job comes from the profession view, so a job picked in the dialog or shown from the
	    	 // record ends up here.
	    	 vehicleCustomer.setOwnerName(editTextVehicleName.getText().toString().trim());
	    	 vehicleCustomer.setOwnerPhone(editTextVehiclePhone.getText().toString().trim());
			 vehicleCustomer.setJob(textViewProfession.getText().toString());
			  
				// The replacement inputs are required only for "置换"; any other value skips
				// straight to the optional fields.
				if (vehicleCustomer.getReplace().equals("置换")) {
 	    			if (!StringUtil.isNotEmpty(editTextReplacementCarType.getText().toString())) {
					   UIUtil.toastCenter("请输入置换车型，请确认");
					   editTextReplacementCarType.setBackgroundColor(Color.RED);
					   editTextReplacementCarType.requestFocus();
					   try {
							UIUtil.hideKeypad(getActivity());
						} catch (Exception e) {
							e.printStackTrace();
						}
					   return true;
 	             }
				    // The car type is stored as typed, without trimming.
				    editTextReplacementCarType.setBackgroundColor(Color.WHITE);
			    	vehicleCustomer.setReplaceCarType(editTextReplacementCarType.getText().toString());
			        // The buy year and month are checked only when no buy date is stored yet.
			        // Clearing their text from the dialog also clears replaceBuyOn, so the
			        // check runs again.
			        if (vehicleCustomer.getReplaceBuyOn() == null) {
						 if (StringUtil.isEmpty(textViewBuyCarYear.getText().toString())) {
						    UIUtil.toastCenter("请选择购车年，请确认");
						    textViewBuyCarYear.setBackgroundColor(Color.RED);
						    textViewBuyCarYear.requestFocus();
						    try {
								UIUtil.hideKeypad(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						    return true;
						 }
						 textViewBuyCarYear.setBackgroundColor(Color.WHITE);
						 if (StringUtil.isEmpty(textViewBuyCarMonth.getText().toString())) {
						    UIUtil.toastCenter("请选择购车月，请确认");
						    textViewBuyCarMonth.setBackgroundColor(Color.RED);
						    textViewBuyCarMonth.requestFocus();
						    try {
								UIUtil.hideKeypad(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						    return true;
						 }
						 textViewBuyCarMonth.setBackgroundColor(Color.WHITE);
			        }
 				    // Mileage is required even when a buy date is already stored.
 				    if (!StringUtil.isNotEmpty(editTextMileage.getText().toString())) {
			        	UIUtil.toastCenter("请输入行驶里程，请确认");
			        	editTextMileage.setBackgroundColor(Color.RED);
			        	editTextMileage.requestFocus();
			        	try {
							UIUtil.hideKeypad(getActivity());
						} catch (Exception e) {
							e.printStackTrace();
						}
					    return true;
			        }
				    // A decimal is cut to its whole part. parseDouble throws NumberFormatException for
				    // text that is not a number. Nothing in this method catches it.
				    vehicleCustomer.setReplaceMileage((int) Double.parseDouble(editTextMileage.getText().toString()));
			        editTextMileage.setBackgroundColor(Color.WHITE);
			   }
				
				
                // The campaign id comes from marketingCampaign only when the view shows a name.
                // When onActivityResult has toggled the campaign off, the view is empty and the
                // empty id it set stays.
                if(textViewMarketingCampaign.getText()!=null&&!"".equals(textViewMarketingCampaign.getText().toString()))
				vehicleCustomer.setCampaignId(marketingCampaign.getId());
                
				// Compare car and remark are stored as an empty string when blank, so emptying
				// either field clears the value loaded from the record.
				if (StringUtil.isNotEmpty(editTextCompareCar.getText().toString())) {
					vehicleCustomer.setCompareCar(editTextCompareCar.getText().toString());
				}else{
		        	vehicleCustomer.setCompareCar("");
		        }
				if (StringUtil.isNotEmpty(editTextRemark.getText().toString())) {
					vehicleCustomer.setRemarkB(editTextRemark.getText().toString());
				}else{
					vehicleCustomer.setRemarkB("");
			    }
				
				// Region names come from the spinners' current items. A spinner with no adapter or
				// no selection leaves the model's value from the record untouched.
				if(this.province_spinner!=null&&this.province_spinner.getSelectedItem()!=null)
	            	vehicleCustomer.setProvince(this.province_spinner.getSelectedItem().toString());
	            if(this.city_spinner!=null&&this.city_spinner.getSelectedItem()!=null)
	            	vehicleCustomer.setCity(this.city_spinner.getSelectedItem().toString());
	            if(this.county_spinner!=null&&this.county_spinner.getSelectedItem()!=null)
	            	vehicleCustomer.setDistrict(this.county_spinner.getSelectedItem().toString());
	            // An empty address leaves the loaded address in the model, while an empty backup
	            // phone or weixin is stored as an empty string. Example: clearing an address that
	            // was loaded keeps the old address in the model.
	            if(displayAddress.getText()!=null&&!"".equals(displayAddress.getText().toString()))
	            	vehicleCustomer.setAddress(displayAddress.getText().toString());
	            if(editTextBackupPhone.getText()!=null&&!"".equals(editTextBackupPhone.getText().toString()))
	            	vehicleCustomer.setBackupPhone(editTextBackupPhone.getText().toString());
		        else vehicleCustomer.setBackupPhone("");
				if(editTextWeixin.getText()!=null&&!"".equals(editTextWeixin.getText().toString()))
	            	vehicleCustomer.setWeixin(editTextWeixin.getText().toString());
				else vehicleCustomer.setWeixin("");
				// false means every check passed.
				return false;
		   }
		  }
		 }
		}
		// Reached only when one of the first four checks failed; the replacement checks return
		// true early on their own.
		return true;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		
		// The province tree is cached in preferences as a JSON page. A missing or unreadable cache
		// ends in the catch block, which logs the error and asks the server.
		try {
			String cities_json = PreferencesUtil.getString("sp_cities_info_key");
			Page<CitiesDTO> citiesPage = Constants.GSON_SDF.fromJson(cities_json, new TypeToken<Page<CitiesDTO>>() {}.getType());
			cities = citiesPage.getData();
		} catch (Exception e) {
			e.printStackTrace();
			cities = null;
			CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
		}
		// With a usable cached tree, the spinners are built now, before the record is shown, so
		// the fill-in methods can select the stored region.
		if(cities != null && cities.size() > 0){
			loadSpinner();
		} else {
			CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
		}
		// Strips the time of day. The date pickers compare with after(), which is strict, so any
		// instant up to this midnight is accepted, while a Date later in the same day is rejected.
		Calendar c = Calendar.getInstance();  
	 	 c.set(Calendar.HOUR_OF_DAY, 0);
		 c.set(Calendar.MINUTE, 0);
		 c.set(Calendar.SECOND, 0);
		 c.set(Calendar.MILLISECOND, 0);  
	     todayZero = c.getTime(); 
	     
	     // Without a customer id nothing can be shown, so the activity is closed, and no watchers
	     // or lookups are set up.
	     if (customerId == 0l) {
			UIUtil.toastLong("参数传递失败");
			getActivity().finish();
		} else {
            // CustomerService.load supplies the phone for the owner path and the whole record for
            // the customer path.
            Customer customer = CustomerService.getInstance().load(customerId);
			// A vehicle record takes precedence. The customer path also checks that the signed-in
			// consultant owns the customer, and closes the activity otherwise.
			if (vehicleCustomerId != 0l) {
				VehicleCustomer vehicleCustomer = VehicleCustomerService.getInstance().load(vehicleCustomerId);
			    initVehicleCustomer(vehicleCustomer,customer.getPhone());
			} else {
				initCustomer(customer);
			}
			// Option lists are fetched after the fill-in, so their replies change only the dialog
			// contents, not the values already shown.
			initBase();
			
			 // Owner-name length guard. After a change that leaves more than 8 characters, the
			 // span from one before the selection start to the selection end is deleted, the text
			 // is set back, and a toast explains the limit.
			 editTextVehicleName.addTextChangedListener(new TextWatcher() {   
	                private CharSequence temp;   
	                private int selectionStart ;   
	                private int selectionEnd ;   
	                @Override   
	                public void beforeTextChanged(CharSequence s, int start, int count,   
	                        int after) {   
	                   
	                }   
	                @Override   
	                public void onTextChanged(CharSequence s, int start, int before,   
	                        int count) {   
	                	// onTextChanged receives the field's live text, so temp holds the current
	                	// content when afterTextChanged runs.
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
	                          editTextVehicleName.setSelection(tempSelection);//设置光标在最后  
	                          
	                          UIUtil.toastCenter("姓名最多只能输入8个字");
	                      }   
	                	 
	                }   
	            });
			
		    

			
			 // The same 8-character guard for the customer name, added alongside the shared
			 // textWatcher from initView.
			 editTextName.addTextChangedListener(new TextWatcher() {   
	                private CharSequence temp;   
	                private int selectionStart ;   
	                private int selectionEnd ;   
	                @Override   
	                public void beforeTextChanged(CharSequence s, int start, int count,   
	                        int after) {   
	                   
	                }   
	                @Override   
	                public void onTextChanged(CharSequence s, int start, int before,   
	                        int count) {   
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
	                          editTextName.setSelection(tempSelection);//设置光标在最后  
	                          
	                          UIUtil.toastCenter("姓名最多只能输入8个字");
	                      }   
	                	 
	                }   
	            });
		}
	}
	/**
	 * 初始化车主信息
	 * 
	 * @param customer
	 */
	@SuppressWarnings("deprecation")
	private void initVehicleCustomer(VehicleCustomer customer,String phone) {
		// Fills the form from a stored VehicleCustomer and copies each value into the model. The
		// phone shown is the customer's, passed in by the caller, and the phone field is disabled
		// below.
		editTextName.setText(customer.getName());
		editTextVehicleName.setText(customer.getOwnerName());
		editTextVehiclePhone.setText(customer.getOwnerPhone());
		editTextPhone.setText(phone);
		// A missing sex defaults to "男" on both the record and the model before a radio button is
		// chosen.
		if(customer.getSex()==null){
			 vehicleCustomer.setSex("男");
			 customer.setSex("男");
		 }
		if (customer.getSex().equals("男")) {
			radioButtonMale.setChecked(true);
			vehicleCustomer.setSex("男");
		} else {
			radioButtonFemale.setChecked(true);
			vehicleCustomer.setSex("女");
		}
		textViewAgeGroup.setText(customer.getAge());
	    vehicleCustomer.setAge(customer.getAge());
	    
		textViewCreateReason.setText(customer.getCreateReason());
		vehicleCustomer.setCreateReason(customer.getCreateReason());
		
		if (StringUtil.isNotEmpty(customer.getJob())) {
			textViewProfession.setText(customer.getJob());
		}
		editTextPhone.setEnabled(false);
		editTextPhone.setTextColor(getResources().getColor(R.color.gray));
		
		// The record's replacement value is copied first. The radio group listener may overwrite
		// it when a button changes state below.
		vehicleCustomer.setReplace(customer.getReplace());
		if (customer.getReplace()!=null) {
			// For "置换" the counter goes up twice, so it is past 1 before any user change. Example:
			// from 0 it becomes 2, checking yes fires the listener and makes it 3, and a later
			// user switch to no then asks for confirmation.
			if (customer.getReplace().equals("置换")) {
				initReplaceNo++;
				initReplaceNo++;
				 radioButtonReplacementYes.setChecked(true);
				 linearLayoutReplacementCarType.setEnabled(true);
				 linearLayoutBuyCar.setEnabled(true);
				 linearLayoutMileage.setEnabled(true);
				 editTextReplacementCarType.setEnabled(true);
				 editTextMileage.setEnabled(true);
				 textViewBuyCarYear.setEnabled(true);
				 textViewBuyCarMonth.setEnabled(true);
				 
				 
				 textViewReplacementCarType.setEnabled(true);
				textViewReplacementCarType.setTextColor(getResources().getColor(R.color.dark_gray));
                	textViewBuyCar.setEnabled(true);
                	textViewBuyCar.setTextColor(getResources().getColor(R.color.dark_gray));
                	textViewmileage.setEnabled(true);
                	textViewmileage.setTextColor(getResources().getColor(R.color.dark_gray));
			} else {
				// Any other non-null value is treated as no, and the record is set to "不置换". On
				// first load the counter reaches 1 before no is checked, so if the check changes
				// the group, the listener clears the inputs without a dialog and writes "不置换" to
				// the model.
				initReplaceNo++;
				customer.setReplace("不置换");
				linearLayoutReplacementCarType.setEnabled(false);
				 linearLayoutBuyCar.setEnabled(false);
				 linearLayoutMileage.setEnabled(false);
				editTextReplacementCarType.setEnabled(false);
				editTextMileage.setEnabled(false);
				textViewReplacementCarType.setEnabled(false);
				textViewReplacementCarType.setTextColor(getResources().getColor(R.color.side_bar));
            	textViewBuyCar.setEnabled(false);
            	textViewBuyCar.setTextColor(getResources().getColor(R.color.side_bar));
            	textViewmileage.setEnabled(false);
            	textViewmileage.setTextColor(getResources().getColor(R.color.side_bar));
                textViewBuyCarYear.setEnabled(false);
  			    textViewBuyCarMonth.setEnabled(false);
  			    editTextReplacementCarType.setText("");
				  textViewBuyCarYear.setText("");
				  textViewBuyCarMonth.setText("");
				  editTextMileage.setText("");
				  
				  radioButtonReplacementNo.setChecked(true);
			}
		}else{
			// No stored value: checking no at a count of 1 lets the listener set the model's value
			// to "不置换" without a dialog.
			initReplaceNo++;
			radioButtonReplacementNo.setChecked(true);
		}
        
        // The campaign is looked up in the local store. An id with no local record leaves the view
        // empty.
        vehicleCustomer.setCampaignId(customer.getCampaignId());
		if (StringUtil.isNotEmpty(customer.getCampaignId())) {
			marketingCampaign = MarketingCampaignService.getInstance().load(customer.getCampaignId());
			if (marketingCampaign != null) {
				textViewMarketingCampaign.setText(marketingCampaign.getName());
			}
		}
		vehicleCustomer.setReplaceCarType(customer.getReplaceCarType());
		if (StringUtil.isNotEmpty(customer.getReplaceCarType())) {
			 editTextReplacementCarType.setText(customer.getReplaceCarType());
		}
		// The birthday is copied to the model and split into year, month and day views through the
		// Constants formats.
		vehicleCustomer.setBirthday(customer.getBirthday());
		if (customer.getBirthday() != null) {
			textViewYear.setText(Constants.SDF_Y.format(customer.getBirthday()));
			textViewMonth.setText(Constants.SDF_M.format(customer.getBirthday()));
			textViewDay.setText(Constants.SDF_D.format(customer.getBirthday()));
		}
		
		// A stored buy date is kept in the model, and validate() then skips the buy year and month
		// checks.
		vehicleCustomer.setReplaceBuyOn(customer.getReplaceBuyOn());
		if (customer.getReplaceBuyOn() != null) {
			textViewBuyCarYear.setText(Constants.SDF_Y.format(customer.getReplaceBuyOn()));
			textViewBuyCarMonth.setText(Constants.SDF_M.format(customer.getReplaceBuyOn()));
		}
		vehicleCustomer.setCompareCar(customer.getCompareCar());
		if (StringUtil.isNotEmpty(customer.getCompareCar())) {
			editTextCompareCar.setText(customer.getCompareCar());
		}
		vehicleCustomer.setRemarkB(customer.getRemarkB());
		if (StringUtil.isNotEmpty(customer.getRemarkB())) {
			editTextRemark.setText(customer.getRemarkB());
		}
		vehicleCustomer.setBackupPhone(customer.getBackupPhone());
		if (StringUtil.isNotEmpty(customer.getBackupPhone())) {
			editTextBackupPhone.setText(customer.getBackupPhone());
		}
		vehicleCustomer.setWeixin(customer.getWeixin());
		if (StringUtil.isNotEmpty(customer.getWeixin())) {
			editTextWeixin.setText(customer.getWeixin());
		}
		vehicleCustomer.setReplaceMileage(customer.getReplaceMileage());
		if (customer.getReplaceMileage() != null) {
			editTextMileage.setText(customer.getReplaceMileage().toString());
		}
		// Owner name and phone are set again here, this time also in the model, and the views are
		// refreshed when the record has values.
		vehicleCustomer.setOwnerName(customer.getOwnerName());
		if (customer.getOwnerName() != null) {
			editTextVehicleName.setText(customer.getOwnerName());
		}
		
		vehicleCustomer.setOwnerPhone(customer.getOwnerPhone());
		if (customer.getOwnerPhone() != null) {
			editTextVehiclePhone.setText(customer.getOwnerPhone());
		}
		// Region selection needs the province tree. Without it, the spinners stay empty and
		// nothing is selected.
		if(cities!= null){
			CharSequence[] strings = new CharSequence[cities.size()];
			for (int i = 0; i < cities.size(); i++) {
				strings[i] = ((CitiesDTO) cities.get(i)).getValue();
			}
			// Stored region: the province is found by exact name, then its cities are searched,
			// then that city's counties. Matching indexes go into cityI and countyI, so the
			// cascading spinner listeners select them again when they rebuild the city and county
			// lists.
			if(StringUtil.isNotEmpty(customer.getProvince())){
				for (int i = 0; i < strings.length; i++) {
					 if(customer.getProvince().equals(strings[i])){
						 province_spinner.setSelection(i);
						 if(StringUtil.isNotEmpty(customer.getCity())){
					    	    CharSequence[] strings2 = new CharSequence[cities.get(i).getChild().size()];
								for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
									strings2[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
								}
								// ii keeps the province index for the county lookup below.
								int ii =i;
								for (int j = 0; j < strings2.length; j++) {
									if(customer.getCity().equals(strings2[j])){
										 city_spinner.setSelection(j);
										 cityI = j;
										 if(StringUtil.isNotEmpty(customer.getDistrict())){
										    	   CharSequence[] strings3 = new CharSequence[((CitiesDTO) cities.get(ii).getChild().get(j)).getChild().size()];
													for (int iii = 0; iii < ((CitiesDTO) cities.get(ii).getChild().get(j)).getChild().size(); iii++) {
														strings3[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(ii).getChild().get(j)).getChild().get(iii)).getValue();
													}
													 
												    for (int k = 0; k < strings3.length; k++) {
														if(customer.getDistrict().equals(strings3[k])){
															 countyI =k;
															 // The county spinner gets that city's county list at
															 // once, and select() applies countyI to it.
															 select(county_spinner, county_adapter,strings3);
															 county_spinner.setSelection(k);
													    }
												    }
										    }
									}
								}
						 }
					 }
				}
			}else{
				// No stored province: the region is taken from the customer returned by
				// getFirstByCustomer and matched the same way.
				Customer cc = CustomerService.getInstance().getFirstByCustomer();
				if(cc!=null){
					if(StringUtil.isNotEmpty(cc.getProvince())){
						for (int i = 0; i < strings.length; i++) {
							 if(cc.getProvince().equals(strings[i])){
								 province_spinner.setSelection(i);
								 if(StringUtil.isNotEmpty(cc.getCity())){
							    	    CharSequence[] strings2 = new CharSequence[cities.get(i).getChild().size()];
										for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
											strings2[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
										}
										int ii =i;
										for (int j = 0; j < strings2.length; j++) {
											if(cc.getCity().equals(strings2[j])){
												 city_spinner.setSelection(j);
												 cityI = j;
												 if(StringUtil.isNotEmpty(cc.getDistrict())){
												    	   CharSequence[] strings3 = new CharSequence[((CitiesDTO) cities.get(ii).getChild().get(j)).getChild().size()];
															for (int iii = 0; iii < ((CitiesDTO) cities.get(ii).getChild().get(j)).getChild().size(); iii++) {
																strings3[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(ii).getChild().get(j)).getChild().get(iii)).getValue();
															}
															 
														    for (int k = 0; k < strings3.length; k++) {
																if(cc.getDistrict().equals(strings3[k])){
																	 countyI =k;
																	 select(county_spinner, county_adapter,strings3);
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
				}else if(StringUtil.isNotEmpty(App.getUser_2().getCompanyProvince())){
					// Failing that, the signed-in user's company province is matched by exact name
					// and the city by substring. No county is chosen on this path.
					for (int i = 0; i < strings.length; i++) {
						 if(App.getUser_2().getCompanyProvince().equals(strings[i])){
							 province_spinner.setSelection(i);
							 if(StringUtil.isNotEmpty(App.getUser_2().getCompanyCity())){
						    	    CharSequence[] strings2 = new CharSequence[cities.get(i).getChild().size()];
									for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
										strings2[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
									}
									for (int j = 0; j < strings2.length; j++) {
										 // The company city is matched by substring. A city counts
										 // when its name occurs anywhere in the company city text,
										 // and with several hits the last one wins.
										 int pos = App.getUser_2().getCompanyCity().indexOf(strings2[j].toString());
									     if(pos>=0){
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
		// The address view is set in both cases, to an empty string when the record has none, so a
		// repeated fill-in replaces any earlier text.
		if(StringUtil.isNotEmpty(customer.getAddress())){
			displayAddress.setText(customer.getAddress());
		}else{
			displayAddress.setText("");
		}
	}

	/**
	 * 初始化客户信息
	 * 
	 * @param customer
	 */
	@SuppressWarnings("deprecation")
	private void initCustomer(Customer customer) {
		// Only the consultant who owns the customer may edit it. The ids are compared with equals,
		// and anyone else gets a toast naming the owner before the activity closes.
		if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
			UIUtil.toastLong("此客户是顾问：" + customer.getConsultant() + "的客户,不能修改");
			getActivity().finish();
		} else {
			editTextName.setText(customer.getName());
			editTextPhone.setText(customer.getPhone());
			// Owner name and phone fall back to the customer's own name and phone when the record
			// has none.
			editTextVehicleName.setText(customer.getOwnerName()!=null?customer.getOwnerName():customer.getName());
			editTextVehiclePhone.setText(customer.getOwnerPhone()!=null?customer.getOwnerPhone():customer.getPhone());
			// Here an empty sex string also counts as missing, since isEmpty is used rather than a
			// null check.
			if(StringUtil.isEmpty(customer.getSex())){
				 vehicleCustomer.setSex("男");
				 customer.setSex("男");
			 }
			if (customer.getSex().equals("男")) {
				radioButtonMale.setChecked(true);
				vehicleCustomer.setSex("男");
			} else {
				radioButtonFemale.setChecked(true);
				vehicleCustomer.setSex("女");
			}
			textViewAgeGroup.setText(customer.getAge());
			vehicleCustomer.setAge(customer.getAge());
			
			textViewCreateReason.setText(customer.getCreateReason());
			vehicleCustomer.setCreateReason(customer.getCreateReason());
			
			// The job goes into the model only when present; validate() later takes it from the
			// view in any case.
			if (StringUtil.isNotEmpty(customer.getJob())) {
				textViewProfession.setText(customer.getJob());
				vehicleCustomer.setJob(customer.getJob());
			}
			editTextPhone.setEnabled(false);
			editTextPhone.setTextColor(getResources().getColor(R.color.gray));
			
			// Unlike initVehicleCustomer, each branch also writes the replacement value into the
			// model directly, so the model's value does not depend on the listener firing.
			vehicleCustomer.setReplace(customer.getReplace());
			if (customer.getReplace()!=null) {
				// The counter handling matches initVehicleCustomer: two steps for yes, and one
				// step before checking no.
				if (customer.getReplace().equals("置换")) {
					initReplaceNo ++;
					initReplaceNo ++;
					 radioButtonReplacementYes.setChecked(true);
					 vehicleCustomer.setReplace("置换");
					  
					 linearLayoutReplacementCarType.setEnabled(true);
					 linearLayoutBuyCar.setEnabled(true);
					 linearLayoutMileage.setEnabled(true);
					 editTextReplacementCarType.setEnabled(true);
					 editTextMileage.setEnabled(true);
					 textViewBuyCarYear.setEnabled(true);
					 textViewBuyCarMonth.setEnabled(true);
					 
					 
					 textViewReplacementCarType.setEnabled(true);
					textViewReplacementCarType.setTextColor(getResources().getColor(R.color.dark_gray));
	                	textViewBuyCar.setEnabled(true);
	                	textViewBuyCar.setTextColor(getResources().getColor(R.color.dark_gray));
	                	textViewmileage.setEnabled(true);
	                	textViewmileage.setTextColor(getResources().getColor(R.color.dark_gray));
				} else {
					initReplaceNo ++;
					vehicleCustomer.setReplace("不置换");
					 
					linearLayoutReplacementCarType.setEnabled(false);
					 linearLayoutBuyCar.setEnabled(false);
					 linearLayoutMileage.setEnabled(false);
					editTextReplacementCarType.setEnabled(false);
					editTextMileage.setEnabled(false);
					textViewReplacementCarType.setEnabled(false);
					textViewReplacementCarType.setTextColor(getResources().getColor(R.color.side_bar));
	            	textViewBuyCar.setEnabled(false);
	            	textViewBuyCar.setTextColor(getResources().getColor(R.color.side_bar));
	            	textViewmileage.setEnabled(false);
	            	textViewmileage.setTextColor(getResources().getColor(R.color.side_bar));
	                textViewBuyCarYear.setEnabled(false);
	  			    textViewBuyCarMonth.setEnabled(false);
					
	  			    
					editTextReplacementCarType.setText("");
					  textViewBuyCarYear.setText("");
					  textViewBuyCarMonth.setText("");
					  editTextMileage.setText("");
					  
					  radioButtonReplacementNo.setChecked(true);
				}
			}else{
				initReplaceNo ++;
				radioButtonReplacementNo.setChecked(true);
				vehicleCustomer.setReplace("不置换");
			}
	        
	      
	        
	        vehicleCustomer.setCampaignId(customer.getCampaignId());
			if (StringUtil.isNotEmpty(customer.getCampaignId())) {
				marketingCampaign = MarketingCampaignService.getInstance().load(customer.getCampaignId());
				if (marketingCampaign != null) {
					textViewMarketingCampaign.setText(marketingCampaign.getName());
				}
			}
			vehicleCustomer.setReplaceCarType(customer.getReplaceCarType());
			if (StringUtil.isNotEmpty(customer.getReplaceCarType())) {
				 editTextReplacementCarType.setText(customer.getReplaceCarType());
			}
			vehicleCustomer.setBirthday(customer.getBirthday());
			if (customer.getBirthday() != null) {
				textViewYear.setText(Constants.SDF_Y.format(customer.getBirthday()));
				textViewMonth.setText(Constants.SDF_M.format(customer.getBirthday()));
				textViewDay.setText(Constants.SDF_D.format(customer.getBirthday()));
			}
			vehicleCustomer.setReplaceBuyOn(customer.getReplaceBuyOn());
			if (customer.getReplaceBuyOn() != null) {
				textViewBuyCarYear.setText(Constants.SDF_Y.format(customer.getReplaceBuyOn()));
				textViewBuyCarMonth.setText(Constants.SDF_M.format(customer.getReplaceBuyOn()));
			}
			vehicleCustomer.setCompareCar(customer.getCompareCar());
			if (StringUtil.isNotEmpty(customer.getCompareCar())) {
				editTextCompareCar.setText(customer.getCompareCar());
			}
			vehicleCustomer.setRemarkB(customer.getRemarkB());
			if (StringUtil.isNotEmpty(customer.getRemarkB())) {
				editTextRemark.setText(customer.getRemarkB());
			}
			vehicleCustomer.setBackupPhone(customer.getBackupPhone());
			if (StringUtil.isNotEmpty(customer.getBackupPhone())) {
				editTextBackupPhone.setText(customer.getBackupPhone());
			}
			vehicleCustomer.setWeixin(customer.getWeixin());
			if (StringUtil.isNotEmpty(customer.getWeixin())) {
				editTextWeixin.setText(customer.getWeixin());
			}
			vehicleCustomer.setReplaceMileage(customer.getReplaceMileage());
			if (customer.getReplaceMileage() != null) {
				editTextMileage.setText(customer.getReplaceMileage().toString());
			}
			// Region selection works as in initVehicleCustomer: the record's own region first,
			// then the region of the getFirstByCustomer customer, then the user's company province
			// and city.
			if(cities != null){
				CharSequence[] strings = new CharSequence[cities.size()];
				for (int i = 0; i < cities.size(); i++) {
					strings[i] = ((CitiesDTO) cities.get(i)).getValue();
				}
				if(StringUtil.isNotEmpty(customer.getProvince())){
					for (int i = 0; i < strings.length; i++) {
						 if(customer.getProvince().equals(strings[i])){
							 province_spinner.setSelection(i);
							 if(StringUtil.isNotEmpty(customer.getCity())){
						    	    CharSequence[] strings2 = new CharSequence[cities.get(i).getChild().size()];
									for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
										strings2[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
									}
									int ii =i;
									for (int j = 0; j < strings2.length; j++) {
										if(customer.getCity().equals(strings2[j])){
											 city_spinner.setSelection(j);
											 cityI = j;
											 if(StringUtil.isNotEmpty(customer.getDistrict())){
											    	   CharSequence[] strings3 = new CharSequence[((CitiesDTO) cities.get(ii).getChild().get(j)).getChild().size()];
														for (int iii = 0; iii < ((CitiesDTO) cities.get(ii).getChild().get(j)).getChild().size(); iii++) {
															strings3[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(ii).getChild().get(j)).getChild().get(iii)).getValue();
														}
														 
													    for (int k = 0; k < strings3.length; k++) {
															if(customer.getDistrict().equals(strings3[k])){
																 countyI =k;
																 select(county_spinner, county_adapter,strings3);
																 county_spinner.setSelection(k);
														    }
													    }
											    }
										}
									}
							 }
						 }
					}
				}else{
					Customer cc = CustomerService.getInstance().getFirstByCustomer();
					if(cc!=null){
						if(StringUtil.isNotEmpty(cc.getProvince())){
							for (int i = 0; i < strings.length; i++) {
								 if(cc.getProvince().equals(strings[i])){
									 province_spinner.setSelection(i);
									 if(StringUtil.isNotEmpty(cc.getCity())){
								    	    CharSequence[] strings2 = new CharSequence[cities.get(i).getChild().size()];
											for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
												strings2[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
											}
											int ii =i;
											for (int j = 0; j < strings2.length; j++) {
												if(cc.getCity().equals(strings2[j])){
													 city_spinner.setSelection(j);
													 cityI = j;
													 if(StringUtil.isNotEmpty(cc.getDistrict())){
													    	   CharSequence[] strings3 = new CharSequence[((CitiesDTO) cities.get(ii).getChild().get(j)).getChild().size()];
																for (int iii = 0; iii < ((CitiesDTO) cities.get(ii).getChild().get(j)).getChild().size(); iii++) {
																	strings3[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(ii).getChild().get(j)).getChild().get(iii)).getValue();
																}
																 
															    for (int k = 0; k < strings3.length; k++) {
																	if(cc.getDistrict().equals(strings3[k])){
																		 countyI =k;
																		 select(county_spinner, county_adapter,strings3);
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
					}else if(StringUtil.isNotEmpty(App.getUser_2().getCompanyProvince())){
						for (int i = 0; i < strings.length; i++) {
							 if(App.getUser_2().getCompanyProvince().equals(strings[i])){
								 province_spinner.setSelection(i);
								 if(StringUtil.isNotEmpty(App.getUser_2().getCompanyCity())){
							    	    CharSequence[] strings2 = new CharSequence[cities.get(i).getChild().size()];
										for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
												strings2[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
										}
										for (int j = 0; j < strings2.length; j++) {
											 int pos = App.getUser_2().getCompanyCity().indexOf(strings2[j].toString());
										     if(pos>=0){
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
			if(StringUtil.isNotEmpty(customer.getAddress())){
				displayAddress.setText(customer.getAddress());
			}else{
				displayAddress.setText("");
			}
		}
	}

	/**
	 * Must be called before initData. There a customerId of 0 closes the activity, and a
	 * vehicleCustomerId of 0 selects the customer path.
	 */
	public void setCustomerId(Long customerId,Long vehicleCustomerId) {
		this.customerId =customerId;
		this.vehicleCustomerId = vehicleCustomerId;
	}
	
	/**
	 * 初始化选择项：客户来源、年龄组、营销活动、职业
	 */
	private void initBase() {
		// Each lookup tries the server first. On success, every DTO is saved to the local store
		// and its names become the dialog array; on failure, the names come from what was saved
		// earlier. An empty or null reply leaves the array as it was.
		CreateReasonRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				// The reply carries the list as a JSON string, parsed with the project's shared
				// Gson instance.
				List<CreateReasonDTO> createReasonDTOs = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<CreateReasonDTO>>() {}.getType());
				if (createReasonDTOs != null && createReasonDTOs.size() > 0) {
					List<String> createReasonNameList = new ArrayList<String>();
					for (CreateReasonDTO createReasonDTO : createReasonDTOs) {
						CreateReasonService.getInstance().save(createReasonDTO.toCreateReason());
						createReasonNameList.add(createReasonDTO.getName());
					}
					createReasonNames = createReasonNameList.toArray(new String[createReasonNameList.size()]);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				List<CreateReason> createReasons = CreateReasonService.getInstance().loadAll();
				if (createReasons != null && createReasons.size() > 0) {
					List<String> createReasonNameList = new ArrayList<String>();
					for (CreateReason willingLevel : createReasons) {
						createReasonNameList.add(willingLevel.getName());
					}
					createReasonNames = createReasonNameList.toArray(new String[createReasonNameList.size()]);
				}
			}
		});
		// Age groups follow the same server-then-local pattern.
		AgeGroupRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				List<AgeGroupDTO> ageGroupDTOs = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<AgeGroupDTO>>() {}.getType());
				if (ageGroupDTOs != null && ageGroupDTOs.size() > 0) {
					List<String> ageGroupNameList = new ArrayList<String>();
					for (AgeGroupDTO ageGroupDTO : ageGroupDTOs) {
						AgeGroupService.getInstance().save(ageGroupDTO.toAgeGroup());
						ageGroupNameList.add(ageGroupDTO.getName());
					}
					ageGroupNames = ageGroupNameList.toArray(new String[ageGroupNameList.size()]);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				List<AgeGroup> ageGroups = AgeGroupService.getInstance().loadAll();
				if (ageGroups != null && ageGroups.size() > 0) {
					List<String> ageGroupNameList = new ArrayList<String>();
					for (AgeGroup willingLevel : ageGroups) {
						ageGroupNameList.add(willingLevel.getName());
					}
					ageGroupNames = ageGroupNameList.toArray(new String[ageGroupNameList.size()]);
				}
			}
		});
		 
		// The default campaign lookup runs only without a customer id. The first campaign flagged
		// as default fills both the model and the view.
		if (customerId == 0l) {
			MarketingCampaignRemoteService.getInstance().getDefault(new AsyncCallBack<Response<String>>() {

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Response<String> response) {
					super.onSuccess(response);
					Page<MarketingCampaignDTO> marketingCampaignDTOs = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<Page<MarketingCampaignDTO>>() {}.getType());
					for (MarketingCampaignDTO marketingCampaignDTO : marketingCampaignDTOs.getData()) {
						MarketingCampaign marketingCampaign = marketingCampaignDTO.toMarketingCampaign();
						// Non-default campaigns are skipped; the first default one wins and the
						// loop stops.
						if (marketingCampaign.getIsDefault() == false) continue; 
					    vehicleCustomer.setCampaignId(marketingCampaign.getId());
						textViewMarketingCampaign.setText(marketingCampaign.getName());
						textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
						setMarketingCampaign(marketingCampaign);
						break;
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// The offline fallback scans the locally saved campaigns for a default one.
					List<MarketingCampaign> marketingCampaigns = MarketingCampaignService.getInstance().loadAll();
					if (marketingCampaigns != null && marketingCampaigns.size() > 0) {
						for (MarketingCampaign marketingCampaign : marketingCampaigns) {
							if (marketingCampaign.getIsDefault() == false) continue; 
							vehicleCustomer.setCampaignId(marketingCampaign.getId());
							textViewMarketingCampaign.setText(marketingCampaign.getName());
							textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
							break;
						}
					}
				}
			});
		}
		// Professions follow the same server-then-local pattern and fill professionNames.
		ProfessionRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				List<ProfessionDTO> professionDTOs = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<ProfessionDTO>>() {}.getType());
				if (professionDTOs != null && professionDTOs.size() > 0) {
					List<String> professionNameList = new ArrayList<String>();
					for (ProfessionDTO professionDTO : professionDTOs) {
						ProfessionService.getInstance().save(professionDTO.toProfession());
						professionNameList.add(professionDTO.getName());
					}
					professionNames = professionNameList.toArray(new String[professionNameList.size()]);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				List<Profession> professions = ProfessionService.getInstance().loadAll();
				if (professions != null && professions.size() > 0) {
					List<String> professionNameList = new ArrayList<String>();
					for (Profession profession : professions) {
						professionNameList.add(profession.getName());
					}
					professionNames = professionNameList.toArray(new String[professionNameList.size()]);
				}
			}
		});
	}

	private void setMarketingCampaign(MarketingCampaign marketingCampaign) {
		this.marketingCampaign = marketingCampaign;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only replies that carry data are handled, and resultCode is not checked. The campaign
		// list answers with the chosen id under key_customer_campaign_id.
		if (data != null)
			switch (requestCode) {
				case RESULT_CODE_MARKETING_CAMPAIGN:{
					String marketingCampaignId = data.getStringExtra("key_customer_campaign_id");
		            if (marketingCampaignId == null) {
						UIUtil.toastLong("营销活动选择失败");
						break;
					}
	
					// The id must exist in the local campaign store; otherwise the pick is
					// rejected with a toast.
					MarketingCampaign loadedCampaign = MarketingCampaignService.getInstance().load(marketingCampaignId);
					if (loadedCampaign == null) {
						UIUtil.toastLong("营销活动选择失败");
						return;
					}
					marketingCampaign = loadedCampaign;
	
					// Picking the campaign that is already set clears it, so the list works as a
					// toggle. Example: with campaign X set, choosing X again stores an empty id
					// and blanks the view, while choosing Y stores Y and shows Y's name.
					if(vehicleCustomer.getCampaignId()!=null&&vehicleCustomer.getCampaignId().equals(marketingCampaignId)){
						 vehicleCustomer.setCampaignId("");
						 textViewMarketingCampaign.setText("");
					}else{
						vehicleCustomer.setCampaignId(marketingCampaignId);
						textViewMarketingCampaign.setText(marketingCampaign.getName());
						textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
					}
					
					break;
				}
			}
	}
	/**
	 * 是否显示当前fragment,如果显示，就统计
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Page timing for the analytics agent starts when the fragment becomes visible and ends
		// when it is hidden, under the page name CustomerFormFragment.
		if (isVisibleToUser) {
			MobclickAgent.onPageStart("CustomerFormFragment");
			MobclickAgent.onResume(this.getActivity());
		} else {
			MobclickAgent.onPageEnd("CustomerFormFragment");
			MobclickAgent.onPause(this.getActivity());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The current age is preselected by exact name match. -1 means no preselection, which also
		// happens while ageGroupNames is still empty.
		case R.id.text_view_history_form_customer_info_fragment_age_group:
			//点击客户表单年龄组选项，弹出Dialog
			int ageGroupcheckedItem = -1;
			if (vehicleCustomer.getAge() != null) {
				for (int i = 0; i < ageGroupNames.length; i++) {
					if (ageGroupNames[i].equals(vehicleCustomer.getAge())) {
						ageGroupcheckedItem = i;
						break;
					}
				}
			}
			
			UIUtil.singleChoice(getActivity(), "选择年龄组", null, null, null, null, null ,ageGroupNames, ageGroupcheckedItem, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int position) {
					textViewAgeGroup.setText(ageGroupNames[position]);
					vehicleCustomer.setAge(ageGroupNames[position]);
					di.dismiss();
				}
			});
			break;
			
		// An empty year opens the date picker. Otherwise a dialog offers to clear the whole
		// birthday or to pick again.
		case R.id.text_view_history_form_customer_info_fragment_year:
			//点击年后
	    		if (textViewYear.getText().toString().equals("")) {
	    		showBirthDayYear();
	    		}else{
	    			UIUtil.confirm(getActivity(), "提示", null, "取消选择", new DialogInterface.OnClickListener() {
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {
	    					 textViewYear.setText("");
	    		  	      	 textViewMonth.setText("");
	    				  	 textViewDay.setText("");
	    				  	 vehicleCustomer.setBirthday(null);
	    				}
	    			}, "重新选择", new DialogInterface.OnClickListener() {
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {
	    					showBirthDayYear();
	    				}
	    			});
	    		}
			break;
		// Month and day behave like the year. Each opens the full-date picker, and the clear
		// option empties all three parts.
		case R.id.text_view_history_form_customer_info_fragment_month:
			//点击月后
	    			if (textViewMonth.getText().toString().equals("")) {
		    			showBirthDayYear();
		    		}else{
		    			UIUtil.confirm(getActivity(), "提示", null, "取消选择", new DialogInterface.OnClickListener() {
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    					 textViewYear.setText("");
		    		  	      	 textViewMonth.setText("");
		    				  	 textViewDay.setText("");
		    				  	 vehicleCustomer.setBirthday(null);
		    				}
		    			}, "重新选择", new DialogInterface.OnClickListener() {
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    					showBirthDayYear();
		    				}
		    			});
		    		}
			break;
			case R.id.text_view_history_form_customer_info_fragment_day:
				//点击日后
		    			if (textViewDay.getText().toString().equals("")) {
			    			showBirthDayYear();
			    		}else{
			    			UIUtil.confirm(getActivity(), "提示", null, "取消选择", new DialogInterface.OnClickListener() {
			    				@Override
			    				public void onClick(DialogInterface dialog, int which) {
			    					 textViewYear.setText("");
			    		  	      	 textViewMonth.setText("");
			    				  	 textViewDay.setText("");
			    				  	 vehicleCustomer.setBirthday(null);
			    				}
			    			}, "重新选择", new DialogInterface.OnClickListener() {
			    				@Override
			    				public void onClick(DialogInterface dialog, int which) {
			    					showBirthDayYear();
			    				}
			    			});
			    		}
				break;
		
		case R.id.text_view_history_form_customer_info_fragment_create_reason:
			//点击客户来源选项，弹出Dialog
			int createReasoncheckedItem = -1;
			if (vehicleCustomer.getCreateReason() != null) {
				for (int i = 0; i < createReasonNames.length; i++) {
					if (createReasonNames[i].equals(vehicleCustomer.getCreateReason())) {
						createReasoncheckedItem = i;
						break;
					}
				}
			}

			UIUtil.singleChoice(getActivity(), "选择客户来源", null, null, null, null, null, createReasonNames, createReasoncheckedItem, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int position) {
					textViewCreateReason.setText(createReasonNames[position]);
					vehicleCustomer.setCreateReason(createReasonNames[position]);
					di.dismiss();
				}
			});
			break;
		// The current campaign id, when there is one, is passed so the list can show it. The reply
		// arrives in onActivityResult.
		case R.id.text_view_history_form_customer_info_fragment_marketing_campaign:
			//选择营销活动
			if(vehicleCustomer.getCampaignId()!=null){
				Intent intent = new Intent(getActivity(), MarketingCampaignListScreen.class);
				intent.putExtra("key_customer_campaign_id", vehicleCustomer.getCampaignId());
				startActivityForResult(intent, RESULT_CODE_MARKETING_CAMPAIGN);
			}else{
			    startActivityForResult(new Intent(getActivity(), MarketingCampaignListScreen.class), RESULT_CODE_MARKETING_CAMPAIGN);
			}
			break;
		case R.id.text_view_history_form_customer_info_fragment_profession:
			//点击客户职业选项，弹出Dialog
			int professioncheckedItem = -1;
			if (vehicleCustomer.getJob() != null) {
				for (int i = 0; i < professionNames.length; i++) {
					if (professionNames[i].equals(vehicleCustomer.getJob())) {
						professioncheckedItem = i;
						break;
					}
				}
			}

			UIUtil.singleChoice(getActivity(), "选择职业", null, null, null, null, null, professionNames, professioncheckedItem, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int position) {
					textViewProfession.setText(professionNames[position]);
					vehicleCustomer.setJob(professionNames[position]);
					di.dismiss();
				}
			});
			break;
		// Buy year and month share one picker. Clearing either one empties both and removes the
		// stored buy date, which makes validate() check them again.
		case R.id.text_view_history_form_customer_info_fragment_buy_car_year:
			//点击年后
	    		if (textViewBuyCarYear.getText().toString().equals("")) {
		    			showReplaceBuyOnYear();
		    		}else{
		    			UIUtil.confirm(getActivity(), "提示", null, "取消选择", new DialogInterface.OnClickListener() {
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    					textViewBuyCarYear.setText("");
		    	      	 		textViewBuyCarMonth.setText("");
		    	      	 		vehicleCustomer.setReplaceBuyOn(null);
		    				}
		    			}, "重新选择", new DialogInterface.OnClickListener() {
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    					showReplaceBuyOnYear();
		    				}
		    			});
		    		}
			break;
		case R.id.text_view_history_form_customer_info_fragment_buy_car_month:
			//点击月后
	    			if (textViewBuyCarMonth.getText().toString().equals("")) {
		    			showReplaceBuyOnYear();
		    		}else{
		    			UIUtil.confirm(getActivity(), "提示", null, "取消选择", new DialogInterface.OnClickListener() {
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    					textViewBuyCarYear.setText("");
		    	      	 		textViewBuyCarMonth.setText("");
		    	      	 		vehicleCustomer.setReplaceBuyOn(null);
		    				}
		    			}, "重新选择", new DialogInterface.OnClickListener() {
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    					showReplaceBuyOnYear();
		    				}
		    			});
		    		}
			break;
		default:
			break;
		}
	}
	/**
	 * 显示生日选择控件
	 */
	protected void showBirthDayYear() {
		UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				// Dates after today's midnight are refused with a toast, and the listener returns
				// false. An accepted date fills all three views and becomes the birthday as
				// picked.
				if (date.after(todayZero)) {
					UIUtil.toastLong("不能选择今日之后的日期！");
					return false;
				}
				textViewYear.setText(Constants.SDF_Y.format(date));
				textViewMonth.setText(Constants.SDF_M.format(date));
				textViewDay.setText(Constants.SDF_D.format(date));
				vehicleCustomer.setBirthday(date);
				return true;
			}
		}, 0);
	}
	/**
	 * 显示置换车购车年月选择控件
	 */
	protected void showReplaceBuyOnYear() {
		UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				if (date.after(todayZero)) {
					UIUtil.toastLong("不能选择今日之后的日期！");
					return false;
				}
				// Only year and month are shown. The stored buy date is rebuilt from the two texts
				// just written, so it depends on SDF_Y and SDF_M producing plain digits.
				textViewBuyCarYear.setText(Constants.SDF_Y.format(date));
				textViewBuyCarMonth.setText(Constants.SDF_M.format(date));
				int year = Integer.parseInt(textViewBuyCarYear.getText().toString()); 
				int month = Integer.parseInt(textViewBuyCarMonth.getText().toString());
				int day = 1; 
				Calendar c = Calendar.getInstance();
				// Calendar months start at 0, hence month - 1, and the day is fixed to 1. Example:
				// year text Y and month text 3 give Calendar month 2, day 1. Hours, minutes and
				// seconds keep the current time's values, because only the date fields are set.
				c.set(year, month - 1, day); 
			    Date time = c.getTime();
			    vehicleCustomer.setReplaceBuyOn(time);
				return true;
			}
		}, 0, 2);
	}
	/**
	 * Builds the province spinner from cities and chains the listeners. Picking a province
	 * rebuilds the city list and installs a city listener, which rebuilds the county list and
	 * installs a county listener. cities must be non-null here.
	 */
	private void loadSpinner(){

		province_spinner.setPrompt("请选择省份");
		CharSequence[] strings = new CharSequence[cities.size()];
		for (int i = 0; i < cities.size(); i++) {
			strings[i] = ((CitiesDTO) cities.get(i)).getValue();
		}
		province_adapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_item, strings);
		province_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		province_spinner.setAdapter(province_adapter);
		province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				 // The position indexes straight into cities, because the adapter was built in the
				 // same order.
				 provinceId = province_spinner.getSelectedItemPosition();
				 strProvince = province_spinner.getSelectedItem().toString();
				 Log.v("test", "province: " + province_spinner.getSelectedItem().toString() + provinceId.toString());
			
				 city_spinner.setPrompt("请选择城市");
		 
			     CharSequence[] strings = new CharSequence[cities.get(provinceId).getChild().size()];
				 for (int i = 0; i < cities.get(provinceId).getChild().size(); i++) {
					strings[i] = ((CitiesDTO) cities.get(provinceId).getChild().get(i)).getValue();
				 }
				 
				 // cityI, set by the fill-in methods, is applied once and then reset to -1, so
				 // later province picks start at the default city.
				 select(city_spinner, city_adapter,strings,cityI);
				
				 cityI = -1;
				 city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						cityId = city_spinner.getSelectedItemPosition();
						strCity = city_spinner.getSelectedItem().toString();
						Log.v("test", "city: " + city_spinner.getSelectedItem().toString() + cityId.toString());
						 county_spinner.setPrompt("请选择县区");
						 // The county list comes from the children of city cityId under province
						 // provinceId.
						 CharSequence[] strings = new CharSequence[((CitiesDTO) cities.get(provinceId).getChild().get(cityId)).getChild().size()];
						 for (int i = 0; i < ((CitiesDTO) cities.get(provinceId).getChild().get(cityId)).getChild().size(); i++) {
							strings[i] = ((CitiesDTO) ((CitiesDTO) cities.get(provinceId).getChild().get(cityId)).getChild().get(i)).getValue();
						 }
						 // The three-argument select() applies countyI, and countyI is then reset
						 // the same way.
						 select(county_spinner, county_adapter,strings);
						 countyI=-1;
						 county_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								 strCounty = county_spinner.getSelectedItem().toString();
								
							}
							public void onNothingSelected(AdapterView<?> parent) {}
						});
						
					}
					public void onNothingSelected(AdapterView<?> parent) {}
				});
				
				
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
	 	 
		
	}
	/**
	 * Installs a new adapter over arry on spin and selects countyI when it is set, whichever
	 * spinner is passed. An exception from setSelection is only printed.
	 */
	private void select(Spinner spin,ArrayAdapter<CharSequence> adapter,CharSequence[] arry){
			CharSequence[] strings = arry;
			adapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_item, strings);
		    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		    spin.setAdapter(adapter);
		   try {
					 if (countyI != -1) {
						spin.setSelection(countyI, true);
						
					 }
			   } catch (Exception e) {
				   e.printStackTrace();
			  }
	}
   
    /**
     * Same as above, but selects the given pos; -1 leaves the spinner's default choice.
     */
    private void select(Spinner spin,ArrayAdapter<CharSequence> adapter,CharSequence[] arry,int pos){
   	  	CharSequence[] strings = arry;
		adapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_item, strings);
	    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
	    spin.setAdapter(adapter);
		if (pos != -1) {
			 try {
				spin.setSelection(pos, true);
				
			  } catch (Exception e) {
				 e.printStackTrace();
			  }
		} 
		    
		 }
	/**
	 * Pending positions from the fill-in methods, -1 when none. The spinner listeners consume and
	 * reset them.
	 */
	int cityI =-1,countyI = -1;
	
	/**
	 * Replaces the province tree with the list from the server.
	 */
	private void analyseCities(List<CitiesDTO> cities) {
		this.cities = cities;
	}
	
	/**
	 * Handles the server reply for the province tree.
	 */
	class LoadCitiesCallback extends AsyncCallBack<Response<String>> {
		public LoadCitiesCallback() {
			super();
		}
	 	 
	 	public void onSuccess(Response<String> response) {
	 		super.onSuccess(response);
	 		// initData can ask twice; a second reply would reset the region shown after the first.
	 		if (cities != null && cities.size() > 0) {
	 			return;
	 		}
	 	 
	 		// The page is parsed with Constants.GSON_SDF and cached with a plain Gson in the same
	 		// page shape that initData reads back.
	 		Page<CitiesDTO> citiesPage = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<Page<CitiesDTO>>() {}.getType());
		
	 		analyseCities(citiesPage.getData());
	 		PreferencesUtil.putString("sp_cities_info_key", new Gson().toJson(citiesPage)); 
	 		
	 		// Builds the spinners now that the tree exists.
	 		loadSpinner();
	 		// The saved region could not be selected before the list was here, so the record is
	 		// shown once more.
	 		if (customerId != 0l) {
	 			Customer customer = CustomerService.getInstance().load(customerId);
	 			if (vehicleCustomerId != 0l) {
	 				initVehicleCustomer(VehicleCustomerService.getInstance().load(vehicleCustomerId), customer.getPhone());
	 			} else {
	 				initCustomer(customer);
	 			}
	 		}
	 	}
	 
	 	/**
	 	 * Nothing more is done on failure, so cities stays null or empty and the region spinners
	 	 * stay empty.
	 	 */
	 	public void onFailure(Throwable t, int errorNo, String strMsg) {
	 		super.onFailure(t, errorNo, strMsg);
	 		 
	 	}
	 
	}
}
