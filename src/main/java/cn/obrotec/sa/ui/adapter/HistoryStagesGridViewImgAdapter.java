package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.myphone.R;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Thumbnails of a history's photos. With local set every address is a file on the phone;
 * otherwise an address holding "http" is loaded from the server and any other as a file.
 */
public class HistoryStagesGridViewImgAdapter extends BaseAdapter {
	protected Context context;
	private String[] urls;
	private boolean local;
	private int layoutId;

	public HistoryStagesGridViewImgAdapter(String[] urls, Context context, boolean local) {
		this(urls, context, local, R.layout.history_stages_img_item);
	}

	protected HistoryStagesGridViewImgAdapter(String[] urls, Context context, boolean local, int layoutId) {
		this.urls = urls;
		this.context = context;
		this.local = local;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.length;
	}

	@Override
	public String getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = (ImageView) LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		String url = urls[position];
		if (local || url.indexOf("http") == -1) {
			Picasso.with(context).load(new File(url)).error(R.drawable.history_list_screen_error_image)
					.fit().centerCrop().into(imageView);
		} else {
			Picasso.with(context).load(url).error(R.drawable.history_list_screen_error_image)
					.fit().centerCrop().into(imageView);
		}
		return imageView;
	}
}
