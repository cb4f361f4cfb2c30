/*
 * Lets the user choose how to add a history image: take a photo through PhotoPicker, or open
 * HistoryFormImgsAlbumScreen to pick several. Both paths end with result code 5. Album paths come
 * back under key_album_path and a single photo path under key_image_path. Back, cancel or any
 * touch that reaches the activity closes the screen without a result.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import cn.obrotec.sa.util.PhotoPicker;
import cn.obrotec.sa.util.UIUtil;

import com.example.myphone.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 客户信息的周以及个人卡图片的初始化的选择(个人卡)
 * 
 */
public class HistoryFormImgLoadScreen extends Screen {
	private PhotoPicker photoPicker;
	private String currentSizeStr;
	/**
	 * Request code for the album screen; it differs from the codes 20, 21, 30 and 40 handled for
	 * PhotoPicker below, so the two paths don't overlap.
	 */
	private final int RESULT_CODE_ALBUM_IMGS = 1000;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.history_image_upload_mode_screen);
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void initData() {
		super.initData();
		photoPicker = new PhotoPicker(this);
		currentSizeStr = getIntent().getStringExtra("key_album_size");

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_CODE_ALBUM_IMGS:
			UIUtil.dismissLoadingDialog();
			if (data != null) {
				Bundle bunde = data.getExtras();
				ArrayList<String> listfile = null;
				if (bunde != null) {
					UIUtil.dismissLoadingDialog();
					// The album screen's whole extras bundle is copied into the result, so the
					// path list keeps its key_album_path key.
					if (bunde.getStringArrayList("key_album_path") != null) {
						listfile = bunde.getStringArrayList("key_album_path");
						if (listfile != null) {
							Intent intent = new Intent();
							Bundle listPath = new Bundle();
							listPath.putStringArrayList("key_album_path", listfile);
							intent.putExtras(bunde);
							setResult(5, intent);
							finish();

						}

						else {
							UIUtil.toastLong("照片选择失败");
						}

					}
				}
			}
			break;
		default:
			break;
		}

		// Every result, including the album's, also goes to photoPicker. Code 1000 has no case in
		// the switch below, so the album result is not handled twice.
		if (photoPicker != null) {
			photoPicker.onActivityResult(requestCode, resultCode, data);
			// A cancelled camera or album pick leaves this screen open for another choice.
			if (resultCode != RESULT_CANCELED) {
				File file = null;
				// 拍照或相册选图返回的请求码
				switch (requestCode) {
				case 30:
				case 40:
				case 21:
				case 20:
					file = photoPicker.getImage();
					// If getImage gives no file, no result is set and the screen stays open.
					if (file != null) {
						UIUtil.showLoadingDialog(this);
						UIUtil.dismissLoadingDialog();
						Intent intent = new Intent();
						intent.putExtra("key_image_path", file.getAbsolutePath());
						setResult(5, intent);
						finish();
					}
					break;

				default:
					break;
				}

			}
		}

	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_history_image_upload_mode_screen_take_picture:
			photoPicker.doTakePhoto(false);
			break;
		case R.id.button_history_image_upload_mode_screen_pick_from_album:
			Intent intentAlbum = new Intent(HistoryFormImgLoadScreen.this, HistoryFormImgsAlbumScreen.class);
			// The size string is passed through unchanged to the album screen.
			intentAlbum.putExtra("key_album_size", currentSizeStr);
			startActivityForResult(intentAlbum, RESULT_CODE_ALBUM_IMGS);
			break;
		case R.id.button_history_image_upload_mode_screen_cancel:
			finish();
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {

		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HistoryFormImgLoadScreen");
		com.umeng.analytics.MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HistoryFormImgLoadScreen");
		com.umeng.analytics.MobclickAgent.onPause(this);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch event not consumed by a child view closes the screen.
		finish();
		return super.onTouchEvent(event);
	}

}
