package cn.obrotec.sa.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.app.service.lead.HistoryImageAppService;
import cn.obrotec.sa.dao.ArriveTask;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.QiniuRemoteService;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.ArriveTaskService;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.RetouchTaskService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.HistoryFormScreenGridViewImgAdapter;
import cn.obrotec.sa.ui.fragment.HistoryFormImagePagerFragment;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Follow-up form for a deal or retained customer (成交/保有客户): contact type, content, next
 * retouch date and up to five photos. It is opened with key_reason plus key_customer_id, or key_id
 * for a stored history. From here the customer can also be re-opened as an intention
 * (CustomerFormDealNewScreen) or can introduce a new customer (CustomerFormNewScreen); both close
 * this screen through instance once saved. Deal customers have no stage, willing level, booking
 * or loss on this form.
 */
public class CustomerInfoVehicleHistoryFormScreen extends Screen {

	public static Activity instance = null;

	public static final int RESULT_CODE_HISTORY_UPLOAD_IMG = 5;			//图片上传
	public static final int RESULT_CODE_HISTORY_DELETE_IMG = 6;			//图片删除
	private static final int IMAGE_NUM = 5;
	private static final List<String> REASON_KEYS = Arrays.asList("value_reason_arrive", "value_reason_out",
			"value_reason_in", "value_reason_manual_remark", "value_reason_manual_arrive");
	/** The contact type of each key above; the first four also match the order of reasonViews. */
	private static final String[] REASONS = {"到店", "去电", "来电", "备注", "到店"};

	@InjectView(R.id.button_customer_info_vehicle_history_form_screen_save)
	private Button buttonSave;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_history_form_screen_name)
	private TextView textViewName;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_history_form_screen_phone)
	private TextView textViewPhone;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_history_form_screen_car_type)
	private TextView textViewCarType;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_history_form_screen_last_history)
	private TextView textViewLastHistory;
	@InjectView(R.id.edit_text_customer_info_vehicle_booking_history_form_screen_content)
	private EditText editTextContent;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_history_form_screen_retouch_task_date)
	private TextView textViewRetouchTaskDate;
	@InjectView(R.id.grid_View_customer_info_vehicle_booking_history_form_screen_img)
	private NoScrollGridView gridViewImg;
	private ImageView[] reasonViews;

	private String reason;
	private History history;
	private Customer customer;
	/** Local paths of the picked photos, in display order. */
	private final ArrayList<String> imgUrls = new ArrayList<String>();

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.customer_info_vehicle_history_form_screen);
		PushAgent.getInstance(this).onAppStart();
		instance = this;
		reasonViews = new ImageView[] {
				(ImageView) findViewById(R.id.image_view_customer_info_vehicle_booking_history_form_screen_arrive),
				(ImageView) findViewById(R.id.image_view_customer_info_vehicle_booking_history_form_screen_out),
				(ImageView) findViewById(R.id.image_view_customer_info_vehicle_booking_history_form_screen_in),
				(ImageView) findViewById(R.id.image_view_customer_info_vehicle_booking_history_form_screen_remark)};
		editTextContent.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void initData() {
		super.initData();
		reason = getIntent().getStringExtra("key_reason");
		String error = REASON_KEYS.contains(reason) ? loadHistory() : "参数错误";
		if (error != null) {
			UIUtil.toastLong(error);
			finish();
			return;
		}
		customer = history.getCustomer();
		history.setReason(REASONS[REASON_KEYS.indexOf(reason)]);
		long scheduleDate = getIntent().getLongExtra("key_schedule_date", 0);
		if (scheduleDate != 0) {
			textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(new Date(scheduleDate)));
		}
		textViewName.setText(customer.getName());
		textViewPhone.setText(customer.getPhone());
		try {
			String[] carTypes = new Gson().fromJson(customer.getCarType(), String[].class);
			textViewCarType.setText(carTypes[carTypes.length - 1]);
		} catch (Exception e) {
			textViewCarType.setText("");
		}
		if (customer.getLatestContactOn() != null) {
			textViewLastHistory.setText("上次商谈:" + DateUtil.richFormat(customer.getLatestContactOn()));
		}
		showReason();
		setImage();
	}

	/**
	 * Loads the history of key_id, or starts one for key_customer_id with the picked call of a
	 * retouch task or the arrive task. Returns the message to show when the extras don't fit.
	 */
	private String loadHistory() {
		long historyId = getIntent().getLongExtra("key_id", 0);
		if (historyId != 0) {
			history = HistoryService.getInstance().load(historyId);
			if (history != null && history.getRemoteId() != null) {
				uploadVoiceRecord();
			}
			return history == null ? "数据获取失败" : null;
		}
		Customer c = CustomerService.getInstance().load(getIntent().getLongExtra("key_customer_id", 0));
		if (c == null) {
			return "数据获取失败";
		}
		history = new History();
		history.setCustomer(c);
		history.setRemoteCustomerId(c.getRemoteId());
		history.setUser(App.getUser_2());
		history.setUserPhone(App.getUser_2().getPhone());
		history.setContactOn(new Date());
		history.setCustomerPhone(c.getPhone());
		long callOn = getIntent().getLongExtra("key_calldate_on", 0);
		int duration = getIntent().getIntExtra("key_duration", 0);
		if (callOn != 0 && duration != 0) {
			String retouchTaskId = getIntent().getStringExtra("key_retouch_task_id");
			if (retouchTaskId == null || RetouchTaskService.getInstance().load(retouchTaskId) == null) {
				return "回访任务id传递失败";
			}
			history.setCallOn(new Date(callOn));
			history.setCallDuration(duration);
			history.setRetouchTaskId(retouchTaskId);
			history.setIsManual(true);
		}
		if ("value_reason_arrive".equals(reason)) {
			String arriveTaskId = getIntent().getStringExtra("key_arrive_task_id");
			ArriveTask arriveTask = arriveTaskId == null ? null : ArriveTaskService.getInstance().load(arriveTaskId);
			if (arriveTask == null || !c.getId().equals(arriveTask.getCustomerId())) {
				return "到店任务id传递失败";
			}
			history.setArriveTaskId(arriveTaskId);
		}
		return null;
	}

	/** Sends the history's call recording on Wi-Fi; a failure leaves it for VoiceRecordAppService. */
	private void uploadVoiceRecord() {
		final VoiceRecord voiceRecord = history.getVoiceRecord();
		if (NetUtil.isWifi() && voiceRecord != null) {
			QiniuRemoteService.getInstance().uploadVoice(voiceRecord, new AsyncCallBack<Response<String>>() {
				@Override
				public void onSuccess(Response<String> response) {
					super.onSuccess(response);
					voiceRecord.setIsSync(true);
					VoiceRecordService.getInstance().save(voiceRecord);
				}
			});
		}
	}

	/**
	 * Highlights the contact type. A manual entry may switch between visit and remark; the type of
	 * a call or an arrive task is fixed, so only its icon shows.
	 */
	private void showReason() {
		boolean manual = isManual();
		for (int i = 0; i < reasonViews.length; i++) {
			boolean current = REASONS[i].equals(history.getReason());
			reasonViews[i].setVisibility(current || (manual && (i == 0 || i == 3)) ? View.VISIBLE : View.GONE);
			reasonViews[i].setAlpha(current ? 1.0f : 0.3f);
		}
		editTextContent.setHint("备注".equals(history.getReason()) ? "备注用于补充记录商谈内容、下次致电或下次到店时间" : "请输入商谈内容");
	}

	private boolean isManual() {
		return reason.startsWith("value_reason_manual");
	}

	private boolean isMine() {
		return App.getUser_2().getId().equals(customer.getConsultantId());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.button_customer_info_vehicle_history_form_screen_save:
			save();
			break;
		case R.id.text_view_me_customer_info_vehicle_history_form_screen_imgload:
			if (imgUrls.size() >= IMAGE_NUM) {
				UIUtil.toastLong("一个商谈记录最多添加5张图片");
			} else {
				Intent intent = new Intent(this, HistoryFormImgLoadScreen.class);
				intent.putExtra("key_album_size", String.valueOf(imgUrls.size()));
				startActivityForResult(intent, RESULT_CODE_HISTORY_UPLOAD_IMG);
			}
			break;
		case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_retouch_task:
			// Only the customer's own consultant plans the next retouch; a set date may be cleared.
			if (!isMine()) {
				break;
			}
			if (textViewRetouchTaskDate.length() == 0) {
				showRetouchTaskDate();
			} else {
				UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						history.setRetouchOn(null);
						textViewRetouchTaskDate.setText("");
					}
				}, "重新选择", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showRetouchTaskDate();
					}
				});
			}
			break;
		default:
			int index = Arrays.asList(reasonViews).indexOf(v);
			if (index == 0 || index == 3) {
				if (isManual()) {
					history.setReason(REASONS[index]);
					showReason();
				}
			}
		}
	}

	/** Dates before today are refused and the picker stays open. */
	private void showRetouchTaskDate() {
		UIUtil.date(this, history.getRetouchOn(), new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				if (date.before(DateUtil.getTodayZero())) {
					UIUtil.toastLong("不能选择今日之前的日期！");
					return false;
				}
				textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));
				history.setRetouchOn(date);
				return true;
			}
		});
	}

	/**
	 * Re-opens the customer as an intention (再购): CustomerFormDealNewScreen updates the customer and
	 * records this contact as its conversion history.
	 */
	public void onConversion(View v) {
		if (checkLinked()) {
			Intent intent = new Intent(this, CustomerFormDealNewScreen.class);
			intent.putExtra("key_customer_id", customer.getId());
			intent.putExtra("key_isdeal_id", true);
			intent.putExtra("key_id", history.getId() == null ? 0L : history.getId());
			intent.putExtra("key_conversion_id", customer.getRemoteId());
			intent.putExtra("key_conversion_reason", history.getReason());
			intent.putExtra("key_conversion_content", editTextContent.getText().toString());
			intent.putExtra("key_conversion_images", saveImages());
			startActivity(intent);
		}
	}

	/**
	 * Creates a new customer introduced by this one (转介绍); CustomerFormFragment records this
	 * contact on the introducer.
	 */
	public void onIntroduce(View v) {
		if (checkLinked()) {
			Intent intent = new Intent(this, CustomerFormNewScreen.class);
			intent.putExtra("key_introducer_id", customer.getRemoteId());
			intent.putExtra("key_introducer_reason", history.getReason());
			intent.putExtra("key_introducer_content", editTextContent.getText().toString());
			startActivity(intent);
		}
	}

	/** Both follow-on forms find the customer by its remote id among the user's own customers. */
	private boolean checkLinked() {
		if (!isMine()) {
			UIUtil.toastLong("非本人客户，不能操作");
		} else if (customer.getRemoteId() == null) {
			UIUtil.toastLong("客户尚未同步，请稍后再试");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Stores each picked photo as a HistoryImage for HistoryImageAppService to upload. Returns the
	 * names, comma separated, or null when there is none.
	 */
	private String saveImages() {
		StringBuilder sb = new StringBuilder();
		long now = System.currentTimeMillis();
		for (int i = 0; i < imgUrls.size(); i++) {
			if (new File(imgUrls.get(i)).exists()) {
				HistoryImage historyImage = new HistoryImage();
				historyImage.setIsUploaded(false);
				historyImage.setIsSync(false);
				historyImage.setName(App.getUser_2().getId() + "_" + (now + i));
				historyImage.setUri(imgUrls.get(i));
				HistoryImageService.getInstance().save(historyImage);
				sb.append(sb.length() == 0 ? "" : ",").append(historyImage.getName());
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	/**
	 * Saves the history locally, then sends it: a customer not yet on the server is added first.
	 * Whatever the server answers, the screen ends in done().
	 */
	private void save() {
		String images = saveImages();
		if (images != null) {
			history.setImages(images);
		}
		history.setDescription(editTextContent.getText().toString());
		history.setIsSync(false);
		History historyLocal = HistoryService.getInstance().getBySave(history);
		if (historyLocal != null) {
			history.setId(historyLocal.getId());
		}
		HistoryService.getInstance().save(history);
		buttonSave.setEnabled(false);
		UIUtil.showLoadingDialog(this);
		if (customer.getRemoteId() != null) {
			sendHistory();
			return;
		}
		CustomerRemoteService.getInstance().add(customer, new AsyncCallBack<Response<JsonObject>>() {
			@Override
			public void onSuccess(Response<JsonObject> response) {
				super.onSuccess(response);
				try {
					customer.setRemoteId(response.getData().get("_id").getAsString());
					customer.setSaleEventId(response.getData().get("eventId").getAsString());
				} catch (Exception e) {
					UIUtil.toastCenter("服务器返回错误，创建不成功");
				}
				CustomerService.getInstance().save(customer);
				history.setRemoteCustomerId(customer.getRemoteId());
				HistoryService.getInstance().save(history);
				sendHistory();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (errorNo == 103000) {
					CustomerService.getInstance().deleteAllCustomerData(customer.getId());
					UIUtil.toastLong("号码已存在");
					UIUtil.dismissLoadingDialog();
					finish();
				} else {
					keepLocal();
				}
			}
		});
	}

	/** Adds or edits the history on the server; adding also closes its retouch or arrive task there. */
	private void sendHistory() {
		if (history.getRemoteCustomerId() == null) {
			keepLocal();
			return;
		}
		final boolean adding = history.getRemoteId() == null;
		AsyncCallBack<Response<String>> callBack = new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				history.setIsSync(true);
				if (adding) {
					history.setRemoteId(response.getData());
					// Any other message tells of a task done with this history.
					if (!"没有完成任务，木有辛苦钱儿".equals(response.getMessage())) {
						history.setTaskMessage(response.getMessage());
					}
				}
				HistoryService.getInstance().save(history);
				refreshCustomer();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				keepLocal();
			}
		};
		if (adding) {
			HistoryRemoteService.getInstance().add(history, callBack);
		} else {
			HistoryRemoteService.getInstance().edit(history, callBack);
		}
	}

	/** Takes the server's copy of the customer, which now counts this contact. */
	private void refreshCustomer() {
		CustomerRemoteService.getInstance().queryById(customer.getRemoteId(), new AsyncCallBack<Response<CustomerDTO>>() {
			@Override
			public void onSuccess(Response<CustomerDTO> response) {
				super.onSuccess(response);
				Customer remote = response.getData().toCustomer();
				remote.setId(customer.getId());
				CustomerService.getInstance().save(remote);
				done();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				customer.setIsSync(false);
				CustomerService.getInstance().save(customer);
				done();
			}
		});
	}

	/** The history and customer stay unsynced for the background upload. */
	private void keepLocal() {
		UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传");
		history.setIsSync(false);
		HistoryService.getInstance().save(history);
		customer.setIsSync(false);
		CustomerService.getInstance().save(customer);
		done();
	}

	/** Result 5 makes the callers re-sync; a call or visit then shows the customer. */
	private void done() {
		PreferencesUtil.removeString("sp_retouch_task_id");
		PreferencesUtil.removeString("sp_arrive_task_id");
		if (NetUtil.isWifi()) {
			startService(new Intent(this, HistoryImageAppService.class));
		}
		UIUtil.dismissLoadingDialog();
		setResult(5);
		if (!isManual()) {
			startCustomerInfoScreen();
		}
		finish();
	}

	private void startCustomerInfoScreen() {
		Intent intent = new Intent(this, CustomerInfoDealNewScreen.class);
		intent.putExtra("key_customer_id", customer.getId());
		intent.putExtra("key_viewpager_id", "1");
		startActivity(intent);
		sendBroadcast(new Intent(MainScreen.MAIN_SCREEN_ACTION_UI_REFRESH));
	}

	/** After a call the customer is shown even when nothing was saved. */
	@Override
	public void onBackPressed() {
		if (customer != null && ("value_reason_in".equals(reason) || "value_reason_out".equals(reason))) {
			setResult(5);
			startCustomerInfoScreen();
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		if (requestCode == RESULT_CODE_HISTORY_UPLOAD_IMG) {
			String imgPath = data.getStringExtra("key_image_path");			//相机拍照的图片路径
			ArrayList<String> album = data.getStringArrayListExtra("key_album_path");	//相册选中的图片
			if (imgPath != null && new File(imgPath).exists()) {
				imgUrls.add(imgPath);
			} else if (imgPath != null) {
				UIUtil.toastLong("拍照未成功，拍照生成文件未存储，请重试！");
			} else if (album != null) {
				imgUrls.addAll(album);
			}
		} else if (requestCode == RESULT_CODE_HISTORY_DELETE_IMG) {
			String pos = data.getStringExtra("key_remote_history_image_id");		//图片的位置索引
			if (pos != null && !"-1".equals(pos)) {
				imgUrls.remove(Integer.parseInt(pos));
			}
		}
		setImage();
	}

	/** Shows the photos; tapping one opens the viewer, which may return its index to delete. */
	private void setImage() {
		gridViewImg.setVisibility(imgUrls.isEmpty() ? View.GONE : View.VISIBLE);
		final String[] urls = imgUrls.toArray(new String[imgUrls.size()]);
		gridViewImg.setAdapter(new HistoryFormScreenGridViewImgAdapter(urls, this));
		gridViewImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CustomerInfoVehicleHistoryFormScreen.this, HistoryFormImagePagerFragment.class);
				intent.putExtra("image_urls", urls);
				intent.putExtra("image_index", position);
				intent.putExtra("image_title", true);
				startActivityForResult(intent, RESULT_CODE_HISTORY_DELETE_IMG);
			}
		});
	}
}
