/*
 * Shows one customer's stored details as a read-only page and keeps that record in step with the
 * server. initData reads the customer id from the launching intent, then calls initAllData.
 * initAllData loads the customer and its histories from the local services and displays them. It
 * then does one of three things: creates the customer and its histories on the server, pulls the
 * server copy and stores it locally, or pushes local edits. The click handlers open the SMS or
 * edit screens with startActivityForResult, and any non-zero result runs initAllData again. The
 * customer field set by initAllData is the state that those handlers read.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import cn.obrotec.sa.ui.SMSSendScreen;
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

import java.text.DecimalFormat;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Fragment for the customer detail page. customerId and isDeal can be set from outside, but
 * initData replaces customerId with the intent extra.
 */
public class CustomerInfoVehicleFragment extends StateFragment implements
		View.OnClickListener {

	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_update)
	private TextView textViewUpdate;
	@InjectView(R.id.image_view_customer_info_vehicle_new_fragment_sms)
	private ImageView imageViewSms;

	@InjectView(R.id.edit_text_customer_info_vehicle_new_fragment_name)
	private EditText editTextName;
	@InjectView(R.id.edit_text_customer_info_vehicle_new_fragment_phone)
	private EditText editTextPhone;
	@InjectView(R.id.edit_text_customer_info_new_fragment_address)
	private EditText editTextAddress;
	@InjectView(R.id.text_view_customer_info_new_fragment_owner)
	private TextView textViewOwner;// 跟踪人

	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_sex)
	private TextView textViewSex;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_serial)
	private TextView textViewSerial;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_vehicle_color)
	private TextView textviewVehicleColor;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_profession)
	private TextView textViewProfession;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_age_group)
	private TextView textViewAgeGroup;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_birthday)
	private TextView textViewBirthday;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_buy_on)
	private TextView textViewReplaceBuyOn;// 预计购车时间
	@InjectView(R.id.edit_text_customer_info_vehicle_new_fragment_remark)
	private EditText editTextRemark;

	@InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_vinno)
	private LinearLayout linearLayoutVinno;
	@InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_payment)
	private LinearLayout linearLayoutPayment;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_done_price)
	private TextView textViewDonePrice;
	@InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_preferential_price)
	private LinearLayout linearLayoutPreferentialPrice;
	@InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_isInsureIn)
	private LinearLayout linearLayoutIsInsureIn;
	@InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_buy_on)
	private LinearLayout linearLayoutBuyCar;
	@InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_plate_number)
	private LinearLayout linearLayoutPlateNumber;
	@InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_vehicle_color)
	private LinearLayout linearLayoutColor;
	@InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_remark)
	private LinearLayout linearLayoutRemark;

	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_payment)
	private TextView textviewPayment;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_preferential_price)
	private TextView textviewPreferentialPrice;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_presentation)
	private TextView textviewPreferentialPresentation;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_frameno)
	private TextView textviewFrameno;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_vinno)
	private TextView textviewIsVinno;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_plate_number)
	private TextView textviewPlateNumber;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_exquisite_decorate)
	private TextView textviewExquisiteDecorate;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_isInsureIn)
	private TextView textviewIsInsureIn;

	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_vehicle_name)
	private TextView textViewVehicleName;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_vehicle_phone)
	private TextView textViewVehiclePhone;
	@InjectView(R.id.image_view_customer_info_vehicle_booking_fragment_vehicle_phone_sms)
	private ImageView imageViewVehicleSms;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_backup_phone_)
	private TextView textViewBackupPhone_;
	@InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_backup_phone)
	private EditText editTextBackupPhone;
	@InjectView(R.id.image_view_customer_info_vehicle_booking_fragment_backup_sms)
	private ImageView imageViewBackUpSms;

	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_phone_)
	private TextView textViewPhone_;
	@InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_weixin)
	private EditText editTextWeixin;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_marketing_campaign)
	private TextView textViewMarketingCampaign;

	/**
	 * 0 means "no customer". initData shows an error and finishes the activity when the intent
	 * extra leaves it at 0.
	 */
	Long customerId = 0L;
	/**
	 * Passed unchanged to the edit form as key_isdeal_id. It stays false unless setIsDeal is
	 * called.
	 */
	private boolean isDeal = false;

	/**
	 * Taken from the intent extras in initView, so name and phone appear before the stored record
	 * is loaded and overwrites them.
	 */
	private String name, phone;
	/**
	 * Record loaded by initAllData. onClick dereferences it, so the buttons rely on a successful
	 * load. The synced branch displays a server copy held in a local variable, and this field
	 * keeps the local-store object.
	 */
	private Customer customer;
	/**
	 * Looked up again on every showCustomerInfo call, from the customer's campaign id.
	 */
	private MarketingCampaign marketingCampaign;
	/**
	 * Loaded in initAllData before any sync. The server-create callback walks this list to upload
	 * each history once the customer has a remote id.
	 */
	private List<History> historyList;
	/**
	 * Indexed directly by customer.getPayMode(), so a stored pay mode must be 0, 1 or 2. For
	 * example, pay mode 1 shows the second label.
	 */
	private String[] prePayModeNames = new String[] { "全款", "分期",
			"先全款后分期" };

	/**
	 * Layout id this fragment hands to the StateFragment base class.
	 */
	@Override
	protected int getContentView() {
		return R.layout.customer_info_vehicle_new_fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public void setIsDeal(boolean isDeal) {
		this.isDeal = isDeal;
	}

	/**
	 * Fills the name and phone fields from the intent extras, then registers this fragment as
	 * click listener for the four clickable views. It also notifies the Umeng push agent that the
	 * app started.
	 */
	protected void initView(View rootView) {
		super.initView(rootView);

		PushAgent.getInstance(App.getApp()).onAppStart();

		name = this.getActivity().getIntent().getExtras()
				.getString("key_customer_name");
		phone = this.getActivity().getIntent().getExtras()
				.getString("key_customer_phone");

		// Skipped when the extra is null or empty, so the field keeps its layout text until
		// showCustomerInfo runs.
		if (name != null && !"".equals(name)) {
			editTextName.setText(name);

		}

		if (phone != null && !"".equals(phone)) {
			editTextPhone.setText(phone);

		}
		// These four registrations match the four cases of onClick's switch.
		imageViewSms.setOnClickListener(this);
		textViewUpdate.setOnClickListener(this);
		imageViewVehicleSms.setOnClickListener(this);
		imageViewBackUpSms.setOnClickListener(this);
	}

	/**
	 * Resolves which customer to show. Everything else on the page depends on this id, so a
	 * missing id ends the screen right away.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);

		// The default of 0 makes a missing extra fall into the failure branch below.
		customerId = this.getActivity().getIntent()
				.getLongExtra("key_customer_id", 0);

		if (customerId == 0) {
			UIUtil.toastLong("参数传递失败");
			// Any exception thrown while finishing is only printed, and the fragment stays as it
			// is.
			try {
				this.getActivity().finish();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// The edit fields are disabled before loading, so the page stays read-only; changes go
			// through CustomerFormNewScreen instead.
			setAllEnabled(false);
			initAllData();
		}

	}

	/**
	 * Every screen this fragment opens uses request code 0, so only the result code matters.
	 * RESULT_OK (-1) triggers a reload, and RESULT_CANCELED (0) does not.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != 0) {
			initAllData();
		}
	}

	/**
	 * Each case builds an intent from the current customer field and waits for a result.
	 * onActivityResult then reloads whenever the result code is non-zero.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Sends the backup phone under the same extra keys as the main SMS button, so
		// SMSSendScreen receives it as the customer's phone.
		case R.id.image_view_customer_info_vehicle_booking_fragment_backup_sms:
			intent = new Intent(App.getApp(), SMSSendScreen.class);
			String AName = customer.getName();
			String ABackupPhone = customer.getBackupPhone();
			if (AName != null) {
				intent.putExtra("key_customer_name", AName);
			}
			if (ABackupPhone != null) {
				intent.putExtra("key_customer_phone", ABackupPhone);
			}
			this.startActivityForResult(intent, 0);
			break;
		// showCustomerInfo hides this icon when the owner phone is empty. The null check here
		// covers a tap made anyway, and the toast explains the refusal.
		case R.id.image_view_customer_info_vehicle_booking_fragment_vehicle_phone_sms:
			if (customer.getOwnerPhone() == null) {
				UIUtil.toastLong("车主电话为空，不可点击");
			} else {
				intent = new Intent(App.getApp(), SMSSendScreen.class);
				String CName = customer.getOwnerName();
				String CPhone = customer.getOwnerPhone();
				if (CName != null) {
					intent.putExtra("key_customer_name", CName);
				}
				if (CPhone != null) {
					intent.putExtra("key_customer_phone", CPhone);
				}
				// The flag is sent as the string "true", not as a boolean extra.
				intent.putExtra("key_customer_isowner", "true");
				this.startActivityForResult(intent, 0);
			}
			break;
		// Only the consultant who owns the customer may open the edit form. A null consultant id
		// fails the equals check and shows the refusal toast.
		case R.id.text_view_customer_info_vehicle_new_fragment_update:
			if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
				UIUtil.toastLong("非本人客户不能操作");
			} else {
				intent = new Intent(App.getApp(), CustomerFormNewScreen.class);
				intent.putExtra("key_customer_id", customerId);
				intent.putExtra("key_isdeal_id", isDeal);
				this.startActivityForResult(intent, 0);
			}
			break;
		// Uses the customer's main name and phone. A null value is simply left out of the intent.
		case R.id.image_view_customer_info_vehicle_new_fragment_sms:
			intent = new Intent(App.getApp(), SMSSendScreen.class);
			String name1 = customer.getName();
			String phone1 = customer.getPhone();
			if (name1 != null) {
				intent.putExtra("key_customer_name", name1);
			}
			if (phone1 != null) {
				intent.putExtra("key_customer_phone", phone1);
			}
			this.startActivityForResult(intent, 0);
			break;
		}
	}

	/**
	 * 页面显示时
	 * 
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Pairs Umeng page start and resume with page end and pause as the fragment becomes
		// visible or hidden, and tracks the page as "CustomerInfoFragment".
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			MobclickAgent.onPageStart("CustomerInfoFragment");
			MobclickAgent.onResume(App.getApp());
		} else {
			MobclickAgent.onPageEnd("CustomerInfoFragment");
			MobclickAgent.onPause(App.getApp());
		}
	}

	/**
	 * Loads the customer and its histories, shows them, then picks a sync path from the record's
	 * state. No remote id means the customer was never created on the server. isSync true means
	 * the server copy wins. Any other state means local edits are pushed. A missing local record
	 * ends the activity.
	 */
	private void initAllData() {
		customer = CustomerService.getInstance().load(customerId);

		if (customer == null) {
			UIUtil.toastLong("数据加载失败");
			try {
				this.getActivity().finish();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// Histories are read before any network call because the create callback below uploads
			// them.
			historyList = HistoryService.getInstance().listByCustomerId(
					customerId);
			// Local data is displayed first. The synced branch may later redraw the page with the
			// server copy.
			showCustomerInfo(customer);
			if (customer.getRemoteId() == null) {// 没有同步过
				// Creating the customer remotely needs a Serial matching the stored car type.
				// Without one, nothing is sent and the user is told to set the intended model.
				Serial serial = SerialService.getInstance()
						.getByCarTypeJsonArray(customer.getCarType());
				if (serial == null) {
					UIUtil.toastLong("同步数据失败，请先设置意向车型");
				} else {
					CustomerRemoteService.getInstance().add(customer,
							new AsyncCallBack<Response<JsonObject>>() {
								@Override
								public void onSuccess(
										Response<JsonObject> response) {
									super.onSuccess(response);
									// This local customerId holds the server id string and hides
									// the Long field of the same name inside the callback.
									String customerId = null;
									String eventId = null;
									// Both _id and eventId must be present. If either is missing,
									// the method returns before saving, so the next initAllData
									// tries to create the customer again.
									try {
										customerId = response.getData()
												.get("_id").getAsString();
										eventId = response.getData()
												.get("eventId").getAsString();
									} catch (Exception ex) {
										UIUtil.toastCenter("服务器返回错误，创建不成功");
										return;
									}

									// Once the remote id is saved, later loads take the query or
									// update branch instead of create.
									customer.setRemoteId(customerId);
									customer.setSaleEventId(eventId);
									CustomerService.getInstance()
											.save(customer);
									// One request per history. A failed upload leaves that history
									// without a remote id and with isSync unset, and only the base
									// callback handles the failure.
									for (final History history : historyList) {
										HistoryRemoteService
												.getInstance()
												.add(history,
														new AsyncCallBack<Response<String>>() {
															@Override
															public void onSuccess(
																	final Response<String> responseA) {
																super.onSuccess(responseA);
																// The reply body is a JSON string. It is parsed
																// here, and its _id becomes the history's remote id.
																JsonObject jo = (JsonObject) (new JsonParser())
																		.parse(responseA
																				.getData());
																history.setRemoteId(jo
																		.get("_id")
																		.getAsString());
																history.setIsSync(true);
																HistoryService
																		.getInstance()
																		.save(history);
															}

															@Override
															public void onFailure(
																	Throwable t,
																	int errorNo,
																	String strMsg) {
																super.onFailure(
																		t,
																		errorNo,
																		strMsg);
															}
														});
									}
								}

								// Failure goes only to the base callback. No message is shown and
								// the record is unchanged, so the next load tries again.
								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									super.onFailure(t, errorNo, strMsg);
								}
							});

				}
			} else if (customer.getIsSync() != null && customer.getIsSync()) {// 同步过
				// Fetched by the sale event id that was stored when the customer was created.
				CustomerRemoteService.getInstance().queryBySId(
						customer.getSaleEventId(),
						new AsyncCallBack<Response<CustomerDTO>>() {
							@Override
							public void onSuccess(Response<CustomerDTO> response) {
								super.onSuccess(response);
								if (response.getData() != null) {
									// This local variable hides the customer field. The field
									// keeps the local object, so click handlers still read local
									// values.
									Customer customer = response.getData()
											.toCustomer();
									// The server copy takes the matching local record's primary
									// key, so save overwrites that row. When no local match
									// exists, the server copy is only displayed.
									final Customer localCustomer = CustomerService
											.getInstance().getByRemoteIdOwn(
													customer.getRemoteId(),
													customer.getSaleEventId());
									if (localCustomer != null) {
										customer.setId(localCustomer.getId());
										CustomerService.getInstance().save(
												customer);
									}
									showCustomerInfo(customer);
								} else {
									// Empty data is taken to mean the customer was deleted on the
									// server. The dialog offers a logout, and "我知道了" just closes
									// it.
									UIUtil.confirm(App.getApp(), "",
											"客户已删除，建议您重新登录", "重新登录",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													App.logout(false, "重新登录");
												}
											}, "我知道了", null);
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								// Shows the failure message as a toast.
								UIUtil.toastLong(strMsg);
							}
						});
			} else {
				// A customer with a remote id but isSync not true has local changes. After a
				// successful update it is marked synced, so the next load takes the query branch.
				CustomerRemoteService.getInstance().update(customer, null,
						new AsyncCallBack<Response<String>>() {
							@Override
							public void onSuccess(Response<String> response) {
								super.onSuccess(response);
								customer.setIsSync(true);
								CustomerService.getInstance().save(customer);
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
	 * Writes every display field from the given customer. Fields with an else branch are cleared
	 * when the value is empty. Color, consultant, buy date, pay mode, price, insurance and owner
	 * name keep their previous text when null, which matters when the page is redrawn with the
	 * server copy.
	 */
	private void showCustomerInfo(Customer customer) {

		editTextName.setText(customer.getName());
		editTextPhone.setText(customer.getPhone());

		// Any non-empty value other than "男" is shown as "女". A null or empty sex is written back
		// to the object as "".
		if ((customer.getSex() != null) && !"".equals(customer.getSex())) {
			if (customer.getSex().equals("男")) {
				textViewSex.setText("男");
			} else {
				textViewSex.setText("女");
			}
		} else {
			textViewSex.setText("");
			customer.setSex("");
		}

		if (customer.getBuyType() != null) {
			// buyType holds a JSON array of strings, and the last entry is shown. For example,
			// ["A","B","C"] shows "C". A parse error or an empty array (index -1) is caught and
			// leaves the text unchanged.
			try {
				String[] carTypes = new Gson().fromJson(customer.getBuyType(),
						String[].class);
				textViewSerial.setText(carTypes[carTypes.length - 1]);
			} catch (Exception ex) {
				// do nothing
			}
		}
		textViewProfession.setText(customer.getJob());

		textViewAgeGroup.setText(customer.getAge());
		XLog.d("CCCCCCCCCCCCCCCCCOMMMMMMMMMMMMMM" + customer.getBirthday());
		if (customer.getBirthday() != null) {
			textViewBirthday.setText(Constants.SDF_YMD.format(customer
					.getBirthday()));
		} else {
			textViewBirthday.setText("");
		}

		if (customer.getColor() != null) {
			textviewVehicleColor.setText(customer.getColor());
		}
		if (customer.getConsultant() != null) {
			textViewOwner.setText(customer.getConsultant());
		}
		if (customer.getBuyOn() != null) {
			textViewReplaceBuyOn
					.setText(Constants.SDF_YMD.format(customer.getBuyOn()));
		}

		if (StringUtil.isNotEmpty(customer.getRemarkB())) {
			editTextRemark.setText(customer.getRemarkB());
		} else {
			editTextRemark.setText("");
		}
		// City, district and address are joined with no separator. For example, city "X", district
		// "Y" and address "Z" give "XYZ", and an empty address gives "XY".
		String pcd = "";
		pcd += StringUtil.isNotEmpty(customer.getCity()) ? customer.getCity()
				: "";
		pcd += StringUtil.isNotEmpty(customer.getDistrict()) ? customer
				.getDistrict() : "";
		if (StringUtil.isNotEmpty(customer.getAddress())) {
			editTextAddress.setText(pcd + customer.getAddress());
		} else {
			editTextAddress.setText(pcd);
		}

		if (customer.getPayMode() != null) {
			if (customer.getPayMode() == 0) {
				textviewPayment.setText(prePayModeNames[customer.getPayMode()]);
			} else {
				textviewPayment.setText(prePayModeNames[customer.getPayMode()]);
			}
		}

		// Shows at most two decimals with no grouping: 15.0 becomes "15" and 12.5 becomes "12.5",
		// followed by the 万元 unit.
		DecimalFormat df = new DecimalFormat("##########.##");
		if (customer.getBuyPriceD() != null) {
			textViewDonePrice.setText(df.format(customer.getBuyPriceD())
					+ "万元");
		}
		if (customer.getPriceDiscountD() != null) {
			textviewPreferentialPrice.setText(df.format(customer
					.getPriceDiscountD()) + "万元");
		} else {
			textviewPreferentialPrice.setText("");
		}
		if (StringUtil.isNotEmpty(customer.getGift())) {
			textviewPreferentialPresentation.setText(customer.getGift());
		} else {
			textviewPreferentialPresentation.setText("");
		}
		if (customer.getIsInsureIn() != null) {
			if (customer.getIsInsureIn()) {
				textviewIsInsureIn.setText("是");
			} else {
				textviewIsInsureIn.setText("否");
			}
		}
		if (StringUtil.isNotEmpty(customer.getEngineNo())) {
			textviewFrameno.setText(customer.getEngineNo());
		} else {
			textviewFrameno.setText("");
		}
		if (StringUtil.isNotEmpty(customer.getVinNumber())) {
			textviewIsVinno.setText(customer.getVinNumber());
		} else {
			textviewIsVinno.setText("");
		}

		if (StringUtil.isNotEmpty(customer.getCarNo())) {
			textviewPlateNumber.setText(customer.getCarNo());
		} else {
			textviewPlateNumber.setText("");
		}
		if (StringUtil.isNotEmpty(customer.getDecoration())) {
			textviewExquisiteDecorate.setText(customer.getDecoration());
		} else {
			textviewExquisiteDecorate.setText("");
		}

		if (customer.getOwnerName() != null) {
			textViewVehicleName.setText(customer.getOwnerName());
		}
		// The SMS icon is shown only when the owner phone is non-empty, which keeps the icon in
		// step with onClick's null check.
		if (customer.getOwnerPhone() != null
				&& !"".equals(customer.getOwnerPhone())) {
			textViewVehiclePhone.setText(customer.getOwnerPhone());
			imageViewVehicleSms.setVisibility(View.VISIBLE);
		} else {
			imageViewVehicleSms.setVisibility(View.GONE);
			textViewVehiclePhone.setText("");
		}
		// The backup SMS icon follows the same rule, driven by StringUtil.isNotEmpty.
		if (StringUtil.isNotEmpty(customer.getBackupPhone())) {
			editTextBackupPhone.setText(customer.getBackupPhone());
			imageViewBackUpSms.setVisibility(View.VISIBLE);
		} else {
			editTextBackupPhone.setText("");
			imageViewBackUpSms.setVisibility(View.GONE);
		}
		if (StringUtil.isNotEmpty(customer.getWeixin())) {
			editTextWeixin.setText(customer.getWeixin());
		} else {
			editTextWeixin.setText("");
		}

		// The campaign is read from the local store each time. A null id, or an id with no local
		// campaign, clears the text.
		if (customer.getCampaignId() != null) {
			marketingCampaign = MarketingCampaignService.getInstance().load(
					customer.getCampaignId());
		} else {
			marketingCampaign = null;
		}
		if (marketingCampaign != null) {
			textViewMarketingCampaign.setText(marketingCampaign.getName());
		} else {
			textViewMarketingCampaign.setText("");
		}

	}

	/**
	 * Toggles only the name, phone, remark and address fields. initData calls it with false before
	 * the first load.
	 */
	private void setAllEnabled(boolean enabled) {
		editTextName.setEnabled(enabled);
		editTextPhone.setEnabled(enabled);
		editTextRemark.setEnabled(enabled);
		editTextAddress.setEnabled(enabled);
	}
}
