/*
 * Binds Customer records to the rows of a dashboard list of newly dealt customers, showing name,
 * willing level and phone number. It follows the same pattern as DashboardNewCustomerListAdapter:
 * each bind attaches a phone listener that picks the IP-phone screen or direct dialing. Rows the
 * current user does not own hide the phone button and disable the info click; owned rows open
 * CustomerInfoDealNewScreen.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.ui.CustomerInfoDealNewScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.util.UIUtil;

import com.example.myphone.R;

import java.util.List;

public class DashboardNewDealCustomerListAdapter extends HolderAdapter<Customer, DashboardNewDealCustomerListAdapter.Holder>{

	public DashboardNewDealCustomerListAdapter(Context ctx, List<Customer> list) {
		super(ctx, list);
	}

	/**
	 * Holds the row's views, looked up once when the row is inflated.
	 */
	static class Holder extends ViewHolder{
		
		public TextView textViewName;
		
		public ImageButton imageButtonPhone;
		
		public TextView textViewStatus;
		
		public LinearLayout linearLayoutInfo;
		
		public TextView textViewPhone;
		
		public TextView textViewWillingLevel;
		
		public Holder(View view) {
			super(view);
			this.linearLayoutInfo = (LinearLayout)view.findViewById(R.id.linear_layout_dashboard_new_deal_customer_list_item_info);
			this.textViewName = (TextView)view.findViewById(R.id.text_view_dashboard_new_deal_customer_list_item_name);
			this.imageButtonPhone = (ImageButton)view.findViewById(R.id.image_button_dashboard_new_deal_customer_list_item_phone);
			this.textViewStatus = (TextView)view.findViewById(R.id.text_view_dashboard_new_deal_customer_list_item_reject_status);
			this.textViewPhone = (TextView)view.findViewById(R.id.text_view_dashboard_new_deal_customer_list_item_phone);
			this.textViewWillingLevel = (TextView)view.findViewById(R.id.text_view_cdashboard_new_deal_customer_list_item_willing_level);
		}
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		View view = inflater.inflate(R.layout.dashboard_new_deal_customer_list_item, null);
		return new Holder(view);
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		Customer customer = getItem(position);
		holder.textViewName.setText(customer.getName());
		// A null level and the literal 未知 both show "-".
		if(customer.getWillingLevel() != null && !customer.getWillingLevel().equals("未知")){
        	holder.textViewWillingLevel.setText(customer.getWillingLevel());
        }else{
        	holder.textViewWillingLevel.setText("-");
        }
		// The empty-string branch clears a number left over from an earlier binding of the same
		// holder.
		if(customer.getPhone() != null){
			holder.textViewPhone.setText(customer.getPhone());
		}else {
			holder.textViewPhone.setText("");
		}
		
		holder.imageButtonPhone.setOnClickListener(getClickListenerToPhone(
				customer.getPhone(), customer.getRemoteId(),
				customer.getSaleEventId()));
		
		// Ownership compares the current user's id with the customer's consultant id. The else
		// branch clears the info listener so a reused holder cannot open another customer's
		// details.
		if(App.getUser_2().getId().equals(customer.getConsultantId())){
			holder.imageButtonPhone.setVisibility(View.VISIBLE);
			holder.textViewStatus.setVisibility(View.GONE);
			holder.linearLayoutInfo.setOnClickListener(getClickListenerToInfo(customer.getId()));
		}else {
			holder.imageButtonPhone.setVisibility(View.GONE);
			holder.textViewStatus.setVisibility(View.VISIBLE);
			holder.linearLayoutInfo.setOnClickListener(null);
		}
	}
	
	/**
	 * Opens CustomerInfoDealNewScreen for the id captured at bind time.
	 */
	public View.OnClickListener getClickListenerToInfo(final Long id){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CustomerInfoDealNewScreen.class);
				intent.putExtra("key_customer_id", id);
				context.startActivity(intent);
			}
		};
	}

	public View.OnClickListener getClickListenerToPhone(final String phone,
			final String remoteId, final String saleEventId) {
		return new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				// Disables the button for 3000 ms, via a Handler on the UI thread that delivered
				// the click, to absorb repeated taps.
				view.setEnabled(false);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						view.setEnabled(true);
					}
				}, 3000);

				// A null or false IP-phone flag dials directly; only an explicit true routes the
				// call through PhoneCallModeScreen with phone, remote id and sale event id.
				if (App.getUser_2().getUseIpPhone() != null
						&& App.getUser_2().getUseIpPhone() == true) {

					Intent intent = new Intent(context,
							PhoneCallModeScreen.class);
					intent.putExtra(
							PhoneCallModeScreen.KEY_PHONE_CALL_FROM,
							PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
					intent.putExtra("key_customer_phone", phone);
					intent.putExtra("key_customer_remote_id", remoteId);
					intent.putExtra("key_customer_saleevent_id", saleEventId);
					context.startActivity(intent);

				} else {
					UIUtil.call(context, phone, saleEventId);
				}
			}
		};
	}
}
