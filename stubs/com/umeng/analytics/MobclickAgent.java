// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), a hosted statistics
// service that can't be had here. Every call is accepted and nothing is sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}
