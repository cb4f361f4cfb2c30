/*
 * Fills each SMS template row with its title, creation time and content followed by its signature.
 * System templates show their time with Constants.SDF_YMD and others with SDF_YMD_HM, and a
 * template with no creation time shows an empty date.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Sms;

import com.example.myphone.R;

import java.util.List;

public class SmsTemplateListAdapter extends HolderAdapter<Sms, SmsTemplateListAdapter.Holder> {

	public SmsTemplateListAdapter(Context context, List<Sms> list) {
		super(context, list);
	}
	
	@Override
	public void refreshList(List<Sms> list) {
		super.refreshList(list);
	}
	
	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		return new Holder(inflater.inflate(R.layout.sms_template_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		Sms item = getItem(position);
		holder.textViewTitle.setText(item.getTitle());
		// Checked in order, so a null creation time falls through both dated branches to the empty
		// text, and getIsSystem only picks the format when a time exists.
		if (item.getCreatedOn() != null && item.getIsSystem()) {
			holder.textViewCreateDate.setText(Constants.SDF_YMD.format(item.getCreatedOn()));
		} else if (item.getCreatedOn() != null && !item.getIsSystem()) {
			holder.textViewCreateDate.setText(Constants.SDF_YMD_HM.format(item.getCreatedOn()));
		} else {
			holder.textViewCreateDate.setText("");
		}
		// The signature is appended with no separator and a null signature adds nothing, so
		// content "Hi" with signature "[A]" shows "Hi[A]".
		holder.textViewContent.setText(item.getContent() + (item.getSignature() != null ? item.getSignature() : ""));
		
	}
	
	/**
	 * Holds the title, content and date views found once per inflated row.
	 */
	static class Holder extends ViewHolder {
		public TextView textViewTitle;
		public TextView textViewContent;
		public TextView textViewCreateDate;

		public Holder(View view) {
			super(view);
			this.textViewTitle = (TextView) view.findViewById(R.id.text_view_sms_template_list_item_title);
			this.textViewContent = (TextView) view.findViewById(R.id.text_view_sms_template_list_item_content);
			this.textViewCreateDate = (TextView) view.findViewById(R.id.text_view_sms_template_list_item_create_date);
		}
	}

}
