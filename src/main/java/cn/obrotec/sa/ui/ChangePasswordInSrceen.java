package cn.obrotec.sa.ui;

import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.util.http.AsyncCallBack;

/**
 * New password after the SMS check of a forgotten one, for the user in key_user_id.
 */
public class ChangePasswordInSrceen extends ChangePasswordSrceen {

	@Override
	protected void initView() {
		super.initView();
		setScreenTitle("设置新密码");
	}

	@Override
	protected void changePassword(String password, AsyncCallBack<Response<String>> callback) {
		UserRemoteService.getInstance().changePassword(getIntent().getStringExtra("key_user_id"), password, callback);
	}
}
