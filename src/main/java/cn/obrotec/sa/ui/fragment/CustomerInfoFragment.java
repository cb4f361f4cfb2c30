/*
 * Shows one stored customer record read-only and keeps it in step with the server. The customer id
 * comes from the hosting activity's intent. initAllData loads the local row and history entries,
 * calls showCustomerInfo to fill the views at once, then picks one sync path from the row's remote
 * id and sync flag: create it remotely, refresh it from the server, or push local changes. The
 * shared customer field is what the click handlers read, for the edit screen, SMS, follow toggle
 * and saving to phone contacts. The edit and SMS screens reload the data when they return a
 * non-zero result code.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerFormNewScreen;
import cn.obrotec.sa.ui.CustomerInfoNewScreen;
import cn.obrotec.sa.ui.SMSSendScreen;
import cn.obrotec.sa.ui.dialog.MyDialog;
import cn.obrotec.sa.util.DoubleUtil;
import cn.obrotec.sa.util.ManagerContactUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * A single onClick method serves every view registered in initView and tells them apart by view
 * id.
 */
public class CustomerInfoFragment extends StateFragment implements OnClickListener{
	

	/**
	 * Filled from customer.getCreator(), not from the owning consultant, which goes to
	 * textViewOwner.
	 */
	@InjectView(R.id.text_view_customer_info_new_fragment_creator)
	private TextView textViewConsultant;//录入咨询顾问
	
	@InjectView(R.id.text_view_customer_info_new_fragment_closingratio)
	private TextView textViewClosingRatio;//成交率
	
	/**
	 * Set only when getConsultant() is non-null, so after a refresh it can keep the text from an
	 * earlier customer object.
	 */
	@InjectView(R.id.text_view_customer_info_new_fragment_owner)
	private TextView textViewOwner;//所属咨询顾问
	
	@InjectView(R.id.edit_text_customer_info_new_fragment_name)
	private EditText editTextName;//客户姓名
	
	@InjectView(R.id.edit_text_customer_info_new_fragment_phone)
	private EditText editTextPhone;//客户电话
	
	@InjectView(R.id.text_view_customer_info_new_fragment_sex)
	private TextView textViewSex;//性别
	
	@InjectView(R.id.text_view_customer_info_new_fragment_date)
	private TextView textViewCreateOn;//录入日期
	
	@InjectView(R.id.text_view_customer_info_new_fragment_update)
	private TextView textViewUpdate;//修改按钮
	
	@InjectView(R.id.text_view_customer_info_new_fragment_create_reason)
	private TextView textViewCreateReason;//客户来源
	
	@InjectView(R.id.text_view_customer_info_new_fragment_buy_car)
	private TextView textViewBuyCar;//购车时间
	
	@InjectView(R.id.text_view_customer_info_new_fragment_backupCarType)
	private TextView textViewBackupCarType;//备选车辆
	
	@InjectView(R.id.textview_customer_info_new_fragment_replacement_mileage)
	private TextView textViewmileage;//置换里程
	
	/**
	 * Receives replaceMileage followed by a kilometre suffix, or an empty string when the mileage
	 * is null.
	 */
	@InjectView(R.id.text_view_customer_info_new_fragment_replacement_mileage)
	private TextView textViewMileage;//置换里程
	
	@InjectView(R.id.text_view_customer_info_new_fragment_status)
	private TextView textViewStatus;//客户状态
	
	@InjectView(R.id.text_view_customer_info_new_fragment_willing_level)
	private TextView textViewWillingLevel;//购买意向
	
	/**
	 * Shows the last entry of the carType JSON array; its current text is also appended to the
	 * contact name when saving to the phone book.
	 */
	@InjectView(R.id.text_view_customer_info_new_fragment_serial)
	private TextView textViewSerial;//意向车型
	
	@InjectView(R.id.text_view_customer_info_new_fragment_profession)
	private TextView textViewProfession;//职业
	
	@InjectView(R.id.text_view_customer_info_new_fragment_birthday)
	private TextView textViewBirthday;//生日
	
	@InjectView(R.id.text_view_customer_info_new_fragment_age_group)
	private TextView textViewAgeGroup;//年龄段
	
	@InjectView(R.id.text_view_customer_info_new_fragment_replace)
	private TextView textViewReplace;//是否置换
	
	@InjectView(R.id.text_view_customer_info_new_fragment_marketing_campaign)
	private TextView textViewMarketingCampaign;//市场活动
	
	
	@InjectView(R.id.text_view_customer_info_new_fragment_replace_buy_car)
	private TextView textViewReplaceBuyCar;//置换购车时间
	
	@InjectView(R.id.text_view_customer_info_new_fragment_willing_level_)
	private TextView textViewWillingLevel_;
	
	@InjectView(R.id.text_view_customer_info_new_fragment_phone_)
	private TextView textViewPhone_;//电话
	
	@InjectView(R.id.text_view_customer_info_new_fragment_backup_phone_)
	private TextView textViewBackupPhone_;//电话
	
	@InjectView(R.id.edit_text_customer_info_new_fragment_replacement_car_type)
	private EditText editTextReplacementCarType;//置换车型
	
	@InjectView(R.id.edit_text_customer_info_new_fragment_weixin)
	private EditText editTextWeixin;//微信
	
	@InjectView(R.id.edit_text_customer_info_new_fragment_backup_phone)
	private EditText editTextBackupPhone;//备用电话
	
	@InjectView(R.id.edit_text_customer_info_new_fragment_remark)
	private EditText editTextRemark;//备注
	
	@InjectView(R.id.edit_text_customer_info_new_fragment_compare_car)
	private EditText editTextCompareCar;//对比车型
	
	@InjectView(R.id.linear_layout_customer_info_new_fragment_replacement_car_type)
	private LinearLayout linearLayoutReplacementCarType;
	
	@InjectView(R.id.linear_layout_customer_info_new_fragment_replacement_mileage)
	private LinearLayout linearLayoutMileage;
	
	@InjectView(R.id.linear_layout_customer_info_new_fragment_buy_car)
	private LinearLayout linearLayoutBuyCar;
	
	@InjectView(R.id.linear_layout_customer_info_new_fragment_compare_car)
	private LinearLayout linearLayoutCompareCar;
	
	@InjectView(R.id.linear_layout_customer_info_new_fragment_remark)
	private LinearLayout linearLayoutRemark;
	
	@InjectView(R.id.edit_text_customer_info_new_fragment_address)
	private EditText editTextAddress;//客户地址
	
	@InjectView(R.id.text_view_customer_info_new_fragment_pre_pay_mode)
	private TextView textViewPrePayMode;//预付方式
	
	@InjectView(R.id.text_view_customer_info_new_fragment_pre_order)
	private TextView textViewPreOrder;//预订时间
	
	@InjectView(R.id.text_view_customer_info_new_fragment_quoteInfo)
	private TextView textViewQuoteInfo;//报价信息
	
	@InjectView(R.id.text_view_customer_info_new_fragment_promotion)
	private TextView textViewPromotion;//优惠政策
	
	@InjectView(R.id.image_view_customer_info_new_fragment_sms)
	private ImageView imageViewSms;//发短信
	
	@InjectView(R.id.image_view_customer_info_new_fragment_update)
	private ImageView imageViewUpdate;//修改图片按钮

	@InjectView(R.id.image_view_customer_info_new_fragment_backup_sms)
	private ImageView imageViewBackUpSms;//备用号码发送短信
	
	@InjectView(R.id.image_view_customer_info_new_fragment_transfer_contact)
	private ImageView imageViewTransferContact;//传送到联系人
	
	@InjectView(R.id.image_view_customer_info_new_fragment_backup_transfer_contact)
	private ImageView imageViewBackUpTransferContact;//传送到联系人
	
	@InjectView(R.id.image_view_customer_info_new_fragment_attention)
	private ImageView imageViewAttention;//关注按钮
	
	@InjectView(R.id.linear_basic_line1)
	private LinearLayout linearBasicLine1;
	
	@InjectView(R.id.linear_basic_line2)
	private LinearLayout linearBasicLine2;
	
	/**
	 * Zero means no customer; initData treats an id of 0 as a failed hand-off and closes the
	 * activity.
	 */
	Long customerId=0L;
	/**
	 * Replaced with a blank Customer in initView and then with the loaded row in initAllData; a
	 * remote refresh can also swap it for the server copy. Click handlers always read whatever
	 * object it holds at that moment.
	 */
	private Customer customer;
	
	
	
	
	/**
	 * Prefill values from the intent, shown only until showCustomerInfo overwrites the same fields
	 * with stored data.
	 */
	private String name;
	private String phone;
	/**
	 * Local follow-up entries for this customer, captured before a remote create so each can be
	 * pushed once the customer has a remote id.
	 */
	private List<History> historyList;
	/**
	 * Looked up again on every display from the customer's campaign id, and null when there is no
	 * id or no matching row.
	 */
	private MarketingCampaign marketingCampaign;
	
	
	/**
	 * One confirmation dialog shared by both save-to-contacts buttons; each click rebinds its left
	 * and right handlers before showing it.
	 */
	private MyDialog delDialog;

	 
	 
	@Override
	protected int getContentView() {
		return R.layout.customer_info_new_fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}
	 /**
	  * initData assigns customerId from the intent unconditionally, so a value set here is
	  * replaced once data initialises.
	  */
	 public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	 }
	 
	 /**
	  * Indexed by customer.getPrePayMode().intValue(), so a stored value must be 0, 1 or 2; for
	  * example 1 displays the second label.
	  */
	 private String[] prePayModeNames= new  String[]{"全款", "分期", "先全款后分期"};
	 
	 /**
	  * Indexed by customer.getPreOrder().intValue(); valid stored values are 0 through 5, one for
	  * each of the six labels.
	  */
	 private String[] preOrderNames= new  String[]{"7天内", "15天内", "1个月内", "3个月内", "半年内", "半年以上"};
	
	
	@Override
	protected void initView(View contentView) {
		super.initView(contentView);
		// Reports an app start to the push library each time the view is built.
		PushAgent.getInstance(App.getApp()).onAppStart();
		
		// Placeholder until initAllData loads the real row, so the handlers wired below have a
		// non-null object to read.
		customer = new Customer();
		
		// getExtras() must be non-null here; an intent started with no extras at all would fail on
		// this call.
		name = this.getActivity().getIntent().getExtras().getString("key_customer_name");
		phone = this.getActivity().getIntent().getExtras().getString("key_customer_phone");
		
		if(name!=null&&!"".equals(name)){ //判断是否传进“名字信息”
			editTextName.setText(name);
		}
		if(phone!=null&&!"".equals(phone)){//判断是否传进“电话信息”
			editTextPhone.setText(phone);
		}
		
		imageViewSms.setOnClickListener(this);//本地号码发送短信
		imageViewTransferContact.setOnClickListener(this);//本地号码转储到通讯录
		imageViewBackUpSms.setOnClickListener(this);//备用号码发送短信
		imageViewBackUpTransferContact.setOnClickListener(this);//备用号码转储到通讯录
		textViewUpdate.setOnClickListener(this);//修改按钮
		imageViewAttention.setOnClickListener(this);
		imageViewUpdate.setOnClickListener(this);
		// The dialog's title and buttons are set up once here, and its actions are attached later
		// per click.
		iniDelDialog();
		
	}


	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		
		// A missing extra falls back to 0L, which the check below treats as failure.
		customerId=this.getActivity().getIntent().getLongExtra("key_customer_id", 0L);//获取传递进来的客户id
		if(customerId.longValue() == 0L){
			UIUtil.toastLong("参数传递失败");//若传递失败
			try {
				getActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{//有id才调用里面的每个元素
			// Text fields stay disabled because this screen only displays data; editing happens in
			// CustomerFormNewScreen.
			setAllEnabled(false);
			initAllData();
			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result other than 0 (RESULT_CANCELED) reloads from the local store and starts a sync
		// again. The edit and SMS screens are both launched with request code 0, so either of them
		// can trigger this.
		if(resultCode != 0){
			initAllData();
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_view_customer_info_new_fragment_update:
			// Only the consultant who owns the customer may edit. This compares the logged-in
			// user's id with consultantId, so the user id must not be null.
			if (App.getUser_2().getId().equals(customer.getConsultantId())) {
				Intent intentUpdate = new Intent(App.getApp(), CustomerFormNewScreen.class);
				intentUpdate.putExtra("key_customer_id", customerId);
				// The result comes back through onActivityResult, which reloads the data when the
				// result code is non-zero.
				startActivityForResult(intentUpdate, 0);
			}else {
				UIUtil.toastLong("非本人客户不能操作");
			}
			break;
		case R.id.image_view_customer_info_new_fragment_update://转到修改客户页面
			if (App.getUser_2().getId().equals(customer.getConsultantId())) {
				Intent intentUpdate = new Intent(App.getApp(), CustomerFormNewScreen.class);
				intentUpdate.putExtra("key_customer_id", customerId);
				startActivityForResult(intentUpdate, 0);
			}else {
				UIUtil.toastLong("非本人客户不能操作");
			}
			break;
		case R.id.image_view_customer_info_new_fragment_attention://关注客户
			XLog.d("关注按钮点击~~~~~~~~~~");
			// The server toggles the follow state. The local flag and icon are flipped only after
			// a status of 0 comes back.
			CustomerRemoteService.getInstance().attention(customer, new AsyncCallBack<Response<String>>(){
				@Override
				public void onSuccess(Response<String> response) {
					super.onSuccess(response);
					
					UIUtil.dismissLoadingDialog();
					String data = response.getData();
					
					// The response body is parsed as a JSON object, and its "status" field decides
					// success.
					JsonObject jo = (JsonObject) new JsonParser().parse(data);
					int status = jo.get("status").getAsInt();
					if(status==0){
						
						// A null attention flag counts as not followed, so success then switches
						// it on.
						if(customer.getAttention()!=null&&customer.getAttention()){
							imageViewAttention.setImageResource(R.drawable.attention_no);
							customer.setAttention(false);
							UIUtil.toastCenter("取消关注成功");
						}else{
							imageViewAttention.setImageResource(R.drawable.attention_yes);
							customer.setAttention(true);
							UIUtil.toastCenter("关注成功");
						}
						
						// Persists the flipped flag locally so later loads show the same icon.
						CustomerService.getInstance().save(customer);
					}else{
						// The failure message depends on the unchanged current flag: when the
						// customer is followed, the unfollow attempt failed.
						UIUtil.toastCenter(customer.getAttention()!=null&&customer.getAttention()?"取消关注失败":"关注失败");
						
					}
				
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			});
			break;
		case R.id.image_view_customer_info_new_fragment_transfer_contact://本地号码转储到通讯录
			/**
			 * 通讯录操作
			 */
			final ManagerContactUtil managerContact = new ManagerContactUtil();
			// The cancel button only closes the dialog and changes nothing.
			delDialog.setLeftOnclick(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delDialog.dismiss();
					
				}
			});
			delDialog.setRightOnclick(new OnClickListener() {//抽取姓名和本机号码信息插入通讯录
			
				@Override
				public void onClick(View v) {
					// Contact name is the customer name, a hyphen, then the intent model shown in
					// textViewSerial, for example "Li-ModelX".
					String contactPeopleName = customer.getName()+"-"+textViewSerial.getText().toString();
			 		String contactPhone  = customer.getPhone();
			 		try{
						
						// getContactPeople returning false is handled as "already in contacts",
						// and true leads to an insert.
						if (!managerContact.getContactPeople(App.getApp(), contactPhone)){
								UIUtil.toastLong("本地通讯录已包含该客户信息");
						}else{
							managerContact.InsertContact(App.getApp(), contactPeopleName, contactPhone);
							UIUtil.toastLong("添加成功！");
						}
					}catch(Exception e){
						 // Any exception from the lookup or the insert, such as a missing contacts
						 // permission, ends in this toast instead of a crash.
						 UIUtil.toastLong("添加失败，请检查权限设置");
						 e.printStackTrace();
						 
					 }
					// The dialog closes whether the insert succeeded, was skipped or failed.
					delDialog.dismiss();
				}
			});
			// show() is called only after both handlers are bound to this button's phone number.
			delDialog.show();
			
			break;

		case R.id.image_view_customer_info_new_fragment_sms://点击按钮跳转至短信页面
			
			Intent smsIntent = new Intent(App.getApp(), SMSSendScreen.class);
			String name = customer.getName();
			String phone = customer.getPhone();
			// Extras are added only when non-null, so the SMS screen gets just the keys that have
			// values.
			if (name != null) {
				smsIntent.putExtra("key_customer_name", name);
			}
			if (phone != null) {
				smsIntent.putExtra("key_customer_phone", phone);
			}
			// Request code 0 means a non-zero result from the SMS screen also reloads this
			// fragment.
			startActivityForResult(smsIntent, 0);
			break;
		case R.id.image_view_customer_info_new_fragment_backup_transfer_contact://备用号码转储到通讯录
			
			// Same flow as the primary number, except that the backup phone is inserted.
			final ManagerContactUtil managerBackupContact = new ManagerContactUtil();
			delDialog.setLeftOnclick(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delDialog.dismiss();
					
				}
			});
			delDialog.setRightOnclick(new OnClickListener() {//抽取姓名和备用号码信息插入通讯录
			
				@Override
				public void onClick(View v) {
					String contactPeopleName = customer.getName()+"-"+textViewSerial.getText().toString();
			 		// The backup phone is read when the dialog is confirmed, not when it is
			 		// opened.
			 		String contactPhone  = customer.getBackupPhone();
			 		try{
						
						if (!managerBackupContact.getContactPeople(App.getApp(), contactPhone)){
								UIUtil.toastLong("本地通讯录已包含该客户信息");
						}else{
							managerBackupContact.InsertContact(App.getApp(), contactPeopleName, contactPhone);
							UIUtil.toastLong("添加成功！");
						}
					}catch(Exception e){
						 UIUtil.toastLong("添加失败，请检查权限设置");
						 e.printStackTrace();
					 }
					delDialog.dismiss();
				}
			});
			delDialog.show();
			break;
		case R.id.image_view_customer_info_new_fragment_backup_sms://点击按钮跳转至短信页面
			
			Intent smsBackupIntent = new Intent(App.getApp(), SMSSendScreen.class);
			String nameBackup = customer.getName();
			// The backup number goes under the same phone key, so the SMS screen cannot tell which
			// number it received.
			String phoneBackup = customer.getBackupPhone();
			if (nameBackup != null) {
				smsBackupIntent.putExtra("key_customer_name", nameBackup);
			}
			if (phoneBackup != null) {
				smsBackupIntent.putExtra("key_customer_phone", phoneBackup);
			}
			startActivityForResult(smsBackupIntent, 0);
			break;
		
		default:
			break;
		}
		
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Page and session timing in the analytics agent follow the fragment's visibility, so the
		// start and end calls stay paired as pages are swiped.
		if (isVisibleToUser) {
			MobclickAgent.onPageStart("CustomerInfoFragment"); //统计页面
			MobclickAgent.onResume(App.getApp());          //统计时长
		}
		else{
			MobclickAgent.onPageEnd("CustomerInfoFragment"); 
			MobclickAgent.onPause(App.getApp());
		} 
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	private void initAllData(){

		// A null result, such as an id with no local row, makes the screen toast and close the
		// activity.
		customer = CustomerService.getInstance().load(customerId);
		if(customer == null) {
			UIUtil.toastLong("数据加载失败");
			try {
				this.getActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			
		
		//1.创建远程没有记录的跟进
		//2.创建后更新跟进远程id，标记status
		historyList = HistoryService.getInstance().listByCustomerId(customerId);
		
		// Local data is shown before any network call, so the views are filled even when the sync
		// below stops early or fails.
		showCustomerInfo(customer);//从本地更新数据
		
		
		/**
		 * 如果远程服务器无记录，则创建
		 */
		if(customer.getRemoteId() == null){
			
			// A remote create needs a Serial matching the customer's car type JSON. Without one
			// the sync stops here, and the local data stays on screen.
			Serial serial = SerialService.getInstance().getByCarTypeJsonArray(customer.getCarType());
			if(serial == null) {
				UIUtil.toastLong("同步数据失败，请先设置意向车型");
				return;
			}
			
			// Runs when the server has no copy yet. The reply must carry "_id" and "eventId",
			// which become remoteId and saleEventId.
			CustomerRemoteService.getInstance().add(customer, new AsyncCallBack<Response<JsonObject>>() {

				@Override
				public void onSuccess(Response<JsonObject> t) {
					super.onSuccess(t);
					String customerId = null;
					String eventId = null;
					try {
						// A missing field or a null data object throws, and the create is then
						// treated as failed with nothing saved.
						customerId = t.getData().get("_id").getAsString();
						eventId=t.getData().get("eventId").getAsString();
					} catch (Exception e) {
						UIUtil.toastCenter("服务器返回错误，创建不成功");
						return;
					}
					// Both ids are saved only when parsing succeeded above.
					customer.setRemoteId(customerId);
					// The customer is saved with its new remote ids before any history is pushed,
					// so a later load takes the refresh or update path instead of creating again.
					customer.setSaleEventId(eventId);
					CustomerService.getInstance().save(customer);
					// One request is sent per history entry and they run independently; a failed
					// entry keeps its unsynced state, and the others are unaffected.
					for(final History history : historyList) {
						HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {

							@Override
							public void onSuccess(Response<String> t) {
								super.onSuccess(t);
								// The reply text is parsed as JSON, and its "_id" becomes the
								// history's remote id before it is marked synced.
								JsonObject jo = (JsonObject) new JsonParser().parse(t.getData());
								
								history.setRemoteId(jo.get("_id").getAsString());
								history.setIsSync(true);
								HistoryService.getInstance().save(history);
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
							}
							
						});
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
				
			});
			
		} else {
			
			//如果已经同步
			if(customer.getIsSync() != null && customer.getIsSync()){
				
				/**
				 * 如果已经同步，则从远程刷新
				 */
				
				CustomerRemoteService.getInstance().queryBySId(customer.getSaleEventId(), new AsyncCallBack<Response<CustomerDTO>>() {

					@Override
					public void onSuccess(Response<CustomerDTO> t) {
						super.onSuccess(t);
						// A non-null DTO is turned into a Customer and shown; a null one leads to
						// the re-login prompt below.
						if(t.getData() != null){
							// This local variable shadows the field. Once it is saved over the
							// local row, the field is pointed at it for the click handlers.
							Customer customer = t.getData().toCustomer();
							//更新本地数据
							Customer localCustomer = CustomerService.getInstance().getByRemoteIdOwn(customer.getRemoteId(), customer.getSaleEventId());
							// The server copy replaces the local row only when a matching local
							// row is found by remote id and sale event id; it reuses the local
							// primary key so save overwrites that row.
							if(localCustomer != null){
								customer.setId(localCustomer.getId());
								CustomerService.getInstance().save(customer);
								CustomerInfoFragment.this.customer = customer;
							}
							// The server copy is displayed even when no local row matched, but
							// then it is neither saved nor kept in the field.
							showCustomerInfo(customer);
							
						}else{
							/**
							 * t.getData为空,代表该客户已删除（即不属于自己）
							 */
							UIUtil.confirm(App.getApp(), "", "客户已删除，建议您重新登录", "重新登录", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Choosing re-login logs the user out; the other button just
									// dismisses the prompt.
									App.logout(false, "重新登录");
								}
							}, "我知道了", null);
						}
					}
					
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On a network failure the local data already shown stays, and only the
						// error message is toasted.
						UIUtil.toastLong(strMsg);
					}
				});
				
			} else {
				
				// Runs when a remote copy exists but local edits are marked unsynced; the customer
				// is sent with a null second argument.
				CustomerRemoteService.getInstance().update(customer, null, new AsyncCallBack<Response<String>>() {
					@Override
					public void onSuccess(Response<String> t) {
						super.onSuccess(t);
						// The flag is set only on success, so a failed push is retried on the next
						// load.
						customer.setIsSync(true);
						CustomerService.getInstance().save(customer);
					}
					

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						
					}
				});
			}
		}
		}
	}
	
	/**
	 * Writes every field of the given customer into the views and also fills the sex and replace
	 * defaults on that object. Most optional values clear their view when empty, so a reload never
	 * leaves stale text behind.
	 */
	private void showCustomerInfo(Customer customer) {
		
		editTextName.setText(customer.getName());//显示客户姓名
		editTextPhone.setText(customer.getPhone());//显示客户电话
		
		
		// A null sex is shown as male and written back to the object, so the equals call below
		// cannot hit null.
		if(customer.getSex()==null){
			textViewSex.setText("男");
			customer.setSex("男");
			
		}
		// Any value other than the male label is displayed as female.
		if(customer.getSex().equals("男")){
			textViewSex.setText("男");
		}else{
			textViewSex.setText("女");
		}
		
		
		textViewConsultant.setText(customer.getCreator());//录入咨询顾问
		if(customer.getConsultant()!=null)
			textViewOwner.setText(customer.getConsultant());//所属咨询顾问
		textViewCreateReason.setText(customer.getCreateReason());//创建原因
		if(customer.getCreatedOn()!=null)
			textViewCreateOn.setText(Constants.SDF_YMD.format(customer.getCreatedOn()));//创建日期
		// A rejected status is displayed as an intention customer; all other statuses are shown
		// unchanged.
		if("已驳回".equals(customer.getStatus())){
			textViewStatus.setText("意向客户");
		}else{
			textViewStatus.setText(customer.getStatus());//客户状态
		}
		textViewWillingLevel.setText(customer.getWillingLevel());//购买意向
		// carType is a JSON string array; malformed JSON or an empty array throws inside the try,
		// and the previous serial text stays.
		if (customer.getCarType()!=null) {
			try{
				String[] carTypes = new Gson().fromJson(customer.getCarType(), String[].class);
				textViewSerial.setText(carTypes[carTypes.length-1]);
			}catch(Exception e){
				
			}
		}
		textViewProfession.setText(customer.getJob());//职业
		textViewAgeGroup.setText(customer.getAge());//年龄段
		
		XLog.d("CCCCCCCCCCCCCCCCCOMMMMMMMMMMMMMM"+customer.getBirthday());
		if (customer.getBirthday() != null) {
			textViewBirthday.setText(Constants.SDF_YMD.format(customer.getBirthday()));//生日
		} else {
			textViewBirthday.setText("");
		}
		// A null replace value defaults to not replacing and is written back to the object before
		// it is compared.
		if(customer.getReplace()==null){
			textViewReplace.setText("不置换");
			customer.setReplace("不置换");
			
		}
		if(customer.getReplace().equals("置换")){
			textViewReplace.setText("置换");
			
			
		}else{
			textViewReplace.setText("不置换");
		}
		
		// The campaign is looked up from the local store only when the customer has a campaign id.
		if(customer.getCampaignId()!=null)
			marketingCampaign = MarketingCampaignService.getInstance().load(customer.getCampaignId());
		else
			marketingCampaign = null;
		if (marketingCampaign != null) {
			textViewMarketingCampaign.setText(marketingCampaign.getName());//市场活动
		} else {
			textViewMarketingCampaign.setText("");
		}
		if (StringUtil.isNotEmpty(customer.getReplaceCarType())) {
			editTextReplacementCarType.setText(customer.getReplaceCarType());//置换车型
		} else {
			editTextReplacementCarType.setText("");
		}
		if (customer.getReplaceBuyOn() != null) {
			textViewReplaceBuyCar.setText(Constants.SDF_YM.format(customer.getReplaceBuyOn()));//置换购车时间
		} else {
			textViewReplaceBuyCar.setText("");
		}
		if (StringUtil.isNotEmpty(customer.getCompareCar())) {
			editTextCompareCar.setText(customer.getCompareCar());//对比车型
		} else {
			editTextCompareCar.setText("");
		}
		if (StringUtil.isNotEmpty(customer.getRemarkB())) {
			editTextRemark.setText(customer.getRemarkB());//备注
		} else {
			editTextRemark.setText("");
		}
		// City, district and address are joined with no separator, so "A", "B" and "C" display as
		// "ABC"; empty parts are skipped.
		String pcd = "";
		if(StringUtil.isNotEmpty(customer.getCity())){
			pcd+=customer.getCity();
		}
		if(StringUtil.isNotEmpty(customer.getDistrict())){
			pcd+=customer.getDistrict();
		}
		if (StringUtil.isNotEmpty(customer.getAddress())) {
			editTextAddress.setText(pcd+customer.getAddress());//地址
		} else {
			editTextAddress.setText(pcd);//地址
		}
		
		// The mileage number is shown as stored, followed by the kilometre suffix.
		if (customer.getReplaceMileage() != null) {
			textViewMileage.setText(customer.getReplaceMileage().toString()+" 公里");//置换里程
		} else {
			textViewMileage.setText("");//置换里程
		}
		// The backup SMS and contact buttons appear only when a backup number exists, so their
		// handlers never start with an empty number.
		if (StringUtil.isNotEmpty(customer.getBackupPhone())) {
			editTextBackupPhone.setText(customer.getBackupPhone());//备用号码
			imageViewBackUpSms.setVisibility(View.VISIBLE);		//备用号码短信
			imageViewBackUpTransferContact.setVisibility(View.VISIBLE);//备用号码转储到通信录
		} else {
			editTextBackupPhone.setText("");
			imageViewBackUpSms.setVisibility(View.GONE);		//备用号码短信
			imageViewBackUpTransferContact.setVisibility(View.GONE);//备用号码转储到通信录
		}
		if (StringUtil.isNotEmpty(customer.getWeixin())) {
			editTextWeixin.setText(customer.getWeixin());//微信号
		} else {
			editTextWeixin.setText("");
		}
		if (customer.getPrePayMode()!=null) {
			// Display uses the stored number as an array index, so any value outside the label
			// range would throw here.
			textViewPrePayMode.setText(prePayModeNames[customer.getPrePayMode().intValue()]);//预付方式
		}else{
			textViewPrePayMode.setText("");
		}
		if (customer.getPreOrder()!=null) {
			// Same rule as the pay mode: the stored number must fall within the six preOrderNames
			// entries.
			textViewPreOrder.setText(preOrderNames[customer.getPreOrder().intValue()]);//预订时间
		}else {
			textViewPreOrder.setText("");
		}
		if (StringUtil.isNotEmpty(customer.getQuoteInfo())) {
			textViewQuoteInfo.setText(customer.getQuoteInfo());//报价信息
		} else {
			textViewQuoteInfo.setText("");
		}
		if (StringUtil.isNotEmpty(customer.getPromotion())) {
			textViewPromotion.setText(customer.getPromotion());//优惠政策
		} else {
			textViewPromotion.setText("");
		}
		
		// Customers with a defeated status lose the follow button and backup car view. Any other
		// status shows the follow icon that matches the attention flag, with null meaning not
		// followed.
		if (!"战败客户".equals(customer.getStatus())) {
			//非战败客户
			imageViewAttention.setVisibility(View.VISIBLE);
			if (customer.getAttention()!=null&&customer.getAttention()) {
				//已经关注
				imageViewAttention.setImageResource(R.drawable.attention_yes);
			} else {
				//未关注
				imageViewAttention.setImageResource(R.drawable.attention_no);
			}
		} else {
			//战败客户
			textViewBackupCarType.setVisibility(View.GONE);//隐藏备选车辆
			imageViewAttention.setVisibility(View.GONE);//隐藏关注
		}
		
		if (StringUtil.isNotEmpty(customer.getBackupCarType())) {
			textViewBackupCarType.setText(customer.getBackupCarType());//备选车辆
		} else {
			textViewBackupCarType.setText("");
		}
		
		// The ratio is scaled by 100 and rounded by DoubleUtil.getDecimal to 0 places, then
		// truncated to int; for example 0.5 becomes "50%", and null leaves the view blank.
		textViewClosingRatio.setText(customer.getClosingRatio()==null?"":((int)DoubleUtil.getDecimal(customer.getClosingRatio()*100, 0))+"%");
		
	}
	
	/**
	 * Only these six text fields are toggled; the other views are TextViews that take no input
	 * anyway.
	 */
	private void setAllEnabled(boolean enabled) {
		editTextName.setEnabled(enabled);//姓名
		editTextPhone.setEnabled(enabled);//手机
		editTextReplacementCarType.setEnabled(enabled);//置换车型
		editTextCompareCar.setEnabled(enabled);//对比车型
		editTextRemark.setEnabled(enabled);//备注
		editTextAddress.setEnabled(enabled);//客户地址
	}
	
	private void iniDelDialog(){
		// The dialog is built on the static CustomerInfoNewScreen.instance, so that screen must
		// exist before initView runs.
		delDialog = new MyDialog(CustomerInfoNewScreen.instance);
		TextView titile = delDialog.getTitle();
		TextView content = delDialog.getContent();
		Button left = delDialog.getLeft();
		Button right = delDialog.getRight();
		
		// Only the labels are fixed here; each save-to-contacts click supplies the button actions.
		titile.setText("提示");
		content.setText("确认转存到手机吗？");
		left.setText("取消");
		right.setText("确定");
		
	}
	
}
