package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.store.WechatStoreMessageDTO;
import cn.obrotec.sa.ui.view.CircleTransform;
import cn.obrotec.sa.util.StringUtil;

import com.example.myphone.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WechatStoreMessageListAdapter extends HolderAdapter<WechatStoreMessageDTO, WechatStoreMessageListAdapter.Holder> {
	/**
	 * Kept for Picasso, which needs a context to load the avatar.
	 */
	private Context context;

	public WechatStoreMessageListAdapter(Context context, List<WechatStoreMessageDTO> list) {
		super(context, list);
		this.context = context;
	}

	@Override
	public void refreshList(List<WechatStoreMessageDTO> list) {
		super.refreshList(list);
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		return new Holder(inflater.inflate(R.layout.wechat_user_message_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		WechatStoreMessageDTO item = getItem(position);

		holder.textViewName.setText(item.getName());
		holder.textViewMessage.setText(item.getMessage());
		// The full date and time is shown to the second.
		holder.textViewMessageOn.setText(Constants.SDF_YMD_HMS.format(item
				.getMessageOn()));
		// The avatar is loaded only when an image URL exists, and it is cropped to a circle.
		if (StringUtil.isNotEmpty(item.getImage())) {
			Picasso.with(context).load(item.getImage())
					.transform(new CircleTransform())
					.into(holder.imageViewImage);
		}

		if (item.getHasNoRead()) {
			// 未读消息
			holder.textViewHasNoRead.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the badge keeps its space and row layout does not
			// shift between read and unread items.
			holder.textViewHasNoRead.setVisibility(View.INVISIBLE);
		}

	}

	static class Holder extends ViewHolder {
		public ImageView imageViewImage;
		public TextView textViewName;
		public TextView textViewMessage;
		public TextView textViewMessageOn;
		public TextView textViewHasNoRead;

		public Holder(View view) {
			super(view);
			this.textViewName = (TextView) view.findViewById(R.id.textview_name);
			this.textViewMessage = (TextView) view.findViewById(R.id.textview_message);
			this.textViewMessageOn = (TextView) view.findViewById(R.id.textview_messageon);
			this.imageViewImage = (ImageView) view.findViewById(R.id.image_view_branch_store_avatar);
			this.textViewHasNoRead = (TextView) view.findViewById(R.id.textview_has_no_read);
		}
	}

}
