/*
 * Binds follow-up tasks to list rows: each row shows the customer, where the task came from, its
 * scheduled date and its status, and wires buttons to open the customer, dial, ask for
 * cancellation and log a call. Date bubbles come from a label list that initDateTag builds by
 * position, alongside the today and tomorrow midnight bounds, whenever the adapter is built or
 * refreshList runs. The log action reads today's device call log for the number into the shared
 * array field. It then asks the server which call times are already recorded, filters the choices
 * in a callback and shows a dialog whose choice opens a history form. A cancellation request goes
 * to the server, and on success the task is marked, saved and the list refreshed.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.CallPhoneLog;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.RetouchTask;
import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.dto.contact.HistoryDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.contact.RetouchTaskRemoteService;
import cn.obrotec.sa.service.base.UserService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.RetouchTaskService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoBookingNewScreen;
import cn.obrotec.sa.ui.CustomerInfoDealNewScreen;
import cn.obrotec.sa.ui.CustomerInfoNewScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleBookingHistoryFormScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleHistoryFormScreen;
import cn.obrotec.sa.ui.HistoryFormScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.ui.dialog.CallPhoneLogDialog;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Row binding depends on the midnight bounds and the dateTag list being current for the items, so
 * both are rebuilt together in the constructor and in refreshList.
 */
@SuppressLint("SimpleDateFormat")
public class RetouchTaskListAdapter extends HolderAdapter<RetouchTask, RetouchTaskListAdapter.Holder> {

	/**
	 * One formatter produces both the today label and every date tag, so the equality test in
	 * onBindViewHolder compares strings in the same month.day form.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");

	/**
	 * Placeholder; the constructor and refreshList reassign it from the current clock.
	 */
	private String today = sdf.format(new Date());

	/**
	 * Together with tomorrowZero this forms the half-open range [todayZero, tomorrowZero) that the
	 * binding code treats as today; both are placeholders until the constructor sets them to
	 * midnights.
	 */
	private Date todayZero = new Date();
	private Date tomorrowZero = new Date();

	/**
	 * Parallel to items by position: an entry holds the month.day label for the first task
	 * carrying that label, and null for a later task with the same label or a task with no
	 * schedule date. Example: dates 03.05, 03.05, 03.06 give ["03.05", null, "03.06"].
	 */
	private List<String> dateTag = new ArrayList<String>();

	/**
	 * Pixel size read once from a dimension resource; it is applied with COMPLEX_UNIT_PX, so it is
	 * not scaled again.
	 */
	private float size;

	private int colorAudit;
	private int colorReject;

	/**
	 * Choices for the call-log dialog; each callback rebuilds it just before calling
	 * showCallPhoneLogDialog.
	 */
	private String[] callPhoneLogNames = new String[0];
	/**
	 * Call-log entries for the last number read by recodingCallLog; the callbacks filter them and
	 * the dialog's save handler matches the chosen text back to an entry.
	 */
	private ArrayList<CallPhoneLog> array;
	private String callPhoneLogChoose;

	/**
	 * When false, onBindViewHolder hides the date and phone columns of every row.
	 */
	private boolean isShowDateLine = false;

	public RetouchTaskListAdapter(Context context, List<RetouchTask> items, boolean isShowDateLine) {
		super(context, items);
		today = sdf.format(new Date());

		todayZero = new Date();
		tomorrowZero = new Date();

		// Zeroing the time fields gives midnight today; adding one day then gives the next
		// midnight. Example: at 15:30 on the 31st, todayZero is 00:00 on the 31st and tomorrowZero
		// is 00:00 on the 1st of the next month, because Calendar.add rolls the month.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		todayZero = c.getTime();
		c.add(Calendar.DATE, 1);
		tomorrowZero = c.getTime();

		// Called after the superclass constructor, so the tags are computed for the list just
		// passed in.
		initDateTag();

		colorAudit = context.getResources().getColor(R.color.task_audit);
		colorReject = context.getResources().getColor(R.color.task_reject);
		// The text colors and size are cached here so that binding does not look up resources for
		// them on every row.
		size = context.getResources().getDimensionPixelSize(R.dimen.min_text_size);
		this.isShowDateLine = isShowDateLine;
	}

	/**
	 * Recomputes the same bounds and tags as the constructor, so a list that stays open past
	 * midnight labels today's tasks again. The superclass call comes first so that the tags match
	 * the new list.
	 */
	@Override
	public void refreshList(List<RetouchTask> items) {
		super.refreshList(items);
		today = sdf.format(new Date());

		todayZero = new Date();
		tomorrowZero = new Date();

		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		todayZero = c.getTime();
		c.add(Calendar.DATE, 1);
		tomorrowZero = c.getTime();

		initDateTag();
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		// Inflated with no parent, so the root layout parameters of the item layout are not
		// applied here.
		return new Holder(inflater.inflate(R.layout.retouch_task_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, final int position) {
		final RetouchTask item = getItem(position);

		// Picks a detail screen from the customer status, using request code 5 for each. With no
		// customer, getStatus throws, the catch swallows it and nothing opens.
		holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				XLog.d("EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE  " + (item.getCustomer() != null ? item.getCustomer().getStatus() : null));

				try {
					// Order matters: "战败客户" with lose source "意向客户" is caught here and goes to the
					// first screen, while any other "战败客户" falls to the second branch.
					if ("有效客户".equals(item.getCustomer().getStatus()) || "申请战败".equals(item.getCustomer().getStatus())
							|| ("战败客户".equals(item.getCustomer().getStatus()) && "意向客户".equals(item.getCustomer().getLoseSource()))) {
						Intent intent = new Intent(context, CustomerInfoNewScreen.class);
						intent.putExtra("key_customer_id", item.getCustomerId());
						((FragmentActivity) context).startActivityForResult(intent, 5);
					} else if ("订车客户".equals(item.getCustomer().getStatus()) || "订车申请战败".equals(item.getCustomer().getStatus())
							|| "战败客户".equals(item.getCustomer().getStatus())) {
						Intent intent = new Intent(context, CustomerInfoBookingNewScreen.class);
						intent.putExtra("key_customer_id", item.getCustomer().getId());
						((FragmentActivity) context).startActivityForResult(intent, 5);
					} else {
						Intent intent = new Intent(context, CustomerInfoDealNewScreen.class);
						intent.putExtra("key_customer_id", item.getCustomer().getId());
						((FragmentActivity) context).startActivityForResult(intent, 5);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		if (item.getCustomer() != null) {
			holder.textViewName.setText(item.getCustomer().getName());
			holder.textViewPhone.setText(item.getCustomer().getPhone());
			// A null level and "未知" both show "-". Both branches pass 16 and a space to the same
			// padding helper.
			if (item.getCustomer().getWillingLevel() != null
					&& !item.getCustomer().getWillingLevel().equals("未知")) {
				holder.textViewWillingLevel.setText(StringUtil.stringFill2(item.getCustomer()
						.getWillingLevel(), 16, " ", false));
			} else {
				holder.textViewWillingLevel.setText(StringUtil.stringFill2("-", 16, " ", false));
			}

			if (item.getCustomer().getCarType() != null) {
				try {
					// The car type is stored as a JSON string array, and the last element is
					// shown. Example: ["A","B","C"] shows "C". Malformed JSON or an empty array
					// throws, is caught, and leaves the field blank.
					String[] carTypes = new Gson().fromJson(item.getCustomer().getCarType(),
							String[].class);
					holder.textViewCarType.setText(carTypes[carTypes.length - 1]);
				} catch (Exception e) {

					XLog.d("意向车型解析失败" + e.getMessage());
					holder.textViewCarType.setText("");
				}
			} else {
				holder.textViewCarType.setText("");
			}

		} else {
			holder.textViewName.setText("");
			holder.textViewPhone.setText("");
			holder.textViewWillingLevel.setText("");
			holder.textViewCarType.setText("");
		}

		// The last-contact pair appears only when there is a customer and a contact date;
		// otherwise both views are gone.
		if (item.getCustomer() != null && item.getLatestContactOn() != null) {
			// 最后联系时间
			holder.textViewLastDate.setVisibility(View.VISIBLE);
			holder.textViewLastTitle.setVisibility(View.VISIBLE);
			holder.textViewLastTitle.setText(StringUtil.stringFill2("上次联系:", 5, "\t", false));
			holder.textViewLastDate.setText(DateUtil.richFormat(item.getLatestContactOn()));
		} else {
			holder.textViewLastDate.setVisibility(View.GONE);
			holder.textViewLastTitle.setVisibility(View.GONE);
		}

		// Resets the default chip style on each bind, because a recycled holder may still carry
		// the plain style set by the willingLevel branch below.
		holder.textViewSource.setBackgroundResource(R.drawable.common_tip_bg);
		holder.textViewSource.setTextColor(context.getResources().getColor(R.color.main));
		holder.textViewSource.setPadding(5, 3, 10, 3);
		holder.textViewSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		// Known source codes map to fixed labels, and an unknown code is shown as it is.
		if (item.getSource() != null) {
			if (item.getSource().equals("import")) {
				// 推送
				holder.textViewSource.setText("推送");
			} else if (item.getSource().equals("willingLevel")) {
				// 按等级
				try {
					// Builds HTML from the JSON array in taskConfig and highlights the entry at
					// taskIndex. Example: ["1.0","3.0","7.0"] with index 1 gives
					// "第1、<font…>3</font>、7天推送任务". Level "O" swaps the leading word. A null
					// customer or bad JSON throws into the fallback.
					String tips = "第";
					if("O".equals(item.getCustomer().getWillingLevel())){
						tips = "距购车日";
					}
					int index = item.getTaskIndex();
					String[] task = new Gson().fromJson(item.getTaskConfig(), String[].class);
					for (int i = 0; i < task.length; i++) {
						if (index == i) {
							tips += "<font color=\"#33b5e5\">";
							tips += task[i].replace(".0", "");
							tips += "</font>";
						} else {
							tips += task[i].replace(".0", "");
						}
						if (i != task.length - 1) {
							tips += "、";
						}
					}
					tips += "天推送任务";

					holder.textViewSource.setText(Html.fromHtml(tips));

					// This label is styled as inline text rather than a chip: transparent
					// background, no left padding and 3 px larger than the chip text.
					holder.textViewSource.setBackgroundColor(0);
					holder.textViewSource.setTextColor(context.getResources().getColor(
							R.color.customer_tips_color));
					holder.textViewSource.setPadding(0, 3, 5, 3);
					holder.textViewSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, size + 3f);

				} catch (Exception e) {

					// The fallback restores the full chip style, because the setters above may
					// already have run before the exception.
					holder.textViewSource.setText("按等级");
					holder.textViewSource.setBackgroundResource(R.drawable.common_tip_bg);
					holder.textViewSource.setTextColor(context.getResources().getColor(R.color.main));
					holder.textViewSource.setPadding(5, 3, 10, 3);
					holder.textViewSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				}

			} else if (item.getSource().equals("customerHistory")) {
				// 自建
				holder.textViewSource.setText("自建");
			} else if (item.getSource().equals("DCC")) {
				// DCC分配
				holder.textViewSource.setText("DCC分配");
			} else if (item.getSource().equals("invoke")) {
				// 激活
				holder.textViewSource.setText("激活");
			} else if (item.getSource().equals("allot")) {
				// 重新分配
				holder.textViewSource.setText("重新分配");
			} else if (item.getSource().equals("active")) {
				// 激活
				holder.textViewSource.setText("激活");
			} else {
				holder.textViewSource.setText(item.getSource());
			}
		} else {
			holder.textViewSource.setText("");
		}

		// The button is disabled for 3 seconds against repeat taps. The Handler is created inside
		// onClick on the main thread, so the re-enable runs there too.
		holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {

				view.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setEnabled(true);
					}
				}, 3000);

				// Returns only after scheduling the re-enable, so even a row without a customer
				// gets its button back.
				if (item.getCustomer() == null) return;
				// The task id is stored under this preference key before dialing.
				PreferencesUtil.putString("sp_retouch_task_id", item.getId());

				// A null IP-phone flag counts as false and takes the UIUtil.call path.
				if (App.getUser_2().getUseIpPhone() != null && App.getUser_2().getUseIpPhone()) {
					Intent intent = new Intent(context, PhoneCallModeScreen.class);
					intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM,
							PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
					intent.putExtra("key_customer_phone", item.getCustomer().getPhone());
					intent.putExtra("key_customer_remote_id", item.getCustomer().getRemoteId());
					intent.putExtra("key_customer_saleevent_id", item.getCustomer().getSaleEventId());
					context.startActivity(intent);
				} else {
					UIUtil.call(context, item.getCustomer().getPhone(), item.getCustomer()
							.getSaleEventId());
				}

			}
		});

		// Tasks scheduled for tomorrow or later get INVISIBLE rather than GONE, so the row keeps
		// its layout while the button cannot be tapped.
		if (item.getScheduleDate() != null && item.getScheduleDate().getTime() >= tomorrowZero.getTime()) {
			holder.imageButtonPhone.setVisibility(View.INVISIBLE);
		} else {
			holder.imageButtonPhone.setVisibility(View.VISIBLE);
		}

		// A task under review or rejected keeps the button row but disables and greys out cancel,
		// and shows a colored status label.
		if (item.getStatus().equals("审核中")) {
			holder.linearLayoutButton.setVisibility(View.VISIBLE);
			holder.buttonOk.setVisibility(View.VISIBLE);
			holder.buttonCancel.setEnabled(false);
			holder.buttonCancel.setTextColor(context.getResources().getColor(R.color.side_bar));
			holder.textViewStatus.setVisibility(View.VISIBLE);
			holder.textViewStatus.setText("审批中");
			holder.textViewStatus.setTextColor(colorAudit);
			// Clears any reject listener left on a recycled holder.
			holder.textViewStatus.setOnClickListener(null);
		} else if (item.getStatus().equals("已驳回")) {
			holder.linearLayoutButton.setVisibility(View.VISIBLE);
			holder.buttonOk.setVisibility(View.VISIBLE);
			holder.buttonCancel.setEnabled(false);
			holder.buttonCancel.setTextColor(context.getResources().getColor(R.color.side_bar));
			holder.textViewStatus.setVisibility(View.VISIBLE);
			holder.textViewStatus.setText("已驳回");
			holder.textViewStatus.setTextColor(colorReject);
			holder.textViewStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String rejectR = item.getRejectReason();
					// Null and empty reasons both show the fixed placeholder text.
					UIUtil.alert(context, "驳回原因", (rejectR == null || "".equals(rejectR)) ? "领导木有填写驳回原因，请自行脑补…" : rejectR);
				}
			});
		} else {
			// For any other status, cancel is enabled. A task scheduled for tomorrow or later
			// loses the whole button row.
			holder.buttonCancel.setEnabled(true);
			holder.buttonCancel.setTextColor(context.getResources().getColor(R.color.report_item_info));
			holder.textViewLine.setVisibility(View.VISIBLE);
			holder.textViewStatus.setVisibility(View.GONE);
			if (item.getScheduleDate() != null && item.getScheduleDate().getTime() >= tomorrowZero.getTime()) {
				holder.linearLayoutButton.setVisibility(View.GONE);
			} else {
				holder.linearLayoutButton.setVisibility(View.VISIBLE);
				holder.textViewLine.setVisibility(View.VISIBLE);
				holder.buttonCancel.setVisibility(View.VISIBLE);
				holder.buttonCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {

						UIUtil.input(context, "请填写申请取消任务原因...", "确定", "取消", null,
								new UIUtil.InputDialogSaveListener() {
									@Override
									public boolean save(EditText editText) {
										boolean ret = true;

										if (editText.getText().toString().equals("")) {
											UIUtil.toastLong("请填写申请原因！");
											ret = false;
										} else {
											cancelTask(item, editText.getText().toString());
										}

										return ret;
									}
								});

					}
				});
			}

		}

		// Only the first row for each date label shows a bubble; other rows keep the space but
		// hide it.
		if (item.getScheduleDate() != null) {

			if (dateTag.get(position) != null) {
				// Blue means scheduled today or later and red means earlier; a task scheduled
				// today is then shown as "今天" and always blue.
				if (item.getScheduleDate().getTime() >= todayZero.getTime()) {
					holder.textViewDate.setBackgroundResource(R.drawable.common_circle_blue);
				} else {
					holder.textViewDate.setBackgroundResource(R.drawable.common_circle_red);
				}
				// "今天" needs both the label match and the bounds check. A task with the same
				// month.day in another year matches the label but fails the range.
				if (dateTag.get(position).equals(today) && item.getScheduleDate().getTime() >= todayZero.getTime()
						&& item.getScheduleDate().before(tomorrowZero)) {
					holder.textViewDate.setText("今天");
					holder.textViewDate.setBackgroundResource(R.drawable.common_circle_blue);
				} else {
					holder.textViewDate.setText(dateTag.get(position));
				}
				holder.relativeLayoutDate.setVisibility(View.VISIBLE);
			} else {
				holder.relativeLayoutDate.setVisibility(View.INVISIBLE);
			}

		} else {
			holder.relativeLayoutDate.setVisibility(View.INVISIBLE);
		}

		// Set after the status branches and for every row, so this listener replaces the one the
		// else branch may have set. In the review and rejected states the button is disabled and
		// does not fire it.
		holder.buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				UIUtil.input(context, "请填写申请取消任务原因...", "确定", "取消", null,
						new UIUtil.InputDialogSaveListener() {
							@Override
							public boolean save(EditText editText) {
								// Reports false after a toast when the text is empty; only a
								// non-empty reason, including one of spaces only, reaches
								// cancelTask.
								boolean ret = true;

								if (editText.getText().toString().equals("")) {
									UIUtil.toastLong("请填写申请原因！");
									ret = false;
								} else {
									cancelTask(item, editText.getText().toString());
								}

								return ret;
							}
						});

			}
		});

		// Throttled through the adapter-wide lastClick, so the 5 s window spans all rows. Example:
		// accepted at t=0, rejected at t=4 s, accepted at t=6 s, because a rejected click does not
		// move lastClick.
		holder.buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 转有效客户
				if (item.getCustomer() == null) return;
				if ((System.currentTimeMillis() - lastClick) <= 5000) {
					UIUtil.toastCenter("点那么快干什么!!!");
				} else {
					lastClick = System.currentTimeMillis();
					recodingCallLog(item.getCustomer().getPhone(), item);
				}

			}
		});

		// Shown only when both counts are non-null and at least one is positive. Example: phone 2
		// and arrive 0 give "电话2次,"; phone 0 and arrive 3 give "到店3次".
		if (item.getPhoneCount() != null && item.getArriveCount() != null
				&& (item.getPhoneCount() > 0 || item.getArriveCount() > 0)) {
			holder.textViewRelation.setVisibility(View.VISIBLE);
			holder.textViewRelationTitle.setVisibility(View.VISIBLE);
			holder.textViewRelationTitle.setText(StringUtil.stringFill2("已  联  系:", 7, "\t", false));
			String relation = "";
			relation = (item.getPhoneCount() != null && item.getPhoneCount() > 0) ? "电话" + item.getPhoneCount() + "次," : "";
			relation += (item.getArriveCount() != null && item.getArriveCount() > 0 ? "到店"+ item.getArriveCount() + "次" : "");
			holder.textViewRelation.setText(relation);
		} else {
			holder.textViewRelation.setVisibility(View.GONE);
			holder.textViewRelationTitle.setVisibility(View.GONE);
		}
		
		if(!isShowDateLine){
			holder.frameLayoutDate.setVisibility(View.GONE);
			holder.frameLayoutPhone.setVisibility(View.GONE);
		}else{
			holder.frameLayoutDate.setVisibility(View.VISIBLE);
		}
		
		// The star shows for the same status set that opens the first screen in the info click
		// handler, and only when attention is true.
		try {
			if (item.getCustomer() != null && ("有效客户".equals(item.getCustomer().getStatus())
					|| "申请战败".equals(item.getCustomer().getStatus())
					|| ("战败客户".equals(item.getCustomer().getStatus()) && "意向客户".equals(item.getCustomer().getLoseSource())))) {
				if (item.getCustomer().getAttention() != null && item.getCustomer().getAttention()) {
					holder.imageViewAttention.setVisibility(View.VISIBLE);
				} else {
					holder.imageViewAttention.setVisibility(View.GONE);
				}
			} else {
				holder.imageViewAttention.setVisibility(View.GONE);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * The dialog lists callPhoneLogNames. On save, the customer status picks the history form, and
	 * the chosen text is matched against each entry's text to attach direction, duration and call
	 * time. If several entries share a text, the last match's extras win because putExtra
	 * overwrites them.
	 */
	private void showCallPhoneLogDialog(final String id, final Long customerId, final String status,
			final boolean isWhat) {
		new CallPhoneLogDialog(context, callPhoneLogNames, isWhat, new CallPhoneLogDialog.CallPhoneLogSaveListener() {
					@Override
					public boolean save(String callPhoneLog) {
						boolean ret = true;
						if (callPhoneLog == null || "".equals(callPhoneLog)) {
							UIUtil.toastLong("请选择通话记录");
							ret = false;
						} else {
							callPhoneLogChoose = callPhoneLog;
							if (callPhoneLogChoose != null && !callPhoneLogChoose.equals("")) {
								Intent intent = null;
								// Unlike the info click handler, every "战败客户" goes to
								// HistoryFormScreen here, whatever its lose source.
								if ("有效客户".equals(status) || "申请战败".equals(status)
										|| "战败客户".equals(status)) {
									intent = new Intent(context, HistoryFormScreen.class);
								} else if ("订车客户".equals(status)
										|| "订车申请战败".equals(status)) {
									intent = new Intent(context,
											CustomerInfoVehicleBookingHistoryFormScreen.class);
								} else {
									intent = new Intent(context,
											CustomerInfoVehicleHistoryFormScreen.class);
								}
								intent.putExtra("key_customer_id", customerId);
								intent.putExtra("key_retouch_task_id", id);
								if (array != null && array.size() > 0) {
									for (CallPhoneLog bean : array) {
										if (bean.getText().equals(callPhoneLogChoose)) {
											// Only "去电" maps to the outgoing reason; any other
											// type is sent as incoming.
											if ("去电".equals(bean.getCalltype())) {
												intent.putExtra("key_reason", "value_reason_out");
											} else {
												intent.putExtra("key_reason", "value_reason_in");
											}

											intent.putExtra("key_duration", bean.getDuration());
											intent.putExtra("key_calldate_on", bean
													.getCalldateOn().getTime());
										}
									}
								}
								((FragmentActivity) context).startActivityForResult(intent, 5);
							}
						}
						return ret;
					}
				});
	}

	/**
	 * Produces exactly one entry per item, and an empty list for null or empty items. The contains
	 * check covers the whole list built so far, not just the previous row.
	 */
	private void initDateTag() {
		dateTag = new ArrayList<String>();

		if (items != null && items.size() > 0) {
			for (RetouchTask retouchTask : items) {
				if (retouchTask.getScheduleDate() != null) {
					String date = sdf.format(retouchTask.getScheduleDate());
					if (dateTag.contains(date)) {
						dateTag.add(null);
					} else {
						dateTag.add(date);
					}
				} else {
					dateTag.add(null);
				}
			}
		}
	}

	/**
	 * Returns the first task scheduled today; failing that, the first task before today; failing
	 * that, the last index. The caller needs a non-empty list, because ret is assigned only in
	 * that branch and the Integer is unboxed on return.
	 */
	public int getTodayPosition() {
		Integer ret = null;
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				RetouchTask retouchTask = items.get(i);
				if (retouchTask.getScheduleDate() != null
						&& retouchTask.getScheduleDate().before(tomorrowZero)
						&& retouchTask.getScheduleDate().getTime() >= todayZero.getTime()) {
					ret = i;
					break;
				}
			}

			if (ret == null) {
				for (int i = 0; i < items.size(); i++) {
					RetouchTask retouchTask = items.get(i);
					if (retouchTask.getScheduleDate() != null
							&& retouchTask.getScheduleDate().before(todayZero)) {
						ret = i;
						break;
					}
				}
				if (ret == null) {
					ret = items.size() - 1;
				}

			}
		}
		return ret;
	}
	/**
	 * Returns one past the first task scheduled before today, or the list size if there is none.
	 * Example: [tomorrow, today, yesterday] gives 3; [tomorrow, today] gives 2. It has the same
	 * non-empty precondition as getTodayPosition.
	 */
	public int getOutDayPosition() {
		Integer ret = null;
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				RetouchTask retouchTask = items.get(i);
				if (retouchTask.getScheduleDate() != null
						&& retouchTask.getScheduleDate().before(todayZero)) {
					ret = i;
					break;
				}
			}

			if (ret == null) {
					ret = items.size() - 1;
			}

			ret +=1;
		}
		return ret;
	}

	/**
	 * Looks up every row view once per inflated layout, so binding only sets state on cached
	 * references.
	 */
	static class Holder extends ViewHolder {

		public RelativeLayout relativeLayoutDate;
		public TextView textViewDate;

		public LinearLayout linearLayoutInfo;
		public TextView textViewName;
		public TextView textViewPhone;
		public TextView textViewWillingLevel;
		public TextView textViewCarType;
		public TextView textViewSource;
		public ImageButton imageButtonPhone;

		public TextView textViewHistoryCount;

		public TextView textViewStatus;
		public TextView textViewLastTitle;
		public TextView textViewLastDate;

		public LinearLayout linearLayoutButton;
		public Button buttonCancel;
		public Button buttonOk;
		public TextView textViewRelationTitle;
		public TextView textViewRelation;
		public ImageButton imageButtonCancel;

		public TextView textViewLine;
		
		public FrameLayout frameLayoutDate;
		public FrameLayout frameLayoutPhone;
		public ImageView imageViewAttention;

		public Holder(View view) {
			super(view);
			relativeLayoutDate = (RelativeLayout) view
					.findViewById(R.id.relative_layout_retouch_task_list_item_date);
			textViewDate = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_date);
			linearLayoutInfo = (LinearLayout) view
					.findViewById(R.id.linear_layout_retouch_task_list_item_info);
			textViewName = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_name);
			textViewPhone = (TextView) view
					.findViewById(R.id.text_view_retouch_task_list_item_phone);
			textViewWillingLevel = (TextView) view
					.findViewById(R.id.text_view_retouch_task_list_item_willing_level);
			textViewCarType = (TextView) view
					.findViewById(R.id.text_view_retouch_task_list_item_car_type);
			textViewSource = (TextView) view
					.findViewById(R.id.text_view_retouch_task_list_item_source);
			imageButtonPhone = (ImageButton) view
					.findViewById(R.id.image_button_retouch_task_list_item_phone);
			textViewHistoryCount = (TextView) view
					.findViewById(R.id.text_view_retouch_task_list_item_history_count);
			textViewStatus = (TextView) view
					.findViewById(R.id.text_view_retouch_task_list_item_status);
			textViewLastTitle = (TextView) view
					.findViewById(R.id.text_view_retouch_task_list_item_last_date_title);
			textViewLastDate = (TextView) view
					.findViewById(R.id.text_view_retouch_task_list_item_last_date);
			linearLayoutButton = (LinearLayout) view.findViewById(R.id.layout_button);
			buttonCancel = (Button) view.findViewById(R.id.button_retouch_task_list_item_cancel);
			buttonOk = (Button) view.findViewById(R.id.button_retouch_task_list_item_conversion);
			textViewRelationTitle = (TextView) view
					.findViewById(R.id.text_view_retouch_task_list_item_relation_title);
			textViewRelation = (TextView) view
					.findViewById(R.id.text_view_retouch_task_list_item_relation);
			textViewLine = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_line);
			frameLayoutDate = (FrameLayout) view.findViewById(R.id.frame_layout_retouch_task_list_item_date);
			frameLayoutPhone = (FrameLayout) view.findViewById(R.id.frame_layout_retouch_task_list_item_phone);
			
			imageViewAttention = (ImageView) view
					.findViewById(R.id.image_view_retouch_task_list_item_attention);

		}
	}

	/**
	 * Syncs a page of server histories into local storage, then filters the call log against local
	 * records. A user is saved only if unknown. Each history is tied to the customer loaded by
	 * customerId and takes the local id of a row with the same remote id.
	 */
	class LoadCallback extends AsyncCallBack<Response<Page<HistoryDTO>>> {
		private Long customerId;
		private String id;
		private String status;

		public LoadCallback(String id, Long customerId, String status) {
			this.customerId = customerId;
			this.id = id;
			this.status = status;
		}

		@Override
		public void onSuccess(Response<Page<HistoryDTO>> response) {
			super.onSuccess(response);

			if (response.getData().getData() != null && response.getData().getData().size() > 0) {
				for (HistoryDTO historyDTO : response.getData().getData()) {

					if (historyDTO.getUser() != null && historyDTO.getUser().getId() != null) {
						if (UserService.getInstance().load(historyDTO.getUser().getId()) == null) {
							UserService.getInstance().save(historyDTO.getUser().toUser());
						}
					}

					try {
						if (historyDTO.getVoiceRecord() != null) {
							VoiceRecord voiceRecord = historyDTO.getVoiceRecord().toVoiceRecord();
							VoiceRecord voiceRecordLocal = VoiceRecordService.getInstance().load(
									voiceRecord.getName());
							if (voiceRecordLocal == null) {
								VoiceRecordService.getInstance().save(voiceRecord);
							} else {
								// Copies the local sync flag onto the server copy before saving,
								// so re-saving does not change it.
								voiceRecord.setIsSync(voiceRecordLocal.getIsSync());
								VoiceRecordService.getInstance().save(voiceRecord);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					History history = historyDTO.toHistory();

					Customer customer = CustomerService.getInstance().load(customerId);
					history.setCustomer(customer);

					History historyLocal = HistoryService.getInstance().getByRemoteId(
							history.getRemoteId());
					if (historyLocal != null) {
						history.setId(historyLocal.getId());
					}

					HistoryService.getInstance().save(history);

				}
			}

			// 通话记录

			List<String> callPhoneLogList = new ArrayList<String>();
			// Becomes true as soon as any call-log entry is found already recorded; it is passed
			// to the dialog unchanged.
			boolean isWhat = false;
			if (array != null && array.size() > 0) {
				for (CallPhoneLog bean : array) {
					XLog.d("tracer" + bean.getCalldate());
					XLog.d("tracer" + bean.getCallsecondes());
					XLog.d("tracer" + bean.getCalltimes());
					XLog.d("tracer" + bean.getCalltype());
					XLog.d("tracer" + bean.getPhonename());
					XLog.d("tracer" + bean.getPhonenumber());

					XLog.d("tracer  a " + bean.getCalldateOn().getTime());

					XLog.d("tracer Constants.SDF_YMD.format  "
							+ Constants.SDF_YMD_HMS.format(bean.getCalldateOn()));
					// An entry is offered only when no local history has the same call time and
					// number.
					Long count = HistoryService.getInstance().countCallDateOn(
							bean.getCalldateOn().getTime(), bean.getPhonenumber());
					if (count == 0) {
						// This text uses the same pattern as the text set in recodingCallLog,
						// which lets the dialog's chosen string be matched back to its entry.
						callPhoneLogList.add(bean.getCalltype() + "   " + bean.getCalldate()
								+ "      " + bean.getCallsecondes());
					} else {
						isWhat = true;
					}
					XLog.d("tracer count  " + count);
				}
				callPhoneLogNames = callPhoneLogList
						.toArray(new String[callPhoneLogList.size()]);
			} else {
				callPhoneLogNames = new String[0];
			}
			showCallPhoneLogDialog(id, customerId, status, isWhat);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			try {
				// First tries to read the failure body as a Response and show its message; if
				// parsing fails, shows the network hint.
				Response<?> response = new Gson().fromJson(strMsg, Response.class);
				UIUtil.toastLong(response.getMessage());
			} catch (Exception e) {
				UIUtil.toastLong("请检查网络连接");
			}
		}
	}

	/**
	 * The server replies with a page of call timestamps, in milliseconds, that are already
	 * recorded. Call-log entries whose time appears in that list are left out of the dialog.
	 */
	class LoadCallOnCallback extends AsyncCallBack<Response<String>> {
		private Long customerId;
		private String id;
		private String status;

		public LoadCallOnCallback(String id, Long customerId, String status) {
			this.customerId = customerId;
			this.id = id;
			this.status = status;
		}

		@Override
		public void onSuccess(Response<String> response) {
			super.onSuccess(response);
			Page<Long> page = Constants.GSON_SDF.fromJson(response.getData(),
					new TypeToken<Page<Long>>() {
					}.getType());

			List<Long> list = page.getData();

			// 通话记录
			List<String> callPhoneLogList = new ArrayList<String>();
			boolean isWhat = false;
			if (array != null && array.size() > 0) {
				for (CallPhoneLog bean : array) {
					XLog.d("tracer" + bean.getCalldate());
					XLog.d("tracer" + bean.getCallsecondes());
					XLog.d("tracer" + bean.getCalltimes());
					XLog.d("tracer" + bean.getCalltype());
					XLog.d("tracer" + bean.getPhonename());
					XLog.d("tracer" + bean.getPhonenumber());

					XLog.d("tracer  a " + bean.getCalldateOn().getTime());

					XLog.d("tracer Constants.SDF_YMD.format  "
							+ Constants.SDF_YMD_HMS.format(bean.getCalldateOn()));
					// Boxed getTime() is compared with Long.equals, so the match is by value.
					if (!list.contains(bean.getCalldateOn().getTime())) {
						callPhoneLogList.add(bean.getCalltype() + "   " + bean.getCalldate()
								+ "      " + bean.getCallsecondes());
					} else {
						isWhat = true;
					}

				}
				callPhoneLogNames = callPhoneLogList
						.toArray(new String[callPhoneLogList.size()]);
			} else {
				callPhoneLogNames = new String[0];
			}
			showCallPhoneLogDialog(id, customerId, status, isWhat);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// With no server answer, every entry is offered and the dialog is shown with true.
			super.onFailure(t, errorNo, strMsg);

			List<String> callPhoneLogList = new ArrayList<String>();

			if (array != null && array.size() > 0) {
				for (CallPhoneLog bean : array) {
					callPhoneLogList.add(bean.getCalltype() + "   " + bean.getCalldate() + "      "
							+ bean.getCallsecondes());
				}
				callPhoneLogNames = callPhoneLogList
						.toArray(new String[callPhoneLogList.size()]);
			} else {
				callPhoneLogNames = new String[0];
			}
			showCallPhoneLogDialog(id, customerId, status, true);
		}
	}

	/**
	 * Shows the loading dialog, and both callbacks dismiss it. On success the task is set to "审核中"
	 * locally, saved, and the list refreshed, so the row redraws with cancel disabled. On failure
	 * the raw message is toasted.
	 */
	private void cancelTask(final RetouchTask retouchTask, String cancelReason) {

		UIUtil.showLoadingDialog(context);

		RetouchTaskRemoteService.getInstance().cancelTask(retouchTask.getId(), cancelReason,
				new AsyncCallBack<Response<String>>() {
					@Override
					public void onSuccess(Response<String> response) {
						super.onSuccess(response);
						retouchTask.setStatus("审核中");
						RetouchTaskService.getInstance().save(retouchTask);
						refreshList(items);
						UIUtil.dismissLoadingDialog();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						UIUtil.toastLong(strMsg);
						UIUtil.dismissLoadingDialog();
					}
				});
	}

	/**
	 * Blocks the calling thread for one second, then reads today's answered calls for the number
	 * into array, newest first. Finally it asks the server which call times are already recorded,
	 * and LoadCallOnCallback opens the dialog.
	 */
	public void recodingCallLog(String number, final RetouchTask item) {

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}

		array = new ArrayList<CallPhoneLog>();
		// 读取通话记录

		Date date = new Date();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// A local midnight is computed here instead of reading the field, which changes only on
		// construction and refresh.
		Date todayZero = c.getTime();

		String[] projection = new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls.DATE };
		// The filter keeps calls to or from the given number since midnight, excluding type 3
		// (CallLog.Calls.MISSED_TYPE) and zero-length calls. The number is bound as a selection
		// argument.
		String selection = CallLog.Calls.NUMBER + "=? and " + CallLog.Calls.DATE
				+ ">=" + todayZero.getTime() + " and " + CallLog.Calls.TYPE + "!=3 and "
				+ CallLog.Calls.DURATION + ">0";
		String[] selectionArgs = new String[] { String.valueOf(number) };
		Cursor cursor = App.getApp().getContentResolver()
				.query(CallLog.Calls.CONTENT_URI, projection, selection, selectionArgs, "_id desc ");

		Long count = Long.valueOf(0);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				CallPhoneLog bean = new CallPhoneLog();
				bean.setPhonenumber(cursor.getString(0));
				bean.setPhonename(cursor.getString(1));
				bean.setCallsecondes(GetCallLengthMethod(cursor.getInt(3)));
				bean.setDuration(cursor.getInt(3));
				// The DATE column holds epoch milliseconds. It is read as a string and parsed, and
				// then used both for the relative label and for calldateOn.
				bean.setCalldate(GetDateMethod(Long.parseLong(cursor.getString(4))));
				bean.setCalltype(GetCallTypeMethod(cursor.getInt(2)));
				bean.setCalltimes("(1)");
				bean.setText(bean.getCalltype() + "   " + bean.getCalldate() + "      "
						+ bean.getCallsecondes());
				bean.setCalldateOn(new Date(Long.parseLong(cursor.getString(4))));
				array.add(bean);
			}
		} else {
			XLog.d("没有通话");
		}
		if (cursor != null) {
			cursor.close();
		}

		HistoryRemoteService.getInstance().queryCall(item.getCustomer(),
				new LoadCallOnCallback(item.getId(), item.getCustomerId(), item.getCustomer()
						.getStatus()));

	}

	/**
	 * Turns elapsed whole minutes into a relative label, truncating. Example: 90 minutes gives "1
	 * 小时前", 3000 minutes gives "2 天前", and 7 days or more gives a MM-dd date. Because
	 * recodingCallLog asks only for today's calls, only the minute and hour forms occur there.
	 */
	private String GetDateMethod(long calltime) {
		long nowtime = new Date().getTime();

		String s;
		long duration = (nowtime - calltime) / (60 * 1000);
		if (duration < 60) {

			s = duration + " 分钟前";
		} else if (duration >= 60 && duration < 1440) {
			s = (duration / 60) + " 小时前";
		} else if (duration >= 1440 && duration < 1440 * 7) {
			s = (duration / (60 * 24)) + " 天前";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.CHINA);
			s = sdf.format(new Date(calltime));
		}
		return s;
	}

	/**
	 * Any type other than outgoing, incoming or missed gives an empty string.
	 */
	private String GetCallTypeMethod(int calltype) {
		String typ = "";
		switch (calltype) {
		case CallLog.Calls.OUTGOING_TYPE:
			typ = "去电";
			break;
		case CallLog.Calls.INCOMING_TYPE:
			typ = "来电";
			break;
		case CallLog.Calls.MISSED_TYPE:
			typ = "未接";
			break;
		}
		return typ;
	}

	/**
	 * Formats seconds as two-digit minutes and seconds. Examples: 7 gives "00'07''", 75 gives
	 * "01'15''", and 6000 gives "100'00''", because minutes above 99 are not capped.
	 */
	private String GetCallLengthMethod(int length) {
		String number = "";
		if (length < 60) {
			number = "00'" + (length < 10 ? "0" + length : length) + "''";
		} else if (length >= 60) {
			number = (length / 60 < 10 ? "0" + length / 60 : length / 60) + "'"
					+ (length % 60 < 10 ? "0" + length % 60 : length % 60) + "''";
		}
		return number;
	}

	/**
	 * Shared by every row's OK button. It starts at 0, so the first click always passes the 5 s
	 * check.
	 */
	long lastClick;
}
