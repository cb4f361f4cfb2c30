/*
 * Binds chat-style message rows for a store dialog. Each message fills only one side of its row:
 * messages flagged as from the user use the right-hand layout with the user's image and name, all
 * others the left-hand layout with the item's image and name, and the unused side is hidden.
 * Avatars load through Picasso with CircleTransform and fall back to the me_avatar drawable when
 * no image address is given. Times are formatted with the adapter's own formatter, which shows
 * month, day, hour and minute but no year.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.dto.store.WechatStoreDialogMsgDTO;
import cn.obrotec.sa.ui.view.CircleTransform;
import cn.obrotec.sa.util.StringUtil;

import com.example.myphone.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class WechatStoreDialogListAdapter extends HolderAdapter<WechatStoreDialogMsgDTO, WechatStoreDialogListAdapter.Holder> {
	
	/**
	 * One formatter per adapter instance, used only while binding rows on the calling thread.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

	public WechatStoreDialogListAdapter(Context context, List<WechatStoreDialogMsgDTO> list) {
		super(context, list);
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		return new Holder(inflater.inflate(R.layout.wechatstore_dialog_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
			WechatStoreDialogMsgDTO item = getItem(position);
			// Both layouts have their visibility set on every bind because row views are reused,
			// so a row last used for the other side must be switched back.
			if (item != null && item.isFromUser()) {
				holder.linearLayoutRight.setVisibility(View.VISIBLE);
				holder.linearLayoutLeft.setVisibility(View.GONE);
				if (StringUtil.isNotBlank(item.getUserImage())) {
					Picasso.with(context).load(item.getUserImage()).transform(new CircleTransform()).into(holder.imageViewAvatar);
				} else {
					// Cancelling first stops a Picasso load still pending for a reused row from
					// later replacing the default avatar set on the next line.
					Picasso.with(context).cancelRequest(holder.imageViewAvatar);
					holder.imageViewAvatar.setImageResource(R.drawable.me_avatar);
				}
				if (item.getCreatedOn() != null) {
					// The right side puts the time before the user name, the left side puts the
					// name before the time; without a creation time only the name is shown.
					holder.textViewNameAndCreatedTimeRight.setText(sdf.format(item.getCreatedOn()) + " " + item.getUserName());
				} else {
					holder.textViewNameAndCreatedTimeRight.setText(item.getUserName());
				}
				// Empty content hides the text view instead of leaving an empty text line in the
				// row.
				if (StringUtil.isNotEmpty(item.getContent())) {
					holder.textViewContentRight.setVisibility(View.VISIBLE);
					holder.textViewContentRight.setText(item.getContent());
				} else {
					holder.textViewContentRight.setVisibility(View.GONE);
				}
			} else {
				holder.linearLayoutRight.setVisibility(View.GONE);
				holder.linearLayoutLeft.setVisibility(View.VISIBLE);
				//精品店头像-客户头像
				if (StringUtil.isNotBlank(item.getImage())) {
					Picasso.with(context).load(item.getImage()).transform(new CircleTransform()).into(holder.imageViewAvatarLeft);
				} else {
					// Same cancel-then-default order as the right side, applied to the left
					// avatar.
					Picasso.with(context).cancelRequest(holder.imageViewAvatarLeft);
					holder.imageViewAvatarLeft.setImageResource(R.drawable.me_avatar);
				}
				if (item.getCreatedOn() != null) {
					// Uses the item's own name, not the user name shown on the right side.
					holder.textViewNameAndCreatedTimeLeft.setText(item.getName() + " " + sdf.format(item.getCreatedOn()));
				} else {
					holder.textViewNameAndCreatedTimeLeft.setText(item.getName());
				}
				if (StringUtil.isNotEmpty(item.getContent())) {
					holder.textViewContentLeft.setVisibility(View.VISIBLE);
					holder.textViewContentLeft.setText(item.getContent());
				} else {
					holder.textViewContentLeft.setVisibility(View.GONE);
				}
			}
		
	}

	/**
	 * Holds the views of both sides for one row, since each row can be bound as either side
	 * depending on the message.
	 */
	static class Holder extends ViewHolder {
		public TextView textViewNameAndCreatedTimeRight;
		public TextView textViewNameAndCreatedTimeLeft;
		
		public TextView textViewContentRight;
		public TextView textViewContentLeft;
		
		//头像（右）
		public ImageView imageViewIconRight;
		public ImageView imageViewAvatar;

		//头像（左）
		public ImageView imageViewAvatarLeft;
		public ImageView imageViewIconLeft;

		public LinearLayout linearLayoutLeft;
		public LinearLayout linearLayoutRight;

		public Holder(View view) {
			super(view);
			this.textViewNameAndCreatedTimeRight = (TextView) view.findViewById(R.id.text_view_wechatstore_dialog_list_item_name_and_create_time_right);
			this.textViewNameAndCreatedTimeLeft = (TextView) view.findViewById(R.id.text_view_wechatstore_dialog_list_item_name_and_create_time_left);
			this.textViewContentRight = (TextView) view.findViewById(R.id.text_view_wechatstore_dialog_list_item_content_right);
			this.textViewContentLeft = (TextView) view.findViewById(R.id.text_view_wechatstore_dialog_list_item_content_left);
			this.imageViewAvatar = (ImageView) view.findViewById(R.id.image_view_wechatstore_dialog_list_item_avatar);

			this.linearLayoutRight = (LinearLayout) view.findViewById(R.id.linear_layout_wechatstore_dialog_list_item_right);
			this.linearLayoutLeft = (LinearLayout) view.findViewById(R.id.linear_layout_wechatstore_dialog_list_item_left);
			this.imageViewIconRight = (ImageView) view.findViewById(R.id.image_view_wechatstore_dialog_list_item_icon_right);
			this.imageViewIconLeft = (ImageView) view.findViewById(R.id.image_view_wechatstore_dialog_list_item_icon_left);

			this.imageViewAvatarLeft = (ImageView) view.findViewById(R.id.image_view_wechatstore_dialog_list_item_avatar_left);
			
		}
	
	}

}
