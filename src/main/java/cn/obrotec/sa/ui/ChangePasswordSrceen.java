package cn.obrotec.sa.ui;

import android.view.View;
import android.widget.EditText;

import cn.obrotec.sa.App;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;

import roboguice.inject.InjectView;

/**
 * 修改密码: the new password twice; after the change the user signs in again with it.
 */
public class ChangePasswordSrceen extends Screen {

	@InjectView(R.id.edit_text_change_screen_password)
	private EditText editTextPassword;
	@InjectView(R.id.edit_text_change_screen_password_confirm)
	private EditText editTextPasswordConfirm;

	@Override
	protected void initView() {
		setContentView(R.layout.change_password_screen);
		setScreenTitle("修改密码");
		registerTitleBack();
	}

	public void onClick(View view) {
		if (view.getId() != R.id.button_change_screen_submit) {
			return;
		}
		String password = editTextPassword.getText().toString();
		if ("".equals(password)) {
			UIUtil.toastCenter("请输入新密码");
			return;
		}
		if (!password.equals(editTextPasswordConfirm.getText().toString())) {
			UIUtil.toastCenter("两次输入的密码不一致");
			return;
		}
		UIUtil.showLoadingDialog(this);
		changePassword(password, new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				UIUtil.dismissLoadingDialog();
				// Logging out closes every screen; login then opens again.
				LoginScreen.watchLogout();
				App.logout(true, "密码修改成功，请重新登录");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				UIUtil.dismissLoadingDialog();
				UIUtil.toastLong(strMsg);
			}
		});
	}

	/** The signed-in user's password. */
	protected void changePassword(String password, AsyncCallBack<Response<String>> callback) {
		UserRemoteService.getInstance().changePassword(password, callback);
	}
}
