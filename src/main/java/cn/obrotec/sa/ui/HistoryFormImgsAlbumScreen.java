package cn.obrotec.sa.ui;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obrotec.sa.util.UIUtil;

import com.example.myphone.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 相册: the phone's image folders. Picks up to 5 images less the key_album_size already attached,
 * and returns their paths as key_album_path.
 */
public class HistoryFormImgsAlbumScreen extends Screen {

	private static final int MAX_IMAGES = 5;

	@InjectView(R.id.list_view_history_album_imgfile_list)
	private ListView listViewFolders;
	@InjectView(R.id.grid_view_history_album_imgfile_list)
	private GridView gridViewImages;
	@InjectView(R.id.button_history_album_imgfile_list_submit)
	private Button buttonSubmit;

	/** Folder name to its image paths, newest first. */
	private final Map<String, List<String>> folders = new LinkedHashMap<String, List<String>>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private ArrayAdapter<String> imageAdapter;
	private int max;

	@Override
	protected void initView() {
		setContentView(R.layout.history_album_imgfile_list);
		setScreenTitle("相册");
		registerTitleBack();
	}

	@Override
	protected void initData() {
		int attached = 0;
		try {
			attached = Integer.parseInt(getIntent().getStringExtra("key_album_size"));
		} catch (Exception e) {
			// nothing attached yet
		}
		max = MAX_IMAGES - attached;
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (!folders.containsKey(cursor.getString(1))) {
					folders.put(cursor.getString(1), new ArrayList<String>());
				}
				folders.get(cursor.getString(1)).add(cursor.getString(0));
			}
			cursor.close();
		}
		final List<String> names = new ArrayList<String>(folders.keySet());
		listViewFolders.setAdapter(new ArrayAdapter<String>(this, 0, names) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.history_album_imgfile_adapter, parent, false);
				}
				List<String> paths = folders.get(names.get(position));
				showImage(paths.get(0), (ImageView) view.findViewById(R.id.album_image));
				((TextView) view.findViewById(R.id.text_view_history_album_imgfile_adapter_name)).setText(names.get(position) + " (" + paths.size() + ")");
				return view;
			}
		});
		listViewFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFolder(names.get(position));
			}
		});
		imageAdapter = new ArrayAdapter<String>(this, 0, new ArrayList<String>()) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.history_album_imgs_item, parent, false);
				}
				showImage(getItem(position), (ImageView) view.findViewById(R.id.album_image));
				((CheckBox) view.findViewById(R.id.check_box_history_album_imgs_item)).setChecked(selected.contains(getItem(position)));
				return view;
			}
		};
		gridViewImages.setAdapter(imageAdapter);
		gridViewImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(imageAdapter.getItem(position));
			}
		});
		showCount();
	}

	private void showFolder(String folder) {
		imageAdapter.clear();
		imageAdapter.addAll(folders.get(folder));
		setScreenTitle(folder);
		listViewFolders.setVisibility(View.GONE);
		gridViewImages.setVisibility(View.VISIBLE);
	}

	private void toggle(String path) {
		if (!selected.remove(path)) {
			if (selected.size() >= max) {
				UIUtil.toastCenter("最多只能选择" + Math.max(max, 0) + "张图片");
				return;
			}
			selected.add(path);
		}
		imageAdapter.notifyDataSetChanged();
		showCount();
	}

	private void showCount() {
		buttonSubmit.setText("确定(" + selected.size() + "/" + Math.max(max, 0) + ")");
	}

	private void showImage(String path, ImageView imageView) {
		Picasso.with(this).load(new File(path)).resize(160, 160).centerCrop().into(imageView);
	}

	@Override
	public void onBackPressed() {
		// Back from a folder's images returns to the folder list.
		if (gridViewImages.getVisibility() == View.VISIBLE) {
			gridViewImages.setVisibility(View.GONE);
			listViewFolders.setVisibility(View.VISIBLE);
			setScreenTitle("相册");
		} else {
			super.onBackPressed();
		}
	}

	public void onClick(View view) {
		if (view.getId() != R.id.button_history_album_imgfile_list_submit) {
			return;
		}
		if (selected.isEmpty()) {
			UIUtil.toastCenter("请选择图片");
			return;
		}
		Intent data = new Intent();
		data.putStringArrayListExtra("key_album_path", selected);
		setResult(RESULT_OK, data);
		finish();
	}
}
