/*
 * Shows branch stores as rows holding a name and a creation date. HolderAdapter holds the item
 * list. onCreateViewHolder inflates branch_store_list_item and onBindViewHolder writes the name
 * and the date formatted with Constants.SDF_YMD.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.store.BranchStoreDTO;

import com.example.myphone.R;

import java.util.List;

public class BranchWechatStoreListAdapter extends HolderAdapter<BranchStoreDTO, BranchWechatStoreListAdapter.Holder> {

	public BranchWechatStoreListAdapter(Context context, List<BranchStoreDTO> items) {
		super(context, items);
	}

	/**
	 * Delegates straight to the base refreshList and adds no behaviour of its own.
	 */
	@Override
	public void refreshList(List<BranchStoreDTO> items) {
		super.refreshList(items);
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
			return new Holder(inflater.inflate(R.layout.branch_store_list_item, null));
	}

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        BranchStoreDTO item = getItem(position);

        //名称
        holder.textViewName.setText(item.getName());
        
        // A missing creation date blanks the text, so a reused row keeps no earlier date.
        if (item.getCreatedOn() != null) {
            holder.textViewCreatedOn.setText(Constants.SDF_YMD.format(item.getCreatedOn()));
        } else {
            holder.textViewCreatedOn.setText("");
        }
    }

	static class Holder extends ViewHolder {
		public TextView textViewName;
		public ImageView imageViewImage;
		public TextView textViewCreatedOn;

		/**
		 * The name and date views are found through ids named text_view_sms_template_list_item_*.
		 * These must exist in branch_store_list_item, or findViewById returns null and binding
		 * fails.
		 */
		public Holder(View view) {
			super(view);
			textViewName = (TextView) view.findViewById(R.id.text_view_sms_template_list_item_title); 
			imageViewImage = (ImageView) view.findViewById(R.id.image_view_branch_store_avatar);
			textViewCreatedOn = (TextView) view.findViewById(R.id.text_view_sms_template_list_item_create_date);
		}
	}
}
