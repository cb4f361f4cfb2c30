/*
 * Binds each Customer from a search result to a row of customer_search_list_item and sets up the
 * row's two click targets. onCreateViewHolder inflates the row and wraps it in a Holder that finds
 * its child views once. onBindViewHolder then fills text and sets visibility in a fixed order,
 * where later steps overwrite earlier ones: the status step near the end decides the willing-level
 * row, the creation reason and the car type visibility. The phone button opens PhoneCallModeScreen
 * or dials through UIUtil.call, depending on the logged-in user's IP-phone flag. Tapping the info
 * area opens one of three detail screens chosen by status, except for leads, and tomorrowZero is
 * the only state kept between binds.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.ui.CustomerInfoBookingNewScreen;
import cn.obrotec.sa.ui.CustomerInfoDealNewScreen;
import cn.obrotec.sa.ui.CustomerInfoNewScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.example.myphone.R;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CustomerSearchListAdapter extends
		HolderAdapter<Customer, CustomerSearchListAdapter.Holder> {
	/**
	 * Midnight at the start of the next day; the constructor replaces the initial value. A latest
	 * contact date after this moment hides the phone button.
	 */
	private Date tomorrowZero = new Date();

	public CustomerSearchListAdapter(Context context, List<Customer> channels) {
		super(context, channels);

		// Sets the current local time to 00:00:00.000 and then adds one day, so an adapter built
		// at 15:30 gets 00:00 of the following day. Nothing recomputes it, so it stays tied to the
		// day the adapter was created.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, 1);
		tomorrowZero = c.getTime();
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		// Inflated without a parent, so no parent is used to turn the root's layout attributes
		// into layout params here.
		return new Holder(inflater.inflate(
				R.layout.customer_search_list_item, null));
	}

	@Override
	public void refreshList(List<Customer> channels) {
		super.refreshList(channels);
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		final Customer item = this.getItem(position);

		holder.textViewName.setText(item.getName());
		holder.textViewPhone.setText(item.getPhone());
		
		// Every view the steps below may hide is reset to visible first, because a holder bound
		// before may still be GONE or INVISIBLE from that bind.
		holder.textViewWillingLevel.setVisibility(View.VISIBLE);
		holder.textViewCarType.setVisibility(View.VISIBLE);
		holder.textViewCreatingReason.setVisibility(View.VISIBLE);
		holder.imageButtonPhone.setVisibility(View.VISIBLE);
		holder.textViewHistoryCount.setVisibility(View.VISIBLE);

		// A null willing level fails the equals check, so it is passed to setText as is and the
		// view stays visible.
		if (!"未知".equals(item.getWillingLevel()))
			holder.textViewWillingLevel.setText(item.getWillingLevel());
		else
			holder.textViewWillingLevel.setVisibility(View.GONE);
		if (item.getCarType() != null) {
			try {
				// CarType holds a JSON array of strings, and only its last element is shown:
				// ["A","B"] shows B. An empty array makes the index -1 and throws, and the catch
				// then leaves empty text; malformed JSON ends in the same catch.
				String[] carTypes = new Gson().fromJson(item.getCarType(),
						String[].class);
				holder.textViewCarType.setText(carTypes[carTypes.length - 1]);

				// Hiding it here can be undone by the last step of the method, which sets car type
				// visibility for every row.
				if ("未知".equals(carTypes[carTypes.length - 1]))
					holder.textViewCarType.setVisibility(View.GONE);
			} catch (Exception e) {
				XLog.d("意向车型解析失败：" + e.getMessage());
				holder.textViewCarType.setText("");
			}
		} else {
			holder.textViewCarType.setText("未知");
		}

		holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getUseIpPhone is a Boolean, so it is checked for null before unboxing. A null or
				// false flag dials directly through UIUtil.call.
				if (App.getUser_2().getUseIpPhone() != null
						&& App.getUser_2().getUseIpPhone()) {
					Intent intent = new Intent(context,
							PhoneCallModeScreen.class);
					intent.putExtra("key_customer_phone",
							item.getPhone());
					intent.putExtra("key_customer_saleevent_id",
							item.getSaleEventId());
					// For a lead (type 线索), the remote id is sent as key_sale_lead_id and the
					// customer remote id as 0. Any other type sends the remote id as the customer
					// id.
					if (item.getType() != null
							&& "线索".equals(item.getType())) {
						intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM,
								PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_SALELEAD);
						intent.putExtra("key_customer_remote_id", 0);
						intent.putExtra("key_sale_lead_id", item.getRemoteId());
						XLog.d("jdoe"+item.getRemoteId());
					} else {
						intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM,
								PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
						intent.putExtra("key_customer_remote_id", 
								item.getRemoteId());
					}
					context.startActivity(intent);
				} else {
					UIUtil.call(context, item.getPhone(),item.getSaleEventId());
				}
			}
		});

		holder.relativeLayoutInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A lead only gets a toast. Other rows pick a screen by status: 有效客户, 申请战败 and
				// 战败客户 open CustomerInfoNewScreen, and the two booking statuses open
				// CustomerInfoBookingNewScreen. Any other status, null included, opens
				// CustomerInfoDealNewScreen, and each screen gets the local id as key_customer_id.
				if (item.getType() != null
						&& "线索".equals(item.getType()))
					UIUtil.toastCenter("线索没有更多信息了");
				else {
					if ("有效客户".equals(item.getStatus())
							|| "申请战败".equals(item.getStatus())
							|| "战败客户".equals(item.getStatus())) {
						Intent intent = new Intent(context,
								CustomerInfoNewScreen.class);
						intent.putExtra("key_customer_id",
								item.getId());
						context.startActivity(intent);
					} else if ("订车客户".equals(item.getStatus())
							|| "订车申请战败".equals(item.getStatus())) {
						Intent intentB = new Intent(context,
								CustomerInfoBookingNewScreen.class);
						intentB.putExtra("key_customer_id",
								item.getId());
						context.startActivity(intentB);
					} else {
						Intent intentO = new Intent(context,
								CustomerInfoDealNewScreen.class);
						intentO.putExtra("key_customer_id",
								item.getId());
						context.startActivity(intentO);
					}
				}
			}
		});
		// Counts above 99 are shown as an ellipsis, so 150 shows ... and 42 shows 42. A null or
		// zero count hides the view, and the latest-contact step below may change that visibility
		// again.
		if (item.getHistoryCount() != null && item.getHistoryCount() > 0) {
			if (item.getHistoryCount() > 99)
				holder.textViewHistoryCount.setText("...");
			else
				holder.textViewHistoryCount.setText(""
						+ item.getHistoryCount());
		} else {
			holder.textViewHistoryCount.setVisibility(View.GONE);
		}
        
		// A null reason sets the placeholder and hides it, but the status step below shows it
		// again for the three active statuses.
		if (item.getCreateReason() != null) {
			holder.textViewCreatingReason.setText(item.getCreateReason());
		} else {
			holder.textViewCreatingReason.setText("未知");
			holder.textViewCreatingReason.setVisibility(View.GONE);
		}
		// This runs after the count step whenever a latest contact date exists. A contact after
		// tomorrowZero hides the phone button (keeping its space) and the count. Any earlier
		// contact shows the button, and the count when it is above zero.
		if (item.getLatestContactOn() != null) {
			if (item.getLatestContactOn().after(tomorrowZero)) {
				holder.imageButtonPhone.setVisibility(View.INVISIBLE);
				holder.textViewHistoryCount.setVisibility(View.GONE);
			} else {
				holder.imageButtonPhone.setVisibility(View.VISIBLE);
				holder.textViewHistoryCount.setVisibility(item.getHistoryCount() != null && item.getHistoryCount() > 0 ? View.VISIBLE : View.GONE);
			}
		}
		// The creator views start hidden on every row and are shown only for a lead that has a
		// creator.
		holder.linearLayoutCreator.setVisibility(View.GONE);
		holder.textViewCreatorTitle.setVisibility(View.GONE);
		holder.textViewCreator.setVisibility(View.GONE);
		if (item.getType() != null && "线索".equals(item.getType())) {
			if (item.getCreator() != null) {
				holder.linearLayoutCreator.setVisibility(View.VISIBLE);
				holder.textViewCreatorTitle.setVisibility(View.VISIBLE);
				holder.textViewCreator.setVisibility(View.VISIBLE);
				holder.textViewCreator.setText(item.getCreator());
			} else {
				holder.linearLayoutCreator.setVisibility(View.GONE);
				holder.textViewCreatorTitle.setVisibility(View.GONE);
				holder.textViewCreator.setVisibility(View.GONE);
			}
		}

		// 如果不是有效客户、申请战败、战败客户、但是有状态的，就将这些显示为状态
		if ("有效客户".equals(item.getStatus())
				|| "申请战败".equals(item.getStatus())
				|| "战败客户".equals(item.getStatus())) {
			// This overrides the GONE set earlier for a null reason, so the 未知 placeholder becomes
			// visible for these statuses.
			holder.linearLayoutWillingLevel.setVisibility(View.VISIBLE);
			holder.textViewCreatingReason.setVisibility(View.VISIBLE);
			holder.linearLayoutStatus.setVisibility(View.GONE);
			holder.textViewStatusTitle.setVisibility(View.GONE);
			holder.textViewStatus.setVisibility(View.GONE);
		} else {
			// Every other status, null included, clears the car type text and shows the status row
			// instead of the willing level and the reason.
			holder.textViewCarType.setText("");
			holder.linearLayoutWillingLevel.setVisibility(View.GONE);
			holder.textViewCreatingReason.setVisibility(View.GONE);
			holder.linearLayoutStatus.setVisibility(View.VISIBLE);
			holder.textViewStatusTitle.setVisibility(View.VISIBLE);
			holder.textViewStatus.setVisibility(View.VISIBLE);

			// 将订车客户和订车申请战败（UI上统一起来）
			if ("订车客户".equals(item.getStatus())
					|| "订车申请战败".equals(item.getStatus())) {
				holder.textViewStatus.setText("订车客户");
			} else{
				holder.textViewStatus.setText(item.getStatus());
			}
		}
		
		// This runs last, so it overrides any earlier car type hiding. Only 战败客户 hides the view;
		// every other status makes it visible, even when its text was cleared above.
		if("战败客户".equals(item.getStatus())){
			holder.textViewCarType.setVisibility(View.GONE);
		}else{
			holder.textViewCarType.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Finds every child view once when the row is created, so later binds use these references and
	 * do not search the view tree again.
	 */
	static class Holder extends ViewHolder {
		public LinearLayout relativeLayoutInfo;
		public TextView textViewName;
		public TextView textViewPhone;
		public TextView textViewWillingLevel;
		public TextView textViewCarType;
		public TextView textViewCreatingReason;
		public ImageButton imageButtonPhone;
		public TextView textViewHistoryCount;
		public TextView textViewDate;
		public LinearLayout linearLayoutCreator;
		public TextView textViewCreatorTitle;
		public TextView textViewCreator;
		public LinearLayout linearLayoutCreateReason;
		public TextView textViewStatusTitle;
		public TextView textViewStatus;
		public LinearLayout linearLayoutStatus;
		public LinearLayout linearLayoutWillingLevel;

		public Holder(View view) {
			super(view);
			this.relativeLayoutInfo=(LinearLayout) view
					.findViewById(R.id.linear_layout_customer_search_list_item_info);
			this.textViewName = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_name);
			this.textViewPhone = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_phone);
			this.textViewWillingLevel = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_willing_level);
			this.textViewCarType = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_car_type);
			this.textViewCreatingReason = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_create_reason);
			this.imageButtonPhone = (ImageButton) view
					.findViewById(R.id.image_button_customer_search_list_item_phone);
			this.textViewHistoryCount = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_history_count);
			this.linearLayoutCreator=(LinearLayout) view.findViewById(R.id.linear_layout_customer_search_list_item_creator);
			this.textViewCreatorTitle = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_creator_title);
			this.textViewCreator = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_creator);
			this.linearLayoutCreateReason=(LinearLayout) view.findViewById(R.id.linear_layout_customer_search_list_item_create_reason);
			this.textViewStatusTitle = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_status_title);
			this.textViewStatus = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_status);
			this.linearLayoutStatus=(LinearLayout) view.findViewById(R.id.linear_layout_customer_search_list_item_status);
			this.linearLayoutWillingLevel=(LinearLayout)view.findViewById(R.id.linear_layout_customer_search_list_item_willing_level);
		}

	}
}
