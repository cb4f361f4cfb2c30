/*
 * Runs the second step of password recovery. It asks the server to text a verification code to the
 * number passed in, blocks a new request while a countdown runs, and checks the typed code before
 * opening the password-change screen. Tapping the get-code button runs Send_YzmMessage, whose
 * post-execute step calls sendverifysms and starts a one-second countdown. The server reply fills
 * yzm and userId, which the submit handler later compares against. The SMS content observer
 * registered in initView and the shared Timer are both released in onDestroy.
 */
package cn.obrotec.sa.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dto.TokenDTO;
import cn.obrotec.sa.observer.GetSmsContent;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.umeng.message.PushAgent;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

public class FoundPasswordSMSSrceen extends Screen {
	@InjectView(R.id.text_view_reister_getphone_yzm_s)
	private TextView text_yzm;
	@InjectView(R.id.text_view_reister_getphone_yzm_lebel)
	private TextView yzmTextView;// 显示接收验证码的手机号
	@InjectView(R.id.text_view_reister_getphone_yzm_lebel_name)
	private TextView yzmTextViewName;// 显示上面的text
	@InjectView(R.id.linear_layout_reister_getphone_yzm)
	private LinearLayout linearLayout_yzm;
	@InjectView(R.id.text_view_reister_getphone_yzm_one)
	private TextView text_yzm_one;
	@InjectView(R.id.text_view_reister_getphone_yzm_two)
	private TextView text_yzm_two;

	private EditText edit_yzm;
	private Button btn_getYzm;
	private Button next_commit;

	GetSmsContent content;
	long lastClick;
	private String name;// 账户名
	private String phone;// 用户电话
	/**
	 * Code and user id from the server reply in sendverifysms. Both stay null until a successful
	 * reply. After a correct entry, initYzm blanks yzm so a later submit cannot match it again.
	 */
	String yzm = null;
	String userId = null;

	// ----------------验证码-----------------
	private int time = 120;
	/**
	 * One Timer serves every countdown. Each request schedules a fresh TimerTask on it, and
	 * onDestroy cancels the Timer as a whole.
	 */
	private Timer timer = new Timer();
	TimerTask task;
	/**
	 * Time of the last code request, used by the submit check to expire the code after 30 minutes.
	 */
	long lastTime;

	@Override
	protected void initView() {
		super.initView();
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.found_password_sms_screen);

		setScreenTitle("找回密码");
		registerTitleBack();
		edit_yzm = (EditText) findViewById(R.id.edit_reister_phone_yzm);
		btn_getYzm = (Button) findViewById(R.id.btn_reister_getphone_yzm);
		next_commit = (Button) findViewById(R.id.button_found_screen_submit_next);
		content = new GetSmsContent(this, new Handler(), edit_yzm);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);
		name = getIntent().getStringExtra("key_customer_name");
		phone = getIntent().getStringExtra("key_customer_phone");
		if (name != null && !"".equals(name)) {
			yzmTextViewName.setText("系统将向此账户" + name + "绑定的手机号码:");

		}
		if (phone != null && !"".equals(phone)) {
			// Masks the middle of the number by keeping the first three characters and everything
			// from index 7, so 12345678901 becomes 123****8901.
			String mobile = phone.substring(0, 3) + "****"
					+ phone.substring(7, phone.length());
			yzmTextView.setText(mobile + "发送短信验证码");
		}
		// Typed codes are capped at six characters.
		edit_yzm.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });

	}

	// ----------------验证码-----------------

	class Send_YzmMessage extends AsyncTask<Integer, Integer, Integer> {
		private String message;

		/**
		 * The background step does no work, so the task only serves to run onPostExecute on the UI
		 * thread.
		 */
		@Override
		protected Integer doInBackground(Integer... params) {

			return 1;
		}

		/**
		 * Fires the server request, disables the button and starts a countdown that ticks every
		 * second on the UI thread through runOnUiThread. The ticks show 120秒, 119秒 and so on down
		 * to 1秒. The tick that finds time at 0 re-enables the button, cancels itself and hides the
		 * countdown row, about 121 seconds after the request.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			sendverifysms();
			Toast.makeText(FoundPasswordSMSSrceen.this.getApplicationContext(),
					"我们已发送一条验证短信到您的手机,请注意查收", Toast.LENGTH_SHORT).show();
			btn_getYzm.setEnabled(false);
			btn_getYzm.setBackgroundResource(R.drawable.daojishi);
			// Recorded before the reply arrives, so the 30-minute window is measured from the
			// button press, not from the server response.
			lastTime = System.currentTimeMillis();
			task = new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							if (time <= 0) {
								btn_getYzm.setEnabled(true);
								btn_getYzm
										.setBackgroundResource(R.drawable.btn_yangzhengma_selector);
								btn_getYzm.setTextColor(Color
										.parseColor("#454545"));
								btn_getYzm.setText("获取验证码");

								task.cancel();
								text_yzm.setText("120秒");
								linearLayout_yzm.setVisibility(View.GONE);

							} else {
								text_yzm.setText(time + "秒");
								btn_getYzm.setTextColor(Color.rgb(125, 125, 125));
							}
							time--;
						}

					});
				}
			};
			// Reset before scheduling, so a repeat request starts again from 120 even though the
			// previous countdown ended with time at -1.
			time = 120;
			// Zero delay shows the first value at once, then one tick follows every 1000 ms.
			timer.schedule(task, 0, 1000);

		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		// Shows the countdown row at once, while the request itself starts in
		// Send_YzmMessage.onPostExecute.
		case R.id.btn_reister_getphone_yzm:
			new Send_YzmMessage().execute();
			linearLayout_yzm.setVisibility(View.VISIBLE);
			break;
		case R.id.button_found_screen_submit_next:
			// A press within 5000 ms of the last accepted press is rejected without updating
			// lastClick, so the window counts from the last press that got through.
			if (System.currentTimeMillis() - lastClick <= 5000) {

				UIUtil.toastCenter("点那么快干什么!!!");
			} else {
				lastClick = System.currentTimeMillis();
				if (edit_yzm.getText().toString().equals("")) {
					UIUtil.toastLong("请输入验证码");
				} else if (yzm == null && userId == null) {
					UIUtil.toastLong("验证码已失效");
				} else {
					// 1000*60*30 = 1,800,000 ms, so a code entered more than 30 minutes after the
					// request is refused.
					if (System.currentTimeMillis() - lastTime >= 1000 * 60 * 30) {
						UIUtil.toastCenter("验证码已失效，请重新获取");
					} else {
						// The typed code is compared exactly and locally with the code the server
						// returned, and nothing is sent back to the server here.
						if (yzm.equals(edit_yzm.getText().toString())) {
							// Resets the countdown and blanks the stored code before moving on, so
							// returning to this screen needs a new request before any code can
							// match.
							initYzm();
							Intent intentB = new Intent(this,
									ChangePasswordInSrceen.class);
							// The next screen receives the user id from the server reply, not the
							// phone number or the account name.
							intentB.putExtra("key_user_id", userId);
							this.startActivity(intentB);
							this.overridePendingTransition(R.anim.slide_left,
									R.anim.slide_right);
						} else {
							UIUtil.toastLong("验证码输入不正确！");
						}

					}

				}

			}
			break;
		}
	}

	/**
	 * Does the same reset as the countdown's finishing tick, and also clears the typed code and
	 * the stored yzm.
	 */
	private void initYzm() {
		time = 120;
		edit_yzm.setText("");
		btn_getYzm.setEnabled(true);
		btn_getYzm.setBackgroundResource(R.drawable.btn_yangzhengma_selector);
		btn_getYzm.setTextColor(Color.parseColor("#454545"));
		btn_getYzm.setText("获取验证码");
		task.cancel();
		text_yzm.setText("120秒");
		linearLayout_yzm.setVisibility(View.GONE);
		yzm = "";
	}

	private void insertSMS() {

		ContentValues values = new ContentValues();
		// give receiver number
		values.put("address", "400123456");
		// get current system millis time , pass it to date column
		values.put("date", String.valueOf((new Date()).getTime()));
		// give sms read status,because we want this msg is unread,so give 0
		values.put("read", 0);
		// give sms status,we set -1 none status
		values.put("status", -1);
		// give sms type,we set 1 received type,if you want send msg,need set 2
		// sending type
		values.put("type", 1);
		// give sms content
		values.put("body", "您本次操作的验证码是：[234456],请勿将验证码告知他人[示例应用]");

		getContentResolver().insert(Uri.parse("content://sms"), values);
	}

	// 发送短信验证码
	private void sendverifysms() {
		// On state 200, stores the token app-wide and keeps the returned code and user id for the
		// submit check. Any other state, or a transport failure, closes the loading dialog and
		// shows the server or error message in an alert.
		UserRemoteService.getInstance().sendverifysms(phone,
				new AsyncCallBack<Response<TokenDTO>>() {

					@Override
					public void onSuccess(Response<TokenDTO> t) {
						super.onSuccess(t);
						XLog.d("login->" + t);
						if (t.getState() == 200) {
							App.setToken(t.getData().getToken());
							yzm = t.getData().getVerifyCode();
							userId = t.getData().getUserId();

						} else {
							UIUtil.dismissLoadingDialog();
							UIUtil.alert(FoundPasswordSMSSrceen.this,
									t.getMessage());

						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {

						super.onFailure(t, errorNo, strMsg);
						UIUtil.dismissLoadingDialog();
						UIUtil.alert(FoundPasswordSMSSrceen.this, strMsg);
					}

				});
	}

	/*
	 * 设置键盘响应
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly and returns true so the event is consumed, while other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FoundPasswordSMSSrceen.this.finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Stops any running countdown so no tick touches views after destruction, then unregisters
		// the observer added in initView.
		timer.cancel();
		getContentResolver().unregisterContentObserver(content);
	}
}
