/*
 * Records one contact entry (a History) for a booking-stage customer, either editing a stored
 * entry or building a new one from the launching intent. initData checks the intent's reason,
 * loads or creates the History, then calls initBase (stage labels), setInfo (customer header and
 * reason layout) and setImage in that order. Booking, delivery, loss-reason and image sub-screens
 * report back through onActivityResult, which writes into history and vehicleCustomer. Saving
 * stores the entry locally first, then runs syncCustomer or updateCustomer and syncHistory, which
 * end in routeHistoryAction or finish().
 */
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
import cn.obrotec.sa.dao.RetouchTask;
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
 * Besides handling clicks, the activity listens to the phase RadioGroup, and onCheckedChanged
 * swaps the label set shown in the stage grid.
 */
public class CustomerInfoVehicleBookingHistoryFormScreen extends Screen implements RadioGroup.OnCheckedChangeListener{

	private Button buttonSave;
	private TextView textViewName, textViewPhone, textViewWillingLevelCurrent, textViewCarType, textViewLastHistory, textViewHistoryQuantity
	,textViewRadioOne,textViewRadioTwo,textViewRadioThree,textViewRadioFour,textViewRadioFive,textViewRadioSix;
	private ImageView imageViewArrive, imageViewOut, imageViewIn, imageViewRemark;
	private EditText editTextContent;
	private TextView textViewRetouchTaskDate;
	private TextView textViewArriveTaskDate;
	private AutoAjustSizeTextView textViewDealCarVin;
	private TextView textViewDealCarSerial;
	private AutoAjustSizeTextView textViewLoseReason;
	private TextView textViewLoseReasonBg;
	/**
	 * Injected rather than looked up in initView; it is the tappable image-load control, grayed
	 * once five images are attached.
	 */
	@InjectView(R.id.text_view_me_customer_info_vehicle_booking_history_form_screen_imgload)
	private TextView textViewHistoryImgLoad;
	private Customer customer;
	/**
	 * Starts as the current instant; initData replaces it with today's midnight, and both date
	 * pickers reject any date before it.
	 */
	private Date todayZero = new Date();//今天的开始时间

	/**
	 * When non-empty, syncHistory copies it onto the customer's willing level on the paths that
	 * keep the entry only on the phone.
	 */
	private String willingLevelNameChoose;
	/**
	 * Starts empty and is filled later, sometimes from a background thread, by the willing-level
	 * query in setInfo.
	 */
	private String[] willingLevelNames = new String[0];

	/**
	 * Request codes for the try-car and deal results handled in onActivityResult.
	 */
	private final int RESULT_CODE_TRY_CAR = 0;
	private final int RESULT_CODE_DEAL = 1;
	/**
	 * The entry being edited; every handler reads or writes it, and it is saved through
	 * HistoryService before any network call.
	 */
	private History history;
	/**
	 * Passed to syncCustomer and updateCustomer: BEFORE means continue with syncHistory, AFTER
	 * means the entry is already sent and the screen should route and close.
	 */
	private final int CUSTOMER_SYNC_BEFORE = 1;
	private final int CUSTOMER_SYNC_AFTER = 2;

	/**
	 * The key_reason extra, accepted only as one of five values in initData; it also decides where
	 * routeHistoryAction and onBackPressed go.
	 */
	private String reason;
	/**
	 * The key_schedule_date extra; 0 means no retouch date was passed.
	 */
	private Long lScheduleDate;
	private String phase;//从tab点击而来的phase
	Long historyId;//从上个界面传递过来的 历史记录id如果空白为新增

	private GridView gridViewStage;
	private HistoryStagesGridAdapter gridAdapter;
	/**
	 * Phase names gathered by initBase; setStages builds the grid only when this list is
	 * non-empty.
	 */
	private List<String> historyStages = new ArrayList<String>();
	/**
	 * Labels the grid currently shows; it points at one of the six step lists below.
	 */
	private List<String> historyStageLabels = new ArrayList<String>();
	private NoScrollGridView gridViewImg;
	private HistoryFormScreenGridViewImgAdapter gridAdapterImg;
	private RadioGroup radioGroupPhase;
	/**
	 * The phase name chosen with the radio group, defaulted by setStages and written to history on
	 * save whatever the consultant.
	 */
	private String historyStagesSel;
	private  RadioButton radioButtonOne,radioButtonTwo,radioButtonThree,radioButtonFour,radioButtonFive,radioButtonSix;

	/**
	 * Label lists for steps 1 to 6, filled by initBase; they are replaced by Arrays.asList views,
	 * so they are fixed size after loading.
	 */
	private List<String> stageOneList = new ArrayList<String>();
	private List<String> stageTwoList = new ArrayList<String>();
	private List<String> stageThreeList = new ArrayList<String>();
	private List<String> stageFourList = new ArrayList<String>();
	private List<String> stageFiveList = new ArrayList<String>();
	private List<String> stageSixList = new ArrayList<String>();

	/**
	 * Local paths of images picked for this entry, in order of arrival; insert grows it and delete
	 * shrinks it by building new arrays.
	 */
	private String[] imgUrls=null;;
	private final int IMAGE_NUM = 5;
	private TextView textViewBookingCar;
	/**
	 * Also used as the result code set in startCustomerInfoScreenFromCall, not only as a request
	 * code.
	 */
	public static final int  RESULT_CODE_HISTORY_UPLOAD_IMG=5;			//图片上传
	public static final int  RESULT_CODE_HISTORY_DELETE_IMG=6;			//图片删除
    private String historyStageLabelsSel;						//历史标签
	
	private final int RESULT_CODE_BOOKING = 7;							//订车
	private final int RESULT_CODE_DELIVERY = 8;							//成交车型
	
	/**
	 * Set when the booking or delivery sub-screen returns; while non-null the back button is
	 * refused and save copies its fields onto history and the customer.
	 */
	private VehicleCustomer vehicleCustomer = null;
	
	private final int RESULT_CODE_LOSE_REASON = 9;						//战败原因
	
	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.customer_info_vehicle_booking_history_form_screen);
		// Reports app start to the push agent each time the screen builds its views.
		PushAgent.getInstance(this).onAppStart();

		// 设置保存按钮,姓名,电话
		buttonSave = (Button) findViewById(R.id.button_customer_info_vehicle_booking_history_form_screen_save);
		textViewName = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_name);
		textViewPhone = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_phone);

		// 意向度，公司车型，上次商谈时间，商谈次数
		textViewWillingLevelCurrent = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_willing_level_current);
		textViewCarType = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_car_type);
		textViewHistoryQuantity = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_history_quantity);
		textViewLastHistory = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_last_history);

		// 到店 去电 来电 备注
		imageViewArrive = (ImageView) findViewById(R.id.image_view_customer_info_vehicle_booking_history_form_screen_arrive);
		imageViewOut = (ImageView) findViewById(R.id.image_view_customer_info_vehicle_booking_history_form_screen_out);
		imageViewIn = (ImageView) findViewById(R.id.image_view_customer_info_vehicle_booking_history_form_screen_in);
		imageViewRemark = (ImageView) findViewById(R.id.image_view_customer_info_vehicle_booking_history_form_screen_remark);

		// 商谈内容，（五个代办），申请战败，意向车
		editTextContent = (EditText) findViewById(R.id.edit_text_customer_info_vehicle_booking_history_form_screen_content);
		textViewRetouchTaskDate = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_retouch_task_date);
		textViewArriveTaskDate = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_arrive_task_date);
		textViewDealCarVin = (AutoAjustSizeTextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_deal_car_vin);
		textViewDealCarSerial = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_deal_car_serial);
		textViewLoseReason = (AutoAjustSizeTextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_lose_reason);
		textViewLoseReasonBg = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_lose_reason_bg);

		gridViewStage = (GridView) this.findViewById(R.id.grid_view_history_stages_check_box_list);
		gridViewImg = (NoScrollGridView) this.findViewById(R.id.grid_View_customer_info_vehicle_booking_history_form_screen_img);

		radioGroupPhase = (RadioGroup) this.findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_container);
		radioButtonOne =  (RadioButton) this.findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioOne);
		radioButtonTwo = (RadioButton) this.findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioTwo);
		radioButtonThree = (RadioButton) this.findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioThree);
		radioButtonFour = (RadioButton) this.findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioFour);
		radioButtonFive = (RadioButton) this.findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioFive);
		radioButtonSix = (RadioButton) this.findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioSix);
		radioGroupPhase.setOnCheckedChangeListener(this);


		textViewRadioOne = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_one);
		textViewRadioTwo =(TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_two);
		textViewRadioThree =(TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_three);
		textViewRadioFour = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_four);
		textViewRadioFive = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_five);
		textViewRadioSix = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_six);
		
		//订车车型
		textViewBookingCar = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_booking_car);
		// 设置最多输入500
		editTextContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(501) });
		editTextContent.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// Keeps the new text so afterTextChanged can measure it.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit resets the field to a white background.
				editTextContent.setBackgroundColor(Color.WHITE);
				selectionStart = editTextContent.getSelectionStart();
				selectionEnd = editTextContent.getSelectionEnd();

				// Over 500 the character just before the cursor is removed, the trimmed text
				// written back and the cursor restored; e.g. typing a 501st character at the end
				// deletes the range 500 to 501.
				if (temp.length() > 500) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editTextContent.setText(s);
					editTextContent.setSelection(tempSelection);//恢复光标位置
					UIUtil.toastCenter("商谈内容最多只能输入500个字");
				}
			}
		});

		
		
	}

	@Override
	protected void initData() {
		super.initData();
		// Clears the time part of now: at 15:42:10.500 todayZero becomes 00:00:00.000 of the same
		// day.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY,0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		todayZero = c.getTime();
		reason = getIntent().getStringExtra("key_reason");
		// A missing reason closes the screen at once; nothing below runs.
		if (reason == null) {
			UIUtil.toastLong("参数传递失败");
			finish();
		} else if (!reason.equals("value_reason_arrive") && !reason.equals("value_reason_in") && !reason.equals("value_reason_out") && !reason.equals("value_reason_manual_arrive")&& !reason.equals("value_reason_manual_remark")) {
			UIUtil.toastLong("参数错误");
			finish();
		} else {
			lScheduleDate = getIntent().getLongExtra("key_schedule_date",0);
			// A non-zero date only fills the retouch label and turns its background white.
			if (lScheduleDate != 0) {
				textViewRetouchTaskDate.setBackgroundResource(R.color.white);
				textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(new Date(lScheduleDate)));
			}

			historyId = getIntent().getLongExtra("key_id", 0);
			// A non-zero key_id means editing a stored entry; a missing row closes the screen.
			if (historyId != 0) {			//跳转界面传进来的HistoryId不为空
				history = HistoryService.getInstance().load(historyId);
				if (history == null) {
					UIUtil.toastLong("数据获取失败");
					finish();
					return;
				}
				// Voice upload is attempted only for entries that already have a server id.
				if (history.getRemoteId() != null) {
					uploadVoiceRecord();
				}
			} else {
				// New entry: it needs a key_customer_id that loads a local Customer, otherwise the
				// screen closes.
				history = new History();
				Long customerId = getIntent().getLongExtra("key_customer_id", 0);
				if (customerId == 0) {
					UIUtil.toastLong("数据获取失败");
					finish();
					return;
				}
				Customer customer = CustomerService.getInstance().load(customerId);
				if (customer == null) {
					UIUtil.toastLong("数据获取失败");
					finish();
					return;
				}
				/**
				 * 商谈来源
				 */
				Long calldateOn = getIntent().getLongExtra("key_calldate_on", 0);
				String intentReason = getIntent().getStringExtra("key_reason");
				Integer duration = getIntent().getIntExtra("key_duration", 0);
				// Call details are set only when call time, reason and duration are all non-zero;
				// such an entry must also carry a retouch task id that loads locally, and it is
				// marked manual.
				if (calldateOn != 0 && intentReason != null && duration != 0) {
					Calendar cc = Calendar.getInstance();
					cc.setTimeInMillis(calldateOn);
					history.setCallOn(cc.getTime());
					history.setCallDuration(duration);
					// Only the out and in reasons get a call reason here; the arrive and manual
					// reasons are set below.
					if (reason.equals("value_reason_out")) {
						history.setReason("去电");
					} else if (reason.equals("value_reason_in")) {
						history.setReason("来电");
					}
					String retouchTaskId = getIntent().getStringExtra("key_retouch_task_id");
					if (retouchTaskId == null || "".equals(retouchTaskId)) {
						UIUtil.toastLong("回访任务id传递失败");
						finish();
						return;
					}
					RetouchTask retouchTask = RetouchTaskService.getInstance().load(retouchTaskId);
					if (retouchTask == null) {
						UIUtil.toastLong("回访任务id传递失败");
						finish();
						return;
					}
					history.setRetouchTaskId(retouchTaskId);
					history.setIsManual(true);
				}
				// Links the new entry to the customer and the current user, with the contact time
				// set to now.
				history.setCustomer(customer);
				history.setRemoteCustomerId(customer.getRemoteId());
				history.setUser(App.getUser_2());
				history.setUserPhone(App.getUser_2().getPhone());

				history.setContactOn(new Date());
				// 设置商谈电话
				history.setCustomerPhone(customer.getPhone());

			}
			// 判断商谈方式
			if (reason.equals("value_reason_manual_remark")) {
				history.setReason("备注");
			} else if (reason.equals("value_reason_manual_arrive")) {
				history.setReason("到店");
			} else if(reason.equals("value_reason_arrive")){
				history.setReason("到店");
				String arriveTaskId = getIntent().getStringExtra("key_arrive_task_id");
				
				if (arriveTaskId == null || "".equals(arriveTaskId)) {
					UIUtil.toastLong("到店任务id传递失败");
					finish();
					return;
				}
				ArriveTask arriveTask = ArriveTaskService.getInstance().load(arriveTaskId);
				// The task must belong to this entry's customer; the ids are compared by intValue,
				// so the Long boxes themselves are not compared.
				if (arriveTask == null || arriveTask.getCustomerId().intValue() != history.getCustomerId().intValue()) {
					UIUtil.toastLong("到店任务id传递失败");
					finish();
					return;
				}
				
				history.setArriveTaskId(arriveTaskId);
			}
			// initBase starts an async fetch, so the stage grid may appear after setInfo and
			// setImage have already run.
			phase = getIntent().getStringExtra("key_phase");
			initBase();
			setInfo();
			setImage();
		}
	}

	@Override 
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HistoryFormScreen");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HistoryFormScreen");
		MobclickAgent.onResume(this);
	}

	/**
	 * 填充页面内容
	 */
	private void setInfo() {
		// Sets the customer field that onClick, onCheckedChanged and the stage grid read later, so
		// setInfo must run before any of them.
		customer = history.getCustomer();
		// Closed or loss-state customers get the lose-reason text hidden, its background shown
		// grayed, and the deal and booking controls grayed.
		if ("成交客户".equals(customer.getStatus()) || "订车申请战败".equals(customer.getStatus()) || "申请战败".equals(customer.getStatus()) || "战败客户".equals(customer.getStatus())) {
			textViewLoseReason.setText("");
			textViewLoseReason.setVisibility(View.GONE);
			textViewLoseReasonBg.setVisibility(View.VISIBLE);
			textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
			ImageUtil.gray(textViewLoseReasonBg.getBackground());
			ImageUtil.gray(textViewDealCarSerial.getBackground());
			ImageUtil.gray(textViewBookingCar.getBackground());
			textViewDealCarSerial.setTextColor(getResources().getColor(R.color.gray));
			textViewBookingCar.setTextColor(getResources().getColor(R.color.gray));
		}

		// 填充订车和交车按钮信息
		if(customer.getBuyType()!=null&&customer.getDeposit()!=null&&customer.getScheduleDeliveryOn()!=null&&customer.getOrderOn()!=null){
			try {
				String[] buyTypes = new Gson().fromJson(customer.getBuyType(), String[].class);
				textViewBookingCar.setText(buyTypes[buyTypes.length - 1]);
				textViewBookingCar.setBackgroundResource(R.color.white);
			}catch (Exception e) {
				
			}
		}
		// The deal label needs buy type, buy date, price and discount; on a parse failure its
		// background is reset to the booking drawable.
		if(customer.getBuyType()!=null&&customer.getBuyOn()!=null&&customer.getBuyPriceD()!=null&&customer.getPriceDiscountD()!=null){
			try {
				String[] buyTypes = new Gson().fromJson(customer.getBuyType(), String[].class);
				textViewDealCarSerial.setText(buyTypes[buyTypes.length - 1]);
				textViewDealCarSerial.setBackgroundResource(R.color.white);
			}catch (Exception e) {
				textViewDealCarSerial.setBackgroundResource(R.drawable.contact_booking_car_big);
			}
			
		}
		
		// Car type uses the same last-element rule; a failure shows a single space.
		if (customer.getCarType() != null) { //所购车型
			try {
				String[] carTypes = new Gson().fromJson(customer.getCarType(), String[].class);
				textViewCarType.setText(carTypes[carTypes.length - 1]);
			} catch (Exception e) {
				textViewCarType.setText(" ");
			}
		}
		if (customer.getLatestContactOn() != null) {
			try {
				textViewLastHistory.setText("上次商谈:" + DateUtil.richFormat(customer.getLatestContactOn()));
			} catch (Exception e) {
				textViewLastHistory.setText("上次商谈:");
			}
		}
		// A null count is shown as 0.
		if (customer.getHistoryCount() != null) {
			textViewHistoryQuantity.setText("商谈:" + customer.getHistoryCount() + "次");
		} else {
			textViewHistoryQuantity.setText("商谈:0次");
		}
		// Customers at level "O" get a one-item name list and no remote query.
		if ("O".equals(customer.getWillingLevel())) {
			willingLevelNames = new String[] {"O"};
		} else {
			// The remote level list is parsed on a background thread, each level saved locally,
			// and the levels "O", "F" and "O(订车)" left out of the names.
			WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {

				@Override
				public void onSuccess(final Response<String> response) {
					super.onSuccess(response);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Lowers the worker thread priority so parsing and saving do not
							// compete with the UI thread.
							android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
							List<WillingLevelDTO> list = null;
							// A parse failure leaves list null, so nothing is saved and the names
							// stay as they were.
							try {
								list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<WillingLevelDTO>>() {
								}.getType());
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (list != null && list.size() > 0) {
								List<String> willingLevelNameList = new ArrayList<String>();
								for (WillingLevelDTO willingLevelDTO : list) {
									WillingLevelService.getInstance().save(willingLevelDTO.toWillingLevel());
									if (!"O".equals(willingLevelDTO.getName()) && !"F".equals(willingLevelDTO.getName()) && !"O(订车)".equals(willingLevelDTO.getName())) {
										StringBuilder sb = new StringBuilder();
										if(willingLevelDTO.getDay()!=null){
											// Day values are parsed as doubles and truncated,
											// joined by commas without a trailing one:
											// ["3.0","7.5"] gives "3,7".
											for (int i = 0; i < willingLevelDTO.getDay().length; i++) {
												if (i == willingLevelDTO.getDay().length - 1) {
													sb.append((int)Double.parseDouble(willingLevelDTO.getDay()[i]));
												} else {
													sb.append((int)Double.parseDouble(willingLevelDTO.getDay()[i]));
													sb.append(",");
												}
											}
										}
										willingLevelNameList.add(willingLevelDTO.getName() + "    " + "第" + sb.toString() + "天推电话任务");
									}
								}
								willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
							}
						}
					}).start();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Offline fallback: builds the same names from cached levels, whose days are
					// stored as one comma-separated string and filtered through StringUtil before
					// parsing.
					List<WillingLevel> list = WillingLevelService.getInstance().loadAll();
					if (list != null && list.size() > 0) {
						List<String> willingLevelNameList = new ArrayList<String>();
						for (WillingLevel willingLevel : list) {
							if (!"O".equals(willingLevel.getName()) && !"F".equals(willingLevel.getName()) && !"O(订车)".equals(willingLevel.getName())) {
								StringBuilder sb = new StringBuilder();
								String[] day = null;
								if(willingLevel.getDay()!=null){
									 day = willingLevel.getDay().split(",");
								}
								if (day != null) {
								for (int i = 0; i < day.length; i++) {
									if (i == day.length - 1) {
										sb.append((int)Double.parseDouble(StringUtil.stringMongoDbDoubleFilter(day[i])));
									} else {
										sb.append((int)Double.parseDouble(StringUtil.stringMongoDbDoubleFilter(day[i])));
										sb.append(",");
									}
								}
								}
								willingLevelNameList.add(willingLevel.getName() + "    " + "第" + sb.toString() + "天推电话任务");

							}
						}
						willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
					}
				}
			});
		}
		textViewName.setText(customer.getName());
		textViewPhone.setText(customer.getPhone());
		// The current level label is fixed to "O(订车)" whatever the customer's stored level is.
		textViewWillingLevelCurrent.setText("O(订车)");
		if ("value_status_deal".equals(reason) || "value_status_lose".equals(reason) || "value_status_lose_apply".equals(reason)) {
			textViewLoseReason.setText("");
			textViewLoseReason.setVisibility(View.GONE);
			textViewLoseReasonBg.setVisibility(View.VISIBLE);
			textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
			ImageUtil.gray(textViewLoseReasonBg.getBackground());
		}
		// Chooses the reason-specific layout from history's reason, then setOption applies the
		// ownership and closed-customer graying over it.
		if (history.getReason().equals("备注")) {
			initReasonManualRemark();
		} else if (history.getReason().equals("到店")) {
			initReasonArrive();
		} else if (history.getReason().equals("来电")) {
			initReasonIn();
		} else if (history.getReason().equals("去电")) {
			initReasonOut();
		}
		setOption();
		
	}
	
	/**
	 * Only changes how controls look; the click handlers do their own consultant and status
	 * checks.
	 */
	private void setOption() {
		if("成交客户".equals(history.getCustomer().getStatus())){
			ImageUtil.gray(textViewDealCarSerial.getBackground());
			ImageUtil.gray(textViewLoseReasonBg.getBackground());
			ImageUtil.gray(textViewBookingCar.getBackground());
		}
		/**
		 * 如果客户不是我的客户，那么这里就是查看。我只有添加图片的权利
		 * */
		
		try {
			// A customer with a consultant id that is not the current user's is view-only here, so
			// all task, deal, booking and loss controls are grayed.
			if(customer.getConsultantId()!=null&&!customer.getConsultantId().equals(App.getUser_2().getId())){
				ImageUtil.gray(textViewRetouchTaskDate.getBackground());
				ImageUtil.gray(textViewArriveTaskDate.getBackground());
				ImageUtil.gray(textViewDealCarSerial.getBackground());
				ImageUtil.gray(textViewBookingCar.getBackground());
				ImageUtil.gray(textViewLoseReasonBg.getBackground());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One click handler for all controls, dispatching on the view id.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.image_button_customer_info_vehicle_booking_history_form_screen_back:
			// Leaving is refused while booking or delivery data is pending, because that data is
			// written only when the entry is saved.
			if(vehicleCustomer!=null){
				UIUtil.toastCenter("请保存商谈记录");
			}else{
				onBackPressed();
			}
			break;
		// 保存商谈
		case R.id.button_customer_info_vehicle_booking_history_form_screen_save:
			String selecttabs = null;
			// With no adapter (stages never loaded), the NullPointerException is caught and no
			// labels are taken.
			try {
				if(gridAdapter.getSelectStages()!=null){
					selecttabs = gridAdapter.getSelectStages().toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
				
			// 把图片转到History image 里头
			if (imgUrls != null && imgUrls.length>0) {
				StringBuffer sb = new StringBuffer();

				for (int i = 0; i < imgUrls.length; i++) {
					File file = new File(imgUrls[i]);
					if (file.exists()) {
						HistoryImage historyImage = new HistoryImage();
						historyImage.setIsUploaded(false);
						// Adding the loop index keeps names apart within one save: at 1000 ms
						// three files give user_1000, user_1001, user_1002.
						historyImage.setName(App.getUser_2().getId() + "_" + (System.currentTimeMillis() + i));
						historyImage.setUri(imgUrls[i]);
						historyImage.setIsSync(false);
						HistoryImageService.getInstance().save(historyImage);
						sb.append(historyImage.getName() + ",");
					}
				}
				// The trailing comma is dropped ("a,b," becomes "a,b"); if no file existed, images
				// on history are left as they were.
				if (sb.length() > 0) {
					history.setImages(sb.toString().substring(0, sb.length()-1));
				}
			}
			// Labels are stored only when the current user is the customer's consultant.
			if(App.getUser_2().getId().equals(customer.getConsultantId())){
				if(selecttabs!=null && !"".equals(selecttabs)){
					// getSelectStages ends with a comma, so the last character is cut.
					historyStageLabelsSel = selecttabs.substring(0,selecttabs.length() - 1);
					history.setStageLabels(historyStageLabelsSel);//历史标签
				}
			}
			history.setStages(historyStagesSel);//历史阶段
			// Disabled until a routing path or the AFTER branch of syncCustomer turns it back on,
			// so a second tap cannot start another save.
			buttonSave.setEnabled(false);
			// 商谈内容
			history.setDescription(editTextContent.getText().toString());
			// 商谈信息默认设为未同步
			history.setIsSync(false);
			//判断是不是重复数据
			History historyLocal = HistoryService.getInstance().getBySave(history);
			if(historyLocal!=null){
				history.setId(historyLocal.getId());
			}
			// Stored locally before any network call, so the entry survives every sync failure
			// below.
			HistoryService.getInstance().save(history);
			
			UIUtil.showLoadingDialog(this);
			
			// The image upload service is started only on Wi-Fi; otherwise the images stay marked
			// not uploaded.
			if(NetUtil.isWifi()){
				//wifi的情况下才去上传工作
				Intent mIntent = new Intent(this,HistoryImageAppService.class);
				startService(mIntent);
			}
		
			// 有订车或交车信息时, history 的客户也要更改里头的信息
			if(vehicleCustomer!=null){
				history.setColor(vehicleCustomer.getColor());
				history.setDeposit(vehicleCustomer.getDeposit());
				history.setPayMode(vehicleCustomer.getPayMode());
				history.setScheduleDeliveryOn(vehicleCustomer.getScheduleDeliveryOn());
				history.setBuyPriceD(vehicleCustomer.getBuyPriceD());
				history.setPriceDiscountD(vehicleCustomer.getPriceDiscountD());
				history.setCarNo(vehicleCustomer.getCarNo());
				history.setVinNumber(vehicleCustomer.getVinNumber());
				history.setEngineNo(vehicleCustomer.getEngineNo());
				history.setIsInsureIn(vehicleCustomer.getIsInsureIn());
				history.setGift(vehicleCustomer.getGift());
				history.setIsDecorate(vehicleCustomer.getIsDecorate());
				history.setDecoration(vehicleCustomer.getDecoration());
				
				// 拓展字段
				history.getCustomer().setName(vehicleCustomer.getName());
				history.getCustomer().setSex(vehicleCustomer.getSex());
				history.getCustomer().setAge(vehicleCustomer.getAge());
				history.getCustomer().setBirthday(vehicleCustomer.getBirthday());
				history.getCustomer().setOwnerName(vehicleCustomer.getOwnerName());
				history.getCustomer().setOwnerPhone(vehicleCustomer.getOwnerPhone());
				history.getCustomer().setCreateReason(vehicleCustomer.getCreateReason());
				history.getCustomer().setCampaignId(vehicleCustomer.getCampaignId());
				history.getCustomer().setJob(vehicleCustomer.getJob());
				
				// 用户当前车辆信息
				history.getCustomer().setReplace(vehicleCustomer.getReplace());
				if(vehicleCustomer.getReplace().equals("置换")){
					history.getCustomer().setReplaceCarType(vehicleCustomer.getReplaceCarType());
					history.getCustomer().setReplaceBuyOn(vehicleCustomer.getReplaceBuyOn());
					history.getCustomer().setReplaceMileage(vehicleCustomer.getReplaceMileage());
				}
				history.getCustomer().setCompareCar(vehicleCustomer.getCompareCar());
				
				// 备注
				history.getCustomer().setRemarkB(vehicleCustomer.getRemarkB());
				}
			
			// 判断customer数据有没有更新
			if (!history.getCustomer().getIsSync() || history.getCustomer().getRemoteId() == null) {
				syncCustomer(CUSTOMER_SYNC_BEFORE);
			} else if(vehicleCustomer!=null){
				updateCustomer(CUSTOMER_SYNC_BEFORE);
			}else{
				syncHistory();
			}
			
			
			
			break;
		case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_one:
			XLog.d("111111111111111111111111133333 ");
			// Only the customer's consultant may change the phase; checking the radio button fires
			// onCheckedChanged.
			if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
				UIUtil.toastLong("非本人客户，不必选择阶段和标签");
				return;
			}
			radioGroupPhase.check(radioButtonOne.getId());
			break;
		case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_two:
			XLog.d("111111111111111111111111133332223 ");
			if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
				UIUtil.toastLong("非本人客户，不必选择阶段和标签");
				return;
			}
			radioGroupPhase.check(radioButtonTwo.getId());
			break;
		case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_three:
			if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
				UIUtil.toastLong("非本人客户，不必选择阶段和标签");
				return;
			}
			radioGroupPhase.check(radioButtonThree.getId());
			break;
		case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_four:
			if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
				UIUtil.toastLong("非本人客户，不必选择阶段和标签");
				return;
			}
			radioGroupPhase.check(radioButtonFour.getId());
			break;
		case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_five:
			if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
				UIUtil.toastLong("非本人客户，不必选择阶段和标签");
				return;
			}
			radioGroupPhase.check(radioButtonFive.getId());
			
			break;
		case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_six:
			if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
				UIUtil.toastLong("非本人客户，不必选择阶段和标签");
				return;
			}
			radioGroupPhase.check(radioButtonSix.getId());
			break;
			
			
		// Switching to an out or in call only changes the stored reason; the layout is not
		// redrawn.
		case R.id.image_view_customer_info_vehicle_booking_history_form_screen_out:
			if (!history.getReason().equals("去电")) {
				history.setReason("去电");
			}
			break;
		case R.id.image_view_customer_info_vehicle_booking_history_form_screen_in:
			if (!history.getReason().equals("来电")) {
				history.setReason("来电");
			}
			break;
		// Remark and arrive also redraw their layouts, but only when the reason actually changes.
		case R.id.image_view_customer_info_vehicle_booking_history_form_screen_remark:
			if (!history.getReason().equals("备注")) {
				history.setReason("备注");
				initReasonManualRemark();
			}
			break;
		case R.id.image_view_customer_info_vehicle_booking_history_form_screen_arrive:
			if (!history.getReason().equals("到店")) {
				history.setReason("到店");
				initReasonManualArrive();
			}
			break;
		/*
		 *	添加图片
		 *  
		 * */	
		case R.id.text_view_me_customer_info_vehicle_booking_history_form_screen_imgload:
			// At five images the picker is refused and the control grayed; otherwise the current
			// count is passed as a string so the picker knows how many are already attached.
			if (imgUrls != null && imgUrls.length >= 5) {
				UIUtil.toastLong("一个商谈记录最多添加5张图片");
				initHistoryImgManualGray(true);
			} else {
				initHistoryImgManualGray(false);
				Intent intent = new Intent(this, HistoryFormImgLoadScreen.class);
				if(imgUrls!=null){
					intent.putExtra("key_album_size", String.valueOf(imgUrls.length));
				}
				startActivityForResult(intent, RESULT_CODE_HISTORY_UPLOAD_IMG);
			}  
			break;
		/*
		 * 回访任务
		 * */
		case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_retouch_task:
			// Only the consultant may set tasks; an empty label means no date, otherwise a dialog
			// offers to clear the date or pick again.
			if (App.getUser_2().getId().equals(history.getCustomer().getConsultantId())) { //只有本人客户才能操作
				if (textViewRetouchTaskDate.getText().toString().equals("")) {				//回访任务
					showRetouchTaskDate();	
				} else {
					//已设定时间时，可取消或重新选择
					UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Clearing resets both the stored retouch date and the label, and
							// emptiness of the label is what later means unset.
							history.setRetouchOn(null);
							textViewRetouchTaskDate.setText("");
							textViewRetouchTaskDate.setBackgroundResource(R.drawable.contact_out_big);
						}
					}, "重新选择", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							showRetouchTaskDate();
						}
					});
					
				}
			}
			break;
		case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_arrive_task:
			// Same pattern as the retouch task, but for the shop visit date.
			if (App.getUser_2().getId().equals(history.getCustomer().getConsultantId())) {
				if (textViewArriveTaskDate.getText().toString().equals("")) {
					showArriveTaskDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							textViewArriveTaskDate.setText("");
							textViewArriveTaskDate.setBackgroundResource(R.drawable.contact_arrive_big);
							history.setShopVisitOn(null);
						}
					}, "重新选择", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							showArriveTaskDate();
						}
					});
				}
			}
			break;
		
		case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_booking_car://订车
			// Booking is refused, in this order, for closed customers, remarks, lost entries,
			// loss-request statuses, call reasons and delivered entries.
			if (App.getUser_2().getId().equals(history.getCustomer().getConsultantId())) {
				if("成交客户".equals(history.getCustomer().getStatus())){
					UIUtil.toastLong("已成交，不可选择");
				}else if (history.getReason().equals("备注")){
					UIUtil.toastLong("当前类型为备注，不能修改订车");
				}else{
					if(history.getIsLost()!=null&&history.getIsLost()){
						UIUtil.toastLong("订车和战败不可以同时选择");
					} else{
						if ("订车申请战败".equals(history.getCustomer().getStatus()) || "申请战败".equals(history.getCustomer().getStatus())) {
							UIUtil.toastLong("订车和战败不可以同时选择");
						} else if(history.getReason().equals("来电")||history.getReason().equals("去电")){
							UIUtil.toastLong("当前类型为来电（去电），不能记录订车车型");
						}else{
							if(history.getIsDeal()!=null&&history.getIsDeal()){
								UIUtil.toastLong("已交车不可选择");
							}else{
								// Both branches open the same screen; an existing vehicleCustomer
								// id is passed so that screen can edit the earlier input.
								if (textViewBookingCar.getText().toString().equals("")){
									Intent bookingDeliveryIntent = new Intent(this,HistoryFormBookingDeliveryScreen.class);
									bookingDeliveryIntent.putExtra("key_customer_id",history.getCustomerId());
									bookingDeliveryIntent.putExtra("key_booking_title", "订车");
									if(vehicleCustomer!=null){
										bookingDeliveryIntent.putExtra("key_booking_id",vehicleCustomer.getId());
									}
									startActivityForResult(bookingDeliveryIntent, RESULT_CODE_BOOKING);
								}else{
									Intent bookingDeliveryIntent = new Intent(this,HistoryFormBookingDeliveryScreen.class);
									bookingDeliveryIntent.putExtra("key_customer_id",history.getCustomerId());
									bookingDeliveryIntent.putExtra("key_booking_title", "订车");
									if(vehicleCustomer!=null){
										bookingDeliveryIntent.putExtra("key_booking_id",vehicleCustomer.getId());
									}
									startActivityForResult(bookingDeliveryIntent, RESULT_CODE_BOOKING);
								}			
							}
						}
						
					}
				}
				
			}
			break;
			
		case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_deal://成交


			// Delivery is refused for loss-requested, closed, remark, lost and call cases, and
			// break chooseDeal leaves the labeled block at once. When a delivery is already shown, the
			// user may clear it, which drops vehicleCustomer, or pick again.
			if (App.getUser_2().getId().equals(history.getCustomer().getConsultantId())) {
				if ("订车申请战败".equals(history.getCustomer().getStatus()) || "申请战败".equals(history.getCustomer().getStatus())) {
					UIUtil.toastLong("当前状态是申请战败，您不能进行此操作");
				} else chooseDeal: {
					if("成交客户".equals(history.getCustomer().getStatus())){
						UIUtil.toastLong("已成交，不可选择成交");
						break chooseDeal;
					}
					if (history.getReason().equals("备注")) {
						UIUtil.toastLong("当前类型为备注，不能修改成交车型");
					} else if(history.getIsLost()!=null&&history.getIsLost()){
						UIUtil.toastLong("成交和战败不可以同时选择");
					} else if(history.getReason().equals("来电")||history.getReason().equals("去电")){
						UIUtil.toastLong("当前类型为来电（去电），不能记录成交车型");
					} else{
						// An empty deal label opens the delivery screen; otherwise the user may
						// clear the delivery or choose again.
						if (textViewDealCarSerial.getText().toString().equals("")) {
							Intent deliveryIntent = new Intent(this,HistoryFormBookingDeliveryScreen.class);
							deliveryIntent.putExtra("key_customer_id",history.getCustomerId());
							deliveryIntent.putExtra("key_delivery_title", "交车");
							if(vehicleCustomer!=null){
								deliveryIntent.putExtra("key_booking_id",vehicleCustomer.getId());
							}
							startActivityForResult(deliveryIntent, RESULT_CODE_DELIVERY);
						} else {
							UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Clearing also lifts the back-button block and stops save
									// from copying vehicle fields.
									vehicleCustomer = null;
									recoverDeal();
								}
							}, "重新选择", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									Intent deliveryIntent = new Intent(CustomerInfoVehicleBookingHistoryFormScreen.this,HistoryFormBookingDeliveryScreen.class);
									deliveryIntent.putExtra("key_customer_id",history.getCustomerId());
									deliveryIntent.putExtra("key_delivery_title", "交车");
									if(vehicleCustomer!=null){
										deliveryIntent.putExtra("key_booking_id",vehicleCustomer.getId());
									}
									startActivityForResult(deliveryIntent, RESULT_CODE_DELIVERY);
								}
							});
						}
					}
					
				}
			}
			break;

		case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_lose_reason:
			// Loss is refused for closed, lost or loss-requested customers and for entries already
			// delivered.
			if (App.getUser_2().getId().equals(history.getCustomer().getConsultantId())) {
				if("成交客户".equals(history.getCustomer().getStatus())){
					UIUtil.toastLong("已成交，不可选择申请战败");
				}else {
					
					if ("战败客户".equals(history.getCustomer().getStatus()) || "申请战败".equals(history.getCustomer().getStatus()) || "订车申请战败".equals(history.getCustomer().getStatus())) {
						UIUtil.toastLong("已战败或者已经申请战败，不能再次申请战败");
					} else requestLoss: {
						if("成交客户".equals(history.getCustomer().getStatus())){
							UIUtil.toastLong("已成交，不能选择申请战败");
							break requestLoss;
						}
						if(history.getIsDeal()!=null&&history.getIsDeal()){
							UIUtil.toastLong("成交和战败不可以同时选择");
						} else {
							// An empty label opens the reason picker; otherwise clearing removes
							// every loss field from history and un-grays the deal and booking
							// controls.
							if (textViewLoseReason.getText().toString().equals("")) {
								startActivityForResult(new Intent(this, HistoryFormLoseReasonScreen.class), RESULT_CODE_LOSE_REASON);
							} else {
								UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										textViewLoseReason.setText("");
										textViewLoseReason.setVisibility(View.GONE);
										history.setLoseReason(null);
										history.setLoseReasonRemark(null);
										history.setIsLost(null);
										textViewLoseReasonBg.setVisibility(View.VISIBLE);
										textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
										textViewDealCarSerial.getBackground().setColorFilter(null);
										textViewBookingCar.getBackground().setColorFilter(null);
										textViewBookingCar.setTextColor(getResources().getColor(R.color.main));
									}
								}, "重新选择", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										startActivityForResult(new Intent(CustomerInfoVehicleBookingHistoryFormScreen.this, HistoryFormLoseReasonScreen.class), RESULT_CODE_LOSE_REASON);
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
	 * Uploads the entry's voice file only on Wi-Fi and only when the file exists under
	 * Constants.BASE_PATH; success marks the record synced, failure leaves it for a later try.
	 */
	private void uploadVoiceRecord() {
		/**
		 * 当wifi条件下，上传语音文件
		 * 
		 * */
		if(NetUtil.isWifi()&&history.getVoiceRecord() !=null &&history.getVoiceRecord().getName()!=null){
			String voicePath = Constants.BASE_PATH + history.getVoiceRecord().getName();
			File file = new File(voicePath);
			if(file.exists()){
				QiniuRemoteService.getInstance().uploadVoice(history.getVoiceRecord(), new AsyncCallBack<Response<String>>(){
					@Override
					public void onSuccess(Response<String> response) {
						super.onSuccess(response);
						VoiceRecord voiceRecord = history.getVoiceRecord();
						voiceRecord.setIsSync(true);
						VoiceRecordService.getInstance().save(voiceRecord);
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						
					}});
			}
		}
		
	}

	/**
	 * Incoming call: the arrive and out icons are grayed and disabled, remark hidden, and deal and
	 * booking grayed because calls cannot record them.
	 */
	private void initReasonIn() {
		ImageUtil.gray(imageViewArrive.getDrawable());
		ImageUtil.gray(imageViewOut.getDrawable());
		imageViewArrive.setEnabled(false);
		imageViewOut.setEnabled(false);
		imageViewRemark.setVisibility(View.GONE);
		// The empty branch means the consultant keeps the task controls active; anyone else gets
		// all of them grayed.
		if (App.getUser_2().getId().equals(history.getCustomer().getConsultantId())) {
		} else {
			setAllGray();
		}
		ImageUtil.gray(textViewDealCarSerial.getBackground());
		ImageUtil.gray(textViewBookingCar.getBackground());
		editTextContent.setHint("请输入商谈内容");
	}

	/**
	 * Same as initReasonIn with the in and arrive icons disabled; an exception in the ownership
	 * check is only printed.
	 */
	private void initReasonOut() {
		ImageUtil.gray(imageViewIn.getDrawable());
		ImageUtil.gray(imageViewArrive.getDrawable());
		imageViewIn.setEnabled(false);
		imageViewArrive.setEnabled(false);
		imageViewRemark.setVisibility(View.GONE);
		try {
			if (App.getUser_2().getId().equals(history.getCustomer().getConsultantId())) {
			} else {
				setAllGray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ImageUtil.gray(textViewDealCarSerial.getBackground());
		ImageUtil.gray(textViewBookingCar.getBackground());
		editTextContent.setHint("请输入商谈内容");
	}

	/**
	 * Arrive keeps deal and booking usable, unlike the call layouts.
	 */
	private void initReasonArrive() {
		ImageUtil.gray(imageViewIn.getDrawable());
		ImageUtil.gray(imageViewOut.getDrawable());
		imageViewIn.setEnabled(false);
		imageViewOut.setEnabled(false);
		imageViewRemark.setVisibility(View.GONE);
		if (App.getUser_2().getId().equals(history.getCustomer().getConsultantId())) {
		} else {
			setAllGray();
		}
		editTextContent.setHint("请输入商谈内容");
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initReasonManualArrive() {
		// API 11 and up take a float alpha; older versions take 0 to 255, where 80 is about 0.31,
		// close to 0.3.
		if (Build.VERSION.SDK_INT >= 11) {
			imageViewRemark.setAlpha(0.3f);
			imageViewArrive.setAlpha(1.0f);
		} else {
			imageViewRemark.setAlpha(80);
			imageViewArrive.setAlpha(255);
		}
		// Clears earlier graying before applying the rules below, which gray again where the
		// status requires it.
		textViewDealCarSerial.getBackground().setColorFilter(null);
		textViewBookingCar.getBackground().setColorFilter(null);
		Customer customer = history.getCustomer();
		if ("成交客户".equals(customer.getStatus()) || "订车申请战败".equals(customer.getStatus()) || "战败客户".equals(customer.getStatus())) {
			textViewLoseReason.setText("");
			textViewLoseReason.setVisibility(View.GONE);
			textViewLoseReasonBg.setVisibility(View.VISIBLE);
			textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
			ImageUtil.gray(textViewLoseReasonBg.getBackground());
		} else {
			textViewLoseReasonBg.getBackground().setColorFilter(null);
		}
		textViewBookingCar.setTextColor(getResources().getColor(R.color.main));
		textViewDealCarSerial.setTextColor(getResources().getColor(R.color.main));

		// setOption runs after the un-graying so ownership and closed status still win.
		setOption();
		if ("订车申请战败".equals(history.getCustomer().getStatus())) {
			textViewDealCarSerial.setTextColor(getResources().getColor(R.color.gray));
			ImageUtil.gray(textViewDealCarSerial.getBackground());
		}
		editTextContent.setHint("请输入商谈内容");
	}
	
	@SuppressLint("NewApi")
	private void initHistoryImgManualGray(boolean flag) {
		if (flag) {
			ImageUtil.gray(textViewHistoryImgLoad.getBackground());
		} else {
			textViewHistoryImgLoad.getBackground().setColorFilter(null);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initReasonManualRemark() {
		imageViewIn.setVisibility(View.GONE);
		imageViewOut.setVisibility(View.GONE);
		if (Build.VERSION.SDK_INT >= 11) {
			imageViewArrive.setAlpha(0.3f);
			imageViewRemark.setAlpha(1.0f);
		} else {
			imageViewArrive.setAlpha(80);
			imageViewRemark.setAlpha(255);
		}
		ImageUtil.gray(textViewDealCarSerial.getBackground());
		ImageUtil.gray(textViewBookingCar.getBackground());
		textViewDealCarSerial.setTextColor(getResources().getColor(R.color.gray));
		textViewBookingCar.setTextColor(getResources().getColor(R.color.gray));

		if (App.getUser_2().getId().equals(history.getCustomer().getConsultantId())) {
		} else {
			setAllGray();
		}
		if ("订车申请战败".equals(history.getCustomer().getStatus())) {
			textViewDealCarSerial.setTextColor(getResources().getColor(R.color.gray));
			ImageUtil.gray(textViewDealCarSerial.getBackground());
		}
		setOption();
		editTextContent.setHint("备注用于补充记录商谈内容、下次致电或下次到店时间");
	}

	/**
	 * Grays every task, deal, booking and loss control; the handlers still check ownership
	 * themselves.
	 */
	private void setAllGray() {
		ImageUtil.gray(textViewRetouchTaskDate.getBackground());
		ImageUtil.gray(textViewArriveTaskDate.getBackground());
		ImageUtil.gray(textViewDealCarSerial.getBackground());
		ImageUtil.gray(textViewLoseReasonBg.getBackground());
		ImageUtil.gray(textViewBookingCar.getBackground());
	}

	
	
	
	/*
	 * 交车的时候。需要更改客户数据
	 */
	private void updateCustomer( final int syncWhen) {
		// 同步网络数据
		final Customer customer = history.getCustomer();
		CustomerRemoteService.getInstance().update(history.getCustomer(), null, new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				if (syncWhen == CUSTOMER_SYNC_BEFORE) {
					syncHistory();
				} else {
					routeHistoryAction();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Error 103000 deletes every local record of this customer and closes the screen
				// without sending the entry; any other error still goes on to syncHistory.
				if (errorNo == 103000) {
					CustomerService.getInstance().deleteAllCustomerData(customer.getId());
					UIUtil.toastLong("号码已存在");
					finish();
				} else {
					syncHistory();
				}
			}
		});
	}
	
	
	
	// 客户没有远程id时在服务器创建，否则从服务器拉取客户数据

	private void syncCustomer(final int syncWhen) {
		// 同步网络数据
		if (history.getRemoteCustomerId() == null) {
			final Customer customer = history.getCustomer();
			CustomerRemoteService.getInstance().add(history.getCustomer(), new AsyncCallBack<Response<JsonObject>>() {
				@Override
				public void onSuccess(Response<JsonObject> response) {
					super.onSuccess(response);
					String customerId = null;
					String eventId = null;
					try {
						// The reply should hold "_id" and "eventId"; if reading them fails, a
						// toast shows, and the customer and entry are still saved with null ids
						// before continuing.
						customerId = response.getData().get("_id").getAsString();
						eventId = response.getData().get("eventId").getAsString();
					} catch (Exception e) {
						UIUtil.toastCenter("服务器返回错误，创建不成功");
					}
					customer.setRemoteId(customerId);
					customer.setSaleEventId(eventId);
					CustomerService.getInstance().save(customer);
					// 同时更新history
					history.setRemoteCustomerId(customerId);
					HistoryService.getInstance().save(history);
					// 如果创建成功后
					if (syncWhen == CUSTOMER_SYNC_BEFORE) {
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
						finish();
					} else {
						syncHistory();
					}
				}
			});
		} else {
			CustomerRemoteService.getInstance().queryById(history.getRemoteCustomerId(), new AsyncCallBack<Response<CustomerDTO>>() {

				@Override
				public void onSuccess(Response<CustomerDTO> response) {
					super.onSuccess(response);
					Customer customer = response.getData().toCustomer();
					// Reusing the local row's id makes save update that row instead of inserting a
					// second customer.
					Customer localCustomer = CustomerService.getInstance().getByRemoteIdOwn(customer.getRemoteId(), customer.getSaleEventId());
					if (localCustomer != null) {
						customer.setId(localCustomer.getId());
						CustomerService.getInstance().save(customer);
					} else {
						CustomerService.getInstance().save(customer);
					}
					// The routing below reads the refreshed status.
					history.setCustomer(customer);
					if (syncWhen == CUSTOMER_SYNC_BEFORE) {
						syncHistory();
					} else {
						// The AFTER branch repeats routeHistoryAction's steps inline.
						buttonSave.setEnabled(true);
						UIUtil.dismissLoadingDialog();
						if ("value_reason_manual_remark".equals(reason)) {//手动备注返回
							setResult(RESULT_OK);
						}else if ("value_reason_manual_arrive".equals(reason)) {//手动到店
							setResult(RESULT_OK);//手动到店
						} else if ("到店".equals(history.getReason())) {
							startCustomerInfoScreenFromCall();
						} else if ("来电".equals(history.getReason())) {
							startCustomerInfoScreenFromCall();
						} else if ("去电".equals(history.getReason())) {
							startCustomerInfoScreenFromCall();
						}else{
							setResult(RESULT_OK);
						}
						finish();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A failed fetch still sends the entry (BEFORE), or marks the customer
					// unsynced and routes (AFTER).
					if (syncWhen == CUSTOMER_SYNC_BEFORE) {
						syncHistory();
					} else {
						history.getCustomer().setIsSync(false);
						CustomerService.getInstance().save(history.getCustomer());
						routeHistoryAction();
					}
				}
			});
		}
	}

	/**
	 * Sends the entry: new entries are added, entries with a server id are edited, and every
	 * failure leaves a local unsynced copy and routes; the A, B and C toast endings tell the three
	 * cases apart.
	 */
	private void syncHistory() {
		
		if (history.getRemoteId() == null) {//商谈尚未上传过
			// Without a customer server id the entry cannot be sent, so it and the customer are
			// kept locally as unsynced.
			if(history.getCustomer().getRemoteId() == null){
				UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传A");
				history.setIsSync(false);
				HistoryService.getInstance().save(history);
				if (StringUtil.isNotEmpty(willingLevelNameChoose)) {
					history.getCustomer().setWillingLevel(willingLevelNameChoose);
				}
				history.getCustomer().setIsSync(false);
				CustomerService.getInstance().save(history.getCustomer());
				// The two stored task ids are cleared on the local and add paths once the entry is
				// saved.
				PreferencesUtil.removeString("sp_retouch_task_id");
				PreferencesUtil.removeString("sp_arrive_task_id");
				
				routeHistoryAction();
			}else{
			HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {

				@Override
				public void onSuccess(Response<String> response) {
					super.onSuccess(response);
					history.setIsSync(true);
					// The reply data is the new server id; the message is kept as a task message
					// unless it is the fixed no-task text.
					history.setRemoteId(response.getData());
					if (!"没有完成任务，木有辛苦钱儿".equals(response.getMessage())) {
						// 有任务执行
						history.setTaskMessage(response.getMessage());
					}
					HistoryService.getInstance().save(history);
					// The customer is refreshed after the entry is sent, and that AFTER step
					// closes the screen.
					syncCustomer(CUSTOMER_SYNC_AFTER);
					PreferencesUtil.removeString("sp_retouch_task_id");
					PreferencesUtil.removeString("sp_arrive_task_id");
					showTaskMessage();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传B");
					history.setIsSync(false);
					HistoryService.getInstance().save(history);
					if (StringUtil.isNotEmpty(willingLevelNameChoose)) {
						history.getCustomer().setWillingLevel(willingLevelNameChoose);
					}
					history.getCustomer().setIsSync(false);
					CustomerService.getInstance().save(history.getCustomer());
					PreferencesUtil.removeString("sp_retouch_task_id");
					PreferencesUtil.removeString("sp_arrive_task_id");
					
					
					routeHistoryAction();
					showTaskMessage();
				}
			});
		}
	}else{
		// Edit path: success refreshes the customer the same way; failure marks both the entry and
		// customer unsynced.
		HistoryRemoteService.getInstance().edit(history, new AsyncCallBack<Response<String>>() {

			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				history.setIsSync(true);
				HistoryService.getInstance().save(history);
				syncCustomer(CUSTOMER_SYNC_AFTER);
				showTaskMessage();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传C");
				history.setIsSync(false);
				HistoryService.getInstance().save(history);
				history.getCustomer().setIsSync(false);
				CustomerService.getInstance().save(history.getCustomer());
				routeHistoryAction();
				showTaskMessage();
			}
		});
	}
}

	private void showTaskMessage() {
	}

	private void showRetouchTaskDate() {
		// Returning false keeps the picker open; dates before todayZero are rejected, while today
		// itself passes because midnight is not before midnight.
		UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				if (date.before(todayZero)) {
					UIUtil.toastLong("不能选择今日之前的日期！");
					return false;
				}
				textViewRetouchTaskDate.setBackgroundResource(R.color.white);
				textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));
				history.setRetouchOn(date);
				return true;
			}
		});
	}

	/**
	 * Same rule as the retouch picker, storing the shop visit date.
	 */
	private void showArriveTaskDate() {
		UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				if (date.before(todayZero)) {
					UIUtil.toastLong("不能选择今日之前的日期！");
					return false;
				}
				textViewArriveTaskDate.setBackgroundResource(R.color.white);
				textViewArriveTaskDate.setText(Constants.SDF_YMD.format(date));
				history.setShopVisitOn(date);
				return true;
			}
		});
		
	}

	/**
	 * Undoes a delivery choice: clears the labels, the deal serial and VIN, sets isDeal false,
	 * un-grays the loss control and restores the booking text color.
	 */
	private void recoverDeal() {
		textViewDealCarSerial.setText("");
		textViewDealCarSerial.setBackgroundResource(R.drawable.contact_deal_big);
		textViewDealCarVin.setText("");
		history.setDealSerial(null);
		history.setVinNumber("");
		history.setIsDeal(false);
		textViewLoseReasonBg.getBackground().setColorFilter(null);
		textViewBookingCar.setTextColor(getResources().getColor(R.color.main));
	}

	private void recoverOrder() {
		textViewBookingCar.setText("");
		textViewBookingCar.setBackgroundResource(R.drawable.contact_booking_car_big);
		history.setIsOrder(false);
		textViewLoseReasonBg.getBackground().setColorFilter(null);
	}

	/**
	 * Picks the customer detail screen by status: valid or loss states, booking states, and
	 * anything else the deal screen; it also broadcasts a refresh to the main screen.
	 */
	private void startCustomerInfoScreenFromCall() {
		// The caller receives RESULT_CODE_HISTORY_UPLOAD_IMG rather than RESULT_OK on this path.
		setResult(RESULT_CODE_HISTORY_UPLOAD_IMG);
		Intent intent = null;
		if ("有效客户".equals(history.getCustomer().getStatus()) || "申请战败".equals(history.getCustomer().getStatus()) || "战败客户".equals(history.getCustomer().getStatus())) {
			intent = new Intent(this,CustomerInfoNewScreen.class);
		} else if ("订车客户".equals(history.getCustomer().getStatus()) || "订车申请战败".equals(history.getCustomer().getStatus())) {
			intent = new Intent(this, CustomerInfoBookingNewScreen.class);
		} else {
			intent = new Intent(this, CustomerInfoDealNewScreen.class);
		}
		intent.putExtra("key_customer_id", history.getCustomerId());
		intent.putExtra("key_viewpager_id", "1");
		startActivityForResult(intent, 0);
		
		// 发送到main screen
	    Intent intentRefresh=new Intent();
	    intentRefresh.setAction(MainScreen.MAIN_SCREEN_ACTION_UI_REFRESH);
	    App.getApp().sendBroadcast(intentRefresh); 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data are ignored, so a cancelled sub-screen changes nothing.
		if (data == null) {
			return;
		}
		//处理返回的数据
		switch (requestCode) {
		case RESULT_CODE_TRY_CAR:
			String serialId = data.getStringExtra("key_serial_id");
			if (serialId == null) {
				UIUtil.toastLong("车型选择失败");
				return;
			}
			Serial serial = SerialService.getInstance().load(serialId);
			if (serial == null) {
				UIUtil.toastLong("车型选择失败");
				return;
			}
			history.setTrySerial(serial);
			break;
		case RESULT_CODE_DEAL:
			// Asks for a VIN after a deal choice; the cancel button records the deal with an empty
			// VIN, the confirm button with the typed VIN.
			UIUtil.input(this, "请填写VIN 码,，不填写，点击“取消”按钮跳过", "确定", "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
						try {
							// The cancel handler sets the dialog's private mShowing field through
							// reflection; any exception there is swallowed and the rest of the
							// handler is skipped.
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);

							String dealSerialId = data.getStringExtra("key_serial_id");
							if (dealSerialId == null) {
								UIUtil.toastLong("车型选择失败");
								field.set(dialog, true);
							} else {
								Serial dealSerial = SerialService.getInstance().load(dealSerialId);
								if (dealSerial == null) {
									UIUtil.toastLong("车型选择失败");
									field.set(dialog, true);
								} else {
									textViewDealCarSerial.setText(dealSerial.getName());
									textViewDealCarSerial.setBackgroundResource(R.color.white);
									textViewDealCarVin.setText("");
									history.setDealSerial(dealSerial);
									// The car type is stored as [brand, brand, name], e.g.
									// ["B","B","N"], so setInfo's last-element rule shows the
									// name.
									JsonArray array = new JsonArray();
									JsonPrimitive element = new JsonPrimitive(dealSerial.getBrand());
									array.add(element);
									JsonPrimitive element3 = new JsonPrimitive(dealSerial.getBrand());
									array.add(element3);
									JsonPrimitive element4 = new JsonPrimitive(dealSerial.getName());
									array.add(element4);
									history.setDealCarType(array.toString());
									history.setVinNumber("");
									history.setIsDeal(true);
									field.set(dialog, true);
								}
							}
						} catch (Exception e) {
						}
				}
			}, new UIUtil.InputDialogSaveListener() {
				@Override
				public boolean save(EditText editText) {
					// A VIN shorter than 17 characters keeps the dialog open; 17 or more is
					// accepted with no upper limit.
					if (editText.getText().toString().length() < 17) {
						UIUtil.toastLong("VIN number 位数不正确，请确认！");
						return false;
					} else {
						String dealSerialId = data.getStringExtra("key_serial_id");
						if (dealSerialId == null) {
							UIUtil.toastLong("车型选择失败");
							return false;
						} else {
							Serial dealSerial = SerialService.getInstance().load(dealSerialId);
							if (dealSerial == null) {
								UIUtil.toastLong("车型选择失败");
								return false;
							} else {
								textViewDealCarSerial.setText(dealSerial.getName());
								textViewDealCarSerial.setBackgroundResource(R.color.white);
								textViewDealCarVin.setText("");
								history.setDealSerial(dealSerial);
								JsonArray array = new JsonArray();
								JsonPrimitive element = new JsonPrimitive(dealSerial.getBrand());
								array.add(element);
								JsonPrimitive element3 = new JsonPrimitive(dealSerial.getBrand());
								array.add(element3);
								JsonPrimitive element4 = new JsonPrimitive(dealSerial.getName());
								array.add(element4);
								history.setDealCarType(array.toString());
								history.setVinNumber(editText.getText().toString());
								history.setIsDeal(true);
								return true;
							}
						}
					}
				}
			});
			// Runs as soon as the dialog is shown, before the user answers it.
			ImageUtil.gray(textViewLoseReasonBg.getBackground());
			break;
			/*
			 * 从相册或者相机返回的图片
			 */	
		case RESULT_CODE_HISTORY_UPLOAD_IMG:								
			List<String> listfile = new ArrayList<String>();
			if (data != null) {
				// A camera result carries one path; without it, the album result carries a list of
				// paths.
				String imgPath=data.getStringExtra("key_image_path");			//相机拍照的图片路径
				if(imgPath==null){
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						UIUtil.dismissLoadingDialog();
						if (bundle.getStringArrayList("key_album_path") != null) {
							listfile = bundle.getStringArrayList("key_album_path");			//相册选中的图片列表
							if (listfile != null) {
								// Every album path is appended in order; the image-load control is
								// grayed when the total reaches five.
								for (int i = 0; i < listfile.size(); i++) {
									imgUrls = insert(imgUrls, listfile.get(i));
								}
								if (imgUrls != null && imgUrls.length >= 5) {
									initHistoryImgManualGray(true);
								} else {
									initHistoryImgManualGray(false);
								}
								setImage();
							}
						}
					}
					// The album branch stops here so the camera-file check below never runs for
					// it.
					return;
				}
				File file = new File(imgPath);
				if(file.exists()){
					imgUrls = insert(imgUrls, imgPath);
					if (imgUrls != null && imgUrls.length >= 5) {
						initHistoryImgManualGray(true);
					} else {
						initHistoryImgManualGray(false);
					}
					setImage();
				}else{
					UIUtil.toastLong("拍照未成功，拍照生成文件未存储，请重试！");
				}
			}
			break;
			/*
			 * 点击图片，进行删除
			 * */
		case RESULT_CODE_HISTORY_DELETE_IMG:
			int pos = -1;
			if (data != null) {																		//有数据
				// The pager returns the index to remove as a string, which is parsed to an int.
				pos=Integer.parseInt(data.getStringExtra("key_remote_history_image_id"));					//图片的位置索引
			}
			XLog.d("RESULT_CODE_HISTORY_DELETE_IMGRESULT_CODE_HISTORY_DELETE_IMGRESULT_CODE_HISTORY_DELETE_IMG" + pos);
			if (pos != -1) {
				imgUrls = delete(imgUrls, pos);
			}
			// At five or more the control is only grayed; below five it is un-grayed and the grid
			// rebuilt.
			if (imgUrls != null&& imgUrls.length>= 5) {
				initHistoryImgManualGray(true);
			} else {
				initHistoryImgManualGray(false);
				setImage();
			}
			break;
			
		case RESULT_CODE_BOOKING:
			Long vehicleId = 0L;
			try {
				vehicleId = data.getLongExtra("key_booking_delivery_id", 0);
				if (vehicleId == null) {
					UIUtil.toastLong("订车信息录入失败");
					return;
				}
				// vehicleCustomer is assigned before the serial lookup, so it stays set even when
				// a later step fails or throws.
				vehicleCustomer = VehicleCustomerService.getInstance().load(vehicleId.longValue());
				if (vehicleCustomer == null) {
					UIUtil.toastLong("订车信息录入失败");
					return;
				}
				Serial dealSerial = SerialService.getInstance().load(vehicleCustomer.getDealSerial().getId());
				if (dealSerial == null) {
					UIUtil.toastLong("车型选择失败");
					return;
				}
				textViewBookingCar.setText(dealSerial.getName());
				textViewBookingCar.setBackgroundResource(R.color.white);
				// Booking stores the serial and the [brand, brand, name] car type, sets isOrder
				// and grays the loss control.
				history.setDealSerial(dealSerial);
				JsonArray array = new JsonArray();
				JsonPrimitive element = new JsonPrimitive(dealSerial.getBrand());
				array.add(element);
				JsonPrimitive element1 = new JsonPrimitive(dealSerial.getBrand());
				array.add(element1);
				JsonPrimitive element2 = new JsonPrimitive(dealSerial.getName());
				array.add(element2);
				history.setDealCarType(array.toString());
				history.setIsOrder(true);
				ImageUtil.gray(textViewLoseReasonBg.getBackground());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		
		case RESULT_CODE_DELIVERY:
			Long deliveryId = 0L;
			try {
				deliveryId = data.getLongExtra("key_booking_delivery_id", 0);
				if (deliveryId == null) {
					UIUtil.toastLong("订车信息录入失败");
					return;
				}
				// Same as booking, but it sets isDeal and also grays the booking control.
				vehicleCustomer = VehicleCustomerService.getInstance().load(deliveryId.longValue());
				if (vehicleCustomer == null) {
					UIUtil.toastLong("订车信息录入失败");
					return;
				}
				
				Serial dealSerial = SerialService.getInstance().load(vehicleCustomer.getDealSerial().getId());
				if (dealSerial == null) {
					UIUtil.toastLong("车型选择失败");
					return;
				}
				
				textViewDealCarSerial.setText(dealSerial.getName());
				textViewDealCarSerial.setBackgroundResource(R.color.white);
				textViewDealCarVin.setText("");
				
				history.setDealSerial(dealSerial);
				JsonArray array = new JsonArray();
				JsonPrimitive element = new JsonPrimitive(dealSerial.getBrand());
				array.add(element);
				JsonPrimitive element1 = new JsonPrimitive(dealSerial.getBrand());
				array.add(element1);
				JsonPrimitive element2 = new JsonPrimitive(dealSerial.getName());
				array.add(element2);
				history.setDealCarType(array.toString());
				history.setIsDeal(true);
				
				
				ImageUtil.gray(textViewLoseReasonBg.getBackground());
				ImageUtil.gray(textViewBookingCar.getBackground());
				textViewBookingCar.setTextColor(getResources().getColor(R.color.gray));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		
		case RESULT_CODE_LOSE_REASON:
			String losereason = data.getStringExtra("losereason");
			String sublosereason = data.getStringExtra("sublosereason");
			// Both reason and sub-reason are needed; then the text replaces the background icon
			// and the deal and booking controls are grayed.
			if (losereason == null||sublosereason ==null) {
				UIUtil.toastLong("战败原因选择失败，请重试");
			} else {
				textViewLoseReason.setText(losereason);
				history.setIsLost(true);
				history.setLoseReason(losereason);
				history.setLoseSubreason(sublosereason);
				textViewLoseReasonBg.setVisibility(View.GONE);
				textViewLoseReason.setVisibility(View.VISIBLE);
				textViewLoseReason.setTextSize(14);
				textViewLoseReason.setPadding(10, 0, 10, 0);
				ImageUtil.gray(textViewDealCarSerial.getBackground());
				ImageUtil.gray(textViewBookingCar.getBackground());
				textViewBookingCar.setTextColor(getResources().getColor(R.color.gray));
			}
			break;
		}
	}

	/**
	 * 保存结束后按商谈方式返回或跳转
	 */
	private void routeHistoryAction() {
		// Every save path ends here: the button is re-enabled, the dialog dismissed, and the
		// screen closed.
		buttonSave.setEnabled(true);
		UIUtil.dismissLoadingDialog();
		// The intent reason is checked first, so a manual arrive, whose stored reason is also
		// "到店", returns RESULT_OK instead of opening the detail screen.
		if ("value_reason_manual_remark".equals(reason)) {//手动备注返回
			setResult(RESULT_OK);
		}else if ("value_reason_manual_arrive".equals(reason)) {//手动到店
			setResult(RESULT_OK);//手动到店
		} else if ("到店".equals(history.getReason())) {
			startCustomerInfoScreenFromCall();
		} else if ("来电".equals(history.getReason())) {
			startCustomerInfoScreenFromCall();
		} else if ("去电".equals(history.getReason())) {
			startCustomerInfoScreenFromCall();
		}else{
			setResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * 点击手机返回键， 来电和去电都要回到客户主界面
	 */
	@Override
	public void onBackPressed() {
		// Call-started screens open the customer detail first; finish() is called here in place of
		// the default back handling.
		if ("value_reason_in".equals(reason)||"value_reason_out".equals(reason)) {
			startCustomerInfoScreenFromCall();
		}
		finish();
	}

	private void initBase() {
		// Both outcomes end in setStages; success also saves each stage locally so the failure
		// path can rebuild from the cache.
		StageLabelsRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {

			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				List<StageLabelsDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<StageLabelsDTO>>() {
				}.getType());
				
				if (list != null && list.size() > 0) {
					List<String> stageList = new ArrayList<String>();
					// Lists are reset before filling, so a step missing from the reply ends up
					// empty instead of keeping old labels.
					stageOneList = new ArrayList<String>();
					stageTwoList = new ArrayList<String>();
					stageThreeList = new ArrayList<String>();
					stageFourList = new ArrayList<String>();
					stageFiveList = new ArrayList<String>();
					stageSixList = new ArrayList<String>();
					for (StageLabelsDTO stageLabelsDTO : list) {
						StageLabelsService.getInstance().save(stageLabelsDTO.toStageLabels());
						stageList.add(stageLabelsDTO.getPhase());
						// Steps come as numeric text and are truncated: "3.0" becomes "3"; steps
						// outside 1 to 6 only add a phase name.
						String step = String.valueOf((int)Double.parseDouble(stageLabelsDTO.getStep()));
						if("1".equals(step)){
							stageOneList = Arrays.asList(stageLabelsDTO.getTag());
							for (String el: stageOneList) {
								XLog.d(el);
							}
						}
						if("2".equals(step)){
							stageTwoList = Arrays.asList(stageLabelsDTO.getTag());
							for (String el: stageTwoList) {
								XLog.d(el);
							}
						}
						if("3".equals(step)){
							stageThreeList = Arrays.asList(stageLabelsDTO.getTag());
							for (String el: stageThreeList) {
								XLog.d(el);
							}
						}
						if("4".equals(step)){
							stageFourList = Arrays.asList(stageLabelsDTO.getTag());
							for (String el: stageFourList) {
								XLog.d(el);
							}
						}
						if("5".equals(step)){
							stageFiveList = Arrays.asList(stageLabelsDTO.getTag());
							for (String el: stageFiveList) {
								XLog.d(el);
							}
						}
						if("6".equals(step)){
							stageSixList = Arrays.asList(stageLabelsDTO.getTag());
							for (String el: stageSixList) {
								XLog.d(el);
							}
						}
					}
					historyStages = stageList;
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
						String step = String.valueOf((int)Double.parseDouble(stage.getStep()));
						if("1".equals(step)){
							// Cached labels are stored as a JSON array string and parsed back into
							// a list.
							stageOneList  = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
						}
						if("2".equals(step)){
							stageTwoList  = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
						}
						if("3".equals(step)){
							stageThreeList  = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
						}
						if("4".equals(step)){
							stageFourList  = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
						}
						if("5".equals(step)){
							stageFiveList  = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
						}
						if("6".equals(step)){
							stageSixList  = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
						}
					}
					historyStages = stageList;
				}
				setStages();
			}
		});
	}

	private void setStages() {
		XLog.d("DDDDDDDDDDDDDDDDDDDDDDDD"+historyStages.size());
		// The grid is built only when phases exist and step 1 has labels; otherwise gridAdapter
		// stays null.
		if (historyStages.size() > 0) {
			historyStageLabels = stageOneList;//先用第一阶段的标签建立适配器
			if(historyStageLabels==null||historyStageLabels.size()==0){
				return;
			}
			gridAdapter = new HistoryStagesGridAdapter(this, historyStageLabels);
			gridViewStage.setAdapter(gridAdapter);
			gridViewStage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Only the consultant can toggle labels.
						if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
							UIUtil.toastLong("非本人客户，不必选择阶段和标签");
						} else {
							gridAdapter.chiceState(position);
						}
				}
			});
			// Switches the new grid from the step-1 labels to the "签约" phase.
			setDefaultStages("签约"); //默认阶段为签约
		}
		
	}

	/**
	 * 多选标签的适配类
	 */
	public class HistoryStagesGridAdapter extends BaseAdapter {
		/**
		 * Checkbox grid with a parallel boolean array; refresh swaps the label list and clears
		 * every selection.
		 */
		String stages = "";
		private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
		private List<String> stagesCheckBoxList = new ArrayList<String>();
		private Context mContext;
		private LayoutInflater mInflater;
		private boolean[] isChice;

		public HistoryStagesGridAdapter(Context context, List<String> stagesCheckBoxList) {
			mContext = context;
			this.stagesCheckBoxList = stagesCheckBoxList;
			// One flag per label, all false at start.
			isChice = new boolean[stagesCheckBoxList.size()];//这个数组是用来记录选中的为true，未选中的为false；
			for (int i = 0; i < stagesCheckBoxList.size(); i++) {
				isChice[i] = false;
			}
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public List<CheckBox> getCheckBoxList() {
			return this.checkBoxList;
		}

		public int getCount() {
			return stagesCheckBoxList.size();
		}

		public Object getItem(int position) {
			return stagesCheckBoxList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryStagesGridHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.history_stages_container_item, null);
				holder = new HistoryStagesGridHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box_history_stage_grid_item);
				convertView.setTag(holder);
			} else {
				holder = (HistoryStagesGridHolder) convertView.getTag();
			}

			holder.checkBox.setPadding(4, 4, 4, 4);
			holder.checkBox.setBackgroundResource(R.drawable.history_stages_checkbox_selector);
			// A transparent button drawable leaves only the selector background to show the
			// checked state.
			holder.checkBox.setButtonDrawable(android.R.color.transparent);
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {

				}
			});

			String info = stagesCheckBoxList.get(position);
			if (info != null) {
				holder.checkBox.setText(info);
			}

			// The checked state always comes from isChice, so reused views show the right state.
			if (isChice[position]) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			// Each bind appends the checkbox, so the list grows with every getView call.
			checkBoxList.add(holder.checkBox);
			return convertView;
		}
		//每点击一次，则isChice对应位置改变状态；
		public void chiceState(int post) {
			// Toggles one flag and redraws the grid.
			isChice[post] = !isChice[post];
			notifyDataSetChanged();
		}
		
		/**
		 * Called on each phase change, so labels picked in one phase are dropped when switching to
		 * another.
		 */
		public void refresh(List<String>list) {
			stagesCheckBoxList = list;
			isChice = new boolean[stagesCheckBoxList.size()];
			for (int i = 0; i < stagesCheckBoxList.size(); i++) {
				isChice[i] = false;
			}
			notifyDataSetChanged();
		}

		private class HistoryStagesGridHolder {
			public CheckBox checkBox;
		}
		/**
		 * @Description: 获取所有被选中的标签内容
		 * @return 选中的标签（字符串形式）
		 */
		public StringBuffer getSelectStages() {
			// Joins checked labels with a trailing comma: with [a,b,c] and 0 and 2 checked the
			// result is "a,c,".
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < stagesCheckBoxList.size(); i++) {
				if(isChice[i]){
					sb.append(stagesCheckBoxList.get(i)+",");
				}
			}
			return sb;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {
			// A non-owner returns early; if the check throws, the exception is printed and the
			// change still applies.
			if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
				UIUtil.toastLong("非本人客户，不必选择阶段和标签");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Each button sets its label list, highlights its own text and radio, and fixes the stored
		// phase name; the mapping runs one to six over "确定需求", "确定预算", "选择车型", "议价", "签约", "交车".
		if(checkedId == radioButtonOne.getId()){		//如果是阶段一  改变当前标签集合
			historyStageLabels = stageOneList;
			/*
			 * 当前阶段高亮显示
			 * 
			 * */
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
			
			historyStagesSel = "确定需求";
		}
		else if(checkedId == radioButtonTwo.getId()){	//如果是阶段二	同上
			historyStageLabels = stageTwoList;
			
			/*
			 * 当前阶段高亮显示
			 * 
			 * */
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
			
			historyStagesSel = "确定预算";
		}
		else if(checkedId == radioButtonThree.getId()){
			historyStageLabels = stageThreeList;
			/*
			 * 当前阶段高亮显示
			 * */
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
			
			historyStagesSel = "选择车型";
		}else if(checkedId == radioButtonFour.getId()){
			historyStageLabels = stageFourList;
			/*
			 * 当前阶段高亮显示
			 * 
			 * */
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
			
			historyStagesSel = "议价";
		}else if(checkedId == radioButtonFive.getId()){
			historyStageLabels = stageFiveList;
			/*
			 * 当前阶段高亮显示
			 * 
			 * */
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
			
			
			historyStagesSel = "签约";
		}else if(checkedId == radioButtonSix.getId()){
			historyStageLabels = stageSixList;
			
			/*
			 * 当前阶段高亮显示
			 * 
			 * */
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
			
			historyStagesSel = "交车";
		}
		// The adapter may not exist yet if stages have not loaded.
		if(gridAdapter!=null){
			gridAdapter.refresh(historyStageLabels);
		}
	}

	/**
	 * Sets the phase name first; check() fires onCheckedChanged, which sets the same name and
	 * refreshes, and an unknown name leaves the radio unchanged.
	 */
	private void setDefaultStages(String info) {
		historyStagesSel = info;
		if("确定需求".equals(info)){
			historyStageLabels = stageOneList;
			radioGroupPhase.check(radioButtonOne.getId());
		}else if("确定预算".equals(info)){
			historyStageLabels = stageTwoList;
			radioGroupPhase.check(radioButtonTwo.getId());
		}else if("选择车型".equals(info)){
			historyStageLabels = stageThreeList;
			radioGroupPhase.check(radioButtonThree.getId());
		}else if("议价".equals(info)){
			historyStageLabels = stageFourList;
			radioGroupPhase.check(radioButtonFour.getId());
		}else if("签约".equals(info)){
			historyStageLabels = stageFiveList;
			radioGroupPhase.check(radioButtonFive.getId());
		}else if("交车".equals(info)){
			historyStageLabels = stageSixList;
			radioGroupPhase.check(radioButtonSix.getId());
		}
		
		// Expects gridAdapter to exist; setStages creates it before calling this.
		gridAdapter.refresh(historyStageLabels);
	}

	/**
	 * Rebuilds the image adapter each time; an empty or null list hides the grid, and a tap opens
	 * the pager with that index.
	 */
	private void setImage() {
		if(imgUrls!=null&&imgUrls.length>0){
			gridViewImg.setVisibility(View.VISIBLE);
			gridAdapterImg = new HistoryFormScreenGridViewImgAdapter(imgUrls, this);
			gridViewImg.setAdapter(gridAdapterImg);
			gridViewImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					imageBrower(position,imgUrls);
				}
			});
		}else{
			gridViewImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns a new array one longer with value at the end: [a,b] plus c gives [a,b,c]; null gives
	 * [c].
	 */
	public String[] insert(String[] arr, String value) {
		String[] tmp;
		if (arr != null) {
			int size = arr.length;
			tmp = new String[size + 1];
			System.arraycopy(arr, 0, tmp, 0, size);
			tmp[size] = value;
		} else {
			tmp = new String[]{value}; 
		}
		return tmp;
	}

	/**
	 * Copies the parts before and after index into a shorter array: [a,b,c] at index 1 copies a,
	 * then c, giving [a,c].
	 */
	public String[] delete(String[] arr, int index) {
		int size = arr.length;
		String[] tmp = new String[size - 1];
		System.arraycopy(arr, 0, tmp, 0, index);
		System.arraycopy(arr, index + 1, tmp, index, tmp.length - index);
		return tmp;
	}
	
	/**
	 * 放大展示图片
	 * @param position 点击的图片位置
	 * @param urls 图片路径
	 */
	private void imageBrower(int position, String[] urls) {
		try {
			Intent intent = new Intent(this, HistoryFormImagePagerFragment.class);
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", position);  
			intent.putExtra("image_title", true);
			startActivityForResult(intent, RESULT_CODE_HISTORY_DELETE_IMG);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**点击空白处隐藏键盘*/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down that reaches the activity hides the keyboard for the focused view, then
		// normal handling goes on.
		InputMethodManager imm =(InputMethodManager)getSystemService(Context.
				INPUT_METHOD_SERVICE);
		if(event.getAction()==MotionEvent.ACTION_DOWN){ 
			System.out.println("down");
			if(getCurrentFocus()!=null &&getCurrentFocus().getWindowToken()!=null){ 
			     imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
			       InputMethodManager.HIDE_NOT_ALWAYS); 
			}
		}
		return super.onTouchEvent(event);
	}

}
