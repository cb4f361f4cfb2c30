package cn.obrotec.sa.ui.adapter;

import android.content.Context;

import com.example.myphone.R;

/**
 * Thumbnails (the small photo addresses) of a follow-up record on the dashboard.
 */
public class DashboardHistoryListItemImageGridAdapter extends HistoryStagesGridViewImgAdapter {

	public DashboardHistoryListItemImageGridAdapter(Context context, String[] urls) {
		super(urls, context, false, R.layout.user_history_list_item_image_grid_item);
	}
}
