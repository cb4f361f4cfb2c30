package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter that creates a holder once per row view and reuses it: subclasses inflate the row
 * in onCreateViewHolder and fill it in onBindViewHolder.
 */
public abstract class HolderAdapter<T, H extends ViewHolder> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> items;

	public HolderAdapter(Context context, List<T> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/**
	 * 替换数据并刷新列表
	 */
	public void refreshList(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		H holder;
		if (convertView == null) {
			holder = onCreateViewHolder(parent, getItemViewType(position));
			convertView = holder.getView();
			convertView.setTag(holder);
		} else {
			holder = (H) convertView.getTag();
		}
		onBindViewHolder(holder, position);
		return convertView;
	}

	protected abstract H onCreateViewHolder(ViewGroup parent, int viewType);

	protected abstract void onBindViewHolder(H holder, int position);
}
