/*
 * Runs the first step of password recovery: it takes an 11-digit mobile number and a four-digit
 * picture check code, then opens FoundPasswordSMSSrceen with the number the server names as the
 * SMS target. When the number field loses focus, validatePhone asks the server whether the user
 * exists and stores the target number in toPhone. Any edit to the field clears toPhone again.
 * While the screen is resumed, a background thread posts a message every 1.2 seconds so the
 * handler redraws the check view, and onPause stops that thread.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.ui.view.CheckAction;
import cn.obrotec.sa.ui.view.CheckView;
import cn.obrotec.sa.util.CheckGetUtil;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

public class FoundPasswordSrceen extends Screen {

	/**
	 * Message code for the periodic redraw of the check view.
	 */
	protected static final int UPDATA_CHECKNUM = 257;
	@InjectView(R.id.edit_text_found_screen_name)
	private EditText editTextName;

	@InjectView(R.id.edit_text_found_screen_password_checkTest)
	private EditText editTextCheckTest;

	CheckAction mCheckView;

	/**
	 * Digits of the current picture check code, regenerated by initCheckNum and compared with the
	 * typed code on submit.
	 */
	int[] checkNum = new int[4];
	long lastClick;
	private String phone;
	/**
	 * True until the user passes to the SMS step. After that, coming back through onResume resets
	 * the check code and both fields.
	 */
	boolean isInit = true;
	/**
	 * Number the server named to receive the SMS. It is null until a successful lookup, and each
	 * edit of the number field sets it back to null.
	 */
	String toPhone = null;
	private Thread checkNumThread;

	@Override
	protected void initView() {
		super.initView();
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.found_password_screen);
		mCheckView = (CheckView) findViewById(R.id.checkView);
		setScreenTitle("找回密码");
		registerTitleBack();
		initCheckNum();

		// The number field takes at most 11 characters and the check code field at most 4.
		editTextName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				11) });
		editTextCheckTest
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		phone = getIntent().getStringExtra("key_customer_phone");
		if (phone != null && !"".equals(phone)) {
			editTextName.setText(phone);
		}
		editTextName.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				// Any change drops the previous lookup result, so submit cannot forward a target
				// number that came from different input.
				toPhone = null;
				editTextName.setBackgroundResource(R.drawable.common_content_bg);
			}
		});
		editTextName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Runs the check just after focus leaves, and only while the screen is still
					// open and the field is not blank. Without a network it only shows a toast.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (!FoundPasswordSrceen.this.isFinishing()) {
									if (!"".equals(editTextName.getText()
											.toString().trim())) {
										if (!NetUtil.goodNet()) {
											UIUtil.toastLong("暂无网络连接，不能找回密码");
										} else {
											validatePhone();
										}

										return;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}, 1L);
				}

			}
		});
	}

	// 验证手机号
	private void validatePhone() {
		String phone = editTextName.getText().toString().trim();
		phone = StringUtil.stringFilter(phone);
		// The length check below applies to the filtered value, not to the raw text in the field.
		phone = StringUtil.phoneNumber(phone);
		if (phone.length() < 11) {

			UIUtil.toastCenter("号码至少11位");
			editTextName.setBackgroundColor(Color.RED);
			editTextName.requestFocus();
		} else {
			editTextName.setBackgroundColor(Color.WHITE);
			// Only values of at least 11 characters reach the server. Shorter ones turn the field
			// red and put focus back on it.
			CustomerRemoteService.getInstance().queryUserName(phone,
					new AsyncCallBack<Response<JsonObject>>() {

						@Override
						public void onSuccess(Response<JsonObject> t) {
							super.onSuccess(t);
							String isExitsPhone = null;
							toPhone = null;
							// A missing or malformed field throws and is swallowed, leaving the
							// values not yet parsed as null. A null isExitsPhone then counts as an
							// unknown user.
							try {
								isExitsPhone = t.getData()
										.get("isExistsUser").getAsString();
								toPhone = t.getData()
								.get("toPhone").getAsString();
							} catch (Exception e) {
							}
							
							if (!"true".equals(isExitsPhone)) {
								String toast = "用户名不存在";
								editTextName.requestFocus();
								editTextName.setBackgroundColor(Color.RED);
								UIUtil.toastCenter(toast);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}

					});
		}
	}

	@Override
	public void onResume() {
		// The first resume keeps the values set in initView. Later ones, after the user went on to
		// the SMS step, start from a fresh code and empty fields.
		if (!isInit) {
			initCheckNum();
			editTextName.setText("");
			editTextCheckTest.setText("");

		}
		// A new thread starts on each resume, and the interrupt sent in onPause ends its loop.
		checkNumThread = new Thread(new myThread());
		checkNumThread.start();// 打开一个线程
		super.onResume();
	}

	@Override
	public void onPause() {
		if (checkNumThread != null) {
			checkNumThread.interrupt();
			checkNumThread = null;
		}
		super.onPause();
	}

	/**
	 * Check code digits come from CheckGetUtil and are handed to the view, which is then told to
	 * redraw.
	 */
	public void initCheckNum() {
		checkNum = CheckGetUtil.getCheckNum();
		mCheckView.setCheckNum(checkNum);
		mCheckView.invaliChenkNum();
	}

	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.ref:
			initCheckNum();
			break;
		case R.id.button_found_screen_submit_next:
			// 校验用户名和图形验证码后进入下一步
			String name = editTextName.getText().toString();
			// Despite its name, this local holds the typed picture check code.
			String phone = editTextCheckTest.getText().toString();
			// A press within 5000 ms of the last accepted one is rejected. Checks then run in
			// order: name present, exactly 11 characters, mobile pattern, check code present,
			// network, target number known, code correct.
			if (System.currentTimeMillis() - lastClick <= 5000) {
				UIUtil.toastCenter("点那么快干什么!!!");
			} else {
				lastClick = System.currentTimeMillis();
				if (name.equals("")) {
					UIUtil.toastLong("请输入用户名");
				} else if (name.length() != 11) {
					UIUtil.toastLong("手机号码位数不正确");
				} else if (!isMobileNO(name)) {
					UIUtil.toastLong("手机号码不正常");
				} else 
				if (phone.equals("")) {
					UIUtil.toastLong("请确认验证码");
				} else if(!NetUtil.goodNet()) {
					UIUtil.toastLong("暂无网络连接，不能找回密码");
				}else {
					// Without a target number the lookup is repeated instead of continuing, and
					// the user must press again at least 5 seconds later.
					if(toPhone==null){
						UIUtil.toastLong("服务器返回最终短信的目标手机为空");
						if(!NetUtil.goodNet()) {
							UIUtil.toastLong("暂无网络连接，不能找回密码");
						}else{
							validatePhone();
						}
						return;
					}
					// Only a correct code moves on. isInit is cleared first so that returning here
					// resets the form.
					if (CheckGetUtil.checkNum(phone, checkNum)) {
						isInit = false;
						intent = new Intent(this, FoundPasswordSMSSrceen.class);
						intent.putExtra("key_customer_name", name);
						intent.putExtra("key_customer_phone", toPhone);
						this.startActivity(intent);

					} else {
						UIUtil.toastShort(this, "验证码错误");
					}
				}

			}

			break;

		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * check view.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) // handle message
		{
			switch (msg.what) {
			case UPDATA_CHECKNUM:
				mCheckView.invaliChenkNum();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 验证手机号码是否正常
	public boolean isMobileNO(String mobiles) {
		// Accepts 11 digits starting with 13x, 18x, or 15x except 154, because the class [^4,\\D]
		// excludes '4', the comma and non-digits. For example, 15912345678 matches and 15412345678
		// does not.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	class myThread implements Runnable {
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				Message message = new Message();
				message.what = UPDATA_CHECKNUM;
				myHandler.sendMessage(message); // 告诉主线程执行任务
				try {
					Thread.sleep(1200);
				} catch (InterruptedException e) {
					// Sleep clears the interrupt flag when it throws, so setting the flag again is
					// what makes the while condition end the loop.
					Thread.currentThread().interrupt();
				}
			}
		}

	}
}
