/*
 * Displays one sale lead as a read-only page and keeps it in step with the local store and the
 * remote service. initView pre-fills name and phone from the launching intent, wires the click
 * listeners and builds the confirmation dialog. initData reads the lead id and calls initAllData,
 * which loads the lead and its history, fills every view through showCustomerInfo, and uploads the
 * lead when it is not yet synced. Clicks open the edit form or the SMS screen for the main or
 * backup phone, or confirm through delDialog before saving a contact. The shared customer field is
 * replaced on every reload, and the dialog callbacks read it when they run.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.SaleLeadRemoteService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.ui.SMSSendScreen;
import cn.obrotec.sa.ui.SaleLeadFormScreen;
import cn.obrotec.sa.ui.SaleLeadInfoNewScreen;
import cn.obrotec.sa.ui.dialog.MyDialog;
import cn.obrotec.sa.util.ManagerContactUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.List;

import roboguice.inject.InjectView;

public class SaleLeadInfoFragment extends StateFragment implements
		OnClickListener {

	@InjectView(R.id.edit_text_salelead_info_new_fragment_name)
	private EditText editTextName;
	@InjectView(R.id.edit_text_salelead_info_new_fragment_phone)
	private EditText editTextPhone;
	@InjectView(R.id.edit_text_salelead_info_new_fragment_backup_phone)
	private EditText editTextBackupPhone;
	@InjectView(R.id.edit_text_salelead_info_new_fragment_weixin)
	private EditText editTextWeixin;
	@InjectView(R.id.edit_text_salelead_info_new_fragment_address)
	private EditText editTextAddress;
	@InjectView(R.id.edit_text_salelead_info_new_fragment_remark)
	private EditText editTextRemark;

	@InjectView(R.id.image_view_salelead_info_new_fragment_sms)
	private ImageView imageViewSms;
	@InjectView(R.id.image_view_salelead_info_new_fragment_transfer_contact)
	private ImageView imageViewTransferContact;
	@InjectView(R.id.image_view_salelead_info_new_fragment_backup_sms)
	private ImageView imageViewBackUpSms;
	@InjectView(R.id.image_view_salelead_info_new_fragment_backup_transfer_contact)
	private ImageView imageViewBackUpTransferContact;

	@InjectView(R.id.text_view_salelead_info_new_fragment_create_reason)
	private TextView textViewCreateReason;
	@InjectView(R.id.text_view_salelead_info_new_fragment_sex)
	private TextView textViewSex;
	@InjectView(R.id.text_view_salelead_info_new_fragment_serial)
	private TextView textViewSerial;
	@InjectView(R.id.text_view_salelead_info_new_fragment_profession)
	private TextView textViewProfession;
	@InjectView(R.id.linear_layout_salelead_info_new_fragment_remark)
	private LinearLayout linearLayoutRemark;

	@InjectView(R.id.linear_layout_salelead_info_new_fragment_fenpei)
	private LinearLayout linearLayoutFenpei;
	@InjectView(R.id.text_view_salelead_info_new_fragment_fenpei)
	private TextView textViewFenpei;

	@InjectView(R.id.text_view_salelead_info_new_fragment_pre_pay_mode)
	private TextView textViewPrePayMode;
	@InjectView(R.id.text_view_salelead_info_new_fragment_pre_order)
	private TextView textViewPreOrder;
	@InjectView(R.id.text_view_salelead_info_new_fragment_quoteInfo)
	private TextView textViewQuoteInfo;
	@InjectView(R.id.text_view_salelead_info_new_fragment_promotion)
	private TextView textViewPromotion;
	@InjectView(R.id.text_view_salelead_info_new_fragment_fenpeiren)
	private TextView textViewFenPeiRen;
	@InjectView(R.id.text_view_salelead_info_new_fragment_fenpei_time)
	private TextView textViewFenPeiTime;
	@InjectView(R.id.text_view_salelead_info_new_fragment_yuyue_time)
	private TextView textViewYuYueTime;

	@InjectView(R.id.text_view_salelead_info_new_fragment_phone_)
	private TextView textViewPhone_;
	@InjectView(R.id.text_view_salelead_info_new_fragment_backup_phone_)
	private TextView textViewBackupPhone_;

	@InjectView(R.id.text_view_salelead_info_new_fragment_update)
	private TextView textViewUpdate;

	/**
	 * Zero means no lead was given; initData overwrites any value set through setCustomerId with
	 * the intent extra, which also defaults to 0.
	 */
	Long customerId = 0L;

	/**
	 * Starts as an empty SaleLead in initView so click handlers have an object before loading,
	 * then is replaced by each initAllData call.
	 */
	private SaleLead customer;
	/**
	 * Shared by both transfer-contact buttons; each click reassigns its left and right handlers,
	 * so the handlers from the button clicked last decide which phone is saved.
	 */
	private MyDialog delDialog;

	/**
	 * Indexed by the lead's integer prePayMode, so 0 shows "全款" and 2 shows "先全款后分期";
	 * preOrderNames works the same way with preOrder, where 0 shows "7天内".
	 */
	private String[] prePayModeNames = { "全款", "分期", "先全款后分期" };
	private String[] preOrderNames = { "7天内", "15天内", "1个月内", "3个月内", "半年内",
			"半年以上" };

	/**
	 * Must be set before initView runs; only the exact value "IDCC分配" keeps the fenpei row
	 * visible, and null hides it.
	 */
	private String createSource = null;
	private String name;
	private String phone;

	private List<History> historyList;

	public void setCreateSource(String createSource) {
		this.createSource = createSource;
	}

	protected int getContentView() {
		return R.layout.salelead_info_new_fragment;
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	protected void initView(View view) {
		super.initView(view);

		// 设置友盟推送
		PushAgent mPushAgent = PushAgent.getInstance(App.getApp());
		mPushAgent.onAppStart();

		// Gives the click handlers a non-null lead until initAllData replaces it.
		customer = new SaleLead();

		// 从Intent传过来的值
		name = getActivity().getIntent().getExtras()
				.getString("key_customer_name");
		phone = getActivity().getIntent().getExtras()
				.getString("key_customer_phone");
		if (name != null && !"".equals(name)) {
			editTextName.setText(name);
		}
		if (phone != null && !"".equals(phone)) {
			editTextPhone.setText(phone);
		}
		// 短信
		imageViewSms.setOnClickListener(this);
		// 转存到电话
		imageViewTransferContact.setOnClickListener(this);
		// Backup icons get listeners here even though showCustomerInfo may hide them when there is
		// no backup phone.
		imageViewBackUpSms.setOnClickListener(this);
		imageViewBackUpTransferContact.setOnClickListener(this);
		textViewUpdate.setOnClickListener(this);

		// 转存电话的dialog
		iniDelDialog();
		// 来源为IDCC分配的，才显示“分配”
		if (!"IDCC分配".equals(createSource)) {
			// Both the label and its row are hidden for any other source, including null.
			textViewFenpei.setVisibility(View.GONE);
			linearLayoutFenpei.setVisibility(View.GONE);
		}
	}

	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);

		// 根据传过来的id查询数据显示
		customerId = getActivity().getIntent().getLongExtra("key_customer_id",
				0);

		if (customerId == 0) {
			UIUtil.toastLong("参数传递失败");
			// Any exception thrown while finishing the activity is printed and ignored.
			try {
				getActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 禁用编辑和输入
			this.setAllEnabled(false);
			initAllData();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CANCELED is 0, so RESULT_OK (-1) or any custom code reloads; all screens here are
		// started with request code 0, so every one of them can trigger a reload.
		if (resultCode != 0) {
			this.initAllData();
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.text_view_salelead_info_new_fragment_update: {
			// 编辑
			Intent intentUpdate = new Intent(App.getApp(),
					SaleLeadFormScreen.class);
			// The form gets the same id key this screen reads, and its non-zero result reloads
			// this page through onActivityResult.
			intentUpdate.putExtra("key_customer_id", customerId);
			startActivityForResult(intentUpdate, 0);
			break;
		}
		case R.id.image_view_salelead_info_new_fragment_transfer_contact: {
			final ManagerContactUtil managerContact = new ManagerContactUtil();
			delDialog.setLeftOnclick(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delDialog.dismiss();
				}
			});

			delDialog.setRightOnclick(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The contact name joins the lead name and the shown series text, so name
					// "Name" and series "Series" give "Name-Series".
					String name = customer.getName() + "-"
							+ textViewSerial.getText().toString();
					String phone = customer.getPhone();

					try {
						// A false result is treated as the number already being in the address
						// book, and a true result leads to inserting the contact.
						if (!managerContact.getContactPeople(App.getApp(),
								phone)) {
							UIUtil.toastLong("本地通讯录已包含该客户信息");
						} else {
							managerContact.InsertContact(App.getApp(), name,
									phone);
							UIUtil.toastLong("添加成功！");
						}

					} catch (Exception e) {
						// Any exception, such as a denied contacts permission, ends here; the
						// dialog is dismissed in either case.
						UIUtil.toastLong("添加失败，请检查权限设置");

						e.printStackTrace();
					}
					delDialog.dismiss();
				}
			});
			delDialog.show();

			break;
		}
		case R.id.image_view_salelead_info_new_fragment_sms: {
			// "短信"点击事件
			Intent smsIntent = new Intent(App.getApp(), SMSSendScreen.class);
			String name = customer.getName();
			String phone = customer.getPhone();
			// Null values are left out, so the SMS screen finds no key instead of a null extra.
			if (name != null) {
				smsIntent.putExtra("key_customer_name", name);
			}
			if (phone != null) {
				smsIntent.putExtra("key_customer_phone", phone);
			}
			startActivityForResult(smsIntent, 0);
			break;
		}
		case R.id.image_view_salelead_info_new_fragment_backup_transfer_contact: {
			final ManagerContactUtil managerBackupContact = new ManagerContactUtil();
			delDialog.setLeftOnclick(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delDialog.dismiss();
				}
			});

			delDialog.setRightOnclick(new OnClickListener() {
				@Override
				public void onClick(View v) {

					String name = customer.getName() + "-"
							+ textViewSerial.getText().toString();
					// Same flow as the main-phone case, but it saves the backup phone under the
					// same combined name.
					String phone = customer.getBackupPhone();

					try {
						if (!managerBackupContact.getContactPeople(
								App.getApp(), phone)) {
							UIUtil.toastLong("本地通讯录已包含该客户信息");
						} else {
							managerBackupContact.InsertContact(App.getApp(),
									name, phone);
							UIUtil.toastLong("添加成功！");
						}

					} catch (Exception e) {
						UIUtil.toastLong("添加失败，请检查权限设置");
						e.printStackTrace();
					}
					delDialog.dismiss();
				}
			});
			delDialog.show();

			break;
		}
		case R.id.image_view_salelead_info_new_fragment_backup_sms: {
			// "短信"点击事件
			Intent smsBackupIntent = new Intent(App.getApp(),
					SMSSendScreen.class);
			String nameBackup = customer.getName();
			String phoneBackup = customer.getBackupPhone();
			// Mirrors the main SMS case but passes the backup phone under the same key, so the SMS
			// screen cannot tell which number it got.
			if (nameBackup != null) {
				smsBackupIntent.putExtra("key_customer_name", nameBackup);
			}
			if (phoneBackup != null) {
				smsBackupIntent.putExtra("key_customer_phone", phoneBackup);
			}
			startActivityForResult(smsBackupIntent, 0);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Analytics page start and end, and resume and pause, follow the visibility hint, so
			// each show is paired with a later hide.
			MobclickAgent.onPageStart("CustomerInfoFragment");
			MobclickAgent.onResume(App.getApp());
		} else {
			MobclickAgent.onPageEnd("CustomerInfoFragment");
			MobclickAgent.onPause(App.getApp());
		}
	}

	/**
	 * 初始化所有数据
	 */
	private void initAllData() {
		// A null load means there is no local record; the page toasts and closes itself.
		this.customer = SaleLeadService.getInstance().load(customerId);
		if (this.customer == null) {
			UIUtil.toastLong("数据加载失败");
			try {
				getActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Reloaded on every call so the list matches the lead just loaded.
			historyList = HistoryService.getInstance().listByCustomerId(
					customerId);
			showCustomerInfo(customer);

			// A null remoteId means the server has no copy yet; the upload is attempted only when
			// the lead's carType resolves to a Serial, otherwise the user is asked to set the
			// intended car type and nothing is sent.
			if (customer.getRemoteId() == null) {
				// 本地创建的客户尚未同步到云端
				Serial serial = SerialService.getInstance()
						.getByCarTypeJsonArray(customer.getCarType());
				if (serial == null) {
					UIUtil.toastLong("同步数据失败，请先设置意向车型");
				} else {
					SaleLeadRemoteService.getInstance().add(customer,
							new AsyncCallBack<Response<JsonObject>>() {
								@Override
								public void onSuccess(
										Response<JsonObject> response) {
									super.onSuccess(response);
									// Shadows the field; on any parse failure it stays null, so
									// the saved lead still has no remoteId and the next
									// initAllData tries add again.
									String customerId = null;
									try {
										customerId = response.getData()
												.get("_id").getAsString();
									} catch (Exception e) {
										UIUtil.toastCenter("服务器返回错误，创建不成功");
									}
									customer.setRemoteId(customerId);// 保存远程ID，返回错误时为null

									// isSync is not set here, so a later reload sees a remoteId
									// with isSync null and sends an update.
									SaleLeadService.getInstance().save(customer);
								}

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									super.onFailure(t, errorNo, strMsg);
								}
							});
				}
			} else if (customer.getIsSync() == null || !customer.getIsSync()) { // 未同步的更新后的本地要同步到云端
				// On success the lead is marked synced and saved; on failure nothing changes, so
				// the next reload retries.
				SaleLeadRemoteService.getInstance().update(customer,
						new AsyncCallBack<Response<String>>() {
							@Override
							public void onSuccess(Response<String> response) {
								super.onSuccess(response);
								customer.setIsSync(true);
								SaleLeadService.getInstance().save(customer);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
							}
						});
			}

		}
	}

	/**
	 * 显示基本信息
	 */
	private void showCustomerInfo(SaleLead customer) {
		editTextName.setText(customer.getName());
		editTextPhone.setText(customer.getPhone());

		textViewCreateReason.setText(customer.getSource());

		// A null sex defaults to "男" in the view and on the object; this value is stored if a
		// later sync callback saves the lead.
		if (customer.getSex() == null) {
			textViewSex.setText("男");
			customer.setSex("男");
		}
		// Any value other than "男" is shown as "女".
		if (customer.getSex().equals("男")) {
			textViewSex.setText("男");
		} else {
			textViewSex.setText("女");
		}

		// Cleared first so a reload with a null or unparseable carType does not keep the previous
		// series.
		textViewSerial.setText("");
		if (customer.getCarType() != null) {
			try {
				// carType is a JSON string array, and only its last element is shown. For example
				// ["a","b"] shows "b". If parsing fails or the array is empty, the exception is
				// swallowed and the series text stays empty.
				String[] carTypes = new Gson().fromJson(customer.getCarType(),
						String[].class);
				textViewSerial.setText(carTypes[carTypes.length - 1]);
			} catch (Exception e) {

			}
		}

		textViewProfession.setText(customer.getJob());
		if (StringUtil.isNotEmpty(customer.getRemark())) {
			editTextRemark.setText(customer.getRemark());
		} else {
			// Empty values set "" explicitly so a reload clears text from the previous lead.
			editTextRemark.setText("");
		}

		// City, district and address are joined with no separator; city "C", district "D" and
		// address "12 Road" give "CD12 Road".
		String pcd = StringUtil.isNotEmpty(customer.getCity()) ? customer
				.getCity() : "";
		pcd += StringUtil.isNotEmpty(customer.getDistrict()) ? customer
				.getDistrict() : "";

		if (StringUtil.isNotEmpty(customer.getAddress())) {
			editTextAddress.setText(pcd + customer.getAddress());
		} else {
			editTextAddress.setText(pcd);
		}
		// The backup phone's presence also decides whether its SMS and contact icons are shown.
		if (StringUtil.isNotEmpty(customer.getBackupPhone())) {
			editTextBackupPhone.setText(customer.getBackupPhone());
			imageViewBackUpSms.setVisibility(View.VISIBLE);
			imageViewBackUpTransferContact.setVisibility(View.VISIBLE);
		} else {
			editTextBackupPhone.setText("");
			imageViewBackUpSms.setVisibility(View.GONE);
			imageViewBackUpTransferContact.setVisibility(View.GONE);
		}

		if (StringUtil.isNotEmpty(customer.getWeixin())) {
			editTextWeixin.setText(customer.getWeixin());
		} else {
			editTextWeixin.setText("");
		}

		// ……-以上为基本信息
		// 付款方式-
		if (customer.getPrePayMode() != null) {
			// Indexes directly by the stored integer, e.g. 1 shows "分期".
			textViewPrePayMode.setText(prePayModeNames[customer.getPrePayMode().intValue()]);
		} else {
			textViewPrePayMode.setText("");
		}
		// 购车时间-
		if (customer.getPreOrder() != null) {
			textViewPreOrder.setText(preOrderNames[customer.getPreOrder().intValue()]);
		} else {
			textViewPreOrder.setText("");
		}
		// 报价信息-
		if (StringUtil.isNotEmpty(customer.getQuoteInfo())) {
			textViewQuoteInfo.setText(customer.getQuoteInfo());
		} else {
			textViewQuoteInfo.setText("");
		}
		// 优惠信息-
		if (StringUtil.isNotEmpty(customer.getPromotion())) {
			textViewPromotion.setText(customer.getPromotion());
		} else {
			textViewPromotion.setText("");
		}
		// 分配人-
		if (StringUtil.isNotEmpty(customer.getTrackerName())) {
			textViewFenPeiRen.setText(customer.getTrackerName());
		} else {
			textViewFenPeiRen.setText("");
		}
		// 分配时间-
		if (customer.getTrackOn() != null) {
			// Both times use the shared Constants.SDF_YMD_HM formatter.
			textViewFenPeiTime.setText(Constants.SDF_YMD_HM.format(customer
					.getTrackOn()));
		} else {
			textViewFenPeiTime.setText("");
		}
		// 预约时间-
		if (customer.getBespeakOn() != null) {
			textViewYuYueTime.setText(Constants.SDF_YMD_HM.format(customer
					.getBespeakOn()));
		} else {
			textViewYuYueTime.setText("");
		}
	}

	/**
	 * 设置所有编辑和输入是否可用
	 */
	private void setAllEnabled(boolean enabled) {
		// Only the six edit texts are affected; text views and icons keep their state.
		editTextName.setEnabled(enabled);
		editTextPhone.setEnabled(enabled);
		editTextBackupPhone.setEnabled(enabled);
		editTextWeixin.setEnabled(enabled);
		editTextRemark.setEnabled(enabled);
		editTextAddress.setEnabled(enabled);
	}

	/**
	 * 是否存入手机通讯录对话框
	 */
	private void iniDelDialog() {
		// Built on the static SaleLeadInfoNewScreen.instance rather than getActivity(); only the
		// texts are set here, while the button handlers are set on each click.
		delDialog = new MyDialog(SaleLeadInfoNewScreen.instance);
		delDialog.getTitle().setText("提示");
		delDialog.getContent().setText("确认转存到手机吗？");
		delDialog.getLeft().setText("取消");
		delDialog.getRight().setText("确定");
	}

}
