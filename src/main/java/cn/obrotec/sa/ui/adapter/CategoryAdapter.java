/*
 * Shows a list of strings as left-menu rows. The first row gets a white background and every other
 * row a transparent one. The adapter keeps its own reference to the list and its own inflater, and
 * getCount, getItem and binding all read that reference.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.myphone.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends HolderAdapter<String, CategoryAdapter.Holder>{
	private List<String> list;
	private boolean isSelect = false;
	private LayoutInflater inflater;
	
	
	public CategoryAdapter(Context context, List<String> items) {
		super(context, items);
		list = items;
		inflater = LayoutInflater.from(context);
	}
	
	public void setIsSelect(boolean b){
		isSelect = b;
	}
	
	/**
	 * The count, item and id all come from the local list, and the id is just the position.
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public String getItem(int position){
		return list.get(position);
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
	    return new Holder(inflater.inflate(R.layout.leftmenu_item, null));
	}

	@TargetApi(16)
	@Override
	protected void onBindViewHolder(Holder holder, int position) {
	    // 第一项使用白色背景
	    if(position==0){
	        // 0xFFFFFFFF is opaque white. Other rows are set to 0, fully transparent, so a reused
	        // first row does not keep white.
	        int colorWhite = 0xFFFFFFFF;
	        holder.rl1.setBackgroundColor(colorWhite);
	    }else{
	        holder.rl1.setBackgroundColor(0);
	    }
		holder.tv1.setText(list.get(position));
	}
	public void clear(){
		// Replaces the reference rather than emptying it, so getCount becomes 0 while the list
		// given to the constructor keeps its contents.
		list = new ArrayList<String>();
	}
	static class Holder extends ViewHolder {
		TextView tv1;
		RelativeLayout rl1;
		public Holder(View view) {
			super(view);
			tv1 = (TextView)view.findViewById(R.id.leftmenu_item_textview1);
			rl1 = (RelativeLayout)view.findViewById(R.id.leftmenu_item_rl);
		}
	}
}
