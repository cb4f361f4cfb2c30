package cn.obrotec.sa.ui.fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.CreateReason;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.service.base.CitiesRemoteService;
import cn.obrotec.sa.service.base.CreateReasonService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

public class CustomerFormFragment extends StateFragment
		implements View.OnClickListener {

	private Serial backupCarType;
	private String backupPhone;
	List<CitiesDTO> cities;
	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_city)
	private Spinner city_spinner;
	private ArrayAdapter<CharSequence> county_adapter;
	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_county)
	private Spinner county_spinner;
	private Customer customer;
	private Customer customerAttention;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_address)
	private EditText displayAddress;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_backup_phone)
	private EditText editTextBackupPhone;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_compare_car)
	private EditText editTextCompareCar;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_mileage)
	private EditText editTextMileage;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_name)
	private EditText editTextName;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_phone)
	private EditText editTextPhone;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_promotion)
	private EditText editTextPromotion;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_quoteInfo)
	private EditText editTextQuoteInfo;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_remark)
	private EditText editTextRemark;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_car_type)
	private EditText editTextReplacementCarType;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_weixin)
	private EditText editTextWeixin;
	@InjectView(R.id.image_view_customer_form_new_fragment_attention)
	private ImageView imageViewAttention;
	@InjectView(R.id.linear_layout_customer_form_new_info_fragment_buy_car)
	private LinearLayout linearLayoutBuyCar;
	@InjectView(R.id.linear_layout_customer_form_new_info_fragment_replacement_mileage)
	private LinearLayout linearLayoutMileage;
	@InjectView(R.id.linear_layout_customer_form_new_info_fragment_replacement_car_type)
	private LinearLayout linearLayoutReplacementCarType;
	private MarketingCampaign marketingCampaign;
	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_province)
	private Spinner province_spinner;
	@InjectView(R.id.radio_button_customer_form_new_info_fragment_female)
	private RadioButton radioButtonFemale;
	@InjectView(R.id.radio_button_customer_form_new_info_fragment_male)
	private RadioButton radioButtonMale;
	@InjectView(R.id.radio_button_customer_form_new_info_fragment_replacement_no)
	private RadioButton radioButtonReplacementNo;
	@InjectView(R.id.radio_button_customer_form_new_info_fragment_replacement_yes)
	private RadioButton radioButtonReplacementYes;
	private SaleLead saleLead;
	private Serial serial;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_age_group)
	private TextView textViewAgeGroup;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_backupCarType)
	private TextView textViewBackupCarType;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car)
	private TextView textViewBuyCar;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_month)
	private TextView textViewBuyCarMonth;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_year)
	private TextView textViewBuyCarYear;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_create_reason)
	private TextView textViewCreateReason;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_day)
	private TextView textViewDay;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_marketing_campaign)
	private TextView textViewMarketingCampaign;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_month)
	private TextView textViewMonth;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_phone_red)
	private TextView textViewPhoneRed;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_pre_order)
	private TextView textViewPreOrder;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_pre_pay_mode)
	private TextView textViewPrePayMode;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_profession)
	private TextView textViewProfession;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_replacement_car_type)
	private TextView textViewReplacementCarType;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_serial)
	private TextView textViewSerial;
	Long customerId;

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		//更新城市
		try {
			// The city tree is cached in preferences as a JSON Page. If parsing fails for any
			// reason, cities stays null, and the check below treats that as needing a remote load.
			String citiesJson = PreferencesUtil.getString("sp_cities_info_key");
			cities = Constants.GSON_SDF.<Page<CitiesDTO>>fromJson(citiesJson, new TypeToken<Page<CitiesDTO>>() {
			}.getType()).getData();
		} catch (Exception e) {
			e.printStackTrace();
			cities = null;
			CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
		}
		// The spinners are filled from the cache only when the list is non-empty. A null or empty
		// list asks the remote service, and LoadCitiesCallback handles the result.
		if (cities != null && cities.size() > 0) {
			loadSpinner();
		}else {
			CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
		}
		
		//今天零点
		Calendar c = Calendar.getInstance();
		// Clearing every field below the day gives local midnight of today. For example,
		// 14:35:12.250 becomes 00:00:00.000 on the same date.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		todayZero  = c.getTime();
		
		String phone = getActivity().getIntent().getStringExtra("key_customer_phone");
		if (phone != null) {
			//传入的电话号码自动填上
			editTextPhone.setText(phone);
		}
		
		// getLongExtra falls back to 0, so a missing id means a new customer and any other value
		// means editing that stored customer.
		customerId = getActivity().getIntent().getLongExtra("key_customer_id", 0);
		if (customerId == 0) {
			// customer must already be non-null here, since this branch only sets fields on it. A
			// new customer defaults to male, valid status, created now, owned by the current user
			// and not replacing a car.
			customer.setSex("男");
			//新建客户默认状态为有效客户
			customer.setStatus("有效客户");
			customer.setCreatedOn(new Date());
			customer.setUser(App.getUser_2());
			customer.setConsultant(App.getUser_2().getName());
			customer.setConsultantId(App.getUser_2().getId());
			customer.setReplace("不置换");
			// New forms start the counter at 1. The edit path instead adds 2 when the stored
			// customer replaces a car and 1 otherwise.
			initReplaceNo = 1;
			// The form starts on "not replacing", so every replacement-car field is disabled and
			// its label greyed to match.
			linearLayoutReplacementCarType.setEnabled(false);
			linearLayoutBuyCar.setEnabled(false);
			linearLayoutMileage.setEnabled(false);
			editTextReplacementCarType.setEnabled(false);
			editTextMileage.setEnabled(false);
			textViewBuyCarYear.setEnabled(false);
			textViewBuyCarMonth.setEnabled(false);
			textViewReplacementCarType.setEnabled(false);
			textViewReplacementCarType.setTextColor(getResources().getColor(R.color.side_bar));
			textViewBuyCar.setEnabled(false);
			textViewBuyCar.setTextColor(getResources().getColor(R.color.side_bar));
			textViewmileage.setEnabled(false);
			textViewmileage.setTextColor(getResources().getColor(R.color.side_bar));
			radioButtonReplacementNo.setChecked(true);

			// Region defaults for a new customer come from the last customer found by
			// getFirstByCustomer, then from the user's company province and city.
			if (cities != null) {
				//新建客户带入上一次填写客户的信息
				Customer cc =  CustomerService.getInstance().getFirstByCustomer();

				// The provinces array runs parallel to cities, so index i names the same province
				// in the list and in the province spinner. The child lists below are indexed the
				// same way for city and district.
				CharSequence[] provinces = new CharSequence[cities.size()];
				for (int i = 0; i < cities.size(); i++) {
					provinces[i] = cities.get(i).getValue();
				}
				// A match on province, city and district selects all three spinners. Each level is
				// searched only after the level above matched, and equal values later in a list
				// override earlier ones.
				if (cc != null) {
					if(StringUtil.isNotEmpty(cc.getProvince())){
						for (int i = 0; i < provinces.length; i++) {
							if (cc.getProvince().equals(provinces[i])) {
								province_spinner.setSelection(i);
								if(StringUtil.isNotEmpty(cc.getCity())){
									CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
									for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
										citys[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
									}
									for (int j = 0; j < citys.length; j++) {
										if (cc.getCity().equals(citys[j])) {
											city_spinner.setSelection(j);
											cityI = j;
											if(StringUtil.isNotEmpty(cc.getDistrict())){
												CharSequence[] countys = new CharSequence[((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size()];
												for (int iii = 0; iii < ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size(); iii++) {
													countys[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().get(iii)).getValue();
												}
												for(int k = 0;k<countys.length;k++){
													if (cc.getDistrict().equals(countys[k])) {
														countyI = k;
														// The county adapter is refilled with the chosen
														// city's districts before setSelection, because
														// index k only means something in that new list.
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
				}else {
					if(StringUtil.isNotEmpty(App.getUser_2().getCompanyProvince())){
						for (int i = 0; i < provinces.length; i++) {
							if (App.getUser_2().getCompanyProvince().equals(provinces[i])) {
								province_spinner.setSelection(i);
								if(StringUtil.isNotEmpty(App.getUser_2().getCompanyCity())){
									CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
									for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
										citys[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
									}
									for (int j = 0; j < citys.length; j++) {
										// The company city matches a list entry only when indexOf
										// is greater than 0, so the entry must appear after the
										// first character. For "ABC", the entry "BC" (index 1)
										// matches but "AB" (index 0) does not. The loop never
										// breaks, so the last matching entry wins, and this
										// fallback never selects a district.
										if (App.getUser_2().getCompanyCity().indexOf(citys[j].toString())>0) {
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

			//线索转客户
			if (saleleadId != null) {
				saleLead = SaleLeadService.getInstance().getRemoteId(saleleadId);
				if (saleLead!=null) {
					if (saleLead.getName() != null) {
						editTextName.setText(saleLead.getName());
					}
					if (saleLead.getPhone() != null) {
						editTextPhone.setText(saleLead.getPhone());
					}
					if (saleLead.getSource() != null) {
						// The lead source is copied only when a CreateReason of that name exists
						// locally. Otherwise the field keeps its default text.
						CreateReason reasonLocal = CreateReasonService.getInstance().loadByName(saleLead.getSource());
						if (reasonLocal != null) {
							textViewCreateReason.setText(saleLead.getSource());
						}
					}
					if (saleLead.getCarType() != null) {
						// carType holds a JSON string array. The last element is taken as the
						// serial name, so the array must have at least one element.
						String[] carTypes = new Gson().fromJson(saleLead.getCarType(), String[].class);
						serial = SerialService.getInstance().getByName(carTypes[carTypes.length-1]);
					}
					// The serial lookup falls back from the name in carType to serialId. If both
					// fail, the field shows "未知".
					if (serial != null) {
						textViewSerial.setText(serial.getName());
					}else {
						if (saleLead.getSerialId() != null) {
							serial = SerialService.getInstance().load(saleLead.getSerialId());
						}
						if (serial != null) {
							textViewSerial.setText(serial.getName());
						}else {
							textViewSerial.setText("未知");
						}
					}
					//备用手机
					if (StringUtil.isNotEmpty(saleLead.getBackupPhone())) {
						editTextBackupPhone.setText(saleLead.getBackupPhone());
					}else {
						editTextBackupPhone.setText("");
					}
					if (saleLead.getSex() == null) {
						customer.setSex("男");
					}else {
						customer.setSex(saleLead.getSex());
					}
					// Only the exact value "男" checks the male button. Any other stored value
					// checks female.
					if (customer.getSex().equals("男")) {
						radioButtonMale.setChecked(true);
					}else {
						radioButtonFemale.setChecked(true);
					}
					if(StringUtil.isNotEmpty(saleLead.getJob())){
						textViewProfession.setText(saleLead.getJob());
					}

					if(StringUtil.isNotEmpty(saleLead.getWeixin())){
						editTextWeixin.setText(saleLead.getWeixin());
					}else {
						editTextWeixin.setText("");
					}
					if(StringUtil.isNotEmpty(saleLead.getRemark())){
						editTextRemark.setText(saleLead.getRemark());
					}else {
						editTextRemark.setText("");
					}
					if(saleLead.getPrePayMode() != null){
						// prePayMode and preOrder are used directly as array indexes, so stored
						// values must lie within prePayModeNames and preOrderNames.
						textViewPrePayMode.setText(prePayModeNames[saleLead.getPrePayMode()]);
					}else{
						textViewPrePayMode.setText("");
					}

					if(saleLead.getPreOrder() != null){
						textViewPreOrder.setText(preOrderNames[saleLead.getPreOrder()]);
					}else{
						textViewPreOrder.setText("");
					}
					if(StringUtil.isNotEmpty(saleLead.getQuoteInfo())){
						editTextQuoteInfo.setText(saleLead.getQuoteInfo());
					}else{
						editTextQuoteInfo.setText("");
					}
					if(StringUtil.isNotEmpty(saleLead.getPromotion())){
						editTextPromotion.setText(saleLead.getPromotion());
					}else{
						editTextPromotion.setText("");
					}

					//城市
					if (cities != null) {
						CharSequence[] provinces = new CharSequence[cities.size()];
						for (int i = 0; i < cities.size(); i++) {
							provinces[i] = cities.get(i).getValue();
						}
						// A converted lead uses its own region first, then the last customer's,
						// then the company's, the same cascade as for a plain new customer.
						if (StringUtil.isNotEmpty(saleLead.getProvince())) {
							for (int i = 0; i < provinces.length; i++) {
								if (saleLead.getProvince().equals(provinces[i])) {
									province_spinner.setSelection(i);
									if(StringUtil.isNotEmpty(saleLead.getCity())){
										CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
										for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
											citys[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
										}
										for (int j = 0; j < citys.length; j++) {
											if (saleLead.getCity().equals(citys[j])) {
												city_spinner.setSelection(j);
												cityI = j;
												if(StringUtil.isNotEmpty(saleLead.getDistrict())){
													CharSequence[] countys = new CharSequence[((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size()];
													for (int iii = 0; iii < ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size(); iii++) {
														countys[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().get(iii)).getValue();
													}
													for(int k = 0;k<countys.length;k++){
														if (saleLead.getDistrict().equals(countys[k])) {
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
						}else {
							Customer cc =  CustomerService.getInstance().getFirstByCustomer();
							if (cc != null) {
								if(StringUtil.isNotEmpty(cc.getProvince())){
									for (int i = 0; i < provinces.length; i++) {
										if (cc.getProvince().equals(provinces[i])) {
											province_spinner.setSelection(i);
											if(StringUtil.isNotEmpty(cc.getCity())){
												CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
												for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
													citys[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
												}
												for (int j = 0; j < citys.length; j++) {
													if (cc.getCity().equals(citys[j])) {
														city_spinner.setSelection(j);
														cityI = j;
														if(StringUtil.isNotEmpty(cc.getDistrict())){
															CharSequence[] countys = new CharSequence[((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size()];
															for (int iii = 0; iii < ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size(); iii++) {
																countys[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().get(iii)).getValue();
															}
															for(int k = 0;k<countys.length;k++){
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
							}else {
								if(StringUtil.isNotEmpty(App.getUser_2().getCompanyProvince())){
									for (int i = 0; i < provinces.length; i++) {
										if (App.getUser_2().getCompanyProvince().equals(provinces[i])) {
											province_spinner.setSelection(i);
											if(StringUtil.isNotEmpty(App.getUser_2().getCompanyCity())){
												CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
												for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
													citys[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
												}
												for (int j = 0; j < citys.length; j++) {
													if (App.getUser_2().getCompanyCity().indexOf(citys[j].toString())>0) {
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
					if(StringUtil.isNotEmpty(saleLead.getAddress())){
						displayAddress.setText(saleLead.getAddress());
					}else {
						displayAddress.setText("");
					}
				}
			}

		}else {
			//编辑已有客户
			textViewWillingLevel_.setTextColor(getResources().getColor(R.color.enable_color));

			customer = CustomerService.getInstance().load(customerId);
			customerAttention = CustomerService.getInstance().load(customerId);
			if (customer != null) {
				customer.getRemoteId();
			}
			
			try {
				// Only the assigned consultant may edit. Anyone else gets a toast and the activity
				// closes. If this check throws, for example on a null customer, the method returns
				// without finishing, and initBase and the name watcher are never set up.
				if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
					UIUtil.toastLong("此客户是顾问："+customer.getConsultant()+"的客户,不能修改");
					getActivity().finish();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			editTextName.setText(customer.getName());
			// backupPhone keeps the phone number exactly as loaded, before any edits in the form.
			backupPhone = customer.getPhone();
			editTextPhone.setText(customer.getPhone());
			if (customer.getSex() == null) {
				customer.setSex("男");
			}
			if (customer.getSex().equals("男")) {
				radioButtonMale.setChecked(true);
			}else {
				radioButtonFemale.setChecked(true);
			}
			textViewAgeGroup.setText(customer.getAge());
			textViewCreateReason.setText(customer.getCreateReason());

			textViewWillingLevel.setText(customer.getWillingLevel());
			serial = SerialService.getInstance().getByCarTypeJsonArray(customer.getCarType());
			if (serial != null) {
				textViewSerial.setText(serial.getName());
			}
			if(StringUtil.isNotEmpty(customer.getBackupCarType())){
				backupCarType = SerialService.getInstance().getByCarTypeJsonArray(customer.getBackupCarType());
				if (backupCarType != null) {
					customer.setBackupCarTypeId(backupCarType.getId());
				}
				textViewBackupCarType.setText(customer.getBackupCarType());
			}
			
			if (StringUtil.isNotEmpty(customer.getJob())) {
				textViewProfession.setText(customer.getJob());
			}
			
			//意向等级不可修改，置灰
			textViewWillingLevel.setOnClickListener(null);
			textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
			textViewPhoneRed.setVisibility(View.INVISIBLE);
			if (!isDeal) {
				textViewWillingRed.setVisibility(View.INVISIBLE);
			}
			
			// "置换" enables the replacement fields. Any other stored value is rewritten to "不置换",
			// and the replacement fields are disabled and cleared.
			if (customer.getReplace() !=  null) {
				//此客户是否置换
				if (customer.getReplace().equals("置换") ) {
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
				}else {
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
			}else {
				initReplaceNo++;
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
				radioButtonReplacementNo.setChecked(true);
				customer.setReplace("不置换");
			}
			
			if (StringUtil.isNotEmpty(customer.getCampaignId())) {
				marketingCampaign = MarketingCampaignService.getInstance().load(customer.getCampaignId());
				if (marketingCampaign != null) {
					textViewMarketingCampaign.setText(marketingCampaign.getName());
				}
			}

			if (StringUtil.isNotEmpty(customer.getReplaceCarType())) {
				editTextReplacementCarType.setText(customer.getReplaceCarType());
			}else {
				editTextReplacementCarType.setText("");
			}
			
			if (customer.getBirthday() != null) {
				// The birthday is split into separate year, month and day texts with the shared
				// formatters. The replacement buy date below shows only year and month.
				textViewYear.setText(Constants.SDF_Y.format(customer.getBirthday()));
				textViewMonth.setText(Constants.SDF_M.format(customer.getBirthday()));
				textViewDay.setText(Constants.SDF_D.format(customer.getBirthday()));
			}
			if (customer.getReplaceBuyOn() != null) {
				textViewBuyCarYear.setText(Constants.SDF_Y.format(customer.getReplaceBuyOn()));
				textViewBuyCarMonth.setText(Constants.SDF_M.format(customer.getReplaceBuyOn()));
			}
			if (StringUtil.isNotEmpty(customer.getCompareCar())) {
				editTextCompareCar.setText(customer.getCompareCar());
			}else {
				editTextCompareCar.setText("");
			}

			if (StringUtil.isNotEmpty(customer.getRemarkB())) {
				editTextRemark.setText(customer.getRemarkB());
			}else {
				editTextRemark.setText("");
			}
			if (customer.getReplaceMileage() != null) {
				editTextMileage.setText(customer.getReplaceMileage().toString());
			}else {
				editTextMileage.setText("");
			}
			//城市
			if (cities != null) {
				CharSequence[] provinces = new CharSequence[cities.size()];
				for (int i = 0; i < cities.size(); i++) {
					provinces[i] = cities.get(i).getValue();
				}
				// The stored customer's own region takes priority. The last customer's region and
				// then the company's are used only when the province is empty.
				if (StringUtil.isNotEmpty(customer.getProvince())) {
					for (int i = 0; i < provinces.length; i++) {
						if (customer.getProvince().equals(provinces[i])) {
							province_spinner.setSelection(i);
							if(StringUtil.isNotEmpty(customer.getCity())){
								CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
								for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
									citys[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
								}
								for (int j = 0; j < citys.length; j++) {
									if (customer.getCity().equals(citys[j])) {
										city_spinner.setSelection(j);
										cityI = j;
										if(StringUtil.isNotEmpty(customer.getDistrict())){
											CharSequence[] countys = new CharSequence[((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size()];
											for (int iii = 0; iii < ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size(); iii++) {
												countys[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().get(iii)).getValue();
											}
											for(int k = 0;k<countys.length;k++){
												if (customer.getDistrict().equals(countys[k])) {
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
				}else {
					Customer cc =  CustomerService.getInstance().getFirstByCustomer();
					if (cc != null) {
						if(StringUtil.isNotEmpty(cc.getProvince())){
							for (int i = 0; i < provinces.length; i++) {
								if (cc.getProvince().equals(provinces[i])) {
									province_spinner.setSelection(i);
									if(StringUtil.isNotEmpty(cc.getCity())){
										CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
										for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
											citys[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
										}
										for (int j = 0; j < citys.length; j++) {
											if (cc.getCity().equals(citys[j])) {
												city_spinner.setSelection(j);
												cityI = j;
												if(StringUtil.isNotEmpty(cc.getDistrict())){
													CharSequence[] countys = new CharSequence[((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size()];
													for (int iii = 0; iii < ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size(); iii++) {
														countys[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().get(iii)).getValue();
													}
													for(int k = 0;k<countys.length;k++){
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
					}else {
						if(StringUtil.isNotEmpty(App.getUser_2().getCompanyProvince())){
							for (int i = 0; i < provinces.length; i++) {
								if (App.getUser_2().getCompanyProvince().equals(provinces[i])) {
									province_spinner.setSelection(i);
									if(StringUtil.isNotEmpty(App.getUser_2().getCompanyCity())){
										CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
										for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
											citys[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
										}
										for (int j = 0; j < citys.length; j++) {
											if (App.getUser_2().getCompanyCity().indexOf(citys[j].toString())>0) {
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
			if(StringUtil.isNotEmpty(customer.getAddress())){
				displayAddress.setText(customer.getAddress());
			}else {
				displayAddress.setText("");
			}
			if(StringUtil.isNotEmpty(customer.getBackupPhone())){
				editTextBackupPhone.setText(customer.getBackupPhone());
			}else {
				editTextBackupPhone.setText("");
			}

			if(StringUtil.isNotEmpty(customer.getWeixin())){
				editTextWeixin.setText(customer.getWeixin());
			}else {
				editTextWeixin.setText("");
			}
			if(customer.getPrePayMode() != null){
				textViewPrePayMode.setText(prePayModeNames[customer.getPrePayMode()]);
			}else{
				textViewPrePayMode.setText("");
			}

			if(customer.getPreOrder() != null){
				textViewPreOrder.setText(preOrderNames[customer.getPreOrder()]);
			}else{
				textViewPreOrder.setText("");
			}
			if(StringUtil.isNotEmpty(customer.getQuoteInfo())){
				editTextQuoteInfo.setText(customer.getQuoteInfo());
			}else{
				editTextQuoteInfo.setText("");
			}
			if(StringUtil.isNotEmpty(customer.getPromotion())){
				editTextPromotion.setText(customer.getPromotion());
			}else{
				editTextPromotion.setText("");
			}
			//重视客户
			if (!"战败客户".equals(customer.getStatus())) {
				imageViewAttention.setVisibility(View.VISIBLE);
				// A null attention flag is shown the same as false.
				if (customer.getAttention() != null && customer.getAttention()) {
					imageViewAttention.setImageResource(R.drawable.attention_yes);
				}else {
					imageViewAttention.setImageResource(R.drawable.attention_no);
				}
			}else {
				textViewBackupCarType.setVisibility(View.GONE);
				imageViewAttention.setVisibility(View.GONE);
			}
			
			// Customers marked as a deal are greyed out entirely, after all fields are filled.
			if (isDeal) {
				setAllGray();
			}
		}
		
		// initBase runs for both new and edited customers, but not when the ownership check
		// returned early.
		initBase();
		
		// Names are limited to 8 characters. The watcher also resets the background to white on
		// every edit, so any colour set elsewhere lasts only until the next change.
		editTextName.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				editTextName.setBackgroundColor(Color.WHITE);
				//获取光标位置
				selectionStart = editTextName.getSelectionStart();
				selectionEnd = editTextName.getSelectionEnd();
				// temp is set in onTextChanged, which runs before afterTextChanged, so it holds
				// the current text here.
				if (temp.length() > 8) {
		            // When the name grows past 8 characters, the character just before the cursor
		            // is removed and the text is set again.
		            s.delete(selectionStart - 1, selectionEnd);
		            int tempSelection = selectionEnd;
					editTextName.setText(s);
		            editTextName.setSelection(tempSelection);//恢复光标位置
		            UIUtil.toastCenter("姓名最多只能输入8个字");
				}
			}
		});
	}
}
