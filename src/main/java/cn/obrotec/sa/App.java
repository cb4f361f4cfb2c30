package cn.obrotec.sa;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import cn.obrotec.sa.dao.DaoMaster;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.User;
import cn.obrotec.sa.dao.helper.UpgradeHelper;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.MeHistoryCustomerDetailScreen;
import cn.obrotec.sa.ui.PubMsgDetailScreen;
import cn.obrotec.sa.ui.PubMsgPopWindow;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.google.gson.Gson;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import roboguice.RoboGuice;

public class App extends Application {

	private static App sInstance;

	public int screenWidth;
	public int screenHight;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that getApp() and every static helper below works; until onCreate runs,
		// getApp() returns null.
		sInstance = this;

		RoboGuice.setUseAnnotationDatabases(false);

		//设置消息处理器
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				super.dealWithCustomMessage(context, msg);
				// This handler is bound to the main looper, so the popup is started on the UI
				// thread whatever thread delivers the custom message.
				Handler handler = new Handler(getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 在主线程弹出公告窗口
						Intent intentPopWindow = new Intent(sInstance, PubMsgPopWindow.class);
						intentPopWindow.putExtra("key_pubmsg_id", msg.custom);
						// Required because the activity is started from the Application context,
						// which has no task of its own.
						intentPopWindow.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intentPopWindow);
					}
				});
			}
		};

		//设置通知栏点击处理器
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Map<String, String> extraMap = msg.extra;
				if (extraMap != null) {
					String key1 = extraMap.get("key1");
					String idInfo = extraMap.get("key2");
					// Each check below tests a different key1 value, so at most one screen opens
					// per click. A notice is shown only when key2 carries its id.
					if ((key1 != null) && "公告".equals(key1) && (idInfo != null)) {
						//弹出公告
						Intent intentPubMsg = new Intent(sInstance, PubMsgDetailScreen.class);
						intentPubMsg.putExtra("key_pubmsg_id", idInfo);
						intentPubMsg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intentPubMsg);
					}
					if ((key1 != null) && "retouchTask".equals(key1)) {
						//弹出主页
						Intent intentPubMsg = new Intent(sInstance, MainScreen.class);
						intentPubMsg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intentPubMsg);
					}
					if ((key1 != null) && "customerChange".equals(key1)) {
						//弹出客户详情
						Intent intentPubMsg = new Intent(sInstance, MeHistoryCustomerDetailScreen.class);
						intentPubMsg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intentPubMsg);
					}
				}
			}
		};
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setMessageHandler(messageHandler);
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
	}

	private int index = 1;

	public void initSettings() {
	}


	// 运行时储存用户信息, 避免每次请求都去拿sp数据
	private static User user;

	public static User getUser_2() {
		// The user is loaded from preferences once and then served from memory. A missing or
		// unparsable value leaves it null, so the next call tries again.
		if (user == null) {
			String userInfoStr = PreferencesUtil.getString("sp_authuser_info_key");
			try {
			    user = new Gson().fromJson(userInfoStr, User.class);
			} catch (Exception e) {
			}
		}
		return user;
	}

	/**
	 * Stores the user as JSON and refreshes the cache, so getUser_2 returns this object without
	 * reading preferences.
	 */
	public static void setUser(User user) {
		String userInfoStr = new Gson().toJson(user);
		PreferencesUtil.putString("sp_authuser_info_key", userInfoStr);
		App.user = user;
	}

	public static void logout(boolean toastBool, String strMsg) {
		try {
			SharedPreferences spAuthuserToken = App.getApp().getSharedPreferences("token", MODE_PRIVATE);
			spAuthuserToken.edit().clear().commit();

			PreferencesUtil.removeString("sp_authuser_info_key");
			PreferencesUtil.removeString("sp_customer_list_query_time_willing_key");
			PreferencesUtil.removeString("sp_customer_list_query_time_booking_key");
			PreferencesUtil.removeString("sp_customer_list_query_time_deal_key");
			PreferencesUtil.removeString("sp_customer_list_query_time_lose_key");
			PreferencesUtil.removeString("sp_customer_list_query_time_retain_key");
		} catch (Exception e) {
		}
		// Cleared outside the try, so the cached user is dropped even if clearing the preferences
		// throws.
		user = null;
		XLog.e("~~~~~~~~~~~~toast:" + toastBool + ",strMsg=" + strMsg);
		if (toastBool) {
			if (strMsg != null)
				UIUtil.toastLong(strMsg);
		}
		Intent intentFinish = new Intent();
		intentFinish.setAction("action_finish_main");
		// Logout opens no screen itself; it only broadcasts "action_finish_main" to whatever
		// receivers are registered for it.
		App.getApp().sendBroadcast(intentFinish);
	}

	public static void setToken(String mtoken) {
		SharedPreferences spAuthuserToken = App.getApp().getSharedPreferences("token", MODE_PRIVATE);
		// Clearing first leaves "mtoken" as the only key in the "token" file.
		spAuthuserToken.edit().clear().commit();
		spAuthuserToken.edit().putString("mtoken", mtoken).commit();
	}

	public static String getToken() {
		SharedPreferences spAuthuserToken = App.getApp().getSharedPreferences("token", MODE_PRIVATE);
		// Returns an empty string when no token has been stored.
		return spAuthuserToken != null ? spAuthuserToken.getString("mtoken", "") : "";
	}

	private static DaoMaster daoMaster;

	public static DaoMaster getDaoMaster() {
		if (daoMaster == null) {
			DaoMaster.OpenHelper helper = new UpgradeHelper(App.getApp(), "smart360_sa_admin_smart360_cn", null);
			// The database is opened on the first call, on the calling thread, and then reused.
			daoMaster = new DaoMaster(helper.getWritableDatabase());
		}
		return daoMaster;
	}

	private static DaoSession daoSession;

	public static DaoSession getDaoSession() {
		if (daoSession == null) {
			if (daoMaster == null) {
				daoMaster = getDaoMaster();
			}
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}

	public static App getApp() {
		return sInstance;
	}

}
