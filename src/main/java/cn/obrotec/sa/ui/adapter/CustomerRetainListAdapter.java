/*
 * Fills the rows of a list of retained customers. onCreateViewHolder inflates the deal row layout
 * into a Holder that caches its child views, and onBindViewHolder copies one Customer's fields
 * into them. Optional fields (sex, job, last contact, car model bought, purchase date) are shown
 * only when present, and each labelled field shows or hides its title together with its value.
 * Sort mode, letterTag, inflater and context come from the CustomerListAdapter base class. Each
 * row offers three actions: opening the customer detail screen, calling the customer through the
 * IP-phone screen or directly per the logged-in user's setting, and opening the SMS screen.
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
import cn.obrotec.sa.ui.CustomerInfoDealNewScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.ui.SMSSendScreen;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.example.myphone.R;
import com.google.gson.Gson;

import java.util.List;

/**
 * 保有客户列表
 */
public class CustomerRetainListAdapter extends CustomerListAdapter<CustomerRetainListAdapter.Holder> {

	private int colorAudit;
	private int colorReject;

	public CustomerRetainListAdapter(Context context, List<Customer> dataSet, String sort) {
		super(context, dataSet, sort);
		colorAudit = context.getResources().getColor(R.color.task_audit);
		colorReject = context.getResources().getColor(R.color.task_reject);
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		// With a null parent, the layout parameters declared on the row's root view in XML are not
		// applied.
		return new Holder(inflater.inflate(R.layout.customer_deal_list_item, null));
	}

	/**
	 * Caches the row's views once per inflation; the last-contact, car-model and buy-date title
	 * views pair with their value views so each pair can be shown or hidden together.
	 */
	static class Holder extends ViewHolder {

		public TextView textViewLetter;
		public LinearLayout linearLayoutInfo;
		public TextView textViewName;
		public TextView textViewPhone;
		public ImageButton imageButtonPhone;
		public TextView textViewHistoryCount;
		public TextView textViewSex;
		public TextView textViewJob;
		public TextView textViewLastDate;
		public TextView textViewLastDateTitle;
		public ImageButton imageButtonSms;
		public TextView textViewBuyCarType;
		public TextView textViewBuyCarTypeTitle;
		public TextView textViewBuyDate;
		public TextView textViewBuyDateTitle;

		public Holder(View v) {
			super(v);
			textViewLetter = (TextView) v.findViewById(R.id.text_view_customer_deal_list_item_letter);
			linearLayoutInfo = (LinearLayout) v.findViewById(R.id.linear_layout_customer_deal_list_item_info);
			textViewName = (TextView) v.findViewById(R.id.text_view_customer_deal_list_item_name);
			textViewPhone = (TextView) v.findViewById(R.id.text_view_customer_deal_list_item_phone);
			imageButtonPhone = (ImageButton) v.findViewById(R.id.image_button_customer_deal_list_item_phone);
			textViewHistoryCount = (TextView) v.findViewById(R.id.text_view_customer_deal_list_item_history_count);
			textViewSex = (TextView) v.findViewById(R.id.text_view_customer_deal_list_item_sex);
			textViewJob = (TextView) v.findViewById(R.id.text_view_customer_deal_list_item_job);
			textViewLastDate = (TextView) v.findViewById(R.id.text_view_customer_deal_list_item_last_date);
			textViewLastDateTitle = (TextView) v.findViewById(R.id.text_view_customer_deal_list_item_last_date_titile);
			imageButtonSms = (ImageButton) v.findViewById(R.id.image_view_customer_deal_list_item_sms);
			textViewBuyCarType = (TextView) v.findViewById(R.id.text_view_customer_deal_list_item_buy_cartype);
			textViewBuyCarTypeTitle = (TextView) v.findViewById(R.id.text_view_customer_deal_list_item_buy_cartype_title);
			textViewBuyDate = (TextView) v.findViewById(R.id.text_view_customer_deal_list_item_buy_date);
			textViewBuyDateTitle = (TextView) v.findViewById(R.id.text_view_customer_deal_list_item_buy_date_title);
		}
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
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
				// Every retained customer opens CustomerInfoDealNewScreen, whatever its source.
				// The context must be a FragmentActivity for the cast below, and the result
				// returns to it under request code 5.
				Intent intent = new Intent(context, CustomerInfoDealNewScreen.class);
				intent.putExtra("key_customer_id", item.getId());
				((FragmentActivity)context).startActivityForResult(intent, 5);
			}
		});
		holder.textViewName.setText(item.getName());
		holder.textViewPhone.setText(item.getPhone());

		// 拨打电话
		holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				// The button stays disabled for 3000 ms so repeated taps cannot start several
				// calls; the re-enable runs on the main thread's looper where onClick created the
				// Handler.
				view.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setEnabled(true);
					}
				}, 3000);
				// getUseIpPhone returns a Boolean, and the null check avoids unboxing null; null
				// and false both lead to direct dialling.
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
			// Counts from 1 to 99 are shown as digits, for example 7 as "7", while 100 or more
			// shows "...". A null or zero count hides the view.
			if(item.getHistoryCount() < 100){
				holder.textViewHistoryCount.setText(item.getHistoryCount()+"");
			}else{
				holder.textViewHistoryCount.setText("...");
			}
		} else {
			holder.textViewHistoryCount.setVisibility(View.GONE);
		}

		// 性别
		if (item.getSex() != null && !"".equals(item.getSex())) {
			// Null and the empty string both count as missing. The hidden branch also clears the
			// text, and the job field below follows the same rule.
			holder.textViewSex.setText(item.getSex());
			holder.textViewSex.setVisibility(View.VISIBLE);
		} else {
			holder.textViewSex.setText("");
			holder.textViewSex.setVisibility(View.GONE);
		}

		// 职业
		if (item.getJob() != null && !"".equals(item.getJob())) {
			holder.textViewJob.setText(item.getJob());
			holder.textViewJob.setVisibility(View.VISIBLE);
		} else {
			holder.textViewJob.setText("");
			holder.textViewJob.setVisibility(View.GONE);
		}

		// 最新沟通
		if (item.getLatestContactOn() != null) {
			holder.textViewLastDate.setVisibility(View.VISIBLE);
			holder.textViewLastDateTitle.setVisibility(View.VISIBLE);
			// All three title labels are padded through StringUtil.stringFill2 with the same width
			// and fill arguments. The date value goes through DateUtil.richFormat rather than the
			// fixed Constants.SDF_YMD format used for the purchase date.
			holder.textViewLastDateTitle.setText(StringUtil.stringFill2("上次联系:", 6, "\t", false));
			holder.textViewLastDate.setText(DateUtil.richFormat(item.getLatestContactOn()));
		} else {
			holder.textViewLastDate.setText("");
			holder.textViewLastDateTitle.setText("");
			holder.textViewLastDate.setVisibility(View.GONE);
			holder.textViewLastDateTitle.setVisibility(View.GONE);
		}

		// 购买车型
		if (item.getBuyType() != null) {
			holder.textViewBuyCarType.setVisibility(View.VISIBLE);
			holder.textViewBuyCarTypeTitle.setVisibility(View.VISIBLE);
			holder.textViewBuyCarTypeTitle.setText(StringUtil.stringFill2("购买车型:", 6, "\t", false));
			// buyType holds a JSON array of strings, and only its last element is shown, so
			// ["A","B","C"] displays "C". Any failure, such as malformed JSON or an empty array,
			// is logged and blanks the value while the title stays visible.
			try {
				Gson gson = new Gson();
				String[] arr = gson.fromJson(item.getBuyType(), String[].class);
				holder.textViewBuyCarType.setText(arr[arr.length - 1]);
			} catch (Exception e) {
				XLog.d("车型解析失败：" + e.getMessage());
				holder.textViewBuyCarType.setText("");
			}
		} else {
			holder.textViewBuyCarType.setText("");
			holder.textViewBuyCarTypeTitle.setText("");
			holder.textViewBuyCarType.setVisibility(View.GONE);
			holder.textViewBuyCarTypeTitle.setVisibility(View.GONE);
		}

		// 购买时间
		if (item.getBuyOn() != null) {
			holder.textViewBuyDate.setVisibility(View.VISIBLE);
			holder.textViewBuyDateTitle.setVisibility(View.VISIBLE);
			holder.textViewBuyDateTitle.setText(StringUtil.stringFill2("购买日期:", 6, "\t", false));
			holder.textViewBuyDate.setText(Constants.SDF_YMD.format(item.getBuyOn()));
		} else {
			// Unlike the other fields, this missing-date branch hides both views but leaves their
			// text unchanged.
			holder.textViewBuyDate.setVisibility(View.GONE);
			holder.textViewBuyDateTitle.setVisibility(View.GONE);
		}
		
		holder.imageButtonSms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The SMS button is disabled for a shorter 1000 ms, which is enough to block a
				// double tap from opening two SMS screens.
				v.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, 1000);
				Intent intent = new Intent(context, SMSSendScreen.class);
				String name = item.getName();
				String phone = item.getPhone();
				// The name and phone extras are added only when they are non-null, so the SMS
				// screen finds the extra absent rather than holding a null value.
				if(name != null){
					intent.putExtra("key_customer_name", name);
				}
				if(phone != null){
					intent.putExtra("key_customer_phone", phone);
				}
				context.startActivity(intent);
			}
		});
		
		

	}

}
