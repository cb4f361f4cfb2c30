/*
 * Shows booked-car customers as list rows and wires each row's tap targets. Each row shows name,
 * phone, the last car-type entry, deposit, order and scheduled delivery dates, a history-count
 * badge and a review-status label. Taps open the customer detail screen, place a call (through
 * PhoneCallModeScreen or UIUtil.call) or open the SMS screen. CustomerListAdapter supplies
 * context, inflater, sort and letterTag. onCreateViewHolder inflates a row and its Holder caches
 * the views, then onBindViewHolder fills them for each position. Rows are reused, so each optional
 * view is explicitly shown or hidden on every bind.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.ui.CustomerInfoBookingNewScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.ui.SMSSendScreen;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.example.myphone.R;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.List;

public class BookingCarListAdapter extends CustomerListAdapter<BookingCarListAdapter.Holder> {
	/**
	 * Status label colours, resolved once in the constructor so binding does not look them up per
	 * row.
	 */
	private int colorAudit;
	private int colorReject;

	public BookingCarListAdapter(Context context,
								 List<Customer> items, String sort) {
		super(context, items, sort);
		colorAudit = context.getResources().getColor(R.color.task_audit);
		colorReject = context.getResources().getColor(R.color.task_reject);
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		return new Holder(inflater.inflate(R.layout.booking_car_list_item, null));
	}

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        final Customer item = getItem(position);

        // The letter header appears only in the alphabetical sort mode "按字母", and only when
        // letterTag has a non-null entry at this position. A null entry, an empty letterTag or any
        // other sort hides it. A non-empty letterTag must hold at least position + 1 entries.
        if (sort != null && sort.equals("按字母")) {
            if (letterTag != null && letterTag.size() > 0) {
                if (letterTag.get(position) != null) {
                    holder.textViewLetter.setText(letterTag.get(position));
                    holder.textViewLetter.setVisibility(View.VISIBLE);
                } else {
                    holder.textViewLetter.setVisibility(View.GONE);
                }
            } else {
                holder.textViewLetter.setVisibility(View.GONE);
            }
        } else {
            holder.textViewLetter.setVisibility(View.GONE);
        }

        //item详细信息
        holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, CustomerInfoBookingNewScreen.class);
                intent.putExtra("key_customer_id", item.getId());
                ((FragmentActivity) context).startActivityForResult(intent, 0);
            }
        });

        //姓名
        holder.textViewName.setText(item.getName());
        //手机号
        holder.textViewPhone.setText(item.getPhone());

        //车型
        if (item.getBuyType() != null) {
            // buyType is parsed as a JSON array of strings and its last element is shown, e.g.
            // ["X","Y","Z"] shows "Z". An empty array makes vs.length - 1 equal -1, and that index
            // error lands in the catch, as does malformed JSON. Either way the field is blanked.
            try {
                Gson gson = new Gson();
                String[] vs = gson.fromJson(item.getBuyType(), String[].class);
                holder.textViewCarType.setText(vs[vs.length - 1]);
            } catch (Exception e) {
                XLog.d("车型解析失败：" + e.getMessage());
                holder.textViewCarType.setText("");
            }
        } else {
            holder.textViewCarType.setText("");
        }

        // The button is disabled at once and re-enabled 3000 ms later through a Handler, which
        // blocks a second call started by a quick double tap.
        holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // 防止短时间内重复点击
                v.setEnabled(false);
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                };
                handler.postDelayed(runnable, 3000); // 3秒

                // getUseIpPhone is checked for null before unboxing. Only a true value routes to
                // PhoneCallModeScreen, which gets phone, remote id and sale event id. Null or
                // false dials through UIUtil.call with phone and sale event id.
                if(App.getUser_2().getUseIpPhone() != null && App.getUser_2().getUseIpPhone()) {
                    Intent intent = new Intent(context, PhoneCallModeScreen.class);
                    intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM,
                        PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
                    intent.putExtra("key_customer_phone", item.getPhone());
                    intent.putExtra("key_customer_remote_id", item.getRemoteId());
                    intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
                    context.startActivity(intent);
                } else {
                	UIUtil.call(context,  item.getPhone(), item.getSaleEventId());
                }
            }
        });

        //历史记录数
        if (item.getHistoryCount() != null && item.getHistoryCount()>0) {
            holder.textViewHistoryCount.setVisibility(View.VISIBLE);
        	if (item.getHistoryCount() < 100) {
        		holder.textViewHistoryCount.setText(item.getHistoryCount()+"");
        	} else {
        		holder.textViewHistoryCount.setText("...");
        	}
        } else {
            holder.textViewHistoryCount.setVisibility(View.GONE);
        }

        // Made visible before the null check because a reused row may have hidden it.
        holder.textViewDeposit.setVisibility(View.VISIBLE);
        //订金
        if (item.getDeposit() != null) {
        	// The stored deposit is multiplied by 10000 before it is shown in 元. The pattern drops
        	// trailing zeros and keeps at most two decimals, e.g. 0.5 becomes "订金5000元".
        	DecimalFormat df = new DecimalFormat("##0.##");//格式化设置  
        	String depositos = df.format(item.getDeposit().doubleValue()*10000.0);
        	holder.textViewDeposit.setText("订金"+depositos+"元");
        } else {
        	holder.textViewDeposit.setVisibility(View.GONE);
        }

        //订车日期
        if(item.getOrderOn() != null) {
            holder.textViewBookingDate.setText(Constants.SDF_YMD.format(item
                    .getOrderOn()));
        }else {
            // Blanked so a reused row does not keep the previous customer's date.
            holder.textViewBookingDate.setText("");
        }

        //预交车日期
        if (item.getScheduleDeliveryOn() != null) {
            // The schedule date and its title label are always shown or hidden together.
            holder.textViewScheduleDate.setVisibility(View.VISIBLE);
            holder.textViewLastDateTitle.setVisibility(View.VISIBLE);
            holder.textViewScheduleDate.setText(Constants.SDF_YMD.format(item.getScheduleDeliveryOn()));
        } else {
            holder.textViewScheduleDate.setVisibility(View.GONE);
            holder.textViewLastDateTitle.setVisibility(View.GONE);
        }

        //申请驳回
        if ("订车申请战败".equals(item.getStatus())) {
            holder.textViewStatus.setVisibility(View.VISIBLE);
        	holder.textViewStatus.setText("审批中");
            holder.textViewStatus.setClickable(false);
            holder.textViewStatus.setTextColor(colorAudit);
        } else if ("订车客户".equals(item.getStatus())
                && item.getRejectReason() != null && !"".equals(item.getRejectReason())) {
            holder.textViewStatus.setVisibility(View.VISIBLE);
            holder.textViewStatus.setText("已驳回");
            holder.textViewStatus.setClickable(true);
            holder.textViewStatus.setTextColor(colorReject);
            holder.textViewStatus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The reason is read again at tap time, and the fallback text covers an empty
                    // value at that moment.
                    String rejectR = item.getRejectReason();
                    // Shadows the outer name with the adapter's own context field, which the alert
                    // dialog needs.
                    Context context = BookingCarListAdapter.this.context;
                    if (rejectR == null || "".equals(rejectR)) {
                        rejectR = "领导木有填写驳回原因，请自行脑补…";
                    }
                    UIUtil.alert(context, "驳回原因", rejectR);
                }
            });
        }else {
            // A listener set by an earlier bind stays attached, but the label is hidden and not
            // clickable.
            holder.textViewStatus.setClickable(false);
            holder.textViewStatus.setVisibility(View.GONE);
        }

        holder.imageButtonSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // 防止短时间内重复点击
                view.setEnabled(false);
                // The SMS button gets the same tap lock, but for 1000 ms.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                };
                handler.postDelayed(runnable, 1000);
                Intent smsIntent = new Intent(context, SMSSendScreen.class);
                String name = item.getName();
                String phone = item.getPhone();
                // Name and phone are added only when non-null, so the SMS screen may receive
                // neither extra.
                if (name != null) {
                    smsIntent.putExtra("key_customer_name", name);
                }
                if (phone != null) {
                    smsIntent.putExtra("key_customer_phone", phone);
                }
                context.startActivity(smsIntent);
            }
        });
    }

	/**
	 * Holds the row's views, looked up once by id when the row is created.
	 */
	static class Holder extends ViewHolder {
		public TextView textViewLetter;
		public LinearLayout linearLayoutInfo;
		public TextView textViewName;
		public TextView textViewPhone;
		public TextView textViewCarType;
		public TextView textViewDeposit;
		public ImageButton imageButtonPhone;
		public TextView textViewHistoryCount;
		public TextView textViewBookingDate;
		public TextView textViewScheduleDate;
		public TextView textViewLastDateTitle;
		public TextView textViewStatus;
		public ImageButton imageButtonSms;

		public Holder(View view) {
			super(view);
			textViewLetter = (TextView) view.findViewById(R.id.text_view_booking_car_list_item_letter);
			linearLayoutInfo = (LinearLayout) view.findViewById(R.id.linear_layout_booking_car_list_item_info);
			textViewName = (TextView) view.findViewById(R.id.text_view_booking_car_list_item_name);
			textViewPhone = (TextView) view.findViewById(R.id.text_view_booking_car_list_item_phone);
			textViewCarType = (TextView) view.findViewById(R.id.text_view_booking_car_list_item_car_type);
			textViewDeposit = (TextView) view.findViewById(R.id.text_view_booking_car_list_item_deposit);
			imageButtonPhone = (ImageButton) view.findViewById(R.id.image_button_booking_car_list_item_phone);
			textViewHistoryCount = (TextView) view.findViewById(R.id.text_view_booking_car_list_item_history_count);
			textViewBookingDate = (TextView) view.findViewById(R.id.text_view_booking_car_list_item_booking_date);
			textViewScheduleDate = (TextView) view.findViewById(R.id.text_view_booking_car_list_item_schedule_date);
			textViewLastDateTitle = (TextView) view.findViewById(R.id.text_view_booking_car_list_item_last_date_titile);
			textViewStatus = (TextView) view.findViewById(R.id.text_view_booking_car_list_item_reject_status);
			imageButtonSms = (ImageButton) view.findViewById(R.id.image_button_booking_car_list_item_sms);
		}
	}
}
