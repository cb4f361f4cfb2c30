/*
 * Binds each Customer to a row of customer_willing_list_item, using the sort mode and letter tags
 * held by CustomerListAdapter. onBindViewHolder fills the name, phone, willing level, last car
 * type, creation reason and dates. It shows an approval or rejection badge based on status and
 * reject reason, and a letter header when sorting by letter. Taps open CustomerInfoNewScreen for a
 * result, start a call (through PhoneCallModeScreen or UIUtil.call, depending on the user's
 * IP-phone flag), show the reject reason, or pass the item to an optional AttentionListener. The
 * two badge colors are read from resources once per adapter.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.ui.CustomerInfoNewScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.example.myphone.R;
import com.google.gson.Gson;

import java.util.List;

public class CustomerWillingListAdapter extends
		CustomerListAdapter<CustomerWillingListAdapter.Holder> {
	/**
	 * Stays null when the adapter is built with the three-argument constructor, and taps on the
	 * attention area then do nothing.
	 */
	private AttentionListener attentionListener;
	private int colorAudit;
	private int colorReject;

	public CustomerWillingListAdapter(Context context,
			List<Customer> list, String sort) {
		super(context, list, sort);
		colorAudit = context.getResources().getColor(R.color.task_audit);
		colorReject = context.getResources().getColor(R.color.task_reject);
	}

	public CustomerWillingListAdapter(Context context,
			List<Customer> list, String sort, AttentionListener listener) {
		super(context, list, sort);
		colorAudit = context.getResources().getColor(R.color.task_audit);
		colorReject = context.getResources().getColor(R.color.task_reject);
		attentionListener = listener;
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		return new Holder(inflater.inflate(R.layout.customer_willing_list_item,
				null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		final Customer item = this.getItem(position);

		// A letter header shows only in 按字母 sort mode, and only where letterTag has a non-null
		// entry for this position. The size check skips an empty letterTag before get is called.
		if (sort != null && sort.equals("按字母")) {
			if (letterTag != null && letterTag.size() > 0
					&& letterTag.get(position) != null) {
				holder.textViewLetter.setText(letterTag.get(position));
				holder.textViewLetter.setVisibility(View.VISIBLE);
			} else {
				holder.textViewLetter.setVisibility(View.GONE);
			}
		} else {
			holder.textViewLetter.setVisibility(View.GONE);
		}
		holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The context is cast to FragmentActivity to call startActivityForResult with
				// request code 0. The adapter must therefore be built with a FragmentActivity
				// context, or this tap throws ClassCastException.
				Intent intent = new Intent(context,
						CustomerInfoNewScreen.class);
				intent.putExtra("key_customer_id",
						item.getId());
				((FragmentActivity) context).startActivityForResult(intent, 0);
			}
		});
		holder.textViewName.setText(item.getName());
		holder.textViewPhone.setText(item.getPhone());
		holder.textViewCreateDateTitle.setText(StringUtil.stringFill2("建卡日期:", 5,
				"\t", false));
		// A null or 未知 willing level is shown as -, and goes through the same stringFill2 call
		// with width 7.
		if (item.getWillingLevel() != null
				&& !item.getWillingLevel().equals("未知"))
			holder.textViewWillingLevel.setText(StringUtil.stringFill2(
					item.getWillingLevel(), 7, "\t", false));
		else
			holder.textViewWillingLevel.setText(StringUtil.stringFill2("-", 7,
					"\t", false));
		if (item.getCarType() != null) {
			try {
				// Shows the last element of the JSON string array, so ["A","B"] shows B. Unlike
				// the search list, 未知 is not hidden here. An empty array or bad JSON throws, and
				// the catch leaves the text empty.
				String[] carTypes = new Gson().fromJson(item.getCarType(),
						String[].class);
				holder.textViewCarType.setText(carTypes[carTypes.length - 1]);
			} catch (Exception e) {
				XLog.d("意向车型解析失败：" + e.getMessage());
				holder.textViewCarType.setText("");
			}
		} else {
			holder.textViewCarType.setText("");
		}

		holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// view不再可以使用此按钮，延迟3秒后可以再次点击拨打电话
				view.setEnabled(false);
				// The Handler is created on the thread that handles the click, which is the main
				// thread, so the button is enabled again there after 3000 ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setEnabled(true);
					}
				}, 3000);
				// Each call made here is marked as a customer call, with the remote id sent as the
				// customer id. A null IP-phone flag counts as false and dials through UIUtil.call.
				if (App.getUser_2().getUseIpPhone() != null
						&& App.getUser_2().getUseIpPhone()) {
					Intent intent = new Intent(context,
							PhoneCallModeScreen.class);
					intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM,
							PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
					intent.putExtra("key_customer_phone",
							item.getPhone());
					intent.putExtra("key_customer_remote_id", 
							item.getRemoteId());
					intent.putExtra("key_customer_saleevent_id",
							item.getSaleEventId());
					context.startActivity(intent);
				} else {
					UIUtil.call(context, item.getPhone(),
							item.getSaleEventId());
				}
			}
		});

		// Visibility is set in both branches. Counts from 1 to 99 show the number, and 100 or more
		// shows ..., so 100 shows ....
		if (item.getHistoryCount() != null && item.getHistoryCount() > 0) {
			holder.textViewHistoryCount.setVisibility(View.VISIBLE);
			if (item.getHistoryCount() < 100)
				holder.textViewHistoryCount.setText(""
						+ item.getHistoryCount());
			else
				holder.textViewHistoryCount.setText("...");
		} else {
			holder.textViewHistoryCount.setVisibility(View.GONE);
		}
		// A null or empty reason shows 未知, and the view is visible in both branches.
		if (item.getCreateReason() != null && !"".equals(item.getCreateReason())) {
			holder.textViewCreatingReason.setVisibility(View.VISIBLE);
			holder.textViewCreatingReason.setText(item.getCreateReason());
		} else {
			holder.textViewCreatingReason.setText("未知");
			holder.textViewCreatingReason.setVisibility(View.VISIBLE);
		}
		if (item.getCreatedOn() != null)
			holder.textViewCreateDate.setText(Constants.SDF_YMD.format(item
					.getCreatedOn()));
		else
			holder.textViewCreateDate.setText("");
		// The title and the date of the last contact are shown together or hidden together.
		if (item.getLatestContactOn() != null) {
			holder.textViewLastDate.setVisibility(View.VISIBLE);
			holder.textViewLastDateTitle.setVisibility(View.VISIBLE);
			holder.textViewLastDateTitle.setText(StringUtil.stringFill2("上次联系:",
					5, "\t", false));
			holder.textViewLastDate.setText(DateUtil.richFormat(item
					.getLatestContactOn()));
		} else {
			holder.textViewLastDate.setVisibility(View.GONE);
			holder.textViewLastDateTitle.setVisibility(View.GONE);
		}
		// The badge is chosen by status. 申请战败 shows 审批中 in the audit color and cannot be tapped,
		// while 有效客户 with a non-empty reject reason shows 已驳回 in the reject color and opens an
		// alert with that reason. Any other case hides the badge.
		if ("申请战败".equals(item.getStatus())) {
			holder.textViewStatus.setVisibility(View.VISIBLE);
			holder.textViewStatus.setText("审批中");
			holder.textViewStatus.setClickable(false);
			holder.textViewStatus.setTextColor(colorAudit);
		} else if ("有效客户".equals(item.getStatus())
				&& item.getRejectReason() != null
				&& !"".equals(item.getRejectReason())) {
			holder.textViewStatus.setVisibility(View.VISIBLE);
			holder.textViewStatus.setText("已驳回");
			holder.textViewStatus.setClickable(true);
			holder.textViewStatus.setTextColor(colorReject);
			holder.textViewStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIUtil.alert(
							context,
							"驳回原因",
							item.getRejectReason() == null
									|| "".equals(item.getRejectReason()) ? "领导木有填写驳回原因，请自行脑补…"
									: item.getRejectReason());
				}
			});
		} else {
			holder.textViewStatus.setClickable(false);
			holder.textViewStatus.setVisibility(View.GONE);
		}
		// Attention is a Boolean, and null counts as not followed.
		if (item.getAttention() != null && item.getAttention())
			holder.imageViewAttention.setImageResource(R.drawable.attention_yes);
		else
			holder.imageViewAttention.setImageResource(R.drawable.attention_no);
		holder.linearLayoutAttention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon is not changed here; the tap only passes this row's Customer to the
				// listener.
				if (attentionListener != null)
					attentionListener.attention(item);
			}
		});
	}

	/**
	 * Finds each child view by id once, when the row is inflated; textViewStatus is the
	 * reject-status view.
	 */
	static class Holder extends ViewHolder {
		public TextView textViewLetter;
		public LinearLayout linearLayoutInfo;
		public TextView textViewName;
		public TextView textViewPhone;
		public TextView textViewWillingLevel;
		public TextView textViewCarType;
		public TextView textViewCreatingReason;
		public ImageButton imageButtonPhone;
		public TextView textViewHistoryCount;
		public TextView textViewCreateDate;
		public TextView textViewLastDate;
		public TextView textViewLastDateTitle;
		public TextView textViewStatus;
		public ImageView imageViewAttention;
		public LinearLayout linearLayoutAttention;
		public TextView textViewCreateDateTitle;

		public Holder(View view) {
			super(view);
			this.textViewLetter = (TextView) view
					.findViewById(R.id.text_view_customer_willing_list_item_letter);
			this.linearLayoutInfo = (LinearLayout) view
					.findViewById(R.id.linear_layout_customer_willing_list_item_info);
			this.textViewName = (TextView) view
					.findViewById(R.id.text_view_customer_willing_list_item_name);
			this.textViewPhone = (TextView) view
					.findViewById(R.id.text_view_customer_willing_list_item_phone);
			this.textViewWillingLevel = (TextView) view
					.findViewById(R.id.text_view_customer_willing_list_item_willing_level);
			this.textViewCarType = (TextView) view
					.findViewById(R.id.text_view_customer_willing_list_item_car_type);
			this.textViewCreatingReason = (TextView) view
					.findViewById(R.id.text_view_customer_willing_list_item_create_reason);
			this.imageButtonPhone = (ImageButton) view
					.findViewById(R.id.image_button_customer_willing_list_item_phone);
			this.textViewHistoryCount = (TextView) view
					.findViewById(R.id.text_view_customer_willing_list_item_history_count);
			this.textViewCreateDate = (TextView) view
					.findViewById(R.id.text_view_customer_willing_list_item_create_date);
			this.textViewLastDate = (TextView) view
					.findViewById(R.id.text_view_customer_willing_list_item_last_date);
			this.textViewLastDateTitle = (TextView) view
					.findViewById(R.id.text_view_customer_willing_list_item_last_date_titile);
			this.textViewStatus = (TextView) view
					.findViewById(R.id.text_view_customer_willing_list_item_reject_status);
			this.imageViewAttention = (ImageView) view
					.findViewById(R.id.image_view_customer_willing_list_item_attention);
			this.linearLayoutAttention = (LinearLayout) view
					.findViewById(R.id.linear_customer_willing_list_item_attention);
			this.textViewCreateDateTitle = (TextView) view
					.findViewById(R.id.text_view_customer_willing_list_item_create_date_title);
		}
	}

	/**
	 * Callback for taps on a row's attention area; it receives the Customer of that row.
	 */
	public interface AttentionListener {
		public void attention(Customer customer);
	}
}
