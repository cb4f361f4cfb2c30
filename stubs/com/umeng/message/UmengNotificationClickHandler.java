// Stand-in for the Umeng push SDK (com.umeng.message), a hosted push service that can't be had
// here. Only the members the app calls.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Receives taps on push notifications that PushAgent hands on. The app subclasses it.
 */
public class UmengNotificationClickHandler {

	/**
	 * Called when a notification with a custom action is tapped. There is no default action;
	 * subclasses act on msg.extra.
	 */
	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
