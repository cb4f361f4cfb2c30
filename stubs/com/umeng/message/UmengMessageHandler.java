// Stand-in for the Umeng push SDK (com.umeng.message), a hosted push service that can't be had
// here. Only the members the app calls.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Receives pushed messages that PushAgent hands on. The app subclasses it.
 */
public class UmengMessageHandler {

	/**
	 * Called for a custom (non-notification) message. A custom message has no default handling;
	 * subclasses act on msg.custom.
	 */
	public void dealWithCustomMessage(Context context, UMessage msg) {
	}
}
