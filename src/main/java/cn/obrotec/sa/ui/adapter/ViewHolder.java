package cn.obrotec.sa.ui.adapter;

import android.view.View;

/**
 * Holds the looked-up views of one list row; HolderAdapter keeps it as the row view's tag.
 */
public class ViewHolder {
	private final View view;

	public ViewHolder(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
