// Stand-in for the Tencent X5 browser SDK (com.tencent.smtt.sdk), an outside browser engine that
// can't be had here. Its WebView is built on android.webkit, so there is no engine to load: init
// only marks the core as ready and reports so.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
	private static boolean coreInited;

	/**
	 * Told when the core and then the WebView are ready.
	 */
	public interface PreInitCallback {
		void onCoreInitFinished();

		void onViewInitFinished();
	}

	public static boolean isTbsCoreInited() {
		return coreInited;
	}

	public static void preInit(Context context, PreInitCallback callback) {
		coreInited = true;
		if (callback != null) {
			callback.onCoreInitFinished();
			callback.onViewInitFinished();
		}
	}
}
