// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent), a hosted push service that can't
// be had here. It keeps the handlers the app sets; deliver() hands them a message the way a push
// from the service would, so the app's push handling can be driven.
package com.umeng.message;

import android.content.Context;
import android.provider.Settings;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
	private static PushAgent instance;

	private final Context context;
	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler notificationClickHandler;

	private PushAgent(Context context) {
		this.context = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context.getApplicationContext());
		}
		return instance;
	}

	public void setMessageHandler(UmengMessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
		this.notificationClickHandler = notificationClickHandler;
	}

	/**
	 * The service counts app starts for its push statistics; there is no service here, so
	 * nothing is recorded.
	 */
	public void onAppStart() {
	}

	/**
	 * The device token the service would register: a stable id derived from the app and the
	 * device's ANDROID_ID.
	 */
	public String getRegistrationId() {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return UUID.nameUUIDFromBytes((context.getPackageName() + ":" + androidId).getBytes()).toString();
	}

	/**
	 * Hands msg to the handlers the app set: a tapped notification (clicked) goes to the
	 * notification click handler, anything else to the message handler as a custom message.
	 * Without the matching handler the message is dropped.
	 */
	public void deliver(UMessage msg, boolean clicked) {
		if (clicked) {
			if (notificationClickHandler != null) {
				notificationClickHandler.dealWithCustomAction(context, msg);
			}
		} else if (messageHandler != null) {
			messageHandler.dealWithCustomMessage(context, msg);
		}
	}
}
