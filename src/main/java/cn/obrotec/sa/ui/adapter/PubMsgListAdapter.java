/*
 * Binds published messages into rows showing the title, publish date, content rendered from HTML
 * and an unread dot. Rows are inflated from one layout, and the holder looks up its child views
 * once. Each bind sets every bound view from the message.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.PubMsg;

import com.example.myphone.R;

import java.util.List;

public class PubMsgListAdapter extends HolderAdapter<PubMsg, PubMsgListAdapter.Holder>{

	public PubMsgListAdapter(Context context, List<PubMsg> list) {
		super(context, list);
	}

	@Override
	public void refreshList(List<PubMsg> list) {
		super.refreshList(list);
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		return new Holder(inflater.inflate(R.layout.pub_msg_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		PubMsg dto = getItem(position);

		holder.textViewTitle.setText(dto.getTitle());
		// The publish time is formatted with the date-only formatter from Constants.
		holder.textViewTime.setText(Constants.SDF_YMD.format(dto.getPublishOn()));
		// Html.fromHtml parses the stored markup into styled text, so tags in the content appear
		// as formatting rather than as literal text.
		holder.textViewContent.setText(Html.fromHtml(dto.getContent()));

		// Unread messages show the dot and read ones hide it. Both states are set explicitly on
		// every bind.
		if (!dto.getHasRead()){
			holder.imageViewDot.setVisibility(View.VISIBLE);
		}else{
			holder.imageViewDot.setVisibility(View.GONE);
		}

	}

	static class Holder extends ViewHolder {
		public TextView textViewTitle;
		public TextView textViewTime;
		public TextView textViewContent;
		public TextView textViewDetail;
		public ImageView imageViewDot;

		public Holder(View view) {
			super(view);

			this.textViewTitle = (TextView) view.findViewById(R.id.text_view_pub_msg_list_item_title);
			this.textViewTime = (TextView) view.findViewById(R.id.text_view_pub_msg_list_item_time);
			this.textViewContent = (TextView) view.findViewById(R.id.text_view_pub_msg_list_item_content);
			this.textViewDetail = (TextView) view.findViewById(R.id.text_view_pub_msg_list_item_view);
			this.imageViewDot = (ImageView) view.findViewById(R.id.image_view_pub_msg_list_item_title_dot);

		}
	}

}
