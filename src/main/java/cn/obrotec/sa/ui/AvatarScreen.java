/*
 * Lets the user pick an avatar from the gallery or the camera, uploads it, and hands the local
 * file path back to the calling activity. initData creates the PhotoPicker, the buttons in onClick
 * start a pick, and the picker's results come back through onActivityResult. A successful upload
 * finishes the screen with result code 1 and the path under key_image_path. The back key, the
 * cancel button and any touch that reaches the activity itself all close the screen without
 * setting a result.
 */
package cn.obrotec.sa.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.QiniuRemoteService;
import cn.obrotec.sa.util.PhotoPicker;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;

/**
 * 上传头像
 * 
 */
public class AvatarScreen extends Screen {

	private PhotoPicker photoPicker;
	
	@Override
	protected void initView() {
		super.initView();

		setContentView(R.layout.common_image_upload_mode_screen);
		//umeng 推送测试统计activtiy 活跃用户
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
		// Guarded because photoPicker is only created in initData.
		if (null != photoPicker) {
			// The picker sees every result first, cancelled ones included, before this screen
			// decides whether to upload.
			photoPicker.onActivityResult(requestCode, resultCode, data);
			
			if (Activity.RESULT_CANCELED == resultCode) {
				return;
			}
			
			// 相册或拍照返回
			if (requestCode == 30
					|| requestCode == 40
					|| requestCode == 21
					|| requestCode == 20) {
				final File file = photoPicker.getImage();
				// Without an image file nothing is uploaded and the screen stays open.
				if (file == null) {
					return;
				}
				
				// The loading dialog opened here is dismissed in both upload callbacks.
				UIUtil.showLoadingDialog(this);
				// 发送
				QiniuRemoteService.getInstance().uploadAvatar(file,
						new AsyncCallBack<Response<String>>() {

							@Override
							public void onSuccess(Response<String> response) {
								super.onSuccess(response);
								UIUtil.dismissLoadingDialog();
								// 关闭
								{
									// file is final so that the callback can still read its path
									// after the asynchronous upload completes.
									Intent data = new Intent();
									data.putExtra("key_image_path", file.getAbsolutePath());
									setResult(1, data);
									finish();
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								// On failure the screen stays open, so the user can pick and
								// upload again.
								UIUtil.dismissLoadingDialog();
								UIUtil.toastLong("上传失败");
							}
						});
				
			}
			
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_common_image_upload_mode_screen_pick_from_album:
			photoPicker.doPickPhotoFromGallery(true);
			break;
		case R.id.button_common_image_upload_mode_screen_take_picture:
			photoPicker.doTakePhoto(true);
			break;
		case R.id.button_common_image_upload_mode_screen_cancel:
			finish();
			break;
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
	     //集成了统计功能以后，想要手动记录自定义匹面的页面path，仅需要在onResume方法中，调用MobclickAgent.onPageStart(pageName)。
	    MobclickAgent.onPageStart("AvatarScreen"); 
	    //【建议调用】统计时长 SDK监听Activity onPause事件，然后再onResume时候停止Session统计
	    MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
	    super.onPause();
	   //结束当前页面的计时
	    MobclickAgent.onPageEnd("AvatarScreen");
	     //【建议调用】统计时长 SDK监听Activity onPause事件，然后在onPause中结束统计的时间
	    MobclickAgent.onPause(this);     
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// finish runs first and the super result is still returned, so the event is handled
		// normally while the screen closes.
		finish();
		return super.onTouchEvent(event);
	}
	
}
