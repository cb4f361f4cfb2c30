package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.myphone.R;

import java.util.List;

/**
 * The contact tags of a follow-up record on the dashboard, one cell each.
 */
public class DashboardHistoryListItemLabelGridAdapter extends BaseAdapter {
	private Context context;
	private List<String> labels;

	public DashboardHistoryListItemLabelGridAdapter(Context context, List<String> labels) {
		this.context = context;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return labels == null ? 0 : labels.size();
	}

	@Override
	public String getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = (TextView) LayoutInflater.from(context).inflate(R.layout.user_history_list_item_label_grid_item, parent, false);
		}
		textView.setText(labels.get(position));
		return textView;
	}
}
