/*
 * Binds each customer row of a deal list and wires three actions on it. Sorting and the letterTag
 * group headers come from CustomerListAdapter, and a row shows its letter header only while the
 * sort mode is "按字母". Optional fields (contact count, sex, job, last contact, car type, buy date)
 * are hidden when they are empty. Rows are recycled, so each bind resets those views. Tapping the
 * info area opens the detail screen for a result, the phone button calls directly or through the
 * call-mode screen, and the SMS button opens the send screen.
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

public class CustomerDealListAdapter extends CustomerListAdapter<CustomerDealListAdapter.Holder> {
	private int colorAudit,colorReject;
	public CustomerDealListAdapter(Context context, List<Customer> items, String sort) {
		super(context, items, sort);
		colorAudit = context.getResources().getColor(R.color.task_audit);
		colorReject = context.getResources().getColor(R.color.task_reject);
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		// With a null root, the layout's own root layout_ attributes are not resolved against the
		// list parent. The Holder then looks up each child view once per inflated row.
		return new Holder(inflater.inflate(R.layout.customer_deal_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, final int position) {
		// Declared final so the three click listeners created below capture this row's customer.
		// Each bind replaces the listeners, so a recycled view never acts on an earlier row's
		// customer.
		final Customer item = getItem(position);
		// 显示首字母
		if (sort != null && sort.equals("按字母")) {
			// letterTag has one entry per position in sorted order: the letter for the first row
			// of each group and null for the rest. The size check covers a list that sortLetter
			// left unfilled because it was empty.
			if (letterTag != null && letterTag.size() > 0 && letterTag.get(position) != null) {
				holder.textViewLetter.setText(letterTag.get(position));
				holder.textViewLetter.setVisibility(View.VISIBLE);
			} else {
				holder.textViewLetter.setVisibility(View.GONE);
			}
		} else {
			holder.textViewLetter.setVisibility(View.GONE);
		}
		// 点击条目进入详情页
		holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Started for a result with request code 5, which needs the context to be a
				// FragmentActivity. The result is delivered to that activity, not to this adapter.
				Intent goCustomerInfoSellNewScreen = new Intent(context, CustomerInfoDealNewScreen.class);
				goCustomerInfoSellNewScreen.putExtra("key_customer_id", item.getId());
				((FragmentActivity) context).startActivityForResult(goCustomerInfoSellNewScreen, 5);
			}
		});
		// 姓名
		holder.textViewName.setText(item.getName());
		// 手机号
		holder.textViewPhone.setText(item.getPhone());
		// 点击拨打客户电话
		holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// 防止快速点击
				view.setEnabled(false);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						view.setEnabled(true);
					}

				}, 3000);
				// 使用IP电话时跳转至电话呼叫页，否则直接呼叫
				if (App.getUser_2().getUseIpPhone() != null && App.getUser_2().getUseIpPhone()) {
					Intent intent = new Intent(context, PhoneCallModeScreen.class);
					intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
					intent.putExtra("key_customer_phone", item.getPhone());
					intent.putExtra("key_customer_remote_id", item.getRemoteId());
					intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
					context.startActivity(intent);
				}else{
					UIUtil.call(context, item.getPhone(), item.getSaleEventId());
				}
			}
		});
		// 沟通次数
		if (item.getHistoryCount() != null && item.getHistoryCount() > 0) {
			holder.textViewHistoryCount.setVisibility(View.VISIBLE);
			// Counts from 1 to 99 are shown as the number and 100 or more as "...". For example, 7
			// shows "7" and 120 shows "...", while null or zero hides the badge.
			if (item.getHistoryCount() < 100) {
				holder.textViewHistoryCount.setText("" + item.getHistoryCount());
			} else {
				holder.textViewHistoryCount.setText("...");
			}
		} else {
			holder.textViewHistoryCount.setVisibility(View.GONE);
		}
		// 性别
		if (item.getSex() != null &&! "".equals(item.getSex())) {
			holder.textViewSex.setText(item.getSex());
			holder.textViewSex.setVisibility(View.VISIBLE);
		} else {
			// The text is cleared as well as hidden so a recycled row carries no value from an
			// earlier customer. The job, last-contact and car-type blocks below do the same.
			holder.textViewSex.setText("");
			holder.textViewSex.setVisibility(View.GONE);
		}
		// 职业
		if (item.getJob() != null &&! "".equals(item.getJob())) {
			holder.textViewJob.setText(item.getJob());
			holder.textViewJob.setVisibility(View.VISIBLE);
		} else {
			holder.textViewJob.setText("");
			holder.textViewJob.setVisibility(View.GONE);
		}
		// 最近沟通时间
		if (item.getLatestContactOn() != null) {
			holder.textViewLastDate.setVisibility(View.VISIBLE);
			holder.textViewLastDateTitle.setVisibility(View.VISIBLE);
			// All three titles go through stringFill2 with the same arguments: width 6 and a tab
			// fill.
			holder.textViewLastDateTitle.setText(StringUtil.stringFill2("上次联系:", 6, "\t", false));
			holder.textViewLastDate.setText(DateUtil.richFormat(item.getLatestContactOn()));
		} else {
			holder.textViewLastDate.setText("");
			holder.textViewLastDateTitle.setText("");
			holder.textViewLastDate.setVisibility(View.GONE);
			holder.textViewLastDateTitle.setVisibility(View.GONE);
		}
		// 车型
		if (item.getBuyType() != null) {
			holder.textViewBuyCarType.setVisibility(View.VISIBLE);
			holder.textViewBuyCarTypeTitle.setVisibility(View.VISIBLE);
			holder.textViewBuyCarTypeTitle.setText(StringUtil.stringFill2("购买车型:", 6, "\t", false));
			try {
				// buyType holds a JSON array of strings, and only the last element is shown:
				// ["A","B","C"] shows "C". Malformed JSON or an empty array throws and is caught,
				// which leaves the text blank while the title stays visible.
				String[] cartypes = new Gson().fromJson(item.getBuyType(), String[].class);
				holder.textViewBuyCarType.setText(cartypes[cartypes.length - 1]);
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
		// 购车时间
		if (item.getBuyOn() != null) {
			holder.textViewBuyDate.setVisibility(View.VISIBLE);
			holder.textViewBuyDateTitle.setVisibility(View.VISIBLE);
			holder.textViewBuyDateTitle.setText(StringUtil.stringFill2("购买日期:", 6, "\t", false));
			// 按年月日格式显示
			holder.textViewBuyDate.setText(Constants.SDF_YMD.format(item.getBuyOn()));
		} else {
			// Only visibility changes here; the previous date text stays in the hidden view until
			// the next bind with a non-null date.
			holder.textViewBuyDate.setVisibility(View.GONE);
			holder.textViewBuyDateTitle.setVisibility(View.GONE);
		}

		// 点击发送短信
		holder.imageButtonSms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// 防止快速点击
				view.setEnabled(false);
				// The SMS button is locked for 1000 ms, shorter than the three seconds used for
				// the call button.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setEnabled(true);
					}
				}, 1000);
				Intent goSMSSendScreen = new Intent(context, SMSSendScreen.class);
				String name = item.getName();
				String phone = item.getPhone();
				// The name and phone extras are added only when non-null, so the SMS screen may
				// find either key absent.
				if (name != null) {
					goSMSSendScreen.putExtra("key_customer_name", name);
				}
				if (phone != null) {
					goSMSSendScreen.putExtra("key_customer_phone", phone);
				}
				context.startActivity(goSMSSendScreen);
			}
		});

	}

	/**
	 * Looks up each child view once in its constructor, so onBindViewHolder only assigns values.
	 * The field comments name what each view shows.
	 */
	static class Holder extends ViewHolder {
		public TextView textViewLetter;// 姓名首字母
		public LinearLayout linearLayoutInfo;// 信息区域布局
		public TextView textViewName;// 姓名
		public TextView textViewPhone;// 电话号码
		public ImageButton imageButtonPhone;// 拨电话
		public TextView textViewHistoryCount;// 跟进次数
		public TextView textViewSex;// 性别
		public TextView textViewJob;// 职业
		public TextView textViewLastDate;// 上次联系时间
		public TextView textViewLastDateTitle;// 上次联系时间(标题)
		public ImageButton imageButtonSms;// 短信图标
		public TextView textViewBuyCarType;// 购买车型
		public TextView textViewBuyCarTypeTitle;// 购买车型(标题)
		public TextView textViewBuyDate;// 购车日期
		public TextView textViewBuyDateTitle;// 购车日期(标题)

		public Holder(View convertView) {
			super(convertView);
			textViewLetter = (TextView) convertView.findViewById(R.id.text_view_customer_deal_list_item_letter);
			linearLayoutInfo = (LinearLayout) convertView.findViewById(R.id.linear_layout_customer_deal_list_item_info);
			textViewName = (TextView) convertView.findViewById(R.id.text_view_customer_deal_list_item_name);
			textViewPhone = (TextView) convertView.findViewById(R.id.text_view_customer_deal_list_item_phone);
			imageButtonPhone = (ImageButton) convertView.findViewById(R.id.image_button_customer_deal_list_item_phone);
			textViewHistoryCount = (TextView) convertView.findViewById(R.id.text_view_customer_deal_list_item_history_count);
			textViewSex = (TextView) convertView.findViewById(R.id.text_view_customer_deal_list_item_sex);
			textViewJob = (TextView) convertView.findViewById(R.id.text_view_customer_deal_list_item_job);
			textViewLastDate = (TextView) convertView.findViewById(R.id.text_view_customer_deal_list_item_last_date);
			textViewLastDateTitle = (TextView) convertView.findViewById(R.id.text_view_customer_deal_list_item_last_date_titile);
			imageButtonSms = (ImageButton) convertView.findViewById(R.id.image_view_customer_deal_list_item_sms);
			textViewBuyCarType = (TextView) convertView.findViewById(R.id.text_view_customer_deal_list_item_buy_cartype);
			textViewBuyCarTypeTitle = (TextView) convertView.findViewById(R.id.text_view_customer_deal_list_item_buy_cartype_title);
			textViewBuyDate = (TextView) convertView.findViewById(R.id.text_view_customer_deal_list_item_buy_date);
			textViewBuyDateTitle = (TextView) convertView.findViewById(R.id.text_view_customer_deal_list_item_buy_date_title);
		}

	}

}
