/*
 * Fills the rows of a list of lost customers. onCreateViewHolder inflates the row layout into a
 * Holder that caches its child views, and onBindViewHolder copies one Customer's fields into them
 * and attaches click listeners. The data set, sort mode, letterTag, inflater and context come from
 * the CustomerListAdapter base class and are only read here. Tapping the info area opens a detail
 * screen chosen by the customer's lose source. Tapping the phone button either opens the IP-phone
 * call screen or dials directly, depending on the logged-in user's setting.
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
import cn.obrotec.sa.ui.CustomerInfoNewScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;

import com.example.myphone.R;

import java.util.List;

/**
 * 流失客户列表
 */
public class CustomerLoseListAdapter extends CustomerListAdapter<CustomerLoseListAdapter.Holder> {

	private int colorAudit;
	private int colorReject;
	public CustomerLoseListAdapter(Context context, List<Customer> dataSet, String sort) {
		super(context, dataSet, sort);
		colorAudit = context.getResources().getColor(R.color.task_audit);
		colorReject = context.getResources().getColor(R.color.task_reject);
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		// With a null parent, the layout parameters declared on the row's root view in XML are not
		// applied.
		return new Holder(inflater.inflate(R.layout.customer_lose_list_item, null));
	}

	/**
	 * Looks up each child view once per inflated row, so binding a position never repeats
	 * findViewById.
	 */
	static class Holder extends ViewHolder {

		public TextView textViewLetter;
		public LinearLayout linearLayoutInfo;
		public TextView textViewName;
		public TextView textViewPhone;
		public TextView textViewLoseReason;
		public TextView textViewLoseDate;
		public ImageButton imageButtonPhone;
		public TextView textViewHistoryCount;

		public Holder(View v) {
			super(v);
			textViewLetter = (TextView) v.findViewById(R.id.text_view_customer_lose_list_item_letter);
			linearLayoutInfo = (LinearLayout) v.findViewById(R.id.linear_layout_customer_lose_list_item_info);
			textViewName = (TextView) v.findViewById(R.id.text_view_customer_lose_list_item_name);
			textViewPhone = (TextView) v.findViewById(R.id.text_view_customer_lose_list_item_phone);
			textViewLoseReason = (TextView) v.findViewById(R.id.text_view_customer_lose_list_item_lose_reason);
			textViewLoseDate = (TextView) v.findViewById(R.id.text_view_customer_lose_list_item_lose_date);
			imageButtonPhone = (ImageButton) v.findViewById(R.id.image_button_customer_lose_list_item_phone);
			textViewHistoryCount = (TextView) v.findViewById(R.id.text_view_customer_lose_list_item_history_count);
		}
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		// Each section below sets visibility and text for both the present and the missing case,
		// so a holder reused for another position shows none of the previous customer's values.
		final Customer item = getItem(position);

		// 现在列表是否是处于按字母排序的状态
		if (sort != null && sort.equals("按字母")) {
			// The letter header is shown only in alphabetical sort mode and only when letterTag
			// has a non-null entry for this position; every other case hides it.
			if (letterTag == null || letterTag.size() <= 0 || letterTag.get(position) == null) {
				holder.textViewLetter.setVisibility(View.GONE);

			} else {
				holder.textViewLetter.setText(letterTag.get(position));
				holder.textViewLetter.setVisibility(View.VISIBLE);
			}
		} else {
			holder.textViewLetter.setVisibility(View.GONE);
		}

		holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent;
				// Customers whose lose source is "订车客户" open CustomerInfoBookingNewScreen; every
				// other source, including null, opens CustomerInfoNewScreen.
				if(item.getLoseSource() != null && "订车客户".equals(item.getLoseSource())){
					intent = new Intent(context, CustomerInfoBookingNewScreen.class);
				}else{
					intent = new Intent(context, CustomerInfoNewScreen.class);
				}
				// The cast requires the adapter's context to be a FragmentActivity, or the tap
				// throws ClassCastException; the detail screen's result is delivered to that
				// activity under request code 5.
				intent.putExtra("key_customer_id", item.getId());
				((FragmentActivity)context).startActivityForResult(intent, 5);
			}
		});
		holder.textViewName.setText(item.getName());
		holder.textViewPhone.setText(item.getPhone());

		//流失原因
		if (item.getLoseReason() != null
				&& item.getLoseReasonRemark() != null
				&& !StringUtil.isEmpty(item.getLoseReasonRemark())) {
			// Reached only when there is a reason and a non-empty remark, shown as reason(remark):
			// reason "A" with remark "B" gives "A(B)". A remark without a reason falls to the last
			// branch and hides the view.
			holder.textViewLoseReason.setVisibility(View.VISIBLE);
			holder.textViewLoseReason
					.setText(item.getLoseReason() + "("
							+ item.getLoseReasonRemark() + ")");
		} else if (item.getLoseReason() != null) {
			holder.textViewLoseReason.setVisibility(View.VISIBLE);
			holder.textViewLoseReason.setText(item.getLoseReason());
		} else {
			holder.textViewLoseReason.setVisibility(View.GONE);
		}

		// 拨打电话
		holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				// The button stays disabled for 3000 ms so repeated taps cannot start several
				// calls. The Handler is created on the main thread inside onClick, so the
				// re-enable runs there too.
				view.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setEnabled(true);
					}
				}, 3000);
				// getUseIpPhone returns a Boolean, and the null check comes first to avoid
				// unboxing null; null and false both take the direct-dial branch.
				if(App.getUser_2().getUseIpPhone() != null && App.getUser_2().getUseIpPhone()){
					Intent intent = new Intent(context, PhoneCallModeScreen.class);
					intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
					intent.putExtra("key_customer_phone", item.getPhone());
					intent.putExtra("key_customer_remote_id", item.getRemoteId());
					intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
					context.startActivity(intent);
				}else{// 直接拨打电话
					UIUtil.call(context, item.getPhone(), item.getSaleEventId());
				}
			}
		});

		// 历史数据
		if (item.getHistoryCount() != null && item.getHistoryCount() > 0) {
			holder.textViewHistoryCount.setVisibility(View.VISIBLE);
			// Counts from 1 to 99 are shown as digits, for example 42 as "42", while 100 or more
			// shows "...". A null or zero count hides the view.
			if(item.getHistoryCount() < 100){
				holder.textViewHistoryCount.setText(item.getHistoryCount()+"");
			}else{
				holder.textViewHistoryCount.setText("...");
			}
		} else {
			holder.textViewHistoryCount.setVisibility(View.GONE);
		}
		/*
		 * 流失日期
		 */
		// 载入状态日期
		if (item.getStatusOn() != null) {
			// A missing status date only clears the text; this view's visibility is never changed
			// here.
			holder.textViewLoseDate.setText(Constants.SDF_YMD.format(item.getStatusOn()));
		} else {
			holder.textViewLoseDate.setText("");
		}
	}

}
