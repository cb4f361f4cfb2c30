package cn.obrotec.sa.ui.adapter;

import android.content.Context;

import com.example.myphone.R;

/**
 * Thumbnails of the photos picked in a follow-up form, all files on the phone.
 */
public class HistoryFormScreenGridViewImgAdapter extends HistoryStagesGridViewImgAdapter {

	public HistoryFormScreenGridViewImgAdapter(String[] imgUrls, Context context) {
		super(imgUrls, context, true, R.layout.history_form_screen_img_item);
	}
}
