/*
 * Shows a list of ArriveTask items, one row per task, with a date badge, the linked customer's
 * details, and phone and confirm buttons that open other screens. The adapter keeps three pieces
 * of state built from the list and the clock: midnight today, midnight tomorrow, and dateTag,
 * which holds a date string only at the first position of each MM.dd date. The constructor and
 * refreshList rebuild all three, and onBindViewHolder reads dateTag by position, so it must stay
 * as long as the item list. The customer's status string decides which screen a click opens and
 * which detail blocks a row shows. getTodayPosition uses the same day bounds to pick one row index
 * from the list.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.ArriveTask;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoBookingNewScreen;
import cn.obrotec.sa.ui.CustomerInfoDealNewScreen;
import cn.obrotec.sa.ui.CustomerInfoNewScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleBookingHistoryFormScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleHistoryFormScreen;
import cn.obrotec.sa.ui.HistoryFormScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.example.myphone.R;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Row adapter for arrival tasks, built on HolderAdapter with the nested Holder caching each row's
 * views.
 */
@SuppressLint({"SimpleDateFormat", "NewApi"})
public class ArriveTaskListAdapter extends HolderAdapter<ArriveTask, ArriveTaskListAdapter.Holder> {

	// Month and day only, used both for the row date tags and for the "today" comparison in
	// onBindViewHolder.
	private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");

	// Both bounds are replaced by initDayBounds before first use, so the new Date() values here
	// are never read.
	private Date todayZero = new Date();
	private Date tomorrowZero = new Date();

	// Parallel to items: entry i is the MM.dd text to show for row i, or null when the row shows
	// no date badge.
	private List<String> dateTag = new ArrayList<String>();

	public ArriveTaskListAdapter(Context context, List<ArriveTask> items) {
		super(context, items);

		initDayBounds();

		initDateTag();
	}

	/**
	 * Midnight of today and of tomorrow in the default time zone, taken at construction and again
	 * in refreshList.
	 */
	private void initDayBounds() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		todayZero = c.getTime();
		// Calendar.add rolls over month and year ends, so a bound taken on 31 Jan gives a
		// tomorrowZero of 1 Feb at 00:00.
		c.add(Calendar.DAY_OF_MONTH, 1);
		tomorrowZero = c.getTime();
	}

	@Override
	public void refreshList(List<ArriveTask> items) {
		super.refreshList(items);

		initDayBounds();

		// Runs after super.refreshList so the tags are built from the list the superclass holds
		// after that call.
		initDateTag();
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(inflater.inflate(R.layout.arrive_task_list_item, null));
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void onBindViewHolder(Holder holder, final int position) {
		final ArriveTask item = getItem(position);

		// 日期栏显示
		if (item.getScheduleDate() != null) {
			// A null tag means an earlier position already carries this date, so only the first
			// task of each day shows the badge; INVISIBLE rather than GONE keeps the rows aligned.
			if (dateTag.get(position) != null) {
				// "今天" needs the current time at bind and the todayZero..tomorrowZero range to
				// agree, since the pattern has no year; the colour below uses todayZero.
				String today = sdf.format(new Date());

				if (dateTag.get(position).equals(today) && item.getScheduleDate().getTime() >= todayZero.getTime()
						&& item.getScheduleDate().before(tomorrowZero))
					holder.textViewDate.setText("今天");
				else
					holder.textViewDate.setText(dateTag.get(position));

				// 根据日期，设置颜色
				if (Build.VERSION.SDK_INT<=16) {
					// Tasks before todayZero get a red circle, and today or later get blue; for
					// example, with bounds taken on 03.05, a task at 03.04 23:00 is red and one at
					// 03.05 00:00 is blue. At or below API level 16 the older
					// setBackgroundDrawable setter is used with the same drawables.
					if (item.getScheduleDate().getTime() >= todayZero.getTime()) 
						holder.textViewDate.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.common_circle_blue));
					else
						holder.textViewDate.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.common_circle_red));
				} else {
					if (item.getScheduleDate().getTime() >= todayZero.getTime())
						holder.textViewDate.setBackground(context.getResources().getDrawable(R.drawable.common_circle_blue));
					else
						holder.textViewDate.setBackground(context.getResources().getDrawable(R.drawable.common_circle_red));
				}
				
				holder.relativeLayoutDate.setVisibility(View.VISIBLE);
			} else {
				holder.relativeLayoutDate.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.relativeLayoutDate.setVisibility(View.INVISIBLE);
		}

		// 客户信息显示
		holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 按客户状态跳转不同页面
				if (item.getCustomer() == null) return;
				// Every branch starts its screen with request code 5, which needs the context to
				// be a FragmentActivity. The 战败客户-with-意向客户-loseSource check must come before the
				// next branch, which would otherwise catch all 战败客户 and open the booking screen.
				if("有效客户".equals(item.getCustomer().getStatus())){
					Intent intent = new Intent(context,CustomerInfoNewScreen.class);
					intent.putExtra("key_customer_id", item.getCustomerId());
					((FragmentActivity) context).startActivityForResult(intent, 5);
				}else if("申请战败".equals(item.getCustomer().getStatus())){
					Intent intent = new Intent(context,CustomerInfoNewScreen.class);
					intent.putExtra("key_customer_id", item.getCustomerId());
					((FragmentActivity) context).startActivityForResult(intent, 5);
				}else if ("战败客户".equals(item.getCustomer().getStatus()) && "意向客户".equals(item.getCustomer().getLoseSource())) {
					Intent intent = new Intent(context,CustomerInfoNewScreen.class);
					intent.putExtra("key_customer_id", item.getCustomerId());
					((FragmentActivity) context).startActivityForResult(intent, 5);
				}else if("订车客户".equals(item.getCustomer().getStatus())||"订车申请战败".equals(item.getCustomer().getStatus())||"战败客户".equals(item.getCustomer().getStatus())){
					// This branch and the last one pass the id of the loaded customer object,
					// while the branches above pass the task's own customerId.
					Intent intent = new Intent(context,CustomerInfoBookingNewScreen.class);
					intent.putExtra("key_customer_id", item.getCustomer().getId());
					((FragmentActivity)context).startActivityForResult(intent, 5);
				}else{
					Intent intent = new Intent(context,CustomerInfoDealNewScreen.class);
					intent.putExtra("key_customer_id", item.getCustomer().getId());
					((FragmentActivity)context).startActivityForResult(intent, 5);
				}
			}
		});

		// 客户名称、电话、意向度、车型显示
		if (item.getCustomer() != null) {
			holder.textViewName.setText(item.getCustomer().getName());
			holder.textViewPhone.setText(item.getCustomer().getPhone());

			// 意向度做区分
			if (item.getCustomer().getWillingLevel() != null && !item.getCustomer().getWillingLevel().equals("未知")) {
				// A null level and the value "未知" both show as "-".
				holder.textViewWillingLevel.setText(item.getCustomer().getWillingLevel());
			} else {
				holder.textViewWillingLevel.setText("-");
			}
			if (item.getCustomer().getCarType() != null) {
				try {
					// carType holds a JSON array of strings, and the last element is shown, so
					// ["A","B","C"] shows "C". An empty array, or a null parse result, throws
					// inside the try and ends up as empty text.
					String[] cartypes = new Gson().fromJson(item.getCustomer().getCarType(), String[].class);
					holder.textViewCarType.setText(cartypes[cartypes.length - 1]);
				} catch (Exception e) {
					XLog.d("意向车型解析失败：" + e.getMessage());
					holder.textViewCarType.setText("");
				}
			} else {
				holder.textViewCarType.setText("");
			}
		} else {
			// Every text is cleared so that a reused holder does not keep the values of the row it
			// showed before.
			holder.textViewName.setText("");
			holder.textViewPhone.setText("");
			holder.textViewWillingLevel.setText("");
			holder.textViewCarType.setText("");
		}
		

		// 打电话
		holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {

				// The button is disabled for 3000 ms on every tap, even when the task has no
				// customer and nothing is dialed.
				view.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						view.setEnabled(true);
					}
				}, 3000);

				if (item.getCustomer() == null) return;
				// The task id is stored under sp_arrive_task_id before either call path starts.
				PreferencesUtil.putString("sp_arrive_task_id", item.getId());

				// A null useIpPhone flag is treated as false, so the call goes through UIUtil.call
				// instead of PhoneCallModeScreen.
				if (App.getUser_2().getUseIpPhone() != null && App.getUser_2().getUseIpPhone()) {
					Intent intent1 = new Intent(context, PhoneCallModeScreen.class);
					intent1.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM,
							PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
					intent1.putExtra("key_customer_phone", item.getCustomer().getPhone());
					intent1.putExtra("key_customer_remote_id", item.getCustomer().getRemoteId());
					intent1.putExtra("key_customer_saleevent_id", item.getCustomer().getSaleEventId());
					context.startActivity(intent1);
				} else {
					UIUtil.call(context, item.getCustomer().getPhone(), item.getCustomer().getSaleEventId());
				}
			}

		});
		
		// 跟踪记录数显示
		if (item.getHistoryCount() != null && item.getHistoryCount() > 0
				&& (item.getScheduleDate() == null || item.getScheduleDate().before(tomorrowZero))) {
			holder.textViewHistoryCount.setVisibility(View.VISIBLE);
			// Counts up to 99 show as digits, and 100 or more show as "...", so 99 shows "99" and
			// 150 shows "...". The badge appears only for a positive count on a task that has no
			// date or is due before tomorrow.
			if (item.getHistoryCount() < 100)
				holder.textViewHistoryCount.setText(item.getHistoryCount() + "");
			else
				holder.textViewHistoryCount.setText("...");

		} else {
			holder.textViewHistoryCount.setVisibility(View.GONE);

		}

		// A task with no schedule date counts as due. Tasks from tomorrow on hide both buttons;
		// INVISIBLE keeps their space.
		if (item.getScheduleDate() != null && item.getScheduleDate().getTime() >= tomorrowZero.getTime()) {
			holder.imageButtonPhone.setVisibility(View.INVISIBLE);
			holder.imageButtonConfirm.setVisibility(View.INVISIBLE);
		} else {
			holder.imageButtonPhone.setVisibility(View.VISIBLE);
			holder.imageButtonConfirm.setVisibility(View.VISIBLE);
		}

		// 确认
		holder.imageButtonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (item.getCustomer() == null) return;
				// The phase comes from the record loaded through CustomerService by customerId,
				// not from the customer object held on the task.
				Customer c = CustomerService.getInstance().load(item.getCustomerId());

				String phase = c.getPhase();

				Intent intent;
				// 最后跟踪、添加跟踪记录
				if ( "有效客户".equals(item.getCustomer().getStatus())||"申请战败".equals(item.getCustomer().getStatus())||"战败客户".equals(item.getCustomer().getStatus())) {
					intent = new Intent(context, HistoryFormScreen.class);
				}else if("订车客户".equals(item.getCustomer().getStatus())||"订车申请战败".equals(item.getCustomer().getStatus())){
					intent = new Intent(context, CustomerInfoVehicleBookingHistoryFormScreen.class);
				} else {
					intent = new Intent(context, CustomerInfoVehicleHistoryFormScreen.class);
				}
				
				// All three form screens get the same extras, including value_reason_arrive and
				// the task id.
				intent.putExtra("key_customer_id", item.getCustomerId());
				intent.putExtra("key_reason", "value_reason_arrive");
				intent.putExtra("key_arrive_task_id", item.getId());

			    if(phase != null){
			        XLog.d("zhangxizhangxi phase :   "+ phase);
			    	// key_phase is added only when the loaded customer has a phase, so the target
			    	// screen sees no extra at all for a null phase.
			    	intent.putExtra("key_phase", phase);
			    }
				
				
				((FragmentActivity) context).startActivityForResult(intent, 5);
			}
		});

		
		
		// 定金显示
		if (item.getCustomer() != null && item.getCustomer().getDeposit() != null) {
			// The stored deposit is multiplied by 10000 before formatting, and "##0.##" keeps at
			// most two decimals without grouping, so 0.5 shows "5000元" and 1.23456 shows
			// "12345.6元".
			holder.textViewBooking.setVisibility(View.VISIBLE);
			holder.textViewBooking
					.setText(new StringBuilder(new DecimalFormat("##0.##").format(item.getCustomer().getDeposit() * 10000)).append("元")
							.toString());
		} else {
			holder.textViewBooking.setVisibility(View.GONE);
		}

		// 车型显示（订车 / 售中）
		if (item.getCustomer() != null && item.getCustomer().getBuyType() != null) {
			try {
				// buyType uses the same JSON-array rule as carType, and one value fills both the
				// booking and the sale car type texts. On a parse failure only the texts are
				// cleared, and the sale car type keeps whatever visibility it had.
				String[] cartypes = new Gson().fromJson(item.getCustomer().getBuyType(), String[].class);
				holder.textViewtScheduleCarType.setText(cartypes[cartypes.length - 1]);
				holder.textViewSaleCarType.setText(cartypes[cartypes.length - 1]);
				holder.textViewSaleCarType.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				XLog.d("车型解析失败：" + e.getMessage());
				holder.textViewtScheduleCarType.setText("");
				holder.textViewSaleCarType.setText("");
			}
		} else {
			holder.textViewtScheduleCarType.setText("");
			holder.textViewSaleCarType.setText("");
			holder.textViewSaleCarType.setVisibility(View.GONE);
		}

		// 交付日期显示（售中）
		if (item.getCustomer() != null && item.getCustomer().getBuyOn() != null) {
			holder.textViewSaleDate.setVisibility(View.VISIBLE);
			holder.textViewSaleDateTitle.setVisibility(View.VISIBLE);
			// The delivery date is formatted with the shared Constants.SDF_YMD pattern.
			holder.textViewSaleDate.setText(Constants.SDF_YMD.format(item.getCustomer().getBuyOn()));
		} else {
			holder.textViewSaleDate.setVisibility(View.GONE);
			holder.textViewSaleDateTitle.setVisibility(View.GONE);
		}

		// 按照客户状态做不同显示
		// 有效客户 / 申请战败 / 战败客户状态（线索中）
		if (item.getCustomer() == null || "有效客户".equals(item.getCustomer().getStatus())
				|| "申请战败".equals(item.getCustomer().getStatus())
				|| ("战败客户".equals(item.getCustomer().getStatus()))) {

			// These four outer blocks are set last, so they decide what a row shows on top of the
			// inner visibility set above. A row with no customer gets the lead layout, with the
			// willingness block shown.
			holder.linearLayoutWillingLevel.setVisibility(View.VISIBLE);

			holder.linearLayoutBooking.setVisibility(View.GONE);
			holder.linearLayoutScheduleCarType.setVisibility(View.GONE);
			holder.linearLayoutSaleDate.setVisibility(View.GONE);
			holder.linearLayoutSaleCarType.setVisibility(View.GONE);
		} else if ("订车客户".equals(item.getCustomer().getStatus())
				|| "订车申请战败".equals(item.getCustomer().getStatus())) {
			// 订车 / 订车申请战败状态（订车中）

			holder.linearLayoutWillingLevel.setVisibility(View.GONE);

			holder.linearLayoutBooking.setVisibility(View.VISIBLE);
			holder.linearLayoutScheduleCarType.setVisibility(View.VISIBLE);
			holder.linearLayoutSaleDate.setVisibility(View.GONE);
			holder.linearLayoutSaleCarType.setVisibility(View.GONE);
		} else {
			// 其他状态（售中）

			holder.linearLayoutWillingLevel.setVisibility(View.GONE);

			holder.linearLayoutBooking.setVisibility(View.GONE);
			holder.linearLayoutScheduleCarType.setVisibility(View.GONE);
			holder.linearLayoutSaleDate.setVisibility(View.VISIBLE);
			holder.linearLayoutSaleCarType.setVisibility(View.VISIBLE);
		}

		// 重点客户标注
		if (item.getCustomer() != null && item.getCustomer().getAttention() != null && item.getCustomer().getAttention()) {
			// A null attention flag hides the marker just like false.
			holder.imageViewAttention.setVisibility(View.VISIBLE);
		} else {
			holder.imageViewAttention.setVisibility(View.GONE);
		}

	}

	// Builds a new list with exactly one entry per item, and a null list or an empty one gives an
	// empty list.
	private void initDateTag() {
		dateTag = new ArrayList<String>();

		if (items != null && items.size() > 0) {
			for (ArriveTask historyForm : items) {
				if (historyForm.getScheduleDate() != null) {
					String date = sdf.format(historyForm.getScheduleDate());
					// contains scans the whole list, not just the previous entry, so a date that
					// repeats after other dates also gets null. For dates 03.05, 03.05, 03.06,
					// 03.05 the tags are "03.05", null, "03.06", null.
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

	// Returns the first index whose task is due today. If there is none, it returns the first
	// index dated before today, and failing that, the last index. Tasks without a date are skipped
	// in both scans. For dates tomorrow, yesterday, today it returns 2; for tomorrow, yesterday it
	// returns 1; for tomorrow, tomorrow it returns 1.
	public int getTodayPosition() {
		Integer position = null;

		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				ArriveTask arriveTask = items.get(i);

				if (arriveTask.getScheduleDate() != null) {
					if (arriveTask.getScheduleDate().before(tomorrowZero)
							&& arriveTask.getScheduleDate().getTime() >= todayZero.getTime()) {
						position = i;
						break;
					}
				}

			}
			if (position == null) {

				for (int i = 0; i < items.size(); i++) {
					ArriveTask arriveTask = items.get(i);

					if (arriveTask.getScheduleDate() != null) {
						if (arriveTask.getScheduleDate().before(todayZero)) {
							position = i;
							break;
						}
					}

				}

				if (position == null) {
					position = items.size() - 1;
				}
			}
		}

		return position;
	}

	// Looks up each row view by id once, when the holder is created from arrive_task_list_item, so
	// binding only sets values on the cached references.
	static class Holder extends ViewHolder {

		public RelativeLayout relativeLayoutDate;
		public TextView textViewDate;

		public LinearLayout linearLayoutInfo;
		public TextView textViewName;
		public TextView textViewPhone;
		public TextView textViewWillingLevel;
		public TextView textViewCarType;

		public ImageButton imageButtonPhone;

		public TextView textViewHistoryCount;

		public ImageButton imageButtonConfirm;

		public LinearLayout linearLayoutWillingLevel;

		public LinearLayout linearLayoutBooking;
		public TextView textViewBookingTitle;
		public TextView textViewBooking;

		public LinearLayout linearLayoutScheduleCarType;
		public TextView textViewtScheduleCarTypeTitle;
		public TextView textViewtScheduleCarType;

		public LinearLayout linearLayoutSaleDate;
		public TextView textViewSaleDateTitle;
		public TextView textViewSaleDate;

		public LinearLayout linearLayoutSaleCarType;
		public TextView textViewSaleCarTypeTitle;
		public TextView textViewSaleCarType;

		public ImageView imageViewAttention;

		public Holder(View view) {
			super(view);

			relativeLayoutDate = (RelativeLayout) view.findViewById(R.id.relative_layout_arrive_task_list_item_date);
			textViewDate = (TextView) view.findViewById(R.id.text_view_arrive_task_list_item_date);

			linearLayoutInfo = (LinearLayout) view.findViewById(R.id.linear_layout_arrive_task_list_item_info);
			textViewName = (TextView) view.findViewById(R.id.text_view_arrive_task_list_item_name);
			textViewPhone = (TextView) view.findViewById(R.id.text_view_arrive_task_list_item_phone);
			textViewWillingLevel = (TextView) view.findViewById(R.id.text_view_arrive_task_list_item_willing_level);
			textViewCarType = (TextView) view.findViewById(R.id.text_view_arrive_task_list_item_car_type);

			imageButtonPhone = (ImageButton) view.findViewById(R.id.image_button_arrive_task_list_item_phone);

			textViewHistoryCount = (TextView) view.findViewById(R.id.text_view_arrive_task_list_item_history_count);

			imageButtonConfirm = (ImageButton) view.findViewById(R.id.image_button_arrive_task_list_item_confirm);

			linearLayoutWillingLevel = (LinearLayout) view.findViewById(R.id.linear_layout_arrive_task_list_item_willing_level);

			linearLayoutBooking = (LinearLayout) view.findViewById(R.id.linear_layout_arrive_task_list_item_booking);
			textViewBookingTitle = (TextView) view.findViewById(R.id.text_view_arrive_task_list_item_booking_title);
			textViewBooking = (TextView) view.findViewById(R.id.text_view_arrive_task_list_item_booking);

			linearLayoutScheduleCarType = (LinearLayout) view
					.findViewById(R.id.linear_layout_arrive_task_list_item_schedule_car_type);
			textViewtScheduleCarTypeTitle = (TextView) view
					.findViewById(R.id.text_view_arrive_task_list_item_schedule_car_type_title);
			textViewtScheduleCarType = (TextView) view
					.findViewById(R.id.text_view_arrive_task_list_item_schedule_car_type);

			linearLayoutSaleDate = (LinearLayout) view.findViewById(R.id.linear_layout_arrive_task_list_item_sale_date);
			textViewSaleDateTitle = (TextView) view.findViewById(R.id.text_view_arrive_task_list_item_sale_date_title);
			textViewSaleDate = (TextView) view.findViewById(R.id.text_view_arrive_task_list_item_sale_date);

			linearLayoutSaleCarType = (LinearLayout) view.findViewById(R.id.linear_layout_arrive_task_list_item_sale_car_type);
			textViewSaleCarTypeTitle = (TextView) view.findViewById(R.id.text_view_arrive_task_list_item_sale_car_type_title);
			textViewSaleCarType = (TextView) view.findViewById(R.id.text_view_arrive_task_list_item_sale_car_type);

			imageViewAttention = (ImageView) view.findViewById(R.id.image_view_arrive_task_list_item_attention);
		}
	}

}
