/*
 * Shows a list of CommentDTO entries, one row each, with the commenter's name followed by " : "
 * and then the comment text, and looks up the two row views once per row in Holder.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrotec.sa.dto.lead.CommentDTO;

import com.example.myphone.R;

import java.util.List;

public class DashboardHistoryCommentListAdapter extends
		HolderAdapter<CommentDTO, DashboardHistoryCommentListAdapter.Holder> {

	public DashboardHistoryCommentListAdapter(Context context, List<CommentDTO> items) {
		super(context, items);
	}
	
	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with a null parent means the layout params on the item layout's root are not
		// applied.
		return new Holder(inflater.inflate(R.layout.user_history_comment_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		CommentDTO item = getItem(position);
		// A null name shows as "null : " because string concatenation turns null into the word
		// null.
		holder.textViewName.setText(item.getName() + " : ");
		holder.textViewComment.setText(item.getComment());
	}
	
	/**
	 * Holds the name and comment views found once by id.
	 */
	static class Holder extends ViewHolder {
		public TextView textViewName;
		public TextView textViewComment;
		public Holder(View view) {
			super(view);
			textViewName = (TextView) view.findViewById(R.id.text_view_user_history_comment_list_item_name);
			textViewComment = (TextView) view.findViewById(R.id.text_view_user_history_comment_list_item_comment);
		}
	}
}
