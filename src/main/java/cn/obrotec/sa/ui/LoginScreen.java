package cn.obrotec.sa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dto.TokenDTO;
import cn.obrotec.sa.dto.base.UserDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.remote.service.support.UmengMessageRemoteService;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.RegExUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.umeng.message.PushAgent;

import roboguice.inject.InjectView;

/**
 * 登录: dealer short name, user name and password; a stored session goes straight to the main screen.
 */
public class LoginScreen extends Screen {

	/** The App whose logout broadcast reopens this screen. */
	private static App watchedApp;

	@InjectView(R.id.edit_text_login_screen_brief_name)
	private EditText editTextBrief;
	@InjectView(R.id.edit_text_login_screen_name)
	private EditText editTextName;
	@InjectView(R.id.edit_text_login_screen_password)
	private EditText editTextPassword;
	@InjectView(R.id.text_view_login_screen_version)
	private TextView textViewVersion;

	@Override
	protected void initView() {
		setContentView(R.layout.login_screen);
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void initData() {
		watchLogout();
		if (!"".equals(App.getToken()) && App.getUser_2() != null) {
			openMain();
			return;
		}
		// Extras come from the brief name recovery; otherwise the last login is offered.
		String brief = getIntent().getStringExtra("key_briefname_id");
		String name = getIntent().getStringExtra("key_customer_name");
		editTextBrief.setText(brief != null ? brief : PreferencesUtil.getString("sp_briefname"));
		editTextName.setText(name != null ? name : PreferencesUtil.getString("sp_username"));
		textViewVersion.setText("V" + versionName());
		editTextName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					fillBrief();
				}
			}
		});
	}

	/**
	 * App.logout only closes the screens; once the session is gone, login opens again.
	 */
	static void watchLogout() {
		if (watchedApp == App.getApp()) {
			return;
		}
		watchedApp = App.getApp();
		watchedApp.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("".equals(App.getToken())) {
					context.startActivity(new Intent(context, LoginScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}
		}, new IntentFilter("action_finish_main"));
	}

	/** Looks up the dealer short name of a user name when none is entered. */
	private void fillBrief() {
		final String name = editTextName.getText().toString().trim();
		if ("".equals(name) || !"".equals(editTextBrief.getText().toString().trim())) {
			return;
		}
		UserRemoteService.getInstance().companyBrief(name, new AsyncCallBack<Response<TokenDTO>>() {
			@Override
			public void onSuccess(Response<TokenDTO> response) {
				String brief = response.getData().getBriefName();
				if (StringUtil.isNotBlank(brief) && "".equals(editTextBrief.getText().toString().trim())) {
					editTextBrief.setText(brief);
				}
			}
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_login_screen_submit:
			login();
			break;
		case R.id.text_view_login_screen_found_pwd:
			Intent intent = new Intent(this, FoundPasswordSrceen.class);
			String name = editTextName.getText().toString().trim();
			if (RegExUtil.isMobile(name)) {
				intent.putExtra("key_customer_phone", name);
			}
			startActivity(intent);
			break;
		case R.id.text_view_login_screen_found_brief:
			startActivity(new Intent(this, FoundBriefNameSrceen.class));
			break;
		}
	}

	private void login() {
		final String brief = editTextBrief.getText().toString().trim();
		final String name = editTextName.getText().toString().trim();
		String password = editTextPassword.getText().toString();
		if ("".equals(brief)) {
			UIUtil.toastCenter("请输入经销店简称");
			return;
		}
		if ("".equals(name)) {
			UIUtil.toastCenter("请输入用户名");
			return;
		}
		if ("".equals(password)) {
			UIUtil.toastCenter("请输入密码");
			return;
		}
		String imei = null;
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
			// no phone, or the identity is not readable
		}
		String deviceToken = PushAgent.getInstance(this).getRegistrationId();
		if (StringUtil.isNotBlank(deviceToken)) {
			PreferencesUtil.putString("sp_umeng_message_device_token", deviceToken);
		} else {
			deviceToken = PreferencesUtil.getString("sp_umeng_message_device_token");
		}
		UIUtil.showLoadingDialog(this);
		UserRemoteService.getInstance().login(brief, name, password, imei, imsi, Build.BRAND + Build.MODEL,
				"Android " + Build.VERSION.RELEASE, versionName(), deviceToken, new AsyncCallBack<Response<TokenDTO>>() {
					@Override
					public void onSuccess(Response<TokenDTO> response) {
						App.setToken(response.getData().getToken());
						PreferencesUtil.putString("sp_briefname", brief);
						PreferencesUtil.putString("sp_username", name);
						authUser();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						UIUtil.dismissLoadingDialog();
						UIUtil.toastLong(strMsg);
					}
				});
	}

	private void authUser() {
		UserRemoteService.getInstance().authUser(new AsyncCallBack<Response<UserDTO>>() {
			@Override
			public void onSuccess(Response<UserDTO> response) {
				UIUtil.dismissLoadingDialog();
				UmengMessageRemoteService.getInstance().updateUmengDeviceToken(LoginScreen.this, null);
				openMain();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				UIUtil.dismissLoadingDialog();
				App.setToken("");
				UIUtil.toastLong(strMsg);
			}
		});
	}

	private void openMain() {
		// A new task, so screens left from before the login do not stay under the main screen.
		startActivity(new Intent(this, MainScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		finish();
	}

	private String versionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
