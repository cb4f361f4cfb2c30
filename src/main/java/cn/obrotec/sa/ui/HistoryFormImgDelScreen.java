/*
 * Asks the user to confirm deleting one history image. Its remote id arrives in the launching
 * intent. Delete sends that id back with result code 6, and cancel or back just closes the screen.
 * Analytics page tracking runs in onResume and onPause.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.example.myphone.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 历史表单图片的删除确认
 * 
 */
public class HistoryFormImgDelScreen extends Screen {
	private String imageRemoteId;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.history_image_delete_mode_screen);
		PushAgent.getInstance(this).onAppStart();

	}

	@Override
	protected void initData() {
		super.initData();
		// Read in initData, after the view exists; it is null when the caller passed no id.
		imageRemoteId = getIntent().getStringExtra("key_remote_history_image_id");

	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_history_image_upload_mode_screen_delete://删除图片
			Toast.makeText(this, "删除了" + imageRemoteId, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.putExtra("key_remote_history_image_id", imageRemoteId);
			// Custom result code 6, with the id returned under the same extra key it arrived
			// under.
			setResult(6, intent);
			finish();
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
		// onPageStart here and onPageEnd in onPause must stay paired.
		MobclickAgent.onPageStart("HistoryFormImgDelScreen");
		com.umeng.analytics.MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HistoryFormImgDelScreen");
		com.umeng.analytics.MobclickAgent.onPause(this);

	}

}
