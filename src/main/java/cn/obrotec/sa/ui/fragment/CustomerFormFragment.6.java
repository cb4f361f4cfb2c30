package cn.obrotec.sa.ui.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoDealNewScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleHistoryFormScreen;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.Date;

import roboguice.inject.InjectView;

/**
 * Form for creating or editing a customer card. The phone is checked against local and remote
 * records, the card is always saved locally first, and only then uploaded.
 */
public class CustomerFormFragment extends StateFragment implements View.OnClickListener{
 
	private Customer customer;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_name)
	private EditText editTextName;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_phone)
	private EditText editTextPhone;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_backup_phone)
	private EditText editTextBackupPhone;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_weixin)
	private EditText editTextWeixin;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level)
	private TextView textViewWillingLevel;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_create_reason)
	private TextView textViewCreateReason;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_quoteInfo)
	private  EditText editTextQuoteInfo;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_promotion)
	private  EditText editTextPromotion;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_pre_pay_mode)
	private TextView textViewPrePayMode;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_pre_order)
	private TextView textViewPreOrder;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_year)
	private TextView textViewBuyCarYear;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_month)
	private TextView textViewBuyCarMonth;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_car_type)
	private EditText editTextReplacementCarType;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_mileage)
	private EditText editTextMileage;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_profession)
	private TextView textViewProfession;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_address)
	private EditText displayAddress;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_serial)
	private TextView textViewSerial;
	
	
	private Serial serial;
	private SaleLead saleLead;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_marketing_campaign)
	private TextView textViewMarketingCampaign;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_compare_car)
	private EditText editTextCompareCar;
	private MarketingCampaign marketingCampaign;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_remark)
	private EditText editTextRemark;
	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_province)
	private Spinner province_spinner;
	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_city)
	private Spinner city_spinner;
	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_county)
	private Spinner county_spinner;
	Long customerId;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant)
	private TextView textViewOtherConsultant;
	private boolean hasValidated;//是否验证过手机号

	String introducerId;//推荐人ID
	String introducerReason;
	String introducerContent;
	/**
	 * The position of a name in this array is the code stored on the customer. For example, the
	 * name at index 2 is saved as preOrder or prePayMode 2.
	 */
	private String[] prePayModeNames;
	private String[] preOrderNames;
	/**
	 * With type 2, saveCustomer runs once the remote phone check allows it. With any other type,
	 * only the checks and the warnings run.
	 */
	private void validatePhone(final int type){
		// The cleaned number is written back to the field, so the user sees exactly the value that
		// gets checked and stored.
		String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().toString().trim()));//去掉空格
		editTextPhone.setText(phone);
		if(phone.length()<6){
			UIUtil.toastCenter("号码至少6位");
			editTextPhone.setBackgroundColor(Color.RED);
			editTextPhone.requestFocus();
		}else{
			editTextPhone.setBackgroundColor(Color.WHITE);
			customer.setPhone(phone);
			Customer databaseCustomer=CustomerService.getInstance().getByPhoneOwn(phone, customer.getSaleEventId());
			// The number is blocked when, within the same sale event, a local card with that phone
			// belongs to a different customer id. For a new customer, any local card with that
			// phone blocks it.
			if((customer.getId()!=null &&databaseCustomer!=null&&databaseCustomer.getId()!=null&&customer.getId().intValue()!=databaseCustomer.getId().intValue())||(customer.getId()==null &&databaseCustomer!=null )){//手机号在本地被建卡
				textViewOtherConsultant.setText("号码已被"+App.getUser_2().getName()+"建卡");
				textViewOtherConsultant.setVisibility(View.VISIBLE);
				editTextPhone.setBackgroundColor(Color.RED);
				editTextPhone.requestFocus();
			}else{
				textViewOtherConsultant.setText("");
				textViewOtherConsultant.setVisibility(View.GONE);
				editTextPhone.setBackgroundColor(Color.WHITE);
				//查看是否被建卡
				CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<Response<CustomerDTO>>(){
					@Override
					public void onSuccess(Response<CustomerDTO> response) {
						super.onSuccess(response);
						// This is set on every successful reply, including replies that go on to
						// block the number below.
						hasValidated = true;
						if(response!=null &&response.getData()!=null){
							Customer customerRemote=response.getData().toCustomer();
							// If the number is already a remote lead, the save is stopped and the
							// lead's creator is shown.
							if(customerRemote.getType()!=null && "线索".equals(customerRemote.getType())){
								 String text="号码是"+(customerRemote.getCreator()==null?"":customerRemote.getCreator())+"的线索";
								 textViewOtherConsultant.setText(text);
								 textViewOtherConsultant.setVisibility(View.VISIBLE);
								 editTextPhone.requestFocus();
								 editTextPhone.setBackgroundColor(Color.RED);
								 return;
							}
							// A card owned by another consultant blocks the save. A card owned by
							// the current user, while this customer has no remote id, is copied
							// into local storage instead, so a second card is never created.
							if(customerRemote.getConsultantId()!=null){
								if(!customerRemote.getConsultantId().equals(App.getUser_2().getId())){
									 String text="号码已被"+(customerRemote.getConsultantId()==null?"":customerRemote.getConsultantId())+"建卡";
									 textViewOtherConsultant.setText(text);
									 textViewOtherConsultant.setVisibility(View.VISIBLE);
									 editTextPhone.requestFocus();
									 return;
								}else if(customer.getRemoteId()==null){
									CustomerService.getInstance().save(customerRemote);
									UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
									editTextPhone.setBackgroundColor(Color.RED);
									editTextPhone.requestFocus();
									return;
								}
							}
						}else{
							textViewOtherConsultant.setText("");
							textViewOtherConsultant.setVisibility(View.GONE);
						}
						if(type==2){
							saveCustomer();
						}
					}
					@Override
					public void onFailure(Throwable t,int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if(type==2){
							saveCustomer();
						}
					}
				});
			}
		}
		
	}
	private void saveCustomer(final History history){
		textViewOtherConsultant.setVisibility(View.GONE);
		editTextPhone.setBackgroundColor(Color.WHITE);
		// A willing level is required only for new cards, meaning cards that have no remote id
		// yet.
		if(customer.getRemoteId()==null){//远程没有Id说明是新增需要判断意向等级
			if(customer.getWillingLevel()==null){
				UIUtil.toastCenter("意向等级不能为空，请输入");
				textViewWillingLevel.setBackgroundColor(Color.RED);
				textViewWillingLevel.requestFocus();
				UIUtil.hideKeypad(getActivity());
				return;
			}
		}
		textViewWillingLevel.setBackgroundColor(Color.WHITE);
		if(editTextName!=null)
			customer.setName(editTextName.getText().toString().trim());
		if(textViewSerial.getText().toString().equals("")){
			UIUtil.toastCenter("请选择意向车型，请确认");
			textViewSerial.setBackgroundColor(Color.RED);
			textViewSerial.requestFocus();
			try{
				UIUtil.hideKeypad(getActivity());
			}catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}else{
			textViewSerial.setBackgroundColor(Color.WHITE);
		}
		if(province_spinner!=null && province_spinner.getSelectedItem()!=null)
			customer.setProvince(province_spinner.getSelectedItem().toString());
		if(city_spinner!=null&& city_spinner.getSelectedItem()!=null)
			customer.setCity(city_spinner.getSelectedItem().toString());
		// Province and city keep their old values when nothing is selected, but the district is
		// cleared.
		if(county_spinner!=null&&county_spinner.getSelectedItem()!=null)
			customer.setDistrict(county_spinner.getSelectedItem().toString());
		else{
			customer.setDistrict("");
		}
		// Each of these text fields overwrites the stored value, and empty input is stored as "".
		// The compare car and remark fields further down do the opposite: empty input there leaves
		// the old value in place.
		if(textViewCreateReason.getText()!=null&&!("".equals(textViewCreateReason.getText().toString())))
			customer.setCreateReason(textViewCreateReason.getText().toString());
		else{
			customer.setCreateReason("");
		}
		if(textViewProfession.getText()!=null&&!("".equals(textViewProfession.getText().toString())))
			customer.setJob(textViewProfession.getText().toString());
		else{
			customer.setJob("");
		}
		if(displayAddress.getText()!=null && !("".equals(displayAddress.getText().toString())))
			customer.setAddress(displayAddress.getText().toString());
		else{
			customer.setAddress("");
		}
		
		if(editTextBackupPhone.getText()!=null&&!("".equals(editTextBackupPhone.getText().toString())))
			customer.setBackupPhone(editTextBackupPhone.getText().toString());
		else{
			customer.setBackupPhone("");
		}
		if(editTextWeixin.getText()!=null&&!("".equals(editTextWeixin.getText().toString())))
			customer.setWeixin(editTextWeixin.getText().toString());
		else{
			customer.setWeixin("");
		}
		if(editTextQuoteInfo.getText()!=null&&!("".equals(editTextQuoteInfo.getText().toString())))
			customer.setQuoteInfo(editTextQuoteInfo.getText().toString());
		else{
			customer.setQuoteInfo("");
		}
		if(editTextPromotion.getText()!=null&&!("".equals(editTextPromotion.getText().toString())))
			customer.setPromotion(editTextPromotion.getText().toString());
		else{
			customer.setPromotion("");
		}
		// Maps the display name to its array index. If nothing matches, the stored mode is left
		// unchanged. If the same name appears twice, the last index wins.
		if(textViewPrePayMode.getText()!=null&&!("".equals(textViewPrePayMode.getText().toString()))){
			for(int i=0;i<prePayModeNames.length;i++){
				if(textViewPrePayMode.getText().toString().equals(prePayModeNames[i])){
					customer.setPrePayMode(i);
				}
			}
		}
		if(textViewPreOrder.getText()!=null&&!("".equals(textViewPreOrder.getText().toString()))){
			for(int i=0;i<preOrderNames.length;i++){
				if(textViewPreOrder.getText().toString().equals(preOrderNames[i])){
					customer.setPreOrder(i);
				}
			}
			
		}
		
		// The replace value must be non-null here. The replacement type and the mileage are
		// required only in the replacement case.
		if(customer.getReplace().equals("置换")){//置换的时候
			if(!StringUtil.isNotEmpty(editTextReplacementCarType.getText().toString())){
				UIUtil.toastCenter("请输入置换车型，请确认");
				editTextReplacementCarType.setBackgroundColor(Color.RED);
				editTextReplacementCarType.requestFocus();
				try{
					UIUtil.hideKeypad(getActivity());
				}catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}else {
				customer.setReplaceCarType(editTextReplacementCarType.getText().toString());
				editTextReplacementCarType.setBackgroundColor(Color.WHITE);
			}
			// Year and month are checked only when no buy date is stored yet. This method checks
			// them but does not write them to the customer.
			if(customer.getReplaceBuyOn()==null){
				if(StringUtil.isEmpty(textViewBuyCarYear.getText().toString())){
					UIUtil.toastCenter("请选择购车年，请确认");
					textViewBuyCarYear.setBackgroundColor(Color.RED);
					textViewBuyCarYear.requestFocus();
					try{
						UIUtil.hideKeypad(getActivity());
					}catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}else{
					textViewBuyCarYear.setBackgroundColor(Color.WHITE);
					if(StringUtil.isEmpty(textViewBuyCarMonth.getText().toString())){
						UIUtil.toastCenter("请选择购车月，请确认");
						textViewBuyCarMonth.setBackgroundColor(Color.RED);
						textViewBuyCarMonth.requestFocus();
						try{
							UIUtil.hideKeypad(getActivity());
						}catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}else{
					textViewBuyCarMonth.setBackgroundColor(Color.WHITE);
				}
				}
			}
		
			
			if(!StringUtil.isNotEmpty(editTextMileage.getText().toString())){
				UIUtil.toastCenter("请输入行驶里程，请确认");
				editTextMileage.setBackgroundColor(Color.RED);
				editTextMileage.requestFocus();
				try{
					UIUtil.hideKeypad(getActivity());
				}catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}else {
				// Text that is not a number, or is outside the int range, makes parseInt throw.
				// That exception is not caught in this method.
				customer.setReplaceMileage(Integer.parseInt(editTextMileage.getText().toString()));
				editTextMileage.setBackgroundColor(Color.WHITE);
			}
		}else {//购车的时候，置换内容全部置为空
			customer.setReplaceCarType(null);
			customer.setReplaceMileage(null);
			customer.setReplaceBuyOn(null);
		}
		
		// A null serial throws inside this block, and the catch treats it as no model selected.
		// For brand "B" and name "N", carType becomes ["B","B","N"].
		try{
			JsonArray typeJson=new JsonArray();
			JsonPrimitive json=new JsonPrimitive(serial.getBrand());
			typeJson.add(json);
			typeJson.add(json);
			json=new JsonPrimitive(serial.getName());
			typeJson.add(json);
			customer.setCarType(typeJson.toString());
			customer.setSerialId(serial.getId());
		}catch (Exception e) {
			UIUtil.toastCenter("请选择意向车型，请确认");
			textViewSerial.setBackgroundColor(Color.RED);
			textViewSerial.requestFocus();
			try{
				UIUtil.hideKeypad(getActivity());
			}catch (Exception e1) {
				e1.printStackTrace();
			}
			return;
		}
		// marketingCampaign must be set whenever the campaign text is shown; otherwise this line
		// throws.
		if(textViewMarketingCampaign.getText()!=null&&!("".equals(textViewMarketingCampaign.getText().toString())))
			customer.setCampaignId(marketingCampaign.getId());
		if(StringUtil.isNotEmpty(editTextCompareCar.getText().toString()))
			customer.setCompareCar(editTextCompareCar.getText().toString());
		if(StringUtil.isNotEmpty(editTextRemark.getText().toString())){
			customer.setRemarkB(editTextRemark.getText().toString());
		}
		// The card is stored as unsynced before any network call, so the local copy survives a
		// failed upload. Only a successful reply sets isSync back to true.
		customer.setIsSync(false);
		CustomerService.getInstance().save(customer);
		try{
		if(!getActivity().isFinishing()){
			UIUtil.showLoadingDialog(getActivity());
			UIUtil.hideKeypad(getActivity());
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// The history is saved locally before the upload. If getBySave finds a matching record,
		// its id is reused, so saving again overwrites that record rather than adding a duplicate.
		if(customer.getRemoteId()==null){//新增
			history.setCustomer(customer);
			History byH=HistoryService.getInstance().getBySave(history);
			if(byH!=null){
				history.setId(byH.getId());
			}
			HistoryService.getInstance().save(history);
			String campaignId = null;
			// The campaign id sent with the upload is the sale lead's remote id, not
			// marketingCampaign.
			if(saleLead!=null){
				campaignId = saleLead.getRemoteId();
			}
			CustomerRemoteService.getInstance().addCustomerWithHistory(customer,history, campaignId,introducerId, new AsyncCallBack<Response<JsonObject>>(){
				@Override
				public void onSuccess(Response<JsonObject> response) {
					super.onSuccess(response);
					String id=null;
					String eventId=null;
					// If either key is missing, an exception is thrown and caught here. The card
					// is marked synced only when both ids come back non-empty.
					try{
					id=response.getData().get("customer_id").getAsString();
					eventId=response.getData().get("eventId").getAsString();
					}catch(Exception e){
						UIUtil.toastCenter("保存成功，暂存在手机，稍后自动尝试再次上传");
					}
					if(id!=null&&!id.equals("")&&eventId!=null&&!eventId.equals("")){
						customer.setIsSync(true);
						customer.setRemoteId(id);
						customer.setSaleEventId(eventId);
						CustomerService.getInstance().save(customer);
					}else{
						UIUtil.toastCenter("保存成功，暂存在手机，稍后自动尝试再次上传");
					}
					// The local history is removed after any successful reply, even one that
					// returned no ids.
					HistoryService.getInstance().delete(history);
					UIUtil.dismissLoadingDialog();
					//添加联动历史记录
					
					if(introducerId!=null&&introducerReason!=null){
						Customer introducer = CustomerService.getInstance().getByRemoteIdOwn(introducerId,null);
						History historyLinkage= new History();
						historyLinkage.setContactOn(new Date());
						historyLinkage.setCustomer(introducer);
						historyLinkage.setRemoteCustomerId(introducer.getRemoteId());
						historyLinkage.setCustomerPhone(introducer.getPhone());
						historyLinkage.setUserPhone(App.getUser_2().getPhone());
						historyLinkage.setUser(App.getUser_2());
						historyLinkage.setDescription(introducerContent);
						historyLinkage.setReason(introducerReason);
						historyLinkage.setIsSync(false);
						addIntroducerHistory(historyLinkage);
					}
					
					
					// Result code 5 tells the caller that a save happened. If either static screen
					// instance is null, the exception is caught and any finish calls after it are
					// skipped.
					try{
						getActivity().setResult(5);
						getActivity().finish();
						CustomerInfoDealNewScreen.instance.finish();
						CustomerInfoVehicleHistoryFormScreen.instance.finish();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传");
					try{
					getActivity().setResult(5);
					}catch (Exception e) {
						e.printStackTrace();
					}
					// A history that has a reason stays stored locally after a failed upload. A
					// history with no reason is discarded.
					if(history.getReason()==null)
					HistoryService.getInstance().delete(history);
					UIUtil.dismissLoadingDialog();
					try{
					getActivity().finish();
					CustomerInfoDealNewScreen.instance.finish();
					CustomerInfoVehicleHistoryFormScreen.instance.finish();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}else{//修改
			// An edit sends no history. On failure, isSync stays false, so the local card remains
			// marked for a later upload.
			CustomerRemoteService.getInstance().update(customer,null,new AsyncCallBack<Response<String>>(){
				@Override
				public void onSuccess(Response<String> response) {
					super.onSuccess(response);
					customer.setIsSync(true);
					CustomerService.getInstance().save(customer);
					UIUtil.dismissLoadingDialog();
					try{
					getActivity().setResult(5);
					getActivity().finish();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable t,int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传");
					UIUtil.dismissLoadingDialog();
					try{
					getActivity().setResult(5);
					getActivity().finish();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
		}
		
	}

}
