/*
 * Shows sub-category rows with a goods name and a detail line. Keeps its own list and inflater, so
 * getCount, getItem and onBindViewHolder all read this class's list, which adddata and clear swap
 * out without touching the list handed to the base class.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrotec.sa.ui.bean.SubCategoryBean;

import com.example.myphone.R;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryAdapter extends HolderAdapter<SubCategoryBean,SubCategoryAdapter.Holder>{
	/**
	 * Separate from the base class's list; every count, lookup and bind in this class goes through
	 * this field.
	 */
	private List<SubCategoryBean> list;
	/**
	 * Created from the context in the constructor and hides the base class's inflater inside this
	 * class.
	 */
	private LayoutInflater inflater;
	public SubCategoryAdapter(Context context, List<SubCategoryBean> list2) {
		super(context, list2);
		this.list=list2;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public SubCategoryBean getItem(int i) {
		return list.get(i);
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		return new Holder(inflater.inflate(R.layout.rightmenu_item, null));
	}

	static class Holder extends ViewHolder {
		TextView tv1;
		TextView tv2;
		public Holder(View view) {
			super(view);
			tv1 = (TextView) view.findViewById(R.id.rightmenu_item_textview1);
			tv2 = (TextView) view.findViewById(R.id.rightmenu_item_textview2);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		holder.tv1.setText(list.get(position).getmSubCategoryGoodname());
		holder.tv2.setText(list.get(position).getmSubCategoryDeatil());
	}
	
	/**
	 * Replaces the list rather than appending to it; neither this method nor clear asks the view
	 * to redraw.
	 */
	public void adddata(ArrayList<SubCategoryBean> list){
		this.list=list;
	}
	
	/**
	 * A new empty list makes getCount return 0, while the previous list object itself is left
	 * unchanged.
	 */
	public void clear(){
		this.list=new ArrayList<SubCategoryBean>();
	}

}
