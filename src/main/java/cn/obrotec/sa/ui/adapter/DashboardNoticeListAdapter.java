/*
 * Renders dashboard notices as list rows. The notice's message-type string selects each row's icon
 * and click target, and the content is split into a title and a publisher at the first "$$".
 * Unread notices are marked with a dot. Clicks open a screen chosen by type, passing the notice id
 * and, for customer notices, the creation time. Birthday clicks and confirmed long-press deletes
 * go to the BirthdayListener and DeleteListener given to the constructor, so the caller decides
 * what those actions do.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.dao.DashboardNotice;
import cn.obrotec.sa.ui.DashboardCustomerSaleLeadListScreen;
import cn.obrotec.sa.ui.DashboardNewCustomerScreen;
import cn.obrotec.sa.ui.DashboardNewDealCustomerScreen;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.PubMsgDetailScreen;
import cn.obrotec.sa.util.UIUtil;

import com.example.myphone.R;

import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class DashboardNoticeListAdapter extends
		HolderAdapter<DashboardNotice, DashboardNoticeListAdapter.Holder> {

	/**
	 * The listeners are only stored here; they are first called from click handlers, never during
	 * binding.
	 */
	public DashboardNoticeListAdapter(Context ctx,
			List<DashboardNotice> dashboardNotices, DeleteListener deleteListener,
			BirthdayListener birthdayListener) {
		super(ctx, dashboardNotices);
		this.deleteListener = deleteListener;
		this.birthdayListener = birthdayListener;
	}

	static class Holder extends ViewHolder {

		public LinearLayout linearLayoutItem;

		public ImageView imageViewIcon;

		public TextView textViewTitle;

		public TextView textViewPublisher;

		public TextView textViewTime;

		public ImageView imageViewDot;

		public TextView textViewDivider;

		public Holder(View view) {
			super(view);
			this.linearLayoutItem = (LinearLayout) view
					.findViewById(R.id.linear_layout_dashboard_fragment_notice_list_item);
			this.imageViewIcon = (ImageView) view
					.findViewById(R.id.image_view_dashboard_fragment_notice_list_item_img);
			this.textViewTitle = (TextView) view
					.findViewById(R.id.text_view_dashboard_fragment_notice_list_item_title);
			this.textViewPublisher = (TextView) view
					.findViewById(R.id.text_view_dashboard_fragment_notice_list_item_publisher);
			this.textViewTime = (TextView) view
					.findViewById(R.id.text_view_dashboard_fragment_notice_list_item_time);
			this.imageViewDot = (ImageView) view
					.findViewById(R.id.image_view_dashboard_fragment_notice_list_item_img_dot);
			this.textViewDivider = (TextView) view.findViewById(R.id.list_view_divider);
		}
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		View view = inflater.inflate(
				R.layout.dashboard_fragment_notice_list_item, null);
		return new Holder(view);
	}

	/**
	 * Delegates unchanged to HolderAdapter.refreshList.
	 */
	@Override
	public void refreshList(List<DashboardNotice> list) {
		super.refreshList(list);
	}

	@Override
	protected void onBindViewHolder(Holder holder, final int position) {
		DashboardNotice notice = getItem(position);
		// Types are matched by exact string equality with the constant first, so a null type
		// reaches the final else without an exception. That branch clears the icon and the click
		// so a reused row keeps neither from its previous notice.
		String mtype = notice.getMsgType();
		if ("公告".equals(mtype)) {
			holder.imageViewIcon
					.setImageResource(R.drawable.dashboard_notice_list_item_image_pubmsg);
			holder.linearLayoutItem.setOnClickListener(getClickListenerToPubmsg(notice.getId()));
		} else if ("生日提醒".equals(mtype)) {
			holder.imageViewIcon
					.setImageResource(R.drawable.dashboard_notice_list_item_image_birthday);
			holder.linearLayoutItem.setOnClickListener(getClickListenerToBirthday(notice.getId()));
		} else if ("收到客户".equals(mtype)) {
			holder.imageViewIcon
					.setImageResource(R.drawable.dashboard_notice_list_item_image_get_customer);
			holder.linearLayoutItem.setOnClickListener(getClickListenerToCustomer(notice.getId(), notice.getCreatedOn()));
		} else if ("收到线索".equals(mtype)) {
			holder.imageViewIcon
					.setImageResource(R.drawable.dashboard_notice_list_item_image_get_lead);
			holder.linearLayoutItem.setOnClickListener(getClickListenerToLead(notice.getId()));
		} else if ("收到成交客户".equals(mtype)) {
			holder.imageViewIcon
					.setImageResource(R.drawable.dashboard_notice_list_item_image_get_customer);
			holder.linearLayoutItem.setOnClickListener(getClickListenerToDealCustomer(notice.getId(), notice.getCreatedOn()));
		} else if ("收到任务".equals(mtype)) {
			// Task notices reuse the announcement icon but switch MainScreen's task fragment
			// instead of starting a screen.
			holder.imageViewIcon
			.setImageResource(R.drawable.dashboard_notice_list_item_image_pubmsg);
			holder.linearLayoutItem.setOnClickListener(getClickListenerToRetouch());
		} else {
			holder.imageViewIcon.setImageDrawable(null);
			holder.linearLayoutItem.setOnClickListener(null);
		}

		// Long-press delete is attached to every row, whatever its type.
		holder.linearLayoutItem.setOnLongClickListener(getLongClickListener(position));

		// content may carry the publisher after a "$$" separator
		int pos$ = notice.getContent().indexOf("$$");
		if (pos$ < 0) {
			holder.textViewTitle.setText(notice.getContent());
			holder.textViewPublisher.setVisibility(View.GONE);
		} else {
			// Only the first "$$" splits the text. For "Title$$Admin", pos$ is 5, so the publisher
			// is substring(7), "Admin", and the title is substring(0, 5), "Title"; any later "$$"
			// stays in the publisher.
			holder.textViewPublisher.setVisibility(View.VISIBLE);
			holder.textViewPublisher.setText(notice.getContent()
					.substring(pos$ + 2));
			holder.textViewTitle.setText(notice.getContent().substring(0, pos$));
		}

		// valueOf("END") resolves to TruncateAt.END, so long titles end in an ellipsis on one
		// line.
		holder.textViewTitle.setSingleLine();
		holder.textViewTitle.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

		if (notice.getTimeDiff() != null) {
			holder.textViewTime.setText(notice.getTimeDiff());
		} else {
			holder.textViewTime.setText("");
		}

		// Only an explicit false shows the dot. INVISIBLE rather than GONE keeps the dot's space,
		// so read and unread rows stay aligned.
		if (notice != null && notice.getIsRead() != null
				&& notice.getIsRead() == false) {
			holder.imageViewDot.setVisibility(View.VISIBLE);
		} else {
			holder.imageViewDot.setVisibility(View.INVISIBLE);
		}

		// The last row hides its divider; every other row shows it again in case the holder was
		// last used as the last row.
		if (position == items.size() - 1) {
			holder.textViewDivider.setVisibility(View.GONE);
		} else {
			holder.textViewDivider.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The notice is looked up by the captured position when the long press happens. Returning true
	 * consumes the event so the row's click does not fire as well. Confirming passes the notice to
	 * DeleteListener and dismisses the dialog; cancelling only dismisses it, and the adapter never
	 * removes the item itself.
	 */
	public View.OnLongClickListener getLongClickListener(final int pos) {
		return new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				final DashboardNotice notice = getItem(pos);
				UIUtil.confirmDelete(context, "温馨提示", "要删除通知吗？",
						"确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								deleteListener.delete(notice);
								arg0.dismiss();
							}
						}, "取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
				return true;
			}
		};
	}

	/**
	 * Hands the notice id to the caller's BirthdayListener instead of starting a screen here.
	 */
	public View.OnClickListener getClickListenerToBirthday(final String id){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				birthdayListener.birthday(id);
			}
		};
	}
	
	/**
	 * Calls MainScreen's static selector with index 5; no intent is started.
	 */
	public View.OnClickListener getClickListenerToRetouch(){
		return new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MainScreen.selectTaskFragment(5);
			}
		};
	}
	
	/**
	 * Sends the notice id under the mid key and the creation time as epoch milliseconds.
	 * FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity.
	 */
	public View.OnClickListener getClickListenerToCustomer(final String mid, final Date CreateOn){
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, DashboardNewCustomerScreen.class);
				intent.putExtra("key_dashboard_data_pubmsg_mid", mid);
				intent.putExtra("key_dashboard_data_pubmsg_create_on", CreateOn.getTime());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		};
	}
	
	/**
	 * Same as the customer listener but targets DashboardNewDealCustomerScreen.
	 */
	public View.OnClickListener getClickListenerToDealCustomer(final String mid, final Date CreateOn){
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, DashboardNewDealCustomerScreen.class);
				intent.putExtra("key_dashboard_data_pubmsg_mid", mid);
				intent.putExtra("key_dashboard_data_pubmsg_create_on", CreateOn.getTime());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		};
	}
	
	/**
	 * Passes the notice id under key_message_id and sets no task flag.
	 */
	public View.OnClickListener getClickListenerToLead(final String id){
		return new View.OnClickListener() {
			@Override
			public void onClick(View view){
				Intent smsIntent = new Intent(context,
						DashboardCustomerSaleLeadListScreen.class);
				smsIntent.putExtra("key_message_id", id);
				context.startActivity(smsIntent);
			}
		};
	}
	
	/**
	 * key_pubmsg_id carries the fixed marker string, while the actual notice id travels under
	 * key_dashboard_data_pubmsg_mid.
	 */
	public View.OnClickListener getClickListenerToPubmsg(final String mid){
		return new View.OnClickListener() {
			@Override
			public void onClick(View view){
				Intent intent = new Intent(context, PubMsgDetailScreen.class);
				intent.putExtra("key_pubmsg_id", "dashboard_data_pubmsg_id");
				intent.putExtra("key_dashboard_data_pubmsg_mid", mid);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		};
	}
	
	private DeleteListener deleteListener;

	/**
	 * Implemented by the caller, which receives the confirmed notice and is responsible for
	 * removing it.
	 */
	public interface DeleteListener {
		public void delete(DashboardNotice notice);
	}
	
	private BirthdayListener birthdayListener;
	
	/**
	 * Receives the birthday notice's id when the row is tapped.
	 */
	public interface BirthdayListener {
		public void birthday(String id);
	}
}
