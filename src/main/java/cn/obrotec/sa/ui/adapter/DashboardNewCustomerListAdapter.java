/*
 * Binds Customer records to the rows of a dashboard list of new customers, showing name, willing
 * level, phase, the last entry of a JSON car-type array, the last contact date and the creation
 * reason. During binding, each row's phone button and info area get listeners from the two factory
 * methods. The phone listener either opens PhoneCallModeScreen or dials through UIUtil.call,
 * depending on the IP-phone flag of the user from App.getUser_2(). Rows whose consultant id
 * differs from that user's id hide the phone button, show the status text and lose the info click.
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
import cn.obrotec.sa.ui.CustomerInfoNewScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.example.myphone.R;
import com.google.gson.Gson;

import java.util.List;

public class DashboardNewCustomerListAdapter extends HolderAdapter<Customer, DashboardNewCustomerListAdapter.Holder>{

	public DashboardNewCustomerListAdapter(Context ctx, List<Customer> list) {
		super(ctx, list);
	}

	/**
	 * Caches the row's child views once per inflated row, so binding only sets values and does not
	 * repeat findViewById.
	 */
	static class Holder extends ViewHolder{
		
		public TextView textViewName;
		
		public TextView textViewPhase;
		
		public TextView textViewCarType;
		
		public TextView textViewCreatingReason;
		
		public TextView textViewLastDate;
		
		public TextView textViewLastDateTitle;
		
		public ImageButton imageButtonPhone;
		
		public TextView textViewStatus;
		
		public TextView textViewWillingLevel;
		
		public LinearLayout linearLayoutInfo;
		
		public Holder(View view) {
			super(view);
			this.linearLayoutInfo = (LinearLayout)view.findViewById(R.id.linear_layout_dashboard_new_customer_list_item_info);
			this.textViewName = (TextView)view.findViewById(R.id.text_view_dashboard_new_customer_list_item_name);
			this.textViewWillingLevel = (TextView)view.findViewById(R.id.text_view_cdashboard_new_customer_list_item_willing_level);
			this.textViewCarType = (TextView)view.findViewById(R.id.text_view_dashboard_new_customer_list_item_car_type);
			this.textViewCreatingReason = (TextView)view.findViewById(R.id.text_view_dashboard_new_customer_list_item_create_reason);
			this.imageButtonPhone = (ImageButton)view.findViewById(R.id.image_button_dashboard_new_customer_list_item_phone);
			this.textViewLastDate = (TextView)view.findViewById(R.id.text_view_dashboard_new_customer_list_item_last_date);
			this.textViewLastDateTitle = (TextView)view.findViewById(R.id.text_view_dashboard_new_customer_list_item_last_date_titile);
			this.textViewStatus = (TextView)view.findViewById(R.id.text_view_dashboard_new_customer_list_item_reject_status);
			this.textViewPhase = (TextView)view.findViewById(R.id.text_view_dashboard_new_customer_list_item_phase);
		}
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		// Inflating with a null parent means the list, not the inflater, supplies the row's layout
		// params when the view is attached.
		View view = inflater.inflate(R.layout.dashboard_new_customer_list_item, null);
		return new Holder(view);
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		Customer customer = getItem(position);
		holder.textViewName.setText(customer.getName());
		// A null level and the literal 未知 both display as "-", so the level column is never left
		// blank.
		if(customer.getWillingLevel() != null && !customer.getWillingLevel().equals("未知")){
        	holder.textViewWillingLevel.setText(customer.getWillingLevel());
        }else{
        	holder.textViewWillingLevel.setText("-");
        }
		
		if(customer.getPhase() != null){
			holder.textViewPhase.setText(customer.getPhase());
		}else{
			holder.textViewPhase.setText("");
		}

		if (customer.getCarType() != null) {
			String[] carTypes = null;
			// CarType holds a JSON string array and only its last element is shown, e.g.
			// ["A","B","C"] shows "C". For an empty array carTypes.length - 1 is -1 and the index
			// throws, and malformed JSON throws from Gson; both cases reach the catch, which logs
			// and clears the text.
			try {
				carTypes = new Gson().fromJson(customer.getCarType(),
						String[].class);
				holder.textViewCarType.setText(carTypes[carTypes.length - 1]);
			} catch (Exception e) {
				XLog.d("意向车型解析失败："+e.getMessage());
				holder.textViewCarType.setText("");
			}

		} else {
			holder.textViewCarType.setText("");
		}

		// The date and its title label are shown or hidden together, so the title never appears
		// without a value.
		if (customer.getLatestContactOn() != null) {
			holder.textViewLastDate.setVisibility(View.VISIBLE);
			holder.textViewLastDateTitle.setVisibility(View.VISIBLE);
			holder.textViewLastDate.setText(DateUtil.richFormat(customer
					.getLatestContactOn()));
		} else {
			holder.textViewLastDate.setVisibility(View.GONE);
			holder.textViewLastDateTitle.setVisibility(View.GONE);
		}

		if (customer.getCreateReason() != null) {
			holder.textViewCreatingReason.setVisibility(View.VISIBLE);
			holder.textViewCreatingReason.setText(customer.getCreateReason());
		} else {
			holder.textViewCreatingReason.setVisibility(View.GONE);
		}

		// The phone listener is attached on every bind, even for rows where the branch below hides
		// the button.
		holder.imageButtonPhone.setOnClickListener(getClickListenerToPhone(
				customer.getPhone(), customer.getRemoteId(),
				customer.getSaleEventId()));
		
		// Each branch sets both visibilities and the info listener, so a holder bound again for a
		// different customer keeps none of the previous row's state. A null consultant id compares
		// unequal and takes the else branch.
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
	 * Builds a listener that opens CustomerInfoNewScreen with the local id captured at bind time
	 * under key_customer_id.
	 */
	public View.OnClickListener getClickListenerToInfo(final Long id){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CustomerInfoNewScreen.class);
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
				// The tapped button is disabled and re-enabled 3000 ms later through a Handler on
				// the calling thread's looper, so repeated taps within three seconds start only
				// one call.
				view.setEnabled(false);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						view.setEnabled(true);
					}
				}, 3000);

				// The null check keeps a null Boolean from being unboxed; a null or false flag
				// falls through to direct dialing.
				if (App.getUser_2().getUseIpPhone() != null
						&& App.getUser_2().getUseIpPhone() == true) {

					// The receiving screen reads the source marker, phone, remote id and sale
					// event id back under these exact keys.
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
					// Only the phone and sale event id are passed here; the remote id is used only
					// on the IP-phone path.
					UIUtil.call(context, phone, saleEventId);
				}
			}
		};
	}
}
