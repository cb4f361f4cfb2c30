package cn.obrotec.sa.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.BrandListScreen;
import cn.obrotec.sa.ui.MarketingCampaignListScreen;
import cn.obrotec.sa.ui.dialog.WillingLevelDialog;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Date;

import roboguice.inject.InjectView;

public class CustomerFormFragment extends StateFragment
								         implements View.OnClickListener {
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_name)
	private EditText editTextName;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_phone)
	private EditText editTextPhone;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level)
	private TextView textViewWillingLevel;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_age_group)
	private TextView textViewAgeGroup;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_create_reason)
	private TextView textViewCreateReason;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_profession)
	private TextView textViewProfession;
	@InjectView(R.id.image_view_customer_form_new_fragment_attention)
	private ImageView imageViewAttention;
	private String[] willingLevelNames = {};
	private String[] ageGroupNames = {};
	private String[] createReasonNames = {};
	private String[] professionNames;

	private boolean hasValidated;			//手机号是否验证过

	@InjectView(R.id.text_view_customer_form_new_info_fragment_year)
	private TextView textViewYear;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_month)
	private TextView textViewMonth;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_day)
	private TextView textViewDay;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_year)
	private TextView textViewBuyCarYear;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_month)
	private TextView textViewBuyCarMonth;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant)
	private TextView textViewOtherConsultant;

	private Customer customerAttention;
	private Customer customer;
	
	Long customerId;
	String saleleadId;	// 线索ID
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_view_customer_form_new_fragment_attention:
			// customerId 0 means a new customer. The attention flag then only changes in memory
			// and is kept until save. Any other id means an existing customer, whose flag is
			// changed through the server first.
			if(customerId==0){		//新建
				if(customer.getAttention()!=null&&customer.getAttention()){
					imageViewAttention.setImageResource(R.drawable.attention_no);
					customer.setAttention(false);
				}else{
					imageViewAttention.setImageResource(R.drawable.attention_yes);
					if(customer.getAttention()==null){
						customer.setAttention(true);
					}else{
						customer.setAttention(true);
					}
				}
			}else{		//编辑
				// customerAttention is sent with its current flag. The local flip happens only in
				// onSuccess.
				CustomerRemoteService.getInstance()
								     .attention(customerAttention, new AsyncCallBack<Response<String>>() {
					@Override
					public void onSuccess(Response<String> t) {
						super.onSuccess(t);
						UIUtil.dismissLoadingDialog();
						// The reply body is parsed as JSON, and status 0 means the server accepted
						// the toggle. Only then are the icon and the local flag flipped and the
						// record saved locally, so a rejected call leaves both unchanged.
						if(((JsonObject) new JsonParser().parse(t.getData())).get("status").getAsInt()==0){
							if(customerAttention.getAttention()!=null&&customerAttention.getAttention()){
								imageViewAttention.setImageResource(R.drawable.attention_no);
								customerAttention.setAttention(false);
							}else{
								imageViewAttention.setImageResource(R.drawable.attention_yes);
								customerAttention.setAttention(true);
							}
							CustomerService.getInstance().save(customerAttention);
						}else {
							UIUtil.toastCenter(customer.getAttention() ? "取消关注失败" : "关注失败");
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
			}
			break;

		case R.id.text_view_customer_form_new_info_fragment_age_group:
			// While the option list is still empty, this tap only calls initBase and opens no
			// dialog.
			if(ageGroupNames.length==0) {
				initBase();
			}else{
				// -1 opens the dialog with nothing preselected, which is used when the stored
				// value is null or not in the list.
				int checkedItem = -1;
				if (customer.getAge() != null) {
					for (int i = 0; i < ageGroupNames.length; i++) {
						if (ageGroupNames[i].equals(customer.getAge())) {
							checkedItem = i;
							break;
						}
					}
				}
				UIUtil.singleChoice(getActivity(), "选择年龄组", null, null, null, null, null, ageGroupNames, checkedItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface iDialog, int iPosition){
						textViewAgeGroup.setText(ageGroupNames[iPosition]);
						customer.setAge(ageGroupNames[iPosition]);
						iDialog.dismiss();
					}
				});
			}
			break;
		// Year, month and day act as one field. When empty, the picker starts at the year. When
		// filled, the user can clear all three together with the birthday, or pick again.
		case R.id.text_view_customer_form_new_info_fragment_year:
			if(textViewYear.getText().toString().equals("")){
				showBirthDayYear();
			}else{
				UIUtil.confirm(getActivity(), "提示", null,"取消选择", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						textViewYear.setText("");
						textViewMonth.setText("");
						textViewDay.setText("");
						customer.setBirthday(null);
					}}, "重新选择", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showBirthDayYear();
					}});
			}
			break;
		case R.id.text_view_customer_form_new_info_fragment_month:
			if(textViewMonth.getText().toString().equals("")){
				showBirthDayYear();
			}else{
				UIUtil.confirm(getActivity(), "提示", null,"取消选择", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						textViewYear.setText("");
						textViewMonth.setText("");
						textViewDay.setText("");
						customer.setBirthday(null);
					}}, "重新选择", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showBirthDayYear();
					}});
			}
			break;
		case R.id.text_view_customer_form_new_info_fragment_day:
			if(textViewDay.getText().toString().equals("")){
				showBirthDayYear();
			}else{
				UIUtil.confirm(getActivity(), "提示", null,"取消选择", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						textViewYear.setText("");
						textViewMonth.setText("");
						textViewDay.setText("");
						customer.setBirthday(null);
					}}, "重新选择", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showBirthDayYear();
					}});
			}
			break;
		case R.id.text_view_customer_form_new_info_fragment_create_reason:
			if(createReasonNames.length==0) {
				initBase();
			}else {
				int checkedItem = -1;
				if (customer.getCreateReason() != null) {
					for (int i = 0; i < createReasonNames.length; i++) {
						if (createReasonNames[i].equals(customer.getCreateReason())) {
							checkedItem = i;
							break;
						}
					}
				}
				UIUtil.singleChoice(getActivity(), "选择客户来源", null, null, null, null, null, createReasonNames, checkedItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface iDialog, int iPosition) {
						textViewCreateReason.setText(createReasonNames[iPosition]);
						customer.setCreateReason(createReasonNames[iPosition]);
						iDialog.dismiss();
					}
				});
			}
			break;
		case R.id.text_view_customer_form_new_info_fragment_marketing_campaign:	
			if(customer.getCampaignId()!=null){
				Intent intent = new Intent(getActivity(), MarketingCampaignListScreen.class);
				// The current campaign id is passed along only when one is set. Request code 10
				// marks the result as a campaign choice.
				intent.putExtra("key_customer_campaign_id", customer.getCampaignId());
				startActivityForResult(intent, 10);
			}else{
				Intent intent = new Intent(getActivity(), MarketingCampaignListScreen.class);
				startActivityForResult(intent, 10);
			}
			break;
		case R.id.text_view_customer_form_new_info_fragment_profession:
			if(professionNames.length==0){
				initBase();
			}else{
				int checkedItem = -1;
				if (customer.getJob() != null) {
					for (int i = 0; i < professionNames.length; i++) {
						if (professionNames[i].equals(customer.getJob())) {
							checkedItem = i;
							break;
						}
					}
				}
				UIUtil.singleChoice(getActivity(), "选择职业", null, null, null, null, null, professionNames, checkedItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface iDialog, int iPosition) {
						textViewProfession.setText(professionNames[iPosition]);
						customer.setJob(professionNames[iPosition]);
						iDialog.dismiss();
					}
				});
			}
			break;
		case R.id.text_view_customer_form_new_info_fragment_willing_level:
			if(willingLevelNames.length==0){
				initBase();
			}else{
				if (customer.getWillingLevel() != null) {
					for (int i = 0; i < willingLevelNames.length; i++) {
						if (willingLevelNames[i].equals(customer.getWillingLevel())) {
							break;
						}
					}
				}
				showWillingLevelDialog();
			}
			break;
		case R.id.text_view_customer_form_new_info_fragment_serial:
			Intent serialIntent = new Intent(getActivity(), BrandListScreen.class);
			startActivityForResult(serialIntent, 0);
			break;
		case R.id.text_view_customer_form_new_info_fragment_backupCarType:
			// This opens the same brand list as the series picker. Only request code 66, versus 0,
			// tells the two results apart.
			Intent backUpCarIntent = new Intent(getActivity(), BrandListScreen.class);
			startActivityForResult(backUpCarIntent, 66);
			break;
			
		case R.id.text_view_customer_form_new_info_fragment_pre_pay_mode:
			showPrePayModeDialog();;
			break;
		case R.id.text_view_customer_form_new_info_fragment_pre_order:
			showPreOrderDialog();
			break;
		// Year and month of the planned replacement purchase share one value. Clearing either one
		// resets both fields and replaceBuyOn.
		case R.id.text_view_customer_form_new_info_fragment_buy_car_year:
			if(textViewBuyCarYear.getText().toString().equals("")){
				showReplaceBuyOnYear();
			}else{
				UIUtil.confirm(getActivity(), "提示", null,"取消选择", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						textViewBuyCarYear.setText("");
						textViewBuyCarMonth.setText("");
						customer.setReplaceBuyOn(null);
					}}, "重新选择", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showReplaceBuyOnYear();
					}});
			}
			break;
		case R.id.text_view_customer_form_new_info_fragment_buy_car_month:
			if(textViewBuyCarMonth.getText().toString().equals("")){
				showReplaceBuyOnYear();
			}else{
				UIUtil.confirm(getActivity(), "提示", null,"取消选择", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						textViewBuyCarYear.setText("");
						textViewBuyCarMonth.setText("");
						customer.setReplaceBuyOn(null);
					}}, "重新选择", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showReplaceBuyOnYear();
					}});
			}
			break;
			
		default:
			break;
		}
	}

	/**意向等级*/
	private void showWillingLevelDialog(){
		new WillingLevelDialog(getActivity(), willingLevelNames, new WillingLevelDialog.WillingLevelSaveListener() {
			
			@Override
			public boolean save(String willingLevel) {
				// Returning false rejects the choice, so no level is written.
				if(willingLevel == null || "".equals(willingLevel)){
					UIUtil.toastLong("请选择意向等级");
					return false;
				}
				
				// The chosen entry must contain four spaces, and only the text before them is
				// shown and stored. For example, "X    text" becomes "X".
				textViewWillingLevel.setText(willingLevel.substring(0, willingLevel.indexOf("    ")));
				customer.setWillingLevel(willingLevel.substring(0, willingLevel.indexOf("    ")));
				textViewWillingLevel.setBackgroundColor(Color.WHITE);
				return true;
			}
		});
	}
	
	/**
	 * 保存客户
	 * */
	public void save(final History history) {
		// A blank or whitespace-only name stops here. The history is left untouched and the name
		// field is marked red.
		if(editTextName.getText().toString().trim().equals("")){
			UIUtil.toastCenter("姓名不能为空，请输入");
			editTextName.setBackgroundColor(Color.RED);
			editTextName.requestFocus();
		}else{
			editTextName.setBackgroundColor(Color.WHITE);
			// The history is marked unsynced and tied to this customer, user and the current time
			// before validation. Only validatePhone decides whether anything is saved.
			history.setIsSync(false);
			history.setCustomer(customer);
			history.setRemoteCustomerId(customer.getRemoteId());
			history.setUser(App.getUser_2());
			history.setUserPhone(App.getUser_2().getPhone());
			history.setContactOn(new Date());
			history.setCustomerPhone(customer.getPhone());

			validatePhone(2, history);
		}
	}	

	/**
	 * 保存客户
	 * */
	public void save() {
		if(editTextName.getText().toString().trim().equals("")){
			UIUtil.toastCenter("姓名不能为空，请输入");
			editTextName.setBackgroundColor(Color.RED);
			editTextName.requestFocus();
		}else{
			editTextName.setBackgroundColor(Color.WHITE);
			validatePhone(2);
		}
	}	

	/**
	 * 校验手机号
	 * type:为2时校验后保存
	 * */
	private void validatePhone(final int type, final History history) {
		String phone = editTextPhone.getText().toString().trim();
		phone = StringUtil.stringFilter(phone);		//过滤非法字符
		// The cleaned number is written back to the field, so the user sees what is checked and
		// stored. Anything shorter than 6 characters is rejected before any lookup.
		phone = StringUtil.phoneNumber(phone);
		editTextPhone.setText(phone);
		if(phone.length()<6){
			UIUtil.toastCenter("号码至少6位");
			editTextPhone.setBackgroundColor(Color.RED);
			editTextPhone.requestFocus();
		}else{
			editTextPhone.setBackgroundColor(Color.WHITE);
			customer.setPhone(phone);
			
			// This is a local duplicate check. A match blocks the form when the customer is new,
			// or when the match is a different local record than the one being edited.
			Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(phone, null);

			XLog.d("" + App.getUser_2().getId());
			//			只针对存在本地匹配的情况
			if (	
					(customer.getId() == null && searchCustomer != null) 
					|| (
						customer.getId() != null 
						&& searchCustomer != null 
						&& searchCustomer.getId() != null 
						&& customer.getId().intValue() != searchCustomer.getId().intValue()
					)
				) {		
				textViewOtherConsultant.setText("号码已被"+App.getUser_2().getName()+"建卡");
				textViewOtherConsultant.setVisibility(View.VISIBLE);
				editTextPhone.setBackgroundColor(Color.RED);
				editTextPhone.requestFocus();
			} else {
				textViewOtherConsultant.setText("");
				textViewOtherConsultant.setVisibility(View.GONE);
				editTextPhone.setBackgroundColor(Color.WHITE);		
				//请求服务端验证手机号是否合法
				CustomerRemoteService.getInstance().query(
						phone, 
						new AsyncCallBack<Response<CustomerDTO>>() {
							/**验证接口返回数据 listener*/
							@Override
							public void onSuccess(Response<CustomerDTO> t) {
								super.onSuccess(t);
								// This is set on every successful reply, including those that
								// block the save below.
								hasValidated = true;
								// No data means the server knows no customer with this number. The
								// warning is cleared and the save proceeds.
								if(t != null && t.getData()!=null) {
									Customer customerRemote = t.getData().toCustomer();
									// The lead and consultant checks run only when saleleadId is
									// null. With a lead id set, a matching server record never
									// blocks the save and the code falls through to saveCustomer.
									if(customerRemote.getType()!=null&&"线索".equals(customerRemote.getType())&&saleleadId==null){
										String phoneName = "号码是";
										if (customerRemote.getCreator() == null) {
											phoneName += "" + "的线索";
										} else {
											phoneName += customerRemote.getCreator() + "的线索";
										}
										textViewOtherConsultant.setText(phoneName);
										textViewOtherConsultant.setVisibility(View.VISIBLE);
										editTextPhone.requestFocus();
										editTextPhone.setBackgroundColor(Color.RED);
										return;
									}else if(customerRemote.getConsultantId()!=null&&saleleadId==null) {
										// If the number belongs to another consultant, the save is
										// blocked. The message uses the consultant name when
										// present and plain "建卡" when it is null.
										if(!customerRemote.getConsultantId().equals(App.getUser_2().getId())){
											String phoneName = "号码已被" ;
											if(customerRemote.getConsultant() == null) {
												phoneName +=  "建卡";
											} else {
												phoneName +=  customerRemote.getConsultant() +"建卡";
											}
											textViewOtherConsultant.setText(phoneName);
											textViewOtherConsultant.setVisibility(View.VISIBLE);
											editTextPhone.requestFocus();
											editTextPhone.setBackgroundColor(Color.RED);
											return;
										}
										else if(customer.getRemoteId() == null){	
											showDuplicateToast(customerRemote);
											return;
										}
									}	
								}else{
									textViewOtherConsultant.setText("");
									textViewOtherConsultant.setVisibility(View.GONE);
								}
								//需要保存
								if(type == 2){
									saveCustomer(history);
								}

							}
							private void showDuplicateToast(Customer customerRemote){	//客户重复提示
								CustomerService.getInstance().save(customerRemote);
								UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
								editTextPhone.setBackgroundColor(Color.RED);
								editTextPhone.requestFocus();
							}

							/**接口调用异常或一开始就失败*/
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								//需要保存
								if(type == 2){
									saveCustomer(history);
								}
							}
						}
				);	
			}
		}
	}
}
