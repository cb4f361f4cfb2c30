package cn.obrotec.sa.ui.fragment;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.umeng.analytics.MobclickAgent;
import java.util.Calendar;
import java.util.Date;

import roboguice.inject.InjectView;

/**
 * Form for one customer's details. It validates the inputs, copies them into customer, saves
 * locally and, for customers that already have a remote id, pushes the update to the server.
 */
public class CustomerFormFragment extends StateFragment implements View.OnClickListener{

	private String backupPhone;
	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_city)
	private Spinner city_spinner;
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
	private MarketingCampaign marketingCampaign;
	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_province)
	private Spinner province_spinner;
	private Serial serial;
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
	@InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant)
	private TextView textViewOtherConsultant;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_pre_order)
	private TextView textViewPreOrder;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_pre_pay_mode)
	private TextView textViewPrePayMode;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_profession)
	private TextView textViewProfession;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_serial)
	private TextView textViewSerial;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level)
	private TextView textViewWillingLevel;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_year)
	private TextView textViewYear;
	private Date todayZero;
	private String[] prePayModeNames;
	private String[] preOrderNames;

	/**
	 * This sets result 5, the same code a completed save returns, but it does not finish the
	 * activity.
	 */
	public void cancel(){
		getActivity().setResult(5);
	}

	/**
	 * Checks run in a fixed order. The first failing check toasts, paints its field red, focuses
	 * it, hides the keypad and returns before anything is saved. A field that passes is repainted
	 * white, so red marks from an earlier attempt clear.
	 */
	private void saveCustomer() {

		textViewOtherConsultant.setVisibility(View.GONE);

		editTextPhone.setBackgroundColor(Color.WHITE);

		// Willing level is required only while the customer has no remote id. Customers that
		// already exist remotely skip this check.
		if(customer.getRemoteId()==null){

			if(null==customer.getWillingLevel()){
				UIUtil.toastCenter("意向等级不能为空，请输入");
				textViewWillingLevel.setBackgroundColor(Color.RED);
				textViewWillingLevel.requestFocus();
				UIUtil.hideKeypad(getActivity());
				return;
			}		 
		}

		textViewWillingLevel.setBackgroundColor(Color.WHITE);
		customer.setName(editTextName.getText().toString().trim());
		
		if(textViewSerial.getText().toString().equals("")){
			UIUtil.toastCenter("请选择意向车型，请确认");
			textViewSerial.setBackgroundColor(Color.RED);
			textViewSerial.requestFocus();
			UIUtil.hideKeypad(getActivity());
			return;
		}
		
		textViewSerial.setBackgroundColor(Color.WHITE);
		
		// When replace is null, the replacement fields are left as they were. When it is "置换", car
		// type, buy date and mileage are all required. Any other value clears car type and
		// mileage.
		if(customer.getReplace()!=null){
			if(customer.getReplace().equals("置换")){
				//置换车型
				if(StringUtil.isNotEmpty(editTextReplacementCarType.getText().toString())){
					customer.setReplaceCarType(editTextReplacementCarType.getText().toString());
				}else{
					UIUtil.toastCenter("请输入置换车型，请确认");
					editTextReplacementCarType.setBackgroundColor(Color.RED);
					editTextReplacementCarType.requestFocus();
					try {
						UIUtil.hideKeypad(getActivity());
					} catch (Exception e) {
						e.printStackTrace();
					}			
					return;
				}
				editTextReplacementCarType.setBackgroundColor(Color.WHITE);

				//置换购车时间
				if(customer.getReplaceBuyOn() == null){
					if(StringUtil.isEmpty(textViewBuyCarYear.getText().toString())){
						UIUtil.toastCenter("请选择购车年，请确认");
						textViewBuyCarYear.setBackgroundColor(Color.RED);
						textViewBuyCarYear.requestFocus();
						UIUtil.hideKeypad(getActivity());
						return;
					}
					textViewBuyCarYear.setBackgroundColor(Color.WHITE);

					if(StringUtil.isEmpty(textViewBuyCarMonth.getText().toString())){
						UIUtil.toastCenter("请选择购车月，请确认");
						textViewBuyCarMonth.setBackgroundColor(Color.RED);
						textViewBuyCarMonth.requestFocus();
						UIUtil.hideKeypad(getActivity());
						return;
					}
					textViewBuyCarMonth.setBackgroundColor(Color.WHITE);
				}

				//行驶里程
				if(StringUtil.isNotEmpty(editTextMileage.getText().toString())){
					// The mileage text must parse as a whole number within int range, or parseInt
					// throws NumberFormatException.
					customer.setReplaceMileage(Integer.parseInt(editTextMileage.getText().toString()));
				}else{
					UIUtil.toastCenter("请输入行驶里程，请确认");
					editTextMileage.setBackgroundColor(Color.RED);
					editTextMileage.requestFocus();
					UIUtil.hideKeypad(getActivity());
					return;
				}
				editTextMileage.setBackgroundColor(Color.WHITE);
			}else{
				customer.setReplaceCarType("");
				customer.setReplaceMileage(null);
			}
		}
		
			// An empty field is written as "" rather than skipped, so clearing a field in the form
			// also clears it on the customer.
			if(textViewCreateReason.getText()!=null&&!"".equals(textViewCreateReason.getText().toString())){
				customer.setCreateReason(textViewCreateReason.getText().toString());
			}else{
				customer.setCreateReason("");
			}
			
			if(textViewProfession.getText()!=null&&!"".equals(textViewProfession.getText().toString())){
				customer.setJob(textViewProfession.getText().toString());
			}else{
				customer.setJob("");
			}
			
			if(editTextBackupPhone.getText()!=null&&!"".equals(editTextBackupPhone.getText().toString())){
				customer.setBackupPhone(editTextBackupPhone.getText().toString());
			}else{
				customer.setBackupPhone("");
			}
			
			if(editTextWeixin.getText()!=null&&!"".equals(editTextWeixin.getText().toString())){
				customer.setWeixin(editTextWeixin.getText().toString());
			}else{
				customer.setWeixin("");
			}
			
			if(editTextQuoteInfo.getText()!=null&&!"".equals(editTextQuoteInfo.getText().toString())){
				customer.setQuoteInfo(editTextQuoteInfo.getText().toString());
			}else{
				customer.setQuoteInfo("");
			}
			
			if(editTextPromotion.getText()!=null&&!"".equals(editTextPromotion.getText().toString())){
				customer.setPromotion(editTextPromotion.getText().toString());
			}else{
				customer.setPromotion("");
			}
			
			// 付款方式：按名称在列表中的位置保存
			if(textViewPrePayMode.getText()!=null&&!"".equals(textViewPrePayMode.getText().toString())){
				for(int i=0;i<prePayModeNames.length;i++){
					if(textViewPrePayMode.getText().toString().equals(prePayModeNames[i])){
						customer.setPrePayMode(i);
					}
				}
			}
			
			if(textViewPreOrder.getText()!=null&&!"".equals(textViewPreOrder.getText().toString())){
				for(int i=0;i<preOrderNames.length;i++){
					if(textViewPreOrder.getText().toString().equals(preOrderNames[i])){
						customer.setPreOrder(i);
					}
				}			
			}
			
			// Province and city change only when the spinner has a selection. District is cleared
			// to "" when there is none.
			if(null != province_spinner && null != province_spinner.getSelectedItem()){
				customer.setProvince(province_spinner.getSelectedItem().toString());
			}
			
			if(null != city_spinner && null != city_spinner.getSelectedItem()){
				customer.setCity(city_spinner.getSelectedItem().toString());
			}
			
			if(null != county_spinner && null != county_spinner.getSelectedItem()){
				customer.setDistrict(county_spinner.getSelectedItem().toString());
			}else{
				customer.setDistrict("");
			}
			
			if(textViewCreateReason.getText()!=null&&!"".equals(textViewCreateReason.getText().toString())){
				customer.setCreateReason(textViewCreateReason.getText().toString());
			}else{
				customer.setCreateReason("");
			}
			
			if(textViewProfession.getText()!=null&&!"".equals(textViewProfession.getText().toString())){
				customer.setJob(textViewProfession.getText().toString());
			}else{
				customer.setJob("");
			}
			
			
			if(displayAddress.getText()!=null&&!"".equals(displayAddress.getText().toString())){
				customer.setAddress(displayAddress.getText().toString());
			}else{
				customer.setAddress("");
			}
			
			// The car type is stored as JSON array text with three elements: the brand at index 0
			// and 1, and the serial name at index 2.
			JsonArray jsonArray = new JsonArray();
			
			JsonPrimitive brand = new JsonPrimitive(serial.getBrand());
			jsonArray.add(brand);
			jsonArray.add(brand);
			JsonPrimitive name = new JsonPrimitive(serial.getName());
			jsonArray.add(name);
			customer.setCarType(jsonArray.toString());
			customer.setSerialId(serial.getId());


		// The campaign id is set only when the campaign text is non-empty, and it is read from
		// marketingCampaign.
		if(textViewMarketingCampaign.getText()!=null&&!"".equals(textViewMarketingCampaign.getText().toString())){
			customer.setCampaignId(marketingCampaign.getId());
		}
		
		if(StringUtil.isNotEmpty(editTextCompareCar.getText().toString())){
			customer.setCompareCar(editTextCompareCar.getText().toString());
		}else{			
			customer.setCompareCar("");
		}
		
		if(StringUtil.isNotEmpty(editTextRemark.getText().toString())){
			customer.setRemarkB(editTextRemark.getText().toString());
		}else{			
			customer.setRemarkB("");
		}
		
		customer.setAttention(customerAttention.getAttention());
		
		// The customer is marked unsynced before the local save. It stays that way until the
		// remote update succeeds.
		customer.setIsSync(false);
		CustomerService.getInstance().save(customer);
		try {		
			// The loading dialog is shown only while the activity is still alive. Any exception
			// here is only logged, so the save continues.
			if (!getActivity().isFinishing()) {			
				UIUtil.showLoadingDialog(getActivity());
				UIUtil.hideKeypad(getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
				// Only customers with a remote id are sent here. New ones stay local with isSync
				// false.
				if(customer.getRemoteId()!=null){
					CustomerRemoteService.getInstance().update(customer,backupPhone, new AsyncCallBack<Response<String>>() {
	
						@Override
						public void onSuccess(Response<String> response) {
							super.onSuccess(response);
							// A second local save persists the synced flag.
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
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// The activity finishes with result 5 even on failure. The local copy
							// keeps isSync false, as the toast tells the user.
							super.onFailure(t, errorNo, strMsg);
							UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传");
							UIUtil.dismissLoadingDialog();
							try {
								getActivity().setResult(5);
								getActivity().finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
	
	
					});
				}
		
	}

	/**
	 * 設置生日-年
	 * */
	protected void showBirthDayYear() {
		UIUtil.date(getActivity(), null,
				new UIUtil.DateDialogSaveListener() {
					
					@Override
					public boolean save(Date date) {
						// Dates later than todayZero are rejected. Returning false keeps the
						// picker open.
						if (date.after(todayZero)) {
							UIUtil.toastLong("不能选择今日之后的日期！");
							return false;
						}
						// The year picker fills all three birthday fields from one date and stores
						// it directly.
						textViewYear.setText(Constants.SDF_Y.format(date));
						textViewMonth.setText(Constants.SDF_M.format(date));
						textViewDay.setText(Constants.SDF_D.format(date));
						customer.setBirthday(date);
						return true;
					}
				}, 0);
	}
	
	/**
	 * 設置生日-月
	 * */
	protected void showBirthDayMonth() {
		UIUtil.date(getActivity(), null,
				new UIUtil.DateDialogSaveListener() {
					
					@Override
					public boolean save(Date date) {
						// The month picker has no future-date check. The birthday is rebuilt only
						// when year and day are both already filled.
						textViewMonth.setText(Constants.SDF_M.format(date));
						if(!textViewYear.getText().toString().equals("")&& !textViewDay.getText().toString().equals("")) {
							int year = Integer.parseInt(textViewYear.getText().toString());
							int monthOfYear = Integer.parseInt(textViewMonth.getText().toString());
							int dayOfMonth = Integer.parseInt(textViewDay.getText().toString());
							Calendar c = Calendar.getInstance();
							// Calendar months are zero-based, so text "03" becomes 2. The calendar
							// is lenient, so month 2 with day 31 rolls over into early March.
							// Fields that are not set keep the current time of day.
							c.set(year,monthOfYear-1,dayOfMonth);
							Date birthday = c.getTime();						
							customer.setBirthday(birthday);
						}
						return true;
					}
				}, 1);
	}
	
	/**
	 * 設置生日-日
	 * */
	protected void showBirthDayDay() {
		UIUtil.date(getActivity(), null,
				new UIUtil.DateDialogSaveListener() {
					
					@Override
					public boolean save(Date date) {
						if (date.after(todayZero)) {
							UIUtil.toastLong("不能选择今日之后的日期！");
							return false;
						}
						textViewDay.setText(Constants.SDF_D.format(date));
						// The birthday is rebuilt only when month and year are both filled.
						// Otherwise only the day text changes.
						if(!textViewMonth.getText().toString().equals("")&& !textViewYear.getText().toString().equals("")) {
							int year = Integer.parseInt(textViewYear.getText().toString());
							int monthOfYear = Integer.parseInt(textViewMonth.getText().toString());
							int dayOfMonth = Integer.parseInt(textViewDay.getText().toString());
							Calendar c = Calendar.getInstance();
							c.set(year,monthOfYear-1,dayOfMonth);
							Date birthday = c.getTime();						
							customer.setBirthday(birthday);
						}
						return true;
					}
				}, 2);
	}

	/**
	 * 設置置換-購車時間-年
	 * */
	protected void showReplaceBuyOnYear() {
		UIUtil.date(getActivity(), null,
				new UIUtil.DateDialogSaveListener() {

					@Override
					public boolean save(Date date) {
						if (date.after(todayZero)) {
							UIUtil.toastLong("不能选择今日之后的日期！");
							return false;
						}
						textViewBuyCarYear.setText(Constants.SDF_Y.format(date));
						textViewBuyCarMonth.setText(Constants.SDF_M.format(date));
						int year = Integer.parseInt(textViewBuyCarYear.getText().toString());
						int monthOfYear = Integer.parseInt(textViewBuyCarMonth.getText().toString());
						// The replacement buy date always falls on day 1 of the chosen month.
						int dayOfMonth = 1;
						Calendar c = Calendar.getInstance();
						c.set(year,monthOfYear-1,dayOfMonth);
						Date buycarday = c.getTime();
						customer.setReplaceBuyOn(buycarday);
						return true;
					}
				}, 0,2);
	}

	/**
	 * 設置置換-購車時間-月
	 * */
	protected void showReplaceBuyOnMonth() {
		UIUtil.date(getActivity(), null,
				new UIUtil.DateDialogSaveListener() {

					@Override
					public boolean save(Date date) {
						textViewBuyCarMonth.setText(Constants.SDF_M.format(date));
						// Without a year, only the month text changes and replaceBuyOn keeps its
						// old value.
						if(!textViewBuyCarYear.getText().toString().equals("")) {
							int year = Integer.parseInt(textViewBuyCarYear.getText().toString());
							int monthOfYear = Integer.parseInt(textViewBuyCarMonth.getText().toString());
							int dayOfMonth = 1;
							Calendar c = Calendar.getInstance();
							c.set(year,monthOfYear-1,dayOfMonth);
							Date buycarday = c.getTime();
							customer.setReplaceBuyOn(buycarday);
						}
						return true;
					}
				}, 1,2);
	}


    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			MobclickAgent.onPageStart("CustomerFormFragment"); // 统计页面
			MobclickAgent.onResume(getActivity());
		} else {
			MobclickAgent.onPageEnd("CustomerFormFragment");
			MobclickAgent.onPause(getActivity());
		}
	}
	
	 /**
	  * The name is required before a history is recorded. The history gets the customer, its
	  * remote id (null for a customer not yet uploaded), the current user and phone, and the
	  * current time. It is then passed on for phone validation.
	  */
	 public void updateCustomerSaveHistory(History history){
        if(editTextName.getText().toString().trim().equals("")){
        	UIUtil.toastCenter("姓名不能为空，请输入");
			editTextName.setBackgroundColor(Color.RED);
			editTextName.requestFocus();
			return;
        }else{
        	editTextName.setBackgroundColor(Color.WHITE);

        	history.setIsSync(false);
        	// 添加客户
        	history.setCustomer(customer);
        	// 添加CustomerId
        	history.setRemoteCustomerId(customer.getRemoteId());
        	// 添加User
        	history.setUser(App.getUser_2());
        	// 添加UserPhone
        	history.setUserPhone(App.getUser_2().getPhone());
        	// 联系时间
        	history.setContactOn(new Date());
        	// 设置电话
        	history.setCustomerPhone(customer.getPhone());

			// 校验电话号码
			conversionValidatePhone(2, history);
        }
    }
	
}
