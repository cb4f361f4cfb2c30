/*
 * Lets the user choose how to call a customer: a direct phone call through UIUtil.call, or a
 * server-placed callback through VoipCallRemoteService. initData reads the phone number and ids
 * from the launching intent, and the source in KEY_PHONE_CALL_FROM decides which extra id is read
 * and which remote call is used. A successful callback request keeps the history id, phone and
 * sale event id in preferences for 60 seconds and opens CallBackWaitScreen. The screen closes
 * after any choice, on back, and on any touch no child view consumes.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.obrotec.sa.app.service.voip.VoipAppService;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.VoipCallRemoteService;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import roboguice.inject.InjectView;

public class PhoneCallModeScreen extends Screen {
	@InjectView(R.id.text_view_phone_call_mode_screen_tips)
	private TextView tips;
	/** 电话信息 **/
	private String phone;
	private String saleEventId;
	private String saleleadRemoteId;
	/** 客户信息 **/
	private String customerRemoteId;
	/** 跟进信息 **/
	private String retouchRemoteId;
	/** 拨打电话的来源（主要有三种，联系人列表，跟进页面，销售机会页面三种来源） **/
	private String reason;
	/**
	 * Intent extra key for the call source; its value is compared with the three VALUE_REASON
	 * constants below.
	 */
	public static String KEY_PHONE_CALL_FROM = "key_phone_call_from";
	public static String VALUE_REASON_PHONE_CALL_FROM_CUSTOMER = "from_customer_list";
	public static String VALUE_REASON_PHONE_CALL_FROM_RETOUCH = "from_retouch_list";
	public static String VALUE_REASON_PHONE_CALL_FROM_SALELEAD = "from_salelead_list";

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.phone_call_mode_screen);
		// 推送分析
		PushAgent.getInstance(this).onAppStart();
		WindowManager wm = this.getWindowManager();
		Display d = wm.getDefaultDisplay();

		// The window's layout width is set to the default display's pixel width so it spans the
		// screen horizontally.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = d.getWidth();
		this.getWindow().setAttributes(lp);
	}

	@Override
	protected void initData() {
		super.initData();

		reason = getIntent().getStringExtra(KEY_PHONE_CALL_FROM);
		phone = getIntent().getStringExtra("key_customer_phone");
		saleEventId = getIntent().getStringExtra("key_customer_saleevent_id");
		customerRemoteId = getIntent().getStringExtra("key_customer_remote_id");
		// retouchRemoteId and saleleadRemoteId are read only for their own source and stay null
		// otherwise, so a call from the customer list sends a null retouch id.
		if (VALUE_REASON_PHONE_CALL_FROM_RETOUCH.equals(reason)) {
			retouchRemoteId = getIntent().getStringExtra("key_retouch_remote_id");
		}
		if (VALUE_REASON_PHONE_CALL_FROM_SALELEAD.equals(reason)) {
			saleleadRemoteId = getIntent().getStringExtra("key_sale_lead_id");
		}
		setInfo();
	}

	/**
	 * Warns before the user chooses. When the SIM is absent and the network is down at once, the
	 * network message overwrites the SIM message in the single tips view; with neither problem the
	 * view keeps the visibility set by the layout.
	 */
	private void setInfo() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			tips.setText("无SIM卡或SIM卡出错！");
			tips.setVisibility(View.VISIBLE);
		}

		if (!NetUtil.goodNet()) {
			tips.setText("无网络连接，不能使用专线电话");
			tips.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_Button_phone_call_mode_screen_telephone:
			// A direct call needs neither network nor server, so the screen closes right away.
			UIUtil.call(PhoneCallModeScreen.this, phone, saleEventId);
			finish();
			break;
		case R.id.image_Button_phone_call_mode_screen_smart360:
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// These checks return without finishing, so the user stays here and can still choose
			// the direct call.
			if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
				UIUtil.toastLong("请确认sim卡是否插入或者sim卡暂时不可用！");
				return;
			}
			if (!NetUtil.goodNet()) {
				UIUtil.toastLong("请检查网络连接");
				return;
			}
			// Sale-lead calls are placed by lead id; every other source uses the customer id plus,
			// for follow-ups, the retouch id.
			if (VALUE_REASON_PHONE_CALL_FROM_SALELEAD.equals(reason)) {
				saleleadSmart360Call();
			} else {
				smart360Call();
			}
			// The screen finishes right after the request is sent; the callbacks still run and
			// show a toast or open the wait screen.
			finish();
			break;
		case R.id.button_phone_call_mode_screen_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	private void saleleadSmart360Call() {
		VoipCallRemoteService.getInstance().saleleadCallBack(saleleadRemoteId, new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				// The returned history id and this call's phone and sale event id are shared
				// through preferences and removed after 60 * 1000 ms, which is 60 seconds.
				PreferencesUtil.putString("sp_voipcall_history_remote_id", response.getData());
				PreferencesUtil.putString("sp_voipcall_customer_phone", phone);
				PreferencesUtil.putString("sp_voipcall_customer_saleevent_id", saleEventId);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						PreferencesUtil.removeString("sp_voipcall_history_remote_id");
						PreferencesUtil.removeString("sp_voipcall_customer_phone");
						PreferencesUtil.removeString("sp_voipcall_customer_saleevent_id");
					}
				}, 60 * 1000);
				Intent callbakIntent = new Intent(PhoneCallModeScreen.this, CallBackWaitScreen.class);
				startActivity(callbakIntent);
				finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// For errorNo 888888 the server's message is shown as is; any other failure gets a
				// fixed text.
				if (errorNo == 888888) {
					UIUtil.toastCenter(strMsg);
				} else {
					UIUtil.toastCenter("呼叫请求失败");
				}
				finish();
			}
		});
	}

	private void smart360Call() {
		VoipCallRemoteService.getInstance().callBack(customerRemoteId, retouchRemoteId, new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				PreferencesUtil.putString("sp_voipcall_history_remote_id", response.getData());
				PreferencesUtil.putString("sp_voipcall_customer_phone", phone);
				PreferencesUtil.putString("sp_voipcall_customer_saleevent_id", saleEventId);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						PreferencesUtil.removeString("sp_voipcall_history_remote_id");
						PreferencesUtil.removeString("sp_voipcall_customer_phone");
						PreferencesUtil.removeString("sp_voipcall_customer_saleevent_id");
					}
				}, 60 * 1000);
				Intent callbakIntent = new Intent(PhoneCallModeScreen.this, CallBackWaitScreen.class);
				startActivity(callbakIntent);
				// Unlike the sale-lead path, this one also starts VoipAppService with the returned
				// history id.
				Intent voipcallService = new Intent(PhoneCallModeScreen.this, VoipAppService.class);
				voipcallService.putExtra("key_remote_history_id", response.getData());
				startService(voipcallService);
				finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// 888888 shows strMsg alone; other failures show the fixed text, followed by ":"
				// and strMsg when strMsg is not null.
				if (errorNo == 888888) {
					UIUtil.toastCenter(strMsg);
				} else if (strMsg != null) {
					UIUtil.toastCenter("呼叫请求失败" + ":" + strMsg);
				} else {
					UIUtil.toastCenter("呼叫请求失败");
				}
				finish();
			}
		});
	}

	public void onBackPressed() {
		finish();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PhoneCallModeScreen.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PhoneCallModeScreen.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * Any touch that no child view consumes closes the screen, so tapping outside the buttons
	 * works like cancel.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}
}
