/*
 * Gathers device and app details into one JSON body and posts it to a fixed endpoint. The body
 * holds the user's phone, telephony identifiers, brand and model, OS release, app version, the
 * stored push token and the current time. The shared HTTP helper delivers the reply
 * asynchronously, and the inner callback turns it into the caller's Response-based callback. A
 * single lazily created instance serves all callers.
 */
package cn.obrotec.sa.remote.service.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.google.gson.JsonObject;

import java.util.Date;

public class UmengMessageRemoteService {

	public final static String UPLOAD_DEVICE_INFO = "https://admin.crm-server.example/mobile/notice/token";
	private static UmengMessageRemoteService instance;

	/**
	 * Creates the instance on the first call and returns that same object afterwards; there is no
	 * locking around the check.
	 */
	public static UmengMessageRemoteService getInstance() {
		if (instance == null) {
			instance = new UmengMessageRemoteService();
		}
		return instance;
	}

	public void updateUmengDeviceToken(Context context,
			final AsyncCallBack<Response<String>> callback) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			// Looks up this app's own package so that its versionName can be sent as appVersion
			// further down.
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		JsonObject jo = new JsonObject();
		// If reading the current user throws, the method returns before any request is made and
		// the callback is never called. A null phone is sent as "0000".
		try {
			jo.addProperty("number",
					App.getUser_2().getPhone() != null ? App.getUser_2()
							.getPhone() : "0000");
		} catch (Exception e) {
			return;
		}
		jo.addProperty("imei", mTelephonyMgr.getDeviceId());
		jo.addProperty("imsi", mTelephonyMgr.getSubscriberId());
		jo.addProperty("phoneOS", "Android");
		jo.addProperty("phoneType", Build.BRAND + Build.MODEL);
		jo.addProperty("OSVersion", android.os.Build.VERSION.RELEASE);
		jo.addProperty("appVersion", packInfo.versionName);
		// The token key is added only when a non-empty value is stored, so the server otherwise
		// gets no umengToken field at all.
		String umengToken = PreferencesUtil.getString("sp_umeng_message_device_token");
		if (umengToken != null && !"".equals(umengToken)) {
			jo.addProperty("umengToken", umengToken);
		}
		// Milliseconds since the epoch, taken when the request is built.
		jo.addProperty("latestLoginTime", new Date().getTime());
		
		AscHttp.me()
				.post(UPLOAD_DEVICE_INFO, jo, new AsyncCallBack<String>() {
					@Override
					public void onStart() {
						if (callback != null) {
							callback.onStart();
						}
					}

					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						if (callback != null) {
							try {
								Response<String> response = new Response<String>();
								response.setState(200);
								callback.onSuccess(response);
							} catch (Exception e) {
								callback.onFailure(null, 400,
										"请检查网络连接");
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (callback != null) {
							try {
								ErrorDTO errorDTO = Constants.GSON_SDF
										.fromJson(strMsg, ErrorDTO.class);
								callback.onFailure(null, 404,
										errorDTO.getMessage());
							} catch (Exception e) {
								callback.onFailure(null, 404,
										"请检查网络连接");
							}
						}
					}
				});
	}
}
