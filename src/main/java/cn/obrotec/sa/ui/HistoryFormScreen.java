package cn.obrotec.sa.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.app.service.lead.HistoryImageAppService;
import cn.obrotec.sa.dao.ArriveTask;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.StageLabels;
import cn.obrotec.sa.dao.VehicleCustomer;
import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dto.base.StageLabelsDTO;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.QiniuRemoteService;
import cn.obrotec.sa.remote.service.base.StageLabelsRemoteService;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.base.StageLabelsService;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.service.contact.ArriveTaskService;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.RetouchTaskService;
import cn.obrotec.sa.service.contact.VehicleCustomerService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.HistoryFormScreenGridViewImgAdapter;
import cn.obrotec.sa.ui.dialog.LoseReasonDialog;
import cn.obrotec.sa.ui.dialog.WillingLevelDialog;
import cn.obrotec.sa.ui.fragment.HistoryFormImagePagerFragment;
import cn.obrotec.sa.ui.view.AutoAjustSizeTextView;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.ImageUtil;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 商谈表单页面
 */
public class HistoryFormScreen extends Screen implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Request code for HistoryFormImgLoadScreen; onActivityResult reads either one photo path or a
	 * list of album paths for it. startCustomerInfoScreenFromCall also passes this value to
	 * setResult, so the caller of this screen receives 5 as the result code on the visit and call
	 * paths.
	 */
	public static final int RESULT_CODE_HISTORY_UPLOAD_IMG = 5;
	/**
	 * Request code for the image pager opened by imageBrower; its result carries the index of a
	 * photo to drop from imgUrls.
	 */
	public static final int RESULT_CODE_HISTORY_DELETE_IMG = 6;
	private Button buttonSave;
	private TextView textViewName;
	private TextView textViewPhone;
	private TextView textViewWillingLevelCurrent;
	private TextView textViewCarType;
	private TextView textViewHistoryQuantity;
	private TextView textViewLastHistory;
	private ImageView imageViewArrive;
	private ImageView imageViewOut;
	private ImageView imageViewIn;
	private ImageView imageViewRemark;
	private EditText editTextContent;
	private TextView textViewRetouchTaskDate;
	private TextView textViewArriveTaskDate;
	private AutoAjustSizeTextView textViewDealCarVin;
	private TextView textViewDealCarSerial;
	private AutoAjustSizeTextView textViewLoseReason;
	private TextView textViewLoseReasonBg;
	private TextView textViewWillingLevel;
	/**
	 * Level name last picked in WillingLevelDialog: the entry text cut before its four-space
	 * separator. When the History stays local or its add fails, syncHistory copies this value onto
	 * the customer so the local record shows the new level.
	 */
	private String willingLevelNameChoose;
	/**
	 * Entries offered by WillingLevelDialog, each built as a level name, four spaces, then the
	 * push-day text. Empty until setInfo replaces it with {"O"} or with a list built from the
	 * server or the local cache.
	 */
	private String[] willingLevelNames = new String[0];
	private TextView textViewTryCar;
	/**
	 * Request code for BrandListScreen; its result carries key_serial_id, the serial chosen as the
	 * test drive car.
	 */
	private final int RESULT_CODE_TRY_CAR = 0;
	/**
	 * Request code whose result opens the VIN input dialog before the delivery serial is recorded.
	 */
	private final int RESULT_CODE_DEAL = 1;
	/**
	 * Midnight of the current day, computed in initData. Both date pickers reject any date before
	 * it, so today itself stays selectable.
	 */
	private Date todayZero = new Date();
	/**
	 * The key_reason extra. initData accepts only five values, and routeHistoryAction and
	 * onBackPressed branch on it again when the screen is left.
	 */
	private String reason;
	/**
	 * The key_phase extra, handed to setDefaultStages once the stage labels are loaded so that the
	 * matching phase radio starts checked.
	 */
	private String phase;
	/**
	 * Local id from the key_id extra; 0 (extra absent) means a new History is created instead of a
	 * stored one being edited.
	 */
	Long historyId;
	private History history;
	/**
	 * The History's customer, assigned at the start of setInfo. The ownership checks in onClick,
	 * in the stage grid and in onCheckedChanged read its consultant id, so they depend on setInfo
	 * having run.
	 */
	private Customer customer;
	
	private NoScrollGridView gridViewImg;
	/**
	 * Rebuilt by setImage each time the list of photo paths changes.
	 */
	private HistoryFormScreenGridViewImgAdapter gridAdapterImg;
	
	private RadioGroup radioGroupPhase;
	private RadioButton radioButtonOne;
	private RadioButton radioButtonTwo;
	private RadioButton radioButtonThree;
	private RadioButton radioButtonFour;
	private RadioButton radioButtonFive;
	private RadioButton radioButtonSix;
	
	private TextView textViewRadioOne;
	private TextView textViewRadioTwo;
	private TextView textViewRadioThree;
	private TextView textViewRadioFour;
	private TextView textViewRadioFive;
	private TextView textViewRadioSix;
	@InjectView(R.id.text_view_me_history_form_screen_imgload)
	private TextView textViewHistoryImgLoad;
	
	/**
	 * Stage label grid and its adapter. setStages creates the adapter only when phases and
	 * step-one labels exist, so code that uses it checks for null or catches the failure.
	 */
	private GridView gridViewStage;
	private HistoryStagesGridAdapter gridAdapter;
	private TextView textViewBookingCar;
	//同步任务方法常量
	private final int CUSTOMER_SYNC_BEFORE = 1;
	/**
	 * Paired with CUSTOMER_SYNC_BEFORE: BEFORE marks a customer sync that precedes the History
	 * upload and continues into syncHistory. AFTER marks the sync that follows the upload and ends
	 * the save by routing and finishing.
	 */
	private final int CUSTOMER_SYNC_AFTER = 2;
	/**
	 * Name of the selected phase, set by onCheckedChanged or setDefaultStages. Null means no
	 * phase, which save refuses when the owner has ticked labels.
	 */
	private String historyStagesSel;
	/**
	 * Selected labels joined by commas without a trailing comma, written to the History on save.
	 * Example: ticking "x" and "z" gives "x,z".
	 */
	private String historyStageLabelsSel;
	/**
	 * Phase names in the order the label records arrived; setStages builds the grid only when this
	 * list is non-empty.
	 */
	private List<String> historyStages= new ArrayList<String>();
	private List<String> historyStageLabels = new ArrayList<String>();
	/**
	 * Label lists for steps 1 to 6, filled by initBase from each record's step value; radio
	 * buttons one to six swap them into the grid.
	 */
	private List<String> stageOneList = new ArrayList<String>();
	private List<String> stageTwoList = new ArrayList<String>();
	private List<String> stageThreeList = new ArrayList<String>();
	private List<String> stageFourList = new ArrayList<String>();
	private List<String> stageFiveList = new ArrayList<String>();
	private List<String> stageSixList = new ArrayList<String>();
	/**
	 * The key_schedule_date extra in epoch millis. A nonzero value fills only the retouch date
	 * text; the History's retouch date stays unset until the picker is used.
	 */
	private Long lScheduleDate;
	/**
	 * Local file paths of the photos attached so far, in the order picked. Null until the first
	 * photo; insert grows it and delete shrinks it.
	 */
	private String[] imgUrls = null;
	/**
	 * Photo limit: with five or more paths the add button is grayed and further picks are refused
	 * with a toast.
	 */
	private final int IMAGE_NUM = 5;
	
	/**
	 * Request codes for HistoryFormBookingDeliveryScreen in booking mode and in delivery mode;
	 * both results return key_booking_delivery_id.
	 */
	private final int RESULT_CODE_BOOKING = 7;
	private final int RESULT_CODE_DELIVERY = 8;
	/**
	 * Booking or delivery record loaded from the last such result. While it is set, the back
	 * button is refused, save copies its vehicle and customer fields into the History and
	 * customer, and updateCustomer runs before the History upload. Cancelling a booking or a
	 * delivery clears it.
	 */
	private VehicleCustomer vehicleCustomer=null;
	  /**
	   * Binds every view, makes this activity the listener of the phase group and limits the
	   * content box to 500 characters.
	   */
	  @Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.history_form_screen);
		PushAgent.getInstance(this).onAppStart();
		this.buttonSave = (Button) this.findViewById(R.id.button_history_form_screen_save);
		this.textViewName = (TextView) this.findViewById(R.id.text_view_history_form_screen_name);
		this.textViewPhone = (TextView) this.findViewById(R.id.text_view_history_form_screen_phone);
		this.textViewWillingLevelCurrent = (TextView) this
				.findViewById(R.id.text_view_history_form_screen_willing_level_current);
		this.textViewCarType = (TextView) this.findViewById(R.id.text_view_history_form_screen_car_type);
		this.textViewHistoryQuantity = (TextView) this.findViewById(R.id.text_view_history_form_screen_history_quantity);
		this.textViewLastHistory = (TextView) this.findViewById(R.id.text_view_history_form_screen_last_history);
		this.imageViewArrive = (ImageView) this.findViewById(R.id.image_view_history_form_screen_arrive);
		this.imageViewOut = (ImageView) this.findViewById(R.id.image_view_history_form_screen_out);
		this.imageViewIn = (ImageView) this.findViewById(R.id.image_view_history_form_screen_in);
		this.imageViewRemark = (ImageView) this.findViewById(R.id.image_view_history_form_screen_remark);
		this.editTextContent = (EditText) this.findViewById(R.id.edit_text_history_form_screen_content);
		this.textViewRetouchTaskDate = (TextView) this
				.findViewById(R.id.text_view_history_form_screen_retouch_task_date);
		this.textViewArriveTaskDate = (TextView) this
				.findViewById(R.id.text_view_history_form_screen_arrive_task_date);
		this.textViewDealCarVin = (AutoAjustSizeTextView) this
				.findViewById(R.id.text_view_history_form_screen_deal_car_vin);
		this.textViewDealCarSerial = (TextView) this.findViewById(R.id.text_view_history_form_screen_deal_car_serial);
		this.textViewLoseReason = (AutoAjustSizeTextView) this.findViewById(R.id.text_view_history_form_screen_lose_reason);
		this.textViewLoseReasonBg= (TextView) this.findViewById(R.id.text_view_history_form_screen_lose_reason_bg);
		this.textViewWillingLevel = (TextView) this.findViewById(R.id.text_view_history_form_screen_willing_level);
		this.textViewTryCar = (TextView) this.findViewById(R.id.text_view_history_form_screen_try_car);
		
		this.gridViewStage = (GridView)this.findViewById(R.id.grid_view_history_stages_check_box_list);
		
		this.gridViewImg = (NoScrollGridView)this.findViewById(R.id.grid_View_history_form_screen_img);
		
		//分段控件
		radioGroupPhase = (RadioGroup) this.findViewById(R.id.radio_group_history_form_screen_container);
		radioButtonOne = (RadioButton) this.findViewById(R.id.radio_group_history_form_screen_radioOne);
		radioButtonTwo = (RadioButton) this.findViewById(R.id.radio_group_history_form_screen_radioTwo);
		radioButtonThree = (RadioButton) this.findViewById(R.id.radio_group_history_form_screen_radioThree);
		radioButtonFour = (RadioButton) this.findViewById(R.id.radio_group_history_form_screen_radioFour);
		radioButtonFive = (RadioButton) this.findViewById(R.id.radio_group_history_form_screen_radioFive);
		radioButtonSix = (RadioButton) this.findViewById(R.id.radio_group_history_form_screen_radioSix);
		// Phase radio changes go to onCheckedChanged, which swaps the label grid; setDefaultStages
		// triggers it too by checking a radio in code.
		radioGroupPhase.setOnCheckedChangeListener(this);
		
		textViewRadioOne = (TextView) this.findViewById(R.id.text_view_history_form_screen_radio_one);
		textViewRadioTwo = (TextView) this.findViewById(R.id.text_view_history_form_screen_radio_two);
		textViewRadioThree = (TextView) this.findViewById(R.id.text_view_history_form_screen_radio_three);
		textViewRadioFour = (TextView) this.findViewById(R.id.text_view_history_form_screen_radio_four);
		textViewRadioFive = (TextView) this.findViewById(R.id.text_view_history_form_screen_radio_five);
		textViewRadioSix  = (TextView) this.findViewById(R.id.text_view_history_form_screen_radio_six);
		this.textViewBookingCar = (TextView) this.findViewById(R.id.text_view_history_form_screen_booking_car);
		
		
		// The filter allows 501 characters, so one extra character can arrive and be seen by the
		// watcher below, which removes it and shows the 500-character warning; anything past 501
		// is cut by the filter itself.
		this.editTextContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(501) });
		this.editTextContent.addTextChangedListener(new TextWatcher() {
			// Latest text reported by onTextChanged, which afterTextChanged uses to test the
			// length.
			private CharSequence temp;
			private int selectionEnd;
			private int selectionStart;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit resets the box to a white background.
				editTextContent.setBackgroundColor(Color.WHITE);
				/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
				selectionStart = editTextContent.getSelectionStart();
				selectionEnd = editTextContent.getSelectionEnd();
				// Over 500 characters, the character just before the cursor is deleted, the text
				// is set again, the cursor is put back at the saved end position and a toast
				// states the limit.
				if (temp.length() > 500) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editTextContent.setText(s);
					editTextContent.setSelection(tempSelection);
					UIUtil.toastCenter("商谈内容最多只能输入500个字");
				}
			}
		});
		
	}

	/**
	 * Validates the intent extras and builds the History to work on: a stored row found by key_id,
	 * or a new one for key_customer_id. A missing or inconsistent extra shows a toast and finishes
	 * the screen. After the reason check, the early returns keep initBase, setInfo and setImage
	 * from running on a half-built History.
	 */
	@Override
	protected void initData() {
		super.initData();
		// Clears the time fields to get today's midnight, the lower bound for both date pickers.
		// Example: any moment today yields today 00:00:00.000.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		this.todayZero = c.getTime();
		// key_reason must be one of the five value_reason strings; anything else, or a missing
		// value, ends the screen before any data is loaded.
		reason = this.getIntent().getStringExtra("key_reason");
		if (reason == null) {
			UIUtil.toastLong("参数传递失败");
			this.finish();
		} else if (!reason.equals("value_reason_arrive") && !reason.equals("value_reason_in")
				&& !reason.equals("value_reason_out") && !reason.equals("value_reason_manual_arrive")
				&& !reason.equals("value_reason_manual_remark")) {
			UIUtil.toastLong("参数错误");
			this.finish();
		} else {
			
			// getLongExtra returns the default 0 when the extra is absent, so 0 means no scheduled
			// date.
			lScheduleDate= this.getIntent().getLongExtra("key_schedule_date", 0);
			if(lScheduleDate!=0){
				textViewRetouchTaskDate.setBackgroundResource(R.color.white);
				textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(new Date(lScheduleDate)));
			}
			
			// Edit mode loads the History from local storage. Its voice recording is uploaded only
			// when the History already has a remote id.
			historyId = this.getIntent().getLongExtra("key_id", 0);
			if (historyId != 0) {
				// 编辑
				this.history = HistoryService.getInstance().load(historyId);
				if (this.history == null) {
					UIUtil.toastLong("数据获取失败");
					this.finish();
					return;
				}
				if(this.history.getRemoteId()!=null){
					uploadVoiceRecord();
				}
			} else {
				// New History for a customer; the customer must exist locally, or the screen ends.
				this.history = new History();
				// 参数传递
				Long customerId = this.getIntent().getLongExtra("key_customer_id", 0);
				if (customerId == 0) {
					UIUtil.toastLong("数据获取失败");
					this.finish();
					return;
				}
				Customer customer = CustomerService.getInstance().load(customerId);
				if (customer == null) {
					UIUtil.toastLong("数据获取失败");
					this.finish();
					return;
				}
				// Call details are taken only when the call time, the reason and the duration are
				// all present and nonzero. In that case the call direction sets the reason, a
				// locally stored retouch task id becomes mandatory and the History is marked
				// manual. Without them the History keeps no call fields.
				Long calldateOn = this.getIntent().getLongExtra("key_calldate_on", 0);
				String reasonA = this.getIntent().getStringExtra("key_reason");
				Integer duration = this.getIntent().getIntExtra("key_duration", 0);
				if (calldateOn != 0 && reasonA != null && duration != 0) {
					Calendar cc = Calendar.getInstance();
					cc.setTimeInMillis(calldateOn);
					this.history.setCallOn(cc.getTime());
					this.history.setCallDuration(duration);
				
					if (reason.equals("value_reason_out")) {
						this.history.setReason("去电");
					} else if (reason.equals("value_reason_in")) {
						this.history.setReason("来电");
					}
					// An empty or unknown retouch task id ends the screen instead of saving an
					// entry tied to no task.
					String retouchTaskId = this.getIntent().getStringExtra("key_retouch_task_id");
					if (retouchTaskId == null || "".equals(retouchTaskId)) {
						UIUtil.toastLong("回访任务id传递失败");
						this.finish();
						return;
					}
					if (RetouchTaskService.getInstance().load(retouchTaskId) == null) {
						UIUtil.toastLong("回访任务id传递失败");
						this.finish();
						return;
					}
					history.setRetouchTaskId(retouchTaskId);
					history.setIsManual(true);
				}
				// Links the new History to its customer, the logged-in user and the customer's
				// phone; the contact time is now.
				this.history.setCustomer(customer);
				this.history.setRemoteCustomerId(customer.getRemoteId());
				this.history.setUser(App.getUser_2());
				this.history.setUserPhone(App.getUser_2().getPhone());
				this.history.setContactOn(new Date());
				this.history.setCustomerPhone(customer.getPhone());
			}
			// These three reason values set the History's reason text, overriding the stored
			// reason of an edited History as well. For a store visit from a task, the task must
			// exist and belong to the same customer, compared by the integer value of both ids.
			if (reason.equals("value_reason_manual_remark")) {
				this.history.setReason("备注");
			} else if (reason.equals("value_reason_manual_arrive")) {
				this.history.setReason("到店");
			} else if (reason.equals("value_reason_arrive")) {
				this.history.setReason("到店");
				String arriveTaskId = this.getIntent().getStringExtra("key_arrive_task_id");
				if (arriveTaskId == null || "".equals(arriveTaskId)) {
					UIUtil.toastLong("到店任务id传递失败");
					this.finish();
					return;
				}
				ArriveTask arriveTask = ArriveTaskService.getInstance().load(arriveTaskId);
				if (arriveTask == null || arriveTask.getCustomerId().intValue() != this.history.getCustomerId().intValue()) {
					UIUtil.toastLong("到店任务id传递失败");
					this.finish();
					return;
				}
				history.setArriveTaskId(arriveTaskId);
			}
			// initBase only starts the stage-label request; its callbacks build the grid and
			// preselect this phase later. setInfo runs inside a try, so a failure while filling
			// the form still lets setImage run.
			this.phase=this.getIntent().getStringExtra("key_phase");
			initBase();
			try{
				setInfo();
			}catch(Exception e){
				e.printStackTrace();
			}
			setImage();
		}

	}

	/**
	 * Umeng analytics page tracking: onPageEnd and onPause here pair with onPageStart and onResume
	 * below.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HistoryFormScreen"); // 统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HistoryFormScreen"); //统计页面
	    MobclickAgent.onResume(this);
	}

	
	/**
	 * Fills the header (name, phone, level, car type, contact count, last contact), grays actions
	 * by customer status, loads the willing level options, applies the layout for the History's
	 * reason and ends with setOption's ownership graying. initData catches any exception thrown
	 * here.
	 */
	private void setInfo() throws Exception {
		this.customer = this.history.getCustomer();
		//客户状态
		if("成交客户".equals(this.customer.getStatus())||"申请战败".equals(this.customer.getStatus())||"战败客户".equals(this.customer.getStatus())){
			this.textViewLoseReason.setText("");
			this.textViewLoseReason.setVisibility(View.GONE);
			this.textViewLoseReasonBg.setVisibility(View.VISIBLE);
			this.textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
			ImageUtil.gray(this.textViewLoseReasonBg.getBackground());
			ImageUtil.gray(this.textViewBookingCar.getBackground());
			this.textViewBookingCar.setTextColor(getResources().getColor(R.color.gray));
			if("申请战败".equals(this.customer.getStatus())||"成交客户".equals(this.customer.getStatus())){
				ImageUtil.gray(this.textViewDealCarSerial.getBackground());
				this.textViewDealCarSerial.setTextColor(getResources().getColor(R.color.gray));
				ImageUtil.gray(this.textViewWillingLevel.getBackground());
				this.textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
			}
			ImageUtil.gray(this.textViewTryCar.getBackground());
		}
		// A booking is shown only when buy type, deposit, scheduled delivery and order date are
		// all set. buyType holds a JSON string array, and its last element is displayed. Example:
		// ["X","X","Y"] shows "Y".
		if(customer.getBuyType() != null &&customer.getDeposit() != null&&customer.getScheduleDeliveryOn() != null&&customer.getOrderOn() != null){
			try{
			String[] buyTypes = new Gson().fromJson(customer.getBuyType(), String[].class);
			this.textViewBookingCar.setText(buyTypes[buyTypes.length - 1]);
			this.textViewBookingCar.setBackgroundResource(R.color.white);
			}catch(Exception e){
				this.textViewWillingLevel.setBackgroundResource(R.drawable.contact_booking_car_big);
			}
		}
		// Delivery is shown when buy type, buy date, buy price and discount are all set, again
		// using the last element of buyType; a parse failure restores the placeholder background.
		if (customer.getBuyType() != null && customer.getBuyOn() != null&&customer.getBuyPriceD()!=null&&customer.getPriceDiscountD()!=null) {
			try{
			String[] buyTypes = new Gson().fromJson(customer.getBuyType(), String[].class);
			this.textViewDealCarSerial.setText(buyTypes[buyTypes.length - 1]);
			this.textViewDealCarSerial.setBackgroundResource(R.color.white);
			}catch(Exception e){
				this.textViewDealCarSerial.setBackgroundResource(R.drawable.contact_booking_car_big);
			}
		}
		// carType is a JSON string array whose last element is the car type shown; a parse failure
		// shows a single space.
		if (customer.getCarType() != null) {
			try{
			String[] carTypes = new Gson().fromJson(customer.getCarType(), String[].class);
			this.textViewCarType.setText(carTypes[carTypes.length - 1]);
			}catch(Exception e){
				this.textViewCarType.setText(" ");
			}
		}
		// If DateUtil.richFormat throws, the label keeps only its prefix.
		if (customer.getLatestContactOn() != null){
			try{
			this.textViewLastHistory.setText("上次商谈:" + DateUtil.richFormat(customer.getLatestContactOn()));
			}catch(Exception e){
				this.textViewLastHistory.setText("上次商谈:");
			}
		}
		// A null count shows 0.
		if (customer.getHistoryCount() != null) {
			textViewHistoryQuantity.setText("商谈:" + customer.getHistoryCount() + "次");
		} else {
			textViewHistoryQuantity.setText("商谈:0次");
		}
		
		// A customer at level "O" is offered only "O". Any other level triggers a fetch of all
		// levels from the server, with the local cache as the fallback.
		if("O".equals(customer.getWillingLevel())){
			this.willingLevelNames = new String[] { "O" };
		}else{
			WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
				@Override
				public void onSuccess(Response<String> t) {
					super.onSuccess(t);
					final Response<String> response = t;
					// Parsing and saving run on a background-priority thread. Each received level
					// is stored locally, and the names "O", "F" and "O(订车)" are left out of the
					// options. Day values arrive as decimal strings and are cut to integers.
					// Example: name "A" with days ["1.0","3.0"] gives "A    第1,3天推电话任务".
					new Thread(new Runnable(){
						@Override
						public void run() {
							android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
							List<WillingLevelDTO> list = null;
							try {
								list = Constants.GSON_SDF.fromJson(response.getData(),
										new TypeToken<List<WillingLevelDTO>>() {
										}.getType());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A failed parse or an empty list leaves willingLevelNames as it was.
							// The new array is assigned only when the thread ends, so a dialog
							// opened earlier gets the earlier array.
							if (list != null && list.size() > 0) {
								List<String> willingLevelNameList = new ArrayList<String>();
								for (WillingLevelDTO willingLevelDTO : list) {
									WillingLevelService.getInstance().save(willingLevelDTO.toWillingLevel());
									if (!"O".equals(willingLevelDTO.getName()) && !"F".equals(willingLevelDTO.getName())&&!"O(订车)".equals(willingLevelDTO.getName())) {
										StringBuilder sb = new StringBuilder();
										if (willingLevelDTO.getDay() != null) {
											for (int i = 0; i < willingLevelDTO.getDay().length; i++) {
												if (i == willingLevelDTO.getDay().length-1) {
													sb.append((int) Double.parseDouble(willingLevelDTO.getDay()[i]));
												} else {
													sb.append((int) Double.parseDouble(willingLevelDTO.getDay()[i]));
													sb.append(",");
												}
											}
										}
										willingLevelNameList
												.add(willingLevelDTO.getName() + "    " + "第" + sb.toString() + "天推电话任务");
									}
								}
								willingLevelNames = willingLevelNameList
										.toArray(new String[willingLevelNameList.size()]);
							}
						}
					}).start();
					
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					List<WillingLevel> list = WillingLevelService.getInstance().loadAll();
					if (list != null && list.size() > 0) {
						List<String> willingLevelNameList = new ArrayList<String>();
						for (WillingLevel willingLevel : list) {
							if (!"O".equals(willingLevel.getName()) && !"F".equals(willingLevel.getName())&&!"O(订车)".equals(willingLevel.getName())) {
								StringBuilder sb = new StringBuilder();
								String[] day = null;
								if (willingLevel.getDay() != null) {
									day = willingLevel.getDay().split(",");
								}
								if (day != null) {
									for (int i = 0; i < day.length; i++) {
										if (i == day.length-1) {
											sb.append((int) Double.parseDouble(StringUtil.stringMongoDbDoubleFilter(day[i])));
										} else {
											sb.append((int) Double.parseDouble(StringUtil.stringMongoDbDoubleFilter(day[i])));
											sb.append(",");
										}
									}
								}
								willingLevelNameList
										.add(willingLevel.getName() + "    " + "第" + sb.toString() + "天推电话任务");
							}
						}
						willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
					}
				}
			});
		}
		
		this.textViewName.setText(customer.getName());
		this.textViewPhone.setText(customer.getPhone());
		this.textViewWillingLevelCurrent.setText(customer.getWillingLevel());
		

		// A known level shows as the level followed by "级"; an empty or null level keeps the
		// placeholder drawable.
		if (customer.getWillingLevel() != null && !"".equals(customer.getWillingLevel())) {
			this.textViewWillingLevel.setBackgroundResource(R.color.white);
			this.textViewWillingLevel.setText(customer.getWillingLevel() +"级");
		} else {
			this.textViewWillingLevel.setBackgroundResource(R.drawable.contact_willing_level_big);
		}
		if ("value_status_deal".equals(reason) || "value_status_lose".equals(reason) || "value_status_lose_apply".equals(reason)) {
			this.textViewLoseReason.setText("");
			this.textViewLoseReason.setVisibility(View.GONE);
			this.textViewLoseReasonBg.setVisibility(View.VISIBLE);
			this.textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
			ImageUtil.gray(this.textViewLoseReasonBg.getBackground());
		}
		// The History's reason chooses the layout. Each init method disables or hides the other
		// reason icons and grays the actions that reason excludes; a reason outside these four
		// texts leaves the icons as laid out.
		if (this.history.getReason().equals("备注")) {
			initReasonManualRemark();
		} else if (this.history.getReason().equals("到店")) {
			initReasonArrive();
		} else if (this.history.getReason().equals("来电")) {
			initReasonIn();
		} else if (this.history.getReason().equals("去电")) {
			initReasonOut();
		}
		// 可操作
		setOption();
	}

	/**
	 * Grays controls the current user may not use. For a "成交客户" customer it grays every action
	 * background and shows any existing level as gray text. For a customer of another consultant
	 * it grays the dates, level and actions. A customer with no consultant id is not grayed here.
	 */
	private void setOption() {
		if("成交客户".equals(this.history.getCustomer().getStatus())){
			ImageUtil.gray(this.textViewWillingLevel.getBackground());
			ImageUtil.gray(this.textViewTryCar.getBackground());
			ImageUtil.gray(this.textViewDealCarSerial.getBackground());
			ImageUtil.gray(this.textViewLoseReasonBg.getBackground());
			ImageUtil.gray(this.textViewBookingCar.getBackground());
			if(this.history.getCustomer().getWillingLevel()!=null&&!"".equals(this.history.getCustomer().getWillingLevel())){
				this.textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
				this.textViewWillingLevel.setText(this.history.getCustomer().getWillingLevel());
			}else{
				this.textViewWillingLevel.setBackgroundResource(R.drawable.contact_willing_level_big);
				ImageUtil.gray(this.textViewWillingLevel.getBackground());
			}
		}
		try{
			if (this.customer.getConsultantId() != null&&!this.customer.getConsultantId().equals(App.getUser_2().getId())) {
					ImageUtil.gray(this.textViewRetouchTaskDate.getBackground());
					ImageUtil.gray(this.textViewArriveTaskDate.getBackground());
					this.textViewWillingLevel.setBackgroundResource(R.drawable.contact_willing_level_big);
					this.textViewWillingLevel.setText("");
					ImageUtil.gray(this.textViewWillingLevel.getBackground());
					ImageUtil.gray(this.textViewTryCar.getBackground());
					ImageUtil.gray(this.textViewDealCarSerial.getBackground());
					ImageUtil.gray(this.textViewBookingCar.getBackground());
					ImageUtil.gray(this.textViewLoseReasonBg.getBackground());
				}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
	
	/**
	 * Dispatches taps by view id. Actions that change the History first check that the current
	 * user is the customer's consultant, then check the customer's status and the conflicts
	 * between booking, delivery, loss and willing level, showing a toast for each refused case.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_button_history_form_screen_back:
			// Leaving is refused while a booking or delivery record is pending; the toast asks for
			// a save instead.
			if(this.vehicleCustomer!=null){
				UIUtil.toastCenter("请保存商谈记录");
			}else{
				this.onBackPressed();	
			}
			break;
		case R.id.button_history_form_screen_save:
			// 保存
			if(System.currentTimeMillis() - lastClick <= 5000){  
				UIUtil.toastCenter("点那么快干什么!!!");
			}else{
				lastClick = System.currentTimeMillis();   
			// Ticked labels as "a,b,", with a trailing comma, or null when the grid was never
			// built (that failure is caught).
			String selecttabs=null;
			try{
				if(gridAdapter.getSelectStages()!=null){
					selecttabs=gridAdapter.getSelectStages().toString();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			JsonArray array = new JsonArray();
			// The owner must pick a phase once labels are ticked. Without ticked labels no phase
			// is needed, and for other users neither is checked.
			if ((App.getUser_2().getId().equals(this.customer.getConsultantId()))&&(!"".equals(selecttabs)&&selecttabs != null&&selecttabs.length() != 0)&&historyStagesSel==null) {
				UIUtil.toastCenter("阶段必须要选择");
			}else{
				// Photo paths become HistoryImage rows here; the History keeps only their names.
				if (this.imgUrls!=null&&this.imgUrls.length>0) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < imgUrls.length; i++) {
						File file = new File(imgUrls[i]);
						if(file.exists()){
							// Only files still present on disk become HistoryImage rows, each
							// named by user id, "_" and the current millis plus its index (two
							// photos of one millisecond keep their own names), and marked not
							// uploaded.
							HistoryImage historyImage=new HistoryImage();
							historyImage.setIsUploaded(false);
							historyImage.setName(App.getUser_2().getId() + "_" + (System.currentTimeMillis() + i));
							historyImage.setUri(imgUrls[i]);
							historyImage.setIsSync(false);
							HistoryImageService.getInstance().save(historyImage);
 							sb.append(historyImage.getName()+",");
						}
					}
					// Joins the names and drops the trailing comma. Example: "12_1000,12_1001,"
					// becomes "12_1000,12_1001".
					if (sb.length() > 0) {
						history.setImages(sb.toString().substring(0, sb.length() - 1));
					}
				}
				//有权限才可以修改
					if (App.getUser_2().getId().equals(this.customer.getConsultantId())) {
						
						// Only the owner's phase and label choices reach the History, and the
						// trailing comma of the label text is removed ("x,z," becomes "x,z"). Null
						// values leave the History's stored phase and labels untouched.
						if(!"".equals(selecttabs)&&selecttabs != null&&selecttabs.length() != 0){
							historyStageLabelsSel=selecttabs.substring(0,selecttabs.length()-1);
						}
						if(historyStagesSel!=null){
							history.setStages(historyStagesSel);
						}
						if(historyStageLabelsSel!=null){
							history.setStageLabels(historyStageLabelsSel);
						}
					}
					// The button stays disabled until routeHistoryAction, or the inline routing in
					// syncCustomer, enables it again, or until the screen ends.
					buttonSave.setEnabled(false);
					this.history.setDescription(this.editTextContent.getText().toString());
					this.history.setIsSync(false);
					// When getBySave returns a stored History, its id is copied so the save below
					// writes to that row instead of adding another.
					History historyLocal = HistoryService.getInstance().getBySave(history);
					if (historyLocal != null) {
						this.history.setId(historyLocal.getId());
					}
					// The local save happens before any network call, and isSync false marks the
					// entry as not yet uploaded. HistoryImageAppService is started only on Wi-Fi.
					HistoryService.getInstance().save(history);
					UIUtil.showLoadingDialog(this);
					if(NetUtil.isWifi()){
						startService(new Intent(this, HistoryImageAppService.class));
					}
					// Copies the booking or delivery data into the in-memory History and customer.
					// This runs after the local save above, so these values reach local storage
					// only through the saves made later in the sync chain.
					if(this.vehicleCustomer!=null){
						this.history.setColor(this.vehicleCustomer.getColor());
						this.history.setDeposit(this.vehicleCustomer.getDeposit());
						this.history.setPayMode(this.vehicleCustomer.getPayMode());
						this.history.setScheduleDeliveryOn(this.vehicleCustomer.getScheduleDeliveryOn());
						this.history.setBuyPriceD(this.vehicleCustomer.getBuyPriceD());
						this.history.setPriceDiscountD(this.vehicleCustomer.getPriceDiscountD());
						this.history.setCarNo(this.vehicleCustomer.getCarNo());
						this.history.setVinNumber(this.vehicleCustomer.getVinNumber());
						this.history.setEngineNo(this.vehicleCustomer.getEngineNo());
						this.history.setIsInsureIn(this.vehicleCustomer.getIsInsureIn());
						this.history.setIsDecorate(this.vehicleCustomer.getIsDecorate());
						this.history.setGift(this.vehicleCustomer.getGift());
						this.history.setDecoration(this.vehicleCustomer.getDecoration());
						
						this.history.getCustomer().setName(this.vehicleCustomer.getName());
						this.history.getCustomer().setSex(this.vehicleCustomer.getSex());
						this.history.getCustomer().setAge(this.vehicleCustomer.getAge());
						this.history.getCustomer().setBirthday(this.vehicleCustomer.getBirthday());
						this.history.getCustomer().setOwnerName(this.vehicleCustomer.getOwnerName());
						this.history.getCustomer().setOwnerPhone(this.vehicleCustomer.getOwnerPhone());
						this.history.getCustomer().setCreateReason(this.vehicleCustomer.getCreateReason());
						this.history.getCustomer().setCampaignId(this.vehicleCustomer.getCampaignId());
						this.history.getCustomer().setJob(this.vehicleCustomer.getJob());
						this.history.getCustomer().setReplace(this.vehicleCustomer.getReplace());
						// Replacement car fields are copied only when the replace value is "置换";
						// getReplace must be non-null here.
						if(this.vehicleCustomer.getReplace().equals("置换")){
						this.history.getCustomer().setReplaceCarType(this.vehicleCustomer.getReplaceCarType());
						this.history.getCustomer().setReplaceBuyOn(this.vehicleCustomer.getReplaceBuyOn());
						this.history.getCustomer().setReplaceMileage(this.vehicleCustomer.getReplaceMileage());
						}
						this.history.getCustomer().setCompareCar(this.vehicleCustomer.getCompareCar());
						this.history.getCustomer().setRemarkB(this.vehicleCustomer.getRemarkB());
						this.history.getCustomer().setProvince(this.vehicleCustomer.getProvince());
						this.history.getCustomer().setCity(this.vehicleCustomer.getCity());
						this.history.getCustomer().setDistrict(this.vehicleCustomer.getDistrict());
						this.history.getCustomer().setAddress(this.vehicleCustomer.getAddress());
						this.history.getCustomer().setBackupPhone(this.vehicleCustomer.getBackupPhone());
						this.history.getCustomer().setWeixin(this.vehicleCustomer.getWeixin());
					}
					// Chooses the first step of the chain. A customer not yet synced, or one
					// without a remote id, is synced first. A synced customer with a booking or
					// delivery record is updated on the server first. Otherwise the History is
					// uploaded directly.
					if (!this.history.getCustomer().getIsSync() || this.history.getCustomer().getRemoteId() == null) {
						syncCustomer(CUSTOMER_SYNC_BEFORE);
					} else if(this.vehicleCustomer!=null){
						updateCustomer(CUSTOMER_SYNC_BEFORE);
					}else if(this.vehicleCustomer==null){
						syncHistory();
					}
				}
			}
			break;
		// For the owner, tapping a phase label checks its radio, which fires onCheckedChanged;
		// other users get a toast. The five other label cases follow the same pattern.
		case R.id.text_view_history_form_screen_radio_one:
			XLog.d("111111111111111111111111133333 ");
			if(!App.getUser_2().getId().equals(this.customer.getConsultantId())){
				UIUtil.toastLong("非本人客户，不必选择阶段和标签");
			}else{
				radioGroupPhase.check(radioButtonOne.getId());
			}
			break;
		case R.id.text_view_history_form_screen_radio_two:
			XLog.d("111111111111111111111111133332223 ");
			if(!App.getUser_2().getId().equals(this.customer.getConsultantId())){
				UIUtil.toastLong("非本人客户，不必选择阶段和标签");
			}else{
				radioGroupPhase.check(radioButtonTwo.getId());
	    	}
			break; 
		case R.id.text_view_history_form_screen_radio_three:
			if(!App.getUser_2().getId().equals(this.customer.getConsultantId())){
				UIUtil.toastLong("非本人客户，不必选择阶段和标签");
			}else{
				radioGroupPhase.check(radioButtonThree.getId());
	    	}
			break;
		case R.id.text_view_history_form_screen_radio_four:
			if(!App.getUser_2().getId().equals(this.customer.getConsultantId())){
				UIUtil.toastLong("非本人客户，不必选择阶段和标签");
			}else{
				radioGroupPhase.check(radioButtonFour.getId());
	    	}
			break;
		case R.id.text_view_history_form_screen_radio_five:
			if(!App.getUser_2().getId().equals(this.customer.getConsultantId())){
				UIUtil.toastLong("非本人客户，不必选择阶段和标签");
			}else{
				radioGroupPhase.check(radioButtonFive.getId());
	    	}
			break;
		case R.id.text_view_history_form_screen_radio_six:
			if(!App.getUser_2().getId().equals(this.customer.getConsultantId())){
				UIUtil.toastLong("非本人客户，不必选择阶段和标签");
			}else{
				radioGroupPhase.check(radioButtonSix.getId());
	    	}
			break;
		// The out and in icons only change the reason text; the remark and store-visit icons also
		// rebuild their layout.
		case R.id.image_view_history_form_screen_out:
			if (!this.history.getReason().equals("去电")) {
				this.history.setReason("去电");
			}
			break;
		case R.id.image_view_history_form_screen_in:
			if (!this.history.getReason().equals("来电")) {
				this.history.setReason("来电");
			}
			break;
		case R.id.image_view_history_form_screen_remark:
			if (!this.history.getReason().equals("备注")) {
				this.history.setReason("备注");
				initReasonManualRemark();
			}
			break;
		case R.id.image_view_history_form_screen_arrive:
			if (!this.history.getReason().equals("到店")) {
				this.history.setReason("到店");
				initReasonManualArrive();
			}
			break;
		// At five photos the picker is refused and the button grayed. Otherwise the picker
		// receives the current photo count as a string extra; the extra is absent when no photo
		// exists yet.
		case R.id.text_view_me_history_form_screen_imgload:
			if(imgUrls!=null&&imgUrls.length>=IMAGE_NUM){
				UIUtil.toastLong("一个商谈记录最多添加5张图片");
				initHistoryImgManualGray(true);
			}else{
				initHistoryImgManualGray(false);
				Intent intent = new Intent(this, HistoryFormImgLoadScreen.class);
				if(imgUrls!=null){
					intent.putExtra("key_album_size", String.valueOf(imgUrls.length));
				}
				this.startActivityForResult(intent, RESULT_CODE_HISTORY_UPLOAD_IMG);
			}
			
			break;
		// Retouch date, owner only. An empty field opens the picker; a filled one offers to clear
		// the date (both the History value and the text) or to pick again.
		case R.id.relative_layout_history_form_screen_retouch_task:
			if(App.getUser_2().getId().equals(this.history.getCustomer().getConsultantId())){
				if (this.textViewRetouchTaskDate.getText().toString().equals("")) {
					this.showRetouchTaskDate();
				} else {
					UIUtil.confirm(HistoryFormScreen.this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									HistoryFormScreen.this.history.setRetouchOn(null);
									HistoryFormScreen.this.textViewRetouchTaskDate.setText("");
									HistoryFormScreen.this.textViewRetouchTaskDate
											.setBackgroundResource(R.drawable.contact_out_big);
								}
							}, "重新选择", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									HistoryFormScreen.this.showRetouchTaskDate();
								}
							});
				}
			}
			
			break;
		// Store visit date, same pattern; cancelling clears the History's shop visit date.
		case R.id.relative_layout_history_form_screen_arrive_task:
			if(App.getUser_2().getId().equals(this.history.getCustomer().getConsultantId())){
			if (this.textViewArriveTaskDate.getText().toString().equals("")) {
				this.showArriveTaskDate();
			} else {
				UIUtil.confirm(HistoryFormScreen.this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						HistoryFormScreen.this.textViewArriveTaskDate.setText("");
						HistoryFormScreen.this.textViewArriveTaskDate.setBackgroundResource(R.drawable.contact_arrive_big);
						HistoryFormScreen.this.history.setShopVisitOn(null);
					}
				}, "重新选择", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						HistoryFormScreen.this.showArriveTaskDate();
					}
				});
			}
			}
			break;
		// Willing level is refused for "申请战败" and "成交客户" customers, and while the History is
		// marked as delivered or lost.
		case R.id.relative_layout_history_form_screen_willing_level:
			if(App.getUser_2().getId().equals(this.history.getCustomer().getConsultantId())){
			if ("申请战败".equals(this.history.getCustomer().getStatus())) {
				UIUtil.toastLong("当前状态是申请战败，您不能进行此操作");
			} else if ("成交客户".equals(this.history.getCustomer().getStatus())){
				UIUtil.toastLong("已成交，不可选择意向等级");
			}else {
				if((this.history.getIsDeal()!=null&&this.history.getIsDeal())||(this.history.getIsLost()!=null&&this.history.getIsLost()) ){
					UIUtil.toastLong("意向等级，成交和申请战败不可以同时选择");
				}else{
					showWillingLevelDialog();
				}
			}
			}
			break;
		// Test drive is owner only. It is refused for "成交客户", "战败客户" and "申请战败" customers, for a
		// lost History and for the remark, incoming and outgoing reasons, so only a store-visit
		// History can record it. An existing value offers to clear it (recoverTry) or to pick
		// again in BrandListScreen.
		case R.id.relative_layout_history_form_screen_try_car:
			if(App.getUser_2().getId().equals(this.history.getCustomer().getConsultantId())){
			if ("成交客户".equals(this.history.getCustomer().getStatus())) {
				UIUtil.toastLong("已成交，不可选择试驾");
			} else if (!"战败客户".equals(this.history.getCustomer().getStatus())&&!"申请战败".equals(this.history.getCustomer().getStatus())) {
					if((this.history.getIsLost()!=null&&this.history.getIsLost())){
					UIUtil.toastLong("试驾和战败不可以同时选择");
					}else{
					if(this.history.getReason().equals("备注")){
						UIUtil.toastLong("当前类型为备注，不能修改试驾车型");
						}else if(this.history.getReason().equals("来电")||this.history.getReason().equals("去电")){
							UIUtil.toastLong("当前类型为来电（去电），不能记录试驾车型");
						}else{
							if (this.textViewTryCar.getText().toString().equals("")) {
								Intent intent = new Intent(HistoryFormScreen.this, BrandListScreen.class);
								this.startActivityForResult(intent, RESULT_CODE_TRY_CAR);
							} else {
								UIUtil.confirm(HistoryFormScreen.this, "提示", null, "取消选择",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												HistoryFormScreen.this.recoverTry();
											}
										}, "重新选择", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												Intent intent = new Intent(HistoryFormScreen.this, BrandListScreen.class);
												HistoryFormScreen.this.startActivityForResult(intent, RESULT_CODE_TRY_CAR);
											}
										});
						}
					}
				}
			}else{
				UIUtil.toastLong("已战败或者已经申请战败，不能再试驾");
			}
			}
			break;
		// Booking is owner only. It is refused for closed or lost customers, for remark or call
		// reasons, for a lost History and for an already delivered one. The booking screen
		// receives the pending record's id when one exists. Clearing drops vehicleCustomer, resets
		// the order marks and clears the preselected phase.
		case R.id.relative_layout_history_form_screen_booking_car:
			if(App.getUser_2().getId().equals(this.history.getCustomer().getConsultantId())){
			if ("成交客户".equals(this.history.getCustomer().getStatus())) {
				UIUtil.toastLong("已成交，不可选择");
			} else if (!"战败客户".equals(this.history.getCustomer().getStatus())&&!"申请战败".equals(this.history.getCustomer().getStatus())) {
					if(this.history.getReason().equals("备注")){
						UIUtil.toastLong("当前类型为备注，不能修改订车");
				}else if((this.history.getIsLost()!=null&&this.history.getIsLost())){
					UIUtil.toastLong("订车和战败不可以同时选择");
				}else if(this.history.getReason().equals("来电")||this.history.getReason().equals("去电")){
					UIUtil.toastLong("当前类型为来电（去电），不能记录订车车型");
				}else{
					if(this.history.getIsDeal()!=null&&this.history.getIsDeal()){
						UIUtil.toastLong("已交车不可选择");
					}else{
						if (this.textViewBookingCar.getText().toString().equals("")) {
							Intent intent = new Intent(HistoryFormScreen.this, HistoryFormBookingDeliveryScreen.class);
							intent.putExtra("key_customer_id", this.history.getCustomerId());
							intent.putExtra("key_booking_title", "订车");
							if(this.vehicleCustomer!=null){
								intent.putExtra("key_booking_id", this.vehicleCustomer.getId());
							}
		 					this.startActivityForResult(intent, RESULT_CODE_BOOKING);
							
						} else {
							UIUtil.confirm(HistoryFormScreen.this, "提示", null, "取消选择",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											vehicleCustomer=null;
											HistoryFormScreen.this.recoverOrder();
											HistoryFormScreen.this.setDefaultStages(null);
										}
									}, "重新选择", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											Intent intent = new Intent(HistoryFormScreen.this, HistoryFormBookingDeliveryScreen.class);
											intent.putExtra("key_customer_id", history.getCustomerId());
											intent.putExtra("key_booking_title", "订车");
											if(vehicleCustomer!=null){
												intent.putExtra("key_booking_id", vehicleCustomer.getId());
											}
											HistoryFormScreen.this.startActivityForResult(intent, RESULT_CODE_BOOKING);
										}
									});
							}
					}
				}

					
				 
			}else{
				UIUtil.toastLong("已战败或者已经申请战败，不能再订车");
			}
			}
			break;
		// Delivery uses the same checks as booking, except that a "战败客户" customer is allowed and
		// an existing booking is not a conflict. Its screen opens with key_delivery_title;
		// clearing resets the deal fields and the phase.
		case R.id.relative_layout_history_form_screen_deal:
			if(App.getUser_2().getId().equals(this.history.getCustomer().getConsultantId())){
			if("申请战败".equals(this.history.getCustomer().getStatus())){
				UIUtil.toastLong("当前状态是申请战败，您不能进行此操作");
			}else if ("成交客户".equals(this.history.getCustomer().getStatus())) {
				UIUtil.toastLong("已成交，不可选择成交");
			}else{
				if(this.history.getReason().equals("备注")){
					UIUtil.toastLong("当前类型为备注，不能修改成交车型");
				}else if((this.history.getIsLost()!=null&&this.history.getIsLost())){
					UIUtil.toastLong("成交和战败不可以同时选择");
				}else if(this.history.getReason().equals("来电")||this.history.getReason().equals("去电")){
					UIUtil.toastLong("当前类型为来电（去电），不能记录成交车型");
				}else{
				if (this.textViewDealCarSerial.getText().toString().equals("")) {
					Intent intent = new Intent(HistoryFormScreen.this, HistoryFormBookingDeliveryScreen.class);
					intent.putExtra("key_customer_id", this.history.getCustomerId());
					intent.putExtra("key_delivery_title", "交车");
					if(this.vehicleCustomer!=null){
						intent.putExtra("key_booking_id", this.vehicleCustomer.getId());
					}
 					this.startActivityForResult(intent, RESULT_CODE_DELIVERY);
				} else {
					UIUtil.confirm(HistoryFormScreen.this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							vehicleCustomer=null;
							HistoryFormScreen.this.recoverDeal();
							HistoryFormScreen.this.setDefaultStages(null);
						}
					}, "重新选择", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(HistoryFormScreen.this, HistoryFormBookingDeliveryScreen.class);
							intent.putExtra("key_customer_id", HistoryFormScreen.this.history.getCustomerId());
							intent.putExtra("key_delivery_title", "交车");
							if(vehicleCustomer!=null){
								intent.putExtra("key_booking_id", vehicleCustomer.getId());
							}
 							HistoryFormScreen.this.startActivityForResult(intent, RESULT_CODE_DELIVERY);
						}
					});
				}
			  }
			}
			}
			break;
		// Loss is owner only. It is refused for closed or already lost customers, and while the
		// History has a booking or a delivery. An existing reason can be cleared, which resets the
		// loss fields and removes the gray filters on willing level, delivery and booking.
		case R.id.relative_layout_history_form_screen_lose_reason:
			if(App.getUser_2().getId().equals(this.history.getCustomer().getConsultantId())){
				if ("成交客户".equals(this.history.getCustomer().getStatus())) {
					UIUtil.toastLong("已成交，不可选择申请战败");
				} else if ("战败客户".equals(this.history.getCustomer().getStatus())||"申请战败".equals(this.history.getCustomer().getStatus())){
					UIUtil.toastLong("已战败或者已经申请战败，不能再次申请战败");
				} else {
					if ("成交客户".equals(this.history.getCustomer().getStatus())) {
						UIUtil.toastLong("已成交，不能选择申请战败");
					}else{
						if((this.history.getIsOrder()!=null&&this.history.getIsOrder())){
							UIUtil.toastLong("订车和战败不可以同时选择");
						}else if((this.history.getIsDeal()!=null&&this.history.getIsDeal())){
							UIUtil.toastLong("成交和战败不可以同时选择");
						}else{
							if (this.textViewLoseReason.getText().toString().equals("")) {
								showLoseReasonDialog();
							} else {
								UIUtil.confirm(HistoryFormScreen.this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										HistoryFormScreen.this.textViewLoseReason.setText("");
										textViewLoseReason.setVisibility(View.GONE);
										HistoryFormScreen.this.history.setLoseReason(null);
										HistoryFormScreen.this.history.setLoseReasonRemark(null);
										HistoryFormScreen.this.history.setIsLost(null);
										textViewLoseReasonBg.setVisibility(View.VISIBLE);
										textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
										textViewWillingLevel.getBackground().setColorFilter(null);
										textViewDealCarSerial.getBackground().setColorFilter(null);
										textViewBookingCar.getBackground().setColorFilter(null);
										textViewWillingLevel.setTextColor(getResources().getColor(R.color.main));
									}
								}, "重新选择", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										showLoseReasonDialog();
									}
								});
							}
						}
					}
				
			  }
			}
			break;
		}
	}

	/**
	 * Uploads the History's voice recording only on Wi-Fi and only when its file exists under
	 * Constants.BASE_PATH. Success marks the record synced and stores it; failure changes nothing.
	 */
	private void uploadVoiceRecord() {
		if(NetUtil.isWifi()&&history.getVoiceRecord()!=null&&history.getVoiceRecord().getName()!=null){
				String voicePath = Constants.BASE_PATH + history.getVoiceRecord().getName();
				File file = new File(voicePath);
				if(file.exists()){
					QiniuRemoteService.getInstance().uploadVoice(this.history.getVoiceRecord(), new AsyncCallBack<Response<String>>() {
						@Override
						public void onSuccess(Response<String> t) {
							super.onSuccess(t);
							VoiceRecord voiceRecord=HistoryFormScreen.this.history.getVoiceRecord();
							voiceRecord.setIsSync(true);
							VoiceRecordService.getInstance().save(voiceRecord);
						}
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
						}
					});
			}
		}
	}

	/**
	 * Incoming call layout: the store-visit and outgoing icons are grayed and disabled, the remark
	 * icon is hidden, and test drive, delivery and booking are grayed because call entries cannot
	 * record them. Non-owners get every action grayed.
	 */
	private void initReasonIn() {
		ImageUtil.gray(this.imageViewArrive.getDrawable());
		ImageUtil.gray(this.imageViewOut.getDrawable());
		this.imageViewArrive.setEnabled(false);
		this.imageViewOut.setEnabled(false);
		this.imageViewRemark.setVisibility(View.GONE);
		if(!App.getUser_2().getId().equals(this.history.getCustomer().getConsultantId())){
			setAllGray();
		}
		ImageUtil.gray(this.textViewTryCar.getBackground());
		ImageUtil.gray(this.textViewDealCarSerial.getBackground());
		ImageUtil.gray(this.textViewBookingCar.getBackground());
		this.editTextContent.setHint("请输入商谈内容");
	}

	/**
	 * Outgoing call layout, the mirror of initReasonIn. The ownership test sits in a try, so a
	 * failure there does not stop the rest of the graying.
	 */
	private void initReasonOut() {
		ImageUtil.gray(this.imageViewIn.getDrawable());
		ImageUtil.gray(this.imageViewArrive.getDrawable());
		this.imageViewIn.setEnabled(false);
		this.imageViewArrive.setEnabled(false);
		this.imageViewRemark.setVisibility(View.GONE);
		try{
			if(!App.getUser_2().getId().equals(this.history.getCustomer().getConsultantId())){
				setAllGray();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		ImageUtil.gray(this.textViewTryCar.getBackground());
		ImageUtil.gray(this.textViewDealCarSerial.getBackground());
		ImageUtil.gray(this.textViewBookingCar.getBackground());
		this.editTextContent.setHint("请输入商谈内容");
	}

	/**
	 * Store visit layout: both call icons are grayed and disabled and the remark icon is hidden.
	 * Actions stay active except for non-owners.
	 */
	private void initReasonArrive() {
		ImageUtil.gray(this.imageViewIn.getDrawable());
		ImageUtil.gray(this.imageViewOut.getDrawable());
		this.imageViewIn.setEnabled(false);
		this.imageViewOut.setEnabled(false);
		this.imageViewRemark.setVisibility(View.GONE);
		if(!App.getUser_2().getId().equals(this.history.getCustomer().getConsultantId())){
			setAllGray();
		}
		this.editTextContent.setHint("请输入商谈内容");
	}
	/**
	 * Switches to a manual store visit, dimming the remark icon and showing the visit icon at full
	 * opacity. API 11 and later take a float alpha on the view; older versions take an int from 0
	 * to 255 on the ImageView, so 80 matches about 0.31. All gray filters are removed first, then
	 * the loss placeholder, setOption and the "申请战败" branch gray whatever still applies; doing the
	 * clearing later would undo that graying.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initReasonManualArrive() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.imageViewRemark.setAlpha((float) 0.3);
			this.imageViewArrive.setAlpha((float) 1);
		} else {
			this.imageViewRemark.setAlpha(80);
			this.imageViewArrive.setAlpha(255);
		}
		if(this.history.getCustomer().getWillingLevel()!=null&&!"".equals(this.history.getCustomer().getWillingLevel())){
			this.textViewWillingLevel.setTextColor(getResources().getColor(R.color.main));
			this.textViewWillingLevel.setText(this.history.getCustomer().getWillingLevel());
		}else{
			this.textViewWillingLevel.setBackgroundResource(R.drawable.contact_willing_level_big);
			this.textViewWillingLevel.getBackground().setColorFilter(null);
		}
	    this.textViewDealCarSerial.getBackground().setColorFilter(null);
		this.textViewBookingCar.getBackground().setColorFilter(null);
		this.textViewTryCar.getBackground().setColorFilter(null);
		Customer customer=this.history.getCustomer();
		if("成交客户".equals(customer.getStatus())||"申请战败".equals(customer.getStatus())||"战败客户".equals(customer.getStatus())){
			this.textViewLoseReason.setText("");
			this.textViewLoseReason.setVisibility(View.GONE);
			this.textViewLoseReasonBg.setVisibility(View.VISIBLE);
			this.textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
			ImageUtil.gray(this.textViewLoseReasonBg.getBackground());
		}else{
			this.textViewLoseReasonBg.getBackground().setColorFilter(null);
		}
		this.textViewBookingCar.setTextColor(getResources().getColor(R.color.main));
		this.textViewDealCarSerial.setTextColor(getResources().getColor(R.color.main));
		setOption();
		if("申请战败".equals(this.history.getCustomer().getStatus())){
			this.textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
			this.textViewDealCarSerial.setTextColor(getResources().getColor(R.color.gray));
			ImageUtil.gray(this.textViewWillingLevel.getBackground());
			ImageUtil.gray(this.textViewDealCarSerial.getBackground());
		}
		
		this.editTextContent.setHint("请输入商谈内容");
	}
	
	/**
	 * Grays the photo button at the limit (true) or removes its filter (false).
	 */
	@SuppressLint("NewApi")
	private void initHistoryImgManualGray(boolean isAdd) {
		if(isAdd){
			ImageUtil.gray(this.textViewHistoryImgLoad.getBackground());
		}else{
			this.textViewHistoryImgLoad.getBackground().setColorFilter(null);
		}
} 
	
	/**
	 * Switches to a remark: the call icons are hidden and the visit icon dimmed. Any test drive is
	 * cleared, and test drive, delivery and booking are grayed because a remark cannot record
	 * them. Graying for non-owners and for "申请战败" follows, then setOption, and the hint asks for
	 * remark text.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initReasonManualRemark() {
		this.imageViewIn.setVisibility(View.GONE);
		this.imageViewOut.setVisibility(View.GONE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.imageViewArrive.setAlpha((float) 0.3);
			this.imageViewRemark.setAlpha((float) 1);
		} else {
			this.imageViewArrive.setAlpha(80);
			this.imageViewRemark.setAlpha(255);
		}
		if(this.history.getCustomer().getWillingLevel()!=null&&!"".equals(this.history.getCustomer().getWillingLevel())){
			this.textViewWillingLevel.setText(this.history.getCustomer().getWillingLevel());
		}else{
			this.textViewWillingLevel.setBackgroundResource(R.drawable.contact_willing_level_big);
		}
		this.recoverTry();
		ImageUtil.gray(this.textViewTryCar.getBackground());
		ImageUtil.gray(this.textViewDealCarSerial.getBackground());
		ImageUtil.gray(this.textViewBookingCar.getBackground());
		this.textViewDealCarSerial.setTextColor(getResources().getColor(R.color.gray));
		this.textViewBookingCar.setTextColor(getResources().getColor(R.color.gray));
		if(!App.getUser_2().getId().equals(this.history.getCustomer().getConsultantId())){
			setAllGray();
		}
		if("申请战败".equals(this.history.getCustomer().getStatus())){
			this.textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
			this.textViewDealCarSerial.setTextColor(getResources().getColor(R.color.gray));
			ImageUtil.gray(this.textViewWillingLevel.getBackground());
			ImageUtil.gray(this.textViewDealCarSerial.getBackground());
		}
		//可操作
		setOption();
		this.editTextContent.setHint("备注用于补充记录商谈内容、下次致电或下次到店时间");
	}

	/**
	 * Grays the dates, willing level (emptied back to its placeholder), test drive, delivery, loss
	 * and booking for a customer of another consultant. Only the look changes; onClick checks
	 * ownership on its own.
	 */
	private void setAllGray() {
		ImageUtil.gray(this.textViewRetouchTaskDate.getBackground());
		ImageUtil.gray(this.textViewArriveTaskDate.getBackground());
		this.textViewWillingLevel.setBackgroundResource(R.drawable.contact_willing_level_big);
		this.textViewWillingLevel.setText("");
		ImageUtil.gray(this.textViewWillingLevel.getBackground());
		ImageUtil.gray(this.textViewTryCar.getBackground());
		ImageUtil.gray(this.textViewDealCarSerial.getBackground());
		ImageUtil.gray(this.textViewLoseReasonBg.getBackground());
		ImageUtil.gray(this.textViewBookingCar.getBackground());
	}

	
	/**
	 * Sends the local customer to the server. On success, a BEFORE call continues with syncHistory
	 * and an AFTER call routes and finishes. On failure code 103000, the customer's local data is
	 * deleted, a toast is shown and the screen ends; any other failure still goes on to
	 * syncHistory.
	 */
	private void updateCustomer(int syncWhen) {
		final int s=syncWhen;
		final Customer customer=this.history.getCustomer();
		CustomerRemoteService.getInstance().update(this.history.getCustomer(), null, new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> t) {
				super.onSuccess(t);
				if (s == CUSTOMER_SYNC_BEFORE) {
					syncHistory();
				} else {
					routeHistoryAction();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (errorNo == 103000) {
					CustomerService.getInstance().deleteAllCustomerData(customer.getId());
					UIUtil.toastLong("号码已存在");
					HistoryFormScreen.this.finish();
				} else {
					syncHistory();
				}
			}
		});
		
		
	}
	
	

	/**
	 * Brings the customer in line with the server in one of three ways. It adds the customer when
	 * the History has no remote customer id. It goes through updateCustomer for an unsynced
	 * customer before the upload. Otherwise it fetches the server copy and stores it locally.
	 */
	private void syncCustomer(int syncWhen) {
		if (this.history.getRemoteCustomerId() == null) {
			final int s=syncWhen;
			final Customer customer=this.history.getCustomer();
			CustomerRemoteService.getInstance().add(this.history.getCustomer(), new AsyncCallBack<Response<JsonObject>>() {
				@Override
				public void onSuccess(Response<JsonObject> t) {
					super.onSuccess(t);
					// If the response lacks _id or eventId, the toast is shown but the chain
					// continues with whatever was read, null included, and stores it on the
					// customer and the History.
					String customerId = null;
					String eventId=null;
					try{
					 customerId = t.getData().get("_id").getAsString();
					 eventId=t.getData().get("eventId").getAsString();
					}catch(Exception e){
						UIUtil.toastCenter("服务器返回错误，创建不成功");
					}
					// The new remote id is stored on the same customer object the History holds,
					// so syncHistory then sees a remote id and uploads instead of keeping the
					// History local.
					customer.setRemoteId(customerId);
					customer.setSaleEventId(eventId);
					CustomerService.getInstance().save(customer);

					HistoryFormScreen.this.history.setRemoteCustomerId(customerId);
					HistoryService.getInstance().save(HistoryFormScreen.this.history);
					if (s == CUSTOMER_SYNC_BEFORE) {
						syncHistory();
					} else {
						routeHistoryAction();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (errorNo == 103000) {
						CustomerService.getInstance().deleteAllCustomerData(customer.getId());
						UIUtil.toastLong("号码已存在");
						HistoryFormScreen.this.finish();
					} else {
						syncHistory();
					}
				}
			});
		} else if (syncWhen == CUSTOMER_SYNC_BEFORE && !this.history.getCustomer().getIsSync()) {
			// Unsynced local edits are uploaded rather than replaced by the server copy.
			updateCustomer(syncWhen);
		} else {
			CustomerRemoteService.getInstance().queryById(this.history.getRemoteCustomerId(),
					new AsyncCallBack<Response<CustomerDTO>>() {
						@Override
						public void onSuccess(Response<CustomerDTO> t) {
							super.onSuccess(t);
							Response<CustomerDTO> response = t;
							Customer customer = response.getData().toCustomer();
							// The server copy replaces the local customer. When a local row
							// matches its remote id and sale event, that row's id is reused so the
							// save overwrites it instead of adding a new row.
							Customer localCustomer = CustomerService.getInstance().getByRemoteIdOwn(customer.getRemoteId(),customer.getSaleEventId());
							if (localCustomer != null) {
								customer.setId(localCustomer.getId());
								CustomerService.getInstance().save(customer);
							} else {
								CustomerService.getInstance().save(customer);
							}
							// The routing below reads the refreshed status.
							HistoryFormScreen.this.history.setCustomer(customer);
							if (syncWhen == CUSTOMER_SYNC_BEFORE) {
								syncHistory();
							} else {
								// The AFTER case ends here with the same routing as
								// routeHistoryAction; startCustomerInfoScreenFromCall reads the
								// refreshed customer's status.
								HistoryFormScreen.this.buttonSave.setEnabled(true);
								UIUtil.dismissLoadingDialog();
								if ("value_reason_manual_remark".equals(HistoryFormScreen.this.reason)) {
									HistoryFormScreen.this.setResult(RESULT_OK);
								} else if ("value_reason_manual_arrive".equals(HistoryFormScreen.this.reason)) {
									HistoryFormScreen.this.setResult(RESULT_OK);
								} else if ("到店".equals(HistoryFormScreen.this.history.getReason())) {
									HistoryFormScreen.this.startCustomerInfoScreenFromCall();
								} else if ("来电".equals(HistoryFormScreen.this.history.getReason())) {
									HistoryFormScreen.this.startCustomerInfoScreenFromCall();
								} else if ("去电".equals(HistoryFormScreen.this.history.getReason())) {
									HistoryFormScreen.this.startCustomerInfoScreenFromCall();
								} else {
									HistoryFormScreen.this.setResult(RESULT_OK);
								}
								HistoryFormScreen.this.finish();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// A failed fetch before the upload still continues to syncHistory. A
							// failed fetch after the upload marks the customer unsynced and stores
							// it before routing.
							if (syncWhen == CUSTOMER_SYNC_BEFORE) {
								syncHistory();
							} else {
								HistoryFormScreen.this.history.getCustomer().setIsSync(false);
								CustomerService.getInstance().save(HistoryFormScreen.this.history.getCustomer());
								routeHistoryAction();
							}
						}
					});
		}
	}

	
	/**
	 * Uploads the History. With neither a remote History id nor a remote customer id, it stays
	 * local. Without a remote History id it is added; with one it is edited. Every path ends in
	 * syncCustomer(AFTER) on success or routeHistoryAction on failure, so each finishes the
	 * screen.
	 */
	private void syncHistory() {
		if (this.history.getRemoteId() == null) {
			// With no remote customer id the History is not sent; it and the customer are stored
			// unsynced, and the screen routes at once.
			if (this.history.getCustomer().getRemoteId() == null) {
			    UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传A");
				this.history.setIsSync(false);
				HistoryService.getInstance().save(this.history);
				// The chosen level is copied onto the customer only here and in the failed-add
				// path below.
				if(StringUtil.isNotEmpty(willingLevelNameChoose)){
					this.history.getCustomer().setWillingLevel(willingLevelNameChoose);
				}
				this.history.getCustomer().setIsSync(false);
				CustomerService.getInstance().save(this.history.getCustomer());
				// Clears the retouch and arrive task ids kept in preferences.
				PreferencesUtil.removeString("sp_retouch_task_id");
				PreferencesUtil.removeString("sp_arrive_task_id");
				HistoryFormScreen.this.routeHistoryAction();	//返回上位数据刷新
			} else {
				HistoryRemoteService.getInstance().add(this.history, new AsyncCallBack<Response<String>>() {
					@Override
					public void onSuccess(Response<String> t) {
						super.onSuccess(t);
						HistoryFormScreen.this.history.setIsSync(true);
						HistoryFormScreen.this.history.setRemoteId(t.getData());
						// The server message is saved as the History's task message unless it
						// equals the fixed text tested here.
						if(!"没有完成任务，木有辛苦钱儿".equals(t.getMessage())){
							HistoryFormScreen.this.history.setTaskMessage(t.getMessage());
						}
						HistoryService.getInstance().save(HistoryFormScreen.this.history);
						// Runs the AFTER customer sync, which routes and finishes the screen when
						// it completes.
						syncCustomer(CUSTOMER_SYNC_AFTER);
						PreferencesUtil.removeString("sp_retouch_task_id");
						PreferencesUtil.removeString("sp_arrive_task_id");
						showTaskMessage();
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传B");
						HistoryFormScreen.this.history.setIsSync(false);
						HistoryService.getInstance().save(HistoryFormScreen.this.history);
						if(StringUtil.isNotEmpty(willingLevelNameChoose)){
							HistoryFormScreen.this.history.getCustomer().setWillingLevel(willingLevelNameChoose);
						}
						HistoryFormScreen.this.history.getCustomer().setIsSync(false);
						CustomerService.getInstance().save(HistoryFormScreen.this.history.getCustomer());
						PreferencesUtil.removeString("sp_retouch_task_id");
						PreferencesUtil.removeString("sp_arrive_task_id");
						HistoryFormScreen.this.routeHistoryAction();	//返回上位数据刷新
						showTaskMessage();
					}
				});
			}
		} else {
			// Edit path: success marks the History synced and refreshes the customer; failure
			// keeps both the History and the customer unsynced.
			HistoryRemoteService.getInstance().edit(this.history, new AsyncCallBack<Response<String>>() {

				@Override
				public void onSuccess(Response<String> t) {
					super.onSuccess(t);
					HistoryFormScreen.this.history.setIsSync(true);
					HistoryService.getInstance().save(HistoryFormScreen.this.history);
					syncCustomer(CUSTOMER_SYNC_AFTER);
					showTaskMessage();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传C");
					HistoryFormScreen.this.history.setIsSync(false);
					HistoryService.getInstance().save(HistoryFormScreen.this.history);
					HistoryFormScreen.this.history.getCustomer().setIsSync(false);
					CustomerService.getInstance().save(HistoryFormScreen.this.history.getCustomer());
					HistoryFormScreen.this.routeHistoryAction();	//返回上位数据刷新
					showTaskMessage();
				}
			});
		}
	}

	/**
	 * Retouch date picker. The listener returns true only for a date not before todayZero, and
	 * only then sets the text and the History's retouch date. Example: today 00:00 is accepted,
	 * while yesterday 23:59 is refused with a toast.
	 */
	private void showRetouchTaskDate() {
		UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				boolean r = false;
				if (date.before(HistoryFormScreen.this.todayZero)) {
					UIUtil.toastLong("不能选择今日之前的日期！");
				} else {
					HistoryFormScreen.this.textViewRetouchTaskDate.setBackgroundResource(R.color.white);
					HistoryFormScreen.this.textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));
					HistoryFormScreen.this.history.setRetouchOn(date);
					r = true;
				}
				return r;
			}
		});
	}

	/**
	 * Store visit date picker with the same rule; it sets the History's shop visit date.
	 */
	private void showArriveTaskDate() {
		UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				boolean r = false;
				if (date.before(HistoryFormScreen.this.todayZero)) {
					UIUtil.toastLong("不能选择今日之前的日期！");
				} else {
					HistoryFormScreen.this.textViewArriveTaskDate.setBackgroundResource(R.color.white);
					HistoryFormScreen.this.textViewArriveTaskDate.setText(Constants.SDF_YMD.format(date));
					HistoryFormScreen.this.history.setShopVisitOn(date);
					r = true;
				}
				return r;
			}
		});
	}

	/**
	 * Loss dialog, preloaded with the current loss text. A reason is required. The remark is
	 * stored only when StringUtil.stringFilter leaves it non-empty; otherwise only the reason is
	 * shown.
	 */
	private void showLoseReasonDialog() {
		new LoseReasonDialog(HistoryFormScreen.this, this.textViewLoseReason.getText().toString(),
				new LoseReasonDialog.SaveListener() {
					@Override
					public boolean save(EditText editTextLoseReasonRemark, String loseReasonTemp) {
						boolean r = false;
						if (loseReasonTemp == null||"".equals(loseReasonTemp)) {
							UIUtil.toastLong("请选择流失原因");
						} else {
								HistoryFormScreen.this.history.setLoseReason(loseReasonTemp);
								if(!"".equals(StringUtil.stringFilter(editTextLoseReasonRemark.getText().toString()))){
									HistoryFormScreen.this.history.setLoseReasonRemark(editTextLoseReasonRemark.getText().toString());
									// A remark longer than 12 characters shows its first 11
									// characters plus "...". Example: a 15-character remark shows
									// as reason(first 11 characters...), while a 12-character
									// remark shows whole.
									if(editTextLoseReasonRemark.getText().toString().length()>12){
										HistoryFormScreen.this.textViewLoseReason.setText(loseReasonTemp + "(" + editTextLoseReasonRemark.getText().toString().substring(0,11)+"...)");
									}else{
										HistoryFormScreen.this.textViewLoseReason.setText(loseReasonTemp + "(" + editTextLoseReasonRemark.getText().toString()+")");
									}
								}else{
									HistoryFormScreen.this.textViewLoseReason.setText(loseReasonTemp);
								}
							// Marking the History lost swaps the placeholder for the reason text
							// and grays willing level, delivery and booking, which conflict with a
							// loss.
							HistoryFormScreen.this.history.setIsLost(true);
							HistoryFormScreen.this.textViewLoseReasonBg.setVisibility(View.GONE);
							HistoryFormScreen.this.textViewLoseReason.setVisibility(View.VISIBLE);
							HistoryFormScreen.this.textViewLoseReason.setTextSize(14);
							HistoryFormScreen.this.textViewLoseReason.setPadding(10,0,10,0);
							
							ImageUtil.gray(HistoryFormScreen.this.textViewWillingLevel.getBackground());
							HistoryFormScreen.this.textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
							ImageUtil.gray(HistoryFormScreen.this.textViewDealCarSerial.getBackground());
						    ImageUtil.gray(HistoryFormScreen.this.textViewBookingCar.getBackground());
							r = true;
						}
						return r;
					}

				});
	}

	/**
	 * Willing level dialog. It preselects the History's level, or the customer's level when the
	 * History has none, and offers the entries in willingLevelNames.
	 */
	private void showWillingLevelDialog() {
		new WillingLevelDialog(HistoryFormScreen.this, this.history.getWillingLevel()==null?this.customer.getWillingLevel():this.history.getWillingLevel(),
				this.willingLevelNames, new WillingLevelDialog.WillingLevelSaveListener() {
					@Override
					public boolean save(String willingLevelTemp) {
						boolean r = false;
						if (willingLevelTemp == null||"".equals(willingLevelTemp)) {
							UIUtil.toastLong("请选择意向等级");
						} else {
							// Entries are built as the level name, four spaces, then the day text,
							// so cutting at the first run of four spaces yields the name. Example:
							// "A    第1,3天推电话任务" gives "A". An entry without the separator is
							// the name itself.
							int separatorIndex = willingLevelTemp.indexOf("    ");
							HistoryFormScreen.this.willingLevelNameChoose = separatorIndex < 0 ? willingLevelTemp : willingLevelTemp.substring(0, separatorIndex);
							
							// A change is stored as a JSON array of the old level, then the new
							// one. Example: customer level "B" with choice "A" gives ["B","A"].
							// Picking the current level clears the History value; with no level on
							// the customer, the History's value is left as it was.
							if(HistoryFormScreen.this.willingLevelNameChoose!=null&&!HistoryFormScreen.this.willingLevelNameChoose.equals("")&&HistoryFormScreen.this.history.getCustomer().getWillingLevel()!=null&&!HistoryFormScreen.this.willingLevelNameChoose.equals(HistoryFormScreen.this.history.getCustomer().getWillingLevel())){
								JsonArray array=new JsonArray();
								JsonPrimitive element=new JsonPrimitive(HistoryFormScreen.this.history.getCustomer().getWillingLevel());
								array.add(element);
								JsonPrimitive element1=new JsonPrimitive(HistoryFormScreen.this.willingLevelNameChoose);
								array.add(element1);
								HistoryFormScreen.this.history.setWillingLevel(array.toString());
							}else if(HistoryFormScreen.this.history.getCustomer().getWillingLevel()!=null&&HistoryFormScreen.this.willingLevelNameChoose.equals(HistoryFormScreen.this.history.getCustomer().getWillingLevel())){
									HistoryFormScreen.this.history.setWillingLevel(null);
								}
							
							if(HistoryFormScreen.this.willingLevelNameChoose!=null){
								HistoryFormScreen.this.textViewWillingLevel.setTextColor(getResources().getColor(R.color.main));
								HistoryFormScreen.this.textViewWillingLevel.setBackgroundResource(R.color.white);
								// The name is padded with three spaces on each side for display.
								HistoryFormScreen.this.textViewWillingLevel.setText("   "+HistoryFormScreen.this.willingLevelNameChoose+"   ");
							}
							r = true;
						}
						return r;
					}
				});
	}

	/**
	 * Clears the test drive text, restores its placeholder and drops the serial from the History.
	 */
	private void recoverTry() {
		this.textViewTryCar.setText("");
		this.textViewTryCar.setBackgroundResource(R.drawable.contact_try_car_big);
		this.history.setTrySerial(null);
	}

	/**
	 * Undoes a delivery. It clears the text, VIN and serial, sets the delivery flag to false,
	 * removes the gray filters from willing level and loss, restores the colors and resets the
	 * phase selection.
	 */
	private void recoverDeal() {
		this.textViewDealCarSerial.setText("");
		this.textViewDealCarSerial.setBackgroundResource(R.drawable.contact_deal_big);
		this.textViewDealCarVin.setText("");
		this.history.setDealSerial(null);
		this.history.setVinNumber("");
		this.history.setIsDeal(false);
		textViewWillingLevel.getBackground().setColorFilter(null);
		textViewLoseReasonBg.getBackground().setColorFilter(null);
		textViewWillingLevel.setTextColor(getResources().getColor(R.color.main));
		textViewBookingCar.setTextColor(getResources().getColor(R.color.main));
		
		setDefaultStages(null);
	}

	/**
	 * Undoes a booking the same way, leaving the delivery fields alone.
	 */
	private void recoverOrder() {
		this.textViewBookingCar.setText("");
		this.textViewBookingCar.setBackgroundResource(R.drawable.contact_booking_car_big);
		this.history.setIsOrder(false);
		textViewWillingLevel.getBackground().setColorFilter(null);
		textViewLoseReasonBg.getBackground().setColorFilter(null);
		textViewWillingLevel.setTextColor(getResources().getColor(R.color.main));
	
		setDefaultStages(null);
	}

	/**
	 * Opens the customer detail screen that matches the customer's status, with key_viewpager_id
	 * "1", and sets 5 as this screen's result code. Statuses other than the five listed go to the
	 * delivery detail screen. A broadcast then asks MainScreen to refresh.
	 */
	private void startCustomerInfoScreenFromCall() {
		setResult(RESULT_CODE_HISTORY_UPLOAD_IMG);
		Intent intent=null;
		if("有效客户".equals(this.history.getCustomer().getStatus())||"申请战败".equals(this.history.getCustomer().getStatus())||"战败客户".equals(this.history.getCustomer().getStatus())){
			intent = new Intent(this, CustomerInfoNewScreen.class);
		}else if("订车客户".equals(this.history.getCustomer().getStatus())||"订车申请战败".equals(this.history.getCustomer().getStatus())){
			intent = new Intent(this, CustomerInfoBookingNewScreen.class);
		}else{
			intent=new Intent(this, CustomerInfoDealNewScreen.class);
		}
		intent.putExtra("key_customer_id", this.history.getCustomerId());
		intent.putExtra("key_viewpager_id", "1");
		this.startActivityForResult(intent, 0);
		
		Intent intentRefresh = new Intent();
		intentRefresh.setAction(MainScreen.MAIN_SCREEN_ACTION_UI_REFRESH);
		App.getApp().sendBroadcast(intentRefresh);
	}

	/**
	 * Results without data are ignored. Each case writes the chosen data into the History and
	 * updates the related controls.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (requestCode) {
			// The serial must exist locally; its name becomes the test drive text.
			case RESULT_CODE_TRY_CAR:
				String serialId = data.getStringExtra("key_serial_id");
				if (serialId == null) {
					UIUtil.toastLong("车型选择失败");
				} else {
					Serial serial = SerialService.getInstance().load(serialId);
					if (serial == null) {
						UIUtil.toastLong("车型选择失败");
					} else {
						this.textViewTryCar.setText(serial.getName());
						this.history.setTrySerial(serial);
						this.textViewTryCar.setBackgroundResource(R.color.white);
					}
				}
				break;
			case RESULT_CODE_DEAL:
				// Asks for a VIN before marking the delivery. The negative button records the
				// serial without a VIN, and any exception from its reflective field access is
				// dropped. The positive button requires at least 17 characters and stores the
				// entered VIN.
				UIUtil.input(HistoryFormScreen.this, "请填写VIN 码,，不填写，点击“取消”按钮跳过", "确定", "取消",
				new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
								try {
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
								
										String serialId = data.getStringExtra("key_serial_id");
										if (serialId == null) {
											 UIUtil.toastLong("车型选择失败");
											 field.set(dialog, true);
										} else {
											Serial serial = SerialService.getInstance().load(serialId);
											if (serial == null) {
												UIUtil.toastLong("车型选择失败");
												field.set(dialog, true);
											} else {
												 HistoryFormScreen.this.textViewDealCarSerial.setText(serial.getName());
												 HistoryFormScreen.this.textViewDealCarSerial.setBackgroundResource(R.color.white);
												 HistoryFormScreen.this.textViewDealCarVin.setText("");
											      HistoryFormScreen.this.history.setDealSerial(serial);
												 // dealCarType is a JSON array of brand, brand and
												 // serial name. Example: brand "X" with serial "Y"
												 // gives ["X","X","Y"].
												 JsonArray array=new JsonArray();
												 JsonPrimitive element=new JsonPrimitive(serial.getBrand());
												 array.add(element);
												 JsonPrimitive element1=new JsonPrimitive(serial.getBrand());
												 array.add(element1);
												 JsonPrimitive element2=new JsonPrimitive(serial.getName());
												 array.add(element2);
												 HistoryFormScreen.this.history.setDealCarType(array.toString());
												 HistoryFormScreen.this.history.setVinNumber("");
												 HistoryFormScreen.this.history.setIsDeal(true);
												 field.set(dialog, true);
											}
										}
								} catch (Exception e) {
								}
						}
						}, new UIUtil.InputDialogSaveListener() {
						@Override
						public boolean save(EditText i) {
							boolean r = false;
							// For a VIN shorter than 17 characters, the listener shows a toast and
							// returns false.
							if(i.getText().toString().length()<17){
								UIUtil.toastLong("VIN number 位数不正确，请确认！");
							}else{
									String serialId = data.getStringExtra("key_serial_id");
									if (serialId == null) {
										UIUtil.toastLong("车型选择失败");
									} else {
										Serial serial = SerialService.getInstance().load(serialId);
										if (serial == null) {
											UIUtil.toastLong("车型选择失败");
										} else {
											 HistoryFormScreen.this.textViewDealCarSerial.setText(serial.getName());
										     HistoryFormScreen.this.textViewDealCarSerial.setBackgroundResource(R.color.white);
											 HistoryFormScreen.this.textViewDealCarVin.setText("");
											 HistoryFormScreen.this.history.setDealSerial(serial);
											 JsonArray array=new JsonArray();
											 JsonPrimitive element=new JsonPrimitive(serial.getBrand());
											 array.add(element);
											 JsonPrimitive element1=new JsonPrimitive(serial.getBrand());
											 array.add(element1);
											 JsonPrimitive element2=new JsonPrimitive(serial.getName());
											 array.add(element2);
											 HistoryFormScreen.this.history.setDealCarType(array.toString());
											 HistoryFormScreen.this.history.setVinNumber(i.getText().toString());
											 HistoryFormScreen.this.history.setIsDeal(true);
											 r=true;
										}
									}
								}
							
							return r;
						}
							});
					// These lines run as soon as UIUtil.input returns, whichever button is pressed
					// later.
					ImageUtil.gray(this.textViewWillingLevel.getBackground());
					this.textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
			        ImageUtil.gray(this.textViewLoseReasonBg.getBackground());
				break;
			// A result has one of two shapes: a single photo path in key_image_path, or, when that
			// extra is missing, a list in key_album_path. Each path is appended to imgUrls, the
			// button's gray follows the five-photo limit and the grid is rebuilt.
			case RESULT_CODE_HISTORY_UPLOAD_IMG:
				ArrayList<String> listfile = new ArrayList<String>();
				if (data != null) {
					String imgPath = data.getStringExtra("key_image_path");
					if (imgPath == null) {
						Bundle bundle = data.getExtras();
				if (bundle != null) {
					UIUtil.dismissLoadingDialog();
				// The album branch dismisses the loading dialog, and the break below leaves the
				// case after it.
				if(bundle.getStringArrayList("key_album_path")!=null ){
					listfile=bundle.getStringArrayList("key_album_path");
					if (listfile != null) {
						for(int i=0;i<listfile.size();i++){
							imgUrls = insert(imgUrls,listfile.get(i));
						}
				
						if(imgUrls!=null&&imgUrls.length>=IMAGE_NUM){
							initHistoryImgManualGray(true);
						}else{
							initHistoryImgManualGray(false);
						}
						setImage();
					}
				}
			}
						break;
					}
					// A photo path is kept only if its file exists; otherwise a toast asks the
					// user to retake the photo.
					File file = new File(imgPath);
					if (file.exists()) {
						
						imgUrls = insert(imgUrls,imgPath);
						//设置保存图片灰色
						if(imgUrls!=null&&imgUrls.length>=IMAGE_NUM){
							initHistoryImgManualGray(true);
						}else{
							initHistoryImgManualGray(false);
						}
						//图片显示
						setImage();
					} else {
						UIUtil.toastLong("拍照未成功，拍照生成文件未存储，请重试！");
					}
				}
				break;
			case RESULT_CODE_HISTORY_DELETE_IMG:
				int pos=-1;
				if (data != null) {
					// The pager returns the index as a string; -1 (no data) leaves the list as it
					// was. The grid is rebuilt in the below-limit branch.
					pos=Integer.parseInt(data.getStringExtra("key_remote_history_image_id"));
				}
				XLog.d("RESULT_CODE_HISTORY_DELETE_IMGRESULT_CODE_HISTORY_DELETE_IMGRESULT_CODE_HISTORY_DELETE_IMG"+pos);
				if(pos!=-1){
					imgUrls=delete(imgUrls,pos);
				}
				//设置保存图片灰色
				if(imgUrls!=null&&imgUrls.length>=IMAGE_NUM){
					initHistoryImgManualGray(true);
				}else{
					initHistoryImgManualGray(false);
				//设置图片
				setImage();
				}
				break;
			// Booking result: the record id is looked up in VehicleCustomerService and its serial
			// in SerialService. Names longer than 10 characters use the smaller so_min_text_size.
			// The History becomes an order with the dealCarType array, the loss placeholder is
			// grayed and phase five ("签约") is preselected. Any exception is printed.
			case RESULT_CODE_BOOKING:
				Long vehicleCourtesyCarID=0L;
				try{
				vehicleCourtesyCarID=data.getLongExtra("key_booking_delivery_id", 0);
				if(vehicleCourtesyCarID==null){
					UIUtil.toastLong("订车信息录入失败");
				}else{
					vehicleCustomer=VehicleCustomerService.getInstance().load(vehicleCourtesyCarID);
					if(vehicleCustomer==null){
						UIUtil.toastLong("订车信息录入失败");
					}else{
					Serial serial = SerialService.getInstance().load(vehicleCustomer.getDealSerial().getId());
					
					if (serial == null) {
						UIUtil.toastLong("车型选择失败");
					} else {
						if(serial.getName().length()>10){
							this.textViewBookingCar.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.so_min_text_size));
						}
						 this.textViewBookingCar.setText(serial.getName());
						 this.textViewBookingCar.setBackgroundResource(R.color.white);
						 this.history.setDealSerial(serial);
						 JsonArray array=new JsonArray();
						 JsonPrimitive element=new JsonPrimitive(serial.getBrand());
						 array.add(element);
						 JsonPrimitive element1=new JsonPrimitive(serial.getBrand());
						 array.add(element1);
						 JsonPrimitive element2=new JsonPrimitive(serial.getName());
						 array.add(element2);
						 
						 this.history.setDealCarType(array.toString());
						 this.history.setIsOrder(true);
					ImageUtil.gray(this.textViewLoseReasonBg.getBackground());
					setDefaultStages("签约");
					}
					}
				}} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Delivery result: the same lookups, with a 15-character threshold for
			// small_text_size. It marks the History delivered, grays willing level, loss and
			// booking, and preselects phase six ("交车").
			case RESULT_CODE_DELIVERY:
				Long deliveryCourtesyCarID=0L;
				try{
				deliveryCourtesyCarID=data.getLongExtra("key_booking_delivery_id", 0);
				if(deliveryCourtesyCarID==null){
					UIUtil.toastLong("订车信息录入失败");
				}else{
					vehicleCustomer=VehicleCustomerService.getInstance().load(deliveryCourtesyCarID);
					if(vehicleCustomer==null){
						UIUtil.toastLong("订车信息录入失败");
					}else{
					Serial serial = SerialService.getInstance().load(vehicleCustomer.getDealSerial().getId());
					if (serial == null) {
						UIUtil.toastLong("车型选择失败");
					} else {
						if(serial.getName().length()>15){
							this.textViewDealCarSerial.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_text_size));
						}
						this.textViewDealCarSerial.setText(serial.getName());
						this.textViewDealCarSerial.setBackgroundResource(R.color.white);
						this.textViewDealCarVin.setText("");
						this.history.setDealSerial(serial);
						JsonArray array=new JsonArray();
						JsonPrimitive element=new JsonPrimitive(serial.getBrand());
						 array.add(element);
						 JsonPrimitive element1=new JsonPrimitive(serial.getBrand());
						 array.add(element1);
						 JsonPrimitive element2=new JsonPrimitive(serial.getName());
						 array.add(element2);
						 this.history.setDealCarType(array.toString());
						 this.history.setIsDeal(true);
							ImageUtil.gray(this.textViewWillingLevel.getBackground());
							this.textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
							 ImageUtil.gray(this.textViewLoseReasonBg.getBackground());
							 ImageUtil.gray(this.textViewBookingCar.getBackground());
							 this.textViewBookingCar.setTextColor(getResources().getColor(R.color.gray));
					setDefaultStages("交车");
						}
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Final step of a save: re-enables the save button, hides the loading dialog and finishes.
	 * Manual remark and manual visit entries return RESULT_OK; visit and call reasons open the
	 * customer detail screen; anything else returns RESULT_OK.
	 */
	private void routeHistoryAction() {
		this.buttonSave.setEnabled(true);
		UIUtil.dismissLoadingDialog();
		if ("value_reason_manual_remark".equals(HistoryFormScreen.this.reason)) {
			HistoryFormScreen.this.setResult(RESULT_OK);
		} else if ("value_reason_manual_arrive".equals(HistoryFormScreen.this.reason)) {
			HistoryFormScreen.this.setResult(RESULT_OK);
		} else if ("到店".equals(HistoryFormScreen.this.history.getReason())) {
			HistoryFormScreen.this.startCustomerInfoScreenFromCall();
		} else if ("来电".equals(HistoryFormScreen.this.history.getReason())) {
			HistoryFormScreen.this.startCustomerInfoScreenFromCall();
		} else if ("去电".equals(HistoryFormScreen.this.history.getReason())) {
			HistoryFormScreen.this.startCustomerInfoScreenFromCall();
		} else {
			HistoryFormScreen.this.setResult(RESULT_OK);
		}
		HistoryFormScreen.this.finish();
	}
	
	 /**
	  * For call entries, leaving clears both planned dates, stores the History as it is and opens
	  * the customer detail screen before finishing; other reasons just finish.
	  */
	 @Override
	public void onBackPressed() {//记录去电来电，并返回去电来电页面
		 if("value_reason_in".equals(reason)||"value_reason_out".equals(reason)){
			 history.setRetouchOn(null);
			 history.setShopVisitOn(null);
			 HistoryService.getInstance().save(this.history);
			   startCustomerInfoScreenFromCall();
		   }
		 finish();
	}
	 
	 private void showTaskMessage() {
		}
	
	/**
	 * Loads stage label records from the server, falling back to the local cache on failure. Both
	 * paths fill the six step lists and the phase names, then call setStages. The server path
	 * stores each record and resets the lists first.
	 */
	private void initBase(){
		StageLabelsRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> t) {
				super.onSuccess(t);
				List<StageLabelsDTO> list = Constants.GSON_SDF.fromJson(t.getData(),
						new TypeToken<List<StageLabelsDTO>>() {
						}.getType());
				if (list != null && list.size() > 0) {
					List<String> stageList = new ArrayList<String>();
					stageOneList=new ArrayList<String>();
					stageTwoList= new ArrayList<String>();
					stageThreeList= new ArrayList<String>();
					stageFourList= new ArrayList<String>();
					stageFiveList= new ArrayList<String>();
					stageSixList= new ArrayList<String>();
					for (StageLabelsDTO stageLabelsDTO : list) {
						StageLabelsService.getInstance().save(stageLabelsDTO.toStageLabels());
						stageList.add(stageLabelsDTO.getPhase());
						// step arrives as a decimal string and is parsed and cut to an integer to
						// pick the list. Example: "3.0" becomes "3" and fills stageThreeList. A
						// step outside 1 to 6 only adds its phase name.
						String step=String.valueOf((int)Double.parseDouble(stageLabelsDTO.getStep()));
						if("1".equals(step)){
							stageOneList=Arrays.asList(stageLabelsDTO.getTag());
							for(String e:stageOneList){
								XLog.d(e);
							}
						}
						if("2".equals(step)){
							stageTwoList=Arrays.asList(stageLabelsDTO.getTag());
							for(String e:stageTwoList){
								XLog.d(e);
							}
						}
						if("3".equals(step)){
							stageThreeList=Arrays.asList(stageLabelsDTO.getTag());
							for(String e:stageThreeList){
								XLog.d(e);
							}
						}
						if("4".equals(step)){
							stageFourList=Arrays.asList(stageLabelsDTO.getTag());
							for(String e:stageFourList){
								XLog.d(e);
							}
						}
						if("5".equals(step)){
							stageFiveList=Arrays.asList(stageLabelsDTO.getTag());
							for(String e:stageFiveList){
								XLog.d(e);
							}
						}
						if("6".equals(step)){
							stageSixList=Arrays.asList(stageLabelsDTO.getTag());
							for(String e:stageSixList){
								XLog.d(e);
						}
						}
					}
					// The phase names replace historyStages only for a non-empty list; otherwise
					// setStages sees the earlier, initially empty, list and builds nothing.
					historyStages=stageList;
				}
				setStages();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				List<StageLabels> list = StageLabelsService.getInstance().loadAll();
				if (list != null && list.size() > 0) {
					List<String> stageList = new ArrayList<String>();
					for (StageLabels stage : list) {
						stageList.add(stage.getStage());
						String step=String.valueOf((int)Double.parseDouble(stage.getStep()));
						if("1".equals(step)){
							// Cached labels are JSON string arrays. Example: ["x","y"] becomes the
							// list x, y.
							stageOneList=Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
						}
						if("2".equals(step)){
							stageTwoList=Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
						}
						if("3".equals(step)){
							stageThreeList=Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
						}
						if("4".equals(step)){
							stageFourList=Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
						}
						if("5".equals(step)){
							stageFiveList=Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
						}
						if("6".equals(step)){
							stageSixList=Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
						}
					}
					historyStages=stageList;
				}
				setStages();
			}
		});
	}
	
	/**
	 * Builds the label grid with step one's labels, wires taps so the owner can toggle a label,
	 * then preselects the phase from key_phase. Nothing is built when there are no phases or step
	 * one has no labels.
	 */
	private void setStages(){
		XLog.d("DDDDDDDDDDDDDDDDDDDDDDDD"+this.historyStages.size());
		if(this.historyStages.size()>0){
			//默认选中第一个
			historyStageLabels=stageOneList;
			if(historyStageLabels!=null&&historyStageLabels.size()!=0){
			gridAdapter = new HistoryStagesGridAdapter(this, historyStageLabels);
			gridViewStage.setAdapter(gridAdapter);
			gridViewStage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			    	// Non-owners get a toast, and the label keeps its state.
			    	if(!App.getUser_2().getId().equals(HistoryFormScreen.this.customer.getConsultantId())){
				    	UIUtil.toastLong("非本人客户，不必选择阶段和标签");
			    	}else{
			    		gridAdapter.chiceState(position);
			    	}
			    }
			});
			// Preselects the phase passed in, which also swaps the grid to that phase's labels.
			setDefaultStages(phase);
		}
		}
		
	}
	
	/**
	 * Grid adapter for one phase's labels, keeping one selection flag per label in isChice,
	 * parallel to the label list. A tap toggles a flag, refresh swaps the list and clears every
	 * flag, and getSelectStages reports the ticked labels.
	 */
	public class HistoryStagesGridAdapter extends BaseAdapter {
		String stages="";
		private Context mContext;
		private boolean isChice[];
		private LayoutInflater mInflater;
		/**
		 * Check boxes collected by getView; one is appended on every call, including calls with
		 * reused views.
		 */
		private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
		private List<String> stagesCheckBoxList=new ArrayList<String>();
		public HistoryStagesGridAdapter(Context context, List<String> stagesCheckBoxList) {
			this.mContext = context;
			this.stagesCheckBoxList=stagesCheckBoxList;
			isChice =new boolean[stagesCheckBoxList.size()];
			for(int i =0;i<stagesCheckBoxList.size();i++){
				isChice[i]=false;
			}
			mInflater =(LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//创建界面
		}
		public List<CheckBox> getCheckBoxList() {
			return checkBoxList;
		}

		
		@Override
		public int getCount() {
			return stagesCheckBoxList.size();
		}

		@Override
		public Object getItem(int position) {
			return stagesCheckBoxList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryStagesGridHolder holder = null;
			// A new item is inflated only when no view is reused; a reused view keeps its holder
			// in its tag.
			if (convertView == null) {
				// 从布局文件部件
				convertView = mInflater.inflate(R.layout.history_stages_container_item, null);
				holder = new HistoryStagesGridHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box_history_stage_grid_item);
				convertView.setTag(holder);
			} else {
				holder = (HistoryStagesGridHolder) convertView.getTag();
			}
			holder.checkBox.setPadding(4, 4, 4, 4);

			holder.checkBox.setBackgroundResource(R.drawable.history_stages_checkbox_selector);
			holder.checkBox.setButtonDrawable(android.R.color.transparent);
			// A no-op listener, so the setChecked calls below trigger nothing.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				}

			});
			String info = stagesCheckBoxList.get(position);
			if (info != null) {
				holder.checkBox.setText(info);
			}
			// The checked state comes only from isChice, so a redraw shows what chiceState
			// recorded.
			if(isChice[position]){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}
			checkBoxList.add(holder.checkBox);
			return convertView;
		}
		/**
		 * Flips one flag and redraws; post must lie from 0 to size-1.
		 */
		public void chiceState(int post) {
			isChice[post] =! isChice[post];
			notifyDataSetChanged(); // 修改完后更新界面
		}
		
		/**
		 * Swaps the label list and clears every flag, so switching phase drops the ticked labels.
		 */
		public void refresh(List<String> list){
			this.stagesCheckBoxList=list;
			isChice =new boolean[stagesCheckBoxList.size()];
			for(int i =0;i<stagesCheckBoxList.size();i++){
				isChice[i]=false;
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Ticked labels in list order, each followed by a comma; empty when none are ticked.
		 * Example: labels [x,y,z] with y unticked give "x,z,".
		 */
		public StringBuffer getSelectStages(){
			StringBuffer sb=new StringBuffer();
				for(int i=0;i<stagesCheckBoxList.size();i++){
					if(isChice[i]){
						sb.append(stagesCheckBoxList.get(i)+",");
					}
				}
				return sb;
		}
		
		private class HistoryStagesGridHolder {
			public CheckBox checkBox;
		}
	}
	
	
	
	
	/**
	 * Maps the checked phase radio to its label list and phase name, highlights it in the main
	 * color with the others in main_null and black, and refreshes the grid, which clears the
	 * ticked labels. Non-owners get a toast and nothing changes; if customer is not set yet, that
	 * failure is caught and the change goes ahead. Mapping: one "确定需求", two "确定预算", three "选择车型",
	 * four "议价", five "签约", six "交车".
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try{
			if(!App.getUser_2().getId().equals(this.customer.getConsultantId())){
				UIUtil.toastLong("非本人客户，不必选择阶段和标签");
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if (checkedId == this.radioButtonOne.getId()) {
			historyStageLabels=stageOneList;
			textViewRadioOne.setTextColor(getResources().getColor(R.color.main));
			textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
			
			radioButtonOne.setTextColor(getResources().getColor(R.color.main));
			radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
			radioButtonThree.setTextColor(getResources().getColor(R.color.black));
			radioButtonFour.setTextColor(getResources().getColor(R.color.black));
			radioButtonFive.setTextColor(getResources().getColor(R.color.black));
			radioButtonSix.setTextColor(getResources().getColor(R.color.black));
 			historyStagesSel="确定需求";
		} else if (checkedId == this.radioButtonTwo.getId()) {
			historyStageLabels=stageTwoList;
			textViewRadioOne.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioTwo.setTextColor(getResources().getColor(R.color.main));
			textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
			
			radioButtonOne.setTextColor(getResources().getColor(R.color.black));
			radioButtonTwo.setTextColor(getResources().getColor(R.color.main));
			radioButtonThree.setTextColor(getResources().getColor(R.color.black));
			radioButtonFour.setTextColor(getResources().getColor(R.color.black));
			radioButtonFive.setTextColor(getResources().getColor(R.color.black));
			radioButtonSix.setTextColor(getResources().getColor(R.color.black));
			historyStagesSel="确定预算";
		}else if (checkedId == this.radioButtonThree.getId()) {
			historyStageLabels=stageThreeList;
			textViewRadioOne.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioThree.setTextColor(getResources().getColor(R.color.main));
			textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
			
			radioButtonOne.setTextColor(getResources().getColor(R.color.black));
			radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
			radioButtonThree.setTextColor(getResources().getColor(R.color.main));
			radioButtonFour.setTextColor(getResources().getColor(R.color.black));
			radioButtonFive.setTextColor(getResources().getColor(R.color.black));
			radioButtonSix.setTextColor(getResources().getColor(R.color.black));
			
			historyStagesSel="选择车型";
		}else if (checkedId == this.radioButtonFour.getId()) {
			historyStageLabels=stageFourList;
			textViewRadioOne.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioFour.setTextColor(getResources().getColor(R.color.main));
			textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
			
			radioButtonOne.setTextColor(getResources().getColor(R.color.black));
			radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
			radioButtonThree.setTextColor(getResources().getColor(R.color.black));
			radioButtonFour.setTextColor(getResources().getColor(R.color.main));
			radioButtonFive.setTextColor(getResources().getColor(R.color.black));
			radioButtonSix.setTextColor(getResources().getColor(R.color.black));
			historyStagesSel="议价";
		}else if (checkedId == this.radioButtonFive.getId()) {
			historyStageLabels=stageFiveList;
			textViewRadioOne.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioFive.setTextColor(getResources().getColor(R.color.main));
			textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
			
			radioButtonOne.setTextColor(getResources().getColor(R.color.black));
			radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
			radioButtonThree.setTextColor(getResources().getColor(R.color.black));
			radioButtonFour.setTextColor(getResources().getColor(R.color.black));
			radioButtonFive.setTextColor(getResources().getColor(R.color.main));
			radioButtonSix.setTextColor(getResources().getColor(R.color.black));
			
			historyStagesSel="签约";
		}else if (checkedId == this.radioButtonSix.getId()) {
			historyStageLabels=stageSixList;
			textViewRadioOne.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
			textViewRadioSix.setTextColor(getResources().getColor(R.color.main));
			
			radioButtonOne.setTextColor(getResources().getColor(R.color.black));
			radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
			radioButtonThree.setTextColor(getResources().getColor(R.color.black));
			radioButtonFour.setTextColor(getResources().getColor(R.color.black));
			radioButtonFive.setTextColor(getResources().getColor(R.color.black));
			radioButtonSix.setTextColor(getResources().getColor(R.color.main));
			
			historyStagesSel="交车";
		}
		// The grid does not exist until the labels have loaded.
		if(gridAdapter!=null){
			gridAdapter.refresh(historyStageLabels);
		}
	}
	
	/**
	 * Sets the phase by name and checks its radio, which runs onCheckedChanged when that radio was
	 * not already checked. An unknown or null name clears historyStagesSel and resets the text
	 * colors of radios five and six. The grid then shows historyStageLabels with every flag
	 * cleared.
	 */
	private void setDefaultStages(String info){
		historyStagesSel=info;
		if("确定需求".equals(info)){
			historyStageLabels=stageOneList;
			this.radioGroupPhase.check(radioButtonOne.getId());
			
		}else if("确定预算".equals(info)){
			historyStageLabels=stageTwoList;
			this.radioGroupPhase.check(radioButtonTwo.getId());
		}else if("选择车型".equals(info)){
			historyStageLabels=stageThreeList;
			this.radioGroupPhase.check(radioButtonThree.getId());
		}else if("议价".equals(info)){
			historyStageLabels=stageFourList;
			this.radioGroupPhase.check(radioButtonFour.getId());
		}else if("签约".equals(info)){
			historyStageLabels=stageFiveList;
			this.radioGroupPhase.check(radioButtonFive.getId());
		}else if("交车".equals(info)){
			historyStageLabels=stageSixList;
			this.radioGroupPhase.check(radioButtonSix.getId());
		}else{
				this.radioButtonFive.setTextColor(getResources().getColor(R.color.black));
				this.radioButtonSix.setTextColor(getResources().getColor(R.color.black));
				historyStagesSel=null;
		}
		if(gridAdapter!=null){
			gridAdapter.refresh(historyStageLabels);
		}
	}
	
	/**
	 * Rebuilds the photo grid from imgUrls, hiding it when there are no paths; a tap opens the
	 * image pager at that index.
	 */
	private void setImage(){
		if (this.imgUrls!=null&&this.imgUrls.length>0) {
			this.gridViewImg.setVisibility(View.VISIBLE);
			this.gridAdapterImg = new HistoryFormScreenGridViewImgAdapter(this.imgUrls, this);
			this.gridViewImg.setAdapter(this.gridAdapterImg);
			this.gridViewImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			    	imageBrower(position, imgUrls);
			    }
			});
		}else{
			this.gridViewImg.setVisibility(View.GONE);
		}
	}
	
	  /**
	   * Returns a new array one element longer with str at the end; a null array gives a
	   * one-element array. Example: ["a"] and "b" give ["a","b"].
	   */
	  public String[] insert(String[] arr, String str){
	        String[] tmp;
	        if(arr!=null){
	        int size = arr.length;           //获取原数组长度
	         tmp = new String[size + 1]; //新建新数组并让其长度在原数组基础上加1
	        System.arraycopy(arr, 0, tmp, 0, size);//复制原数组内容至新数组
	         tmp[size] = str;
	        }else{
	        	 tmp = new String[]{str};
	        }
	        return tmp;
	    }
	  
		/**
		 * Returns a new array without the element at index; arr must be non-null and index must
		 * lie from 0 to length-1. Example: ["a","b","c"] and 1 give ["a","c"].
		 */
		public String[] delete(String[] arr, int index) {
			int size = arr.length; // 获取原数组长度
			String[] tmp = new String[size - 1];// 新建数组比原数组小1位
			System.arraycopy(arr, 0, tmp, 0, index);// 复制分割点前数组内容
			System.arraycopy(arr, (index + 1), tmp, (index), tmp.length - index);// 复制分割点后内容到新数组
			return tmp;// 返回重组后的数组
		}
		
		/**
		 * 图片浏览
		 */
		private void imageBrower(int position, String[] urls) {
			// Opens HistoryFormImagePagerFragment at the tapped photo; its result is handled under
			// RESULT_CODE_HISTORY_DELETE_IMG.
			try {
				Intent intent = new Intent(this, HistoryFormImagePagerFragment.class);
				intent.putExtra("image_urls", urls);
				intent.putExtra("image_index", position);
				intent.putExtra("image_title", true);
				this.startActivityForResult(intent, RESULT_CODE_HISTORY_DELETE_IMG);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		/**
		 * A touch-down that reaches the activity hides the soft keyboard of the focused view; the
		 * event still goes on to the default handling.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(event.getAction()==MotionEvent.ACTION_DOWN){
		System.out.println("down");
		if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null){
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		}
		return super.onTouchEvent(event);
		}
		
		/**
		 * Time in millis of the last accepted save tap; the initial 0 lets the first tap through.
		 */
		long lastClick = 0; 
	
}
