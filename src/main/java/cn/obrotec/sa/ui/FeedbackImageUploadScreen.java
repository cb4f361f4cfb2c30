/*
 * Lets the user choose a feedback image from the gallery or camera through PhotoPicker and uploads
 * it with FeedbackRemoteService. On success it returns the local file path as the key_image_path
 * extra and closes. initData creates the picker, the pick buttons start it, and onActivityResult
 * hands the result back to the picker before reading the chosen file. Cancel, back, and touches
 * that reach the activity all close the screen. onResume and onPause report page views to
 * analytics.
 */
package cn.obrotec.sa.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.FeedbackRemoteService;
import cn.obrotec.sa.util.PhotoPicker;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;

public class FeedbackImageUploadScreen extends Screen {

	private static final Context context = null;
	private PhotoPicker photoPicker;

	@Override
	protected void initView() {
		super.initView();
		
		setContentView(R.layout.common_image_upload_mode_screen);
		
		// Push 集成化监控应用的启动情况
		PushAgent.getInstance(this).onAppStart();
	}
	
	@Override
	protected void initData() {
		super.initData();
		
		photoPicker = new PhotoPicker(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (photoPicker != null) {
			// The result is forwarded to the picker before getImage is read, and the file is read
			// only for RESULT_OK.
			photoPicker.onActivityResult(requestCode, resultCode, data);
			
			if (resultCode == Activity.RESULT_OK) {
				final File file = photoPicker.getImage();
				if(file == null) {
					UIUtil.toastLong("图片选择失败");
				} else {
					UIUtil.showLoadingDialog(this);
					// Only these five request codes start an upload; any other code with RESULT_OK
					// closes the just-shown dialog and reports failure.
					if (requestCode == 30
							|| requestCode == 10
							|| requestCode == 40
							|| requestCode == 21
							|| requestCode == 20) {
						FeedbackRemoteService.getInstance().uploadImage(file.getAbsolutePath(), new AsyncCallBack<Response<String>>() {
							@Override
							public void onSuccess(Response<String> response) {
								super.onSuccess(response);
								UIUtil.dismissLoadingDialog();
								Intent intent = new Intent();
								// The caller receives the path of the local file that was
								// uploaded, not a value from the server.
								intent.putExtra("key_image_path", file.getAbsolutePath());
								setResult(0, intent);
								finish();
							}
							
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								// On failure the screen stays open, and only the dialog and toast
								// change.
								UIUtil.dismissLoadingDialog();
								UIUtil.toastLong("上传失败");
							}
						});
					} else {
						UIUtil.dismissLoadingDialog();
						UIUtil.toastLong("上传失败");
					}
				}
			}
		}
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_common_image_upload_mode_screen_pick_from_album:
			// Both pick buttons raise the loading dialog before launching the picker.
			UIUtil.showLoadingDialog(context);
			photoPicker.doPickPhotoFromGallery(false);
			break;
		case R.id.button_common_image_upload_mode_screen_take_picture:
			UIUtil.showLoadingDialog(context);
			photoPicker.doTakePhoto(false);
			break;
		case R.id.button_common_image_upload_mode_screen_cancel:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	/*
	 * 发送统计分析参数
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("FeedbackImageUploadScreen");
		MobclickAgent.onResume(this);
	}

	/*
	 * 发送统计分析参数
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		// The page name matches the one given to onPageStart in onResume, which pairs the two
		// analytics calls.
		MobclickAgent.onPageEnd("FeedbackImageUploadScreen");
		MobclickAgent.onPause(this);
	}
	
	/*
	 * onTouchEvent
	 * 
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Any touch the activity itself receives, meaning one no child view consumed, closes the
		// screen; the event is still passed to the base handler.
		finish();
        return super.onTouchEvent(event);
    }
}
