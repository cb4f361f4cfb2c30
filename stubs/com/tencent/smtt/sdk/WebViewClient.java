// Stand-in for the Tencent X5 browser SDK (com.tencent.smtt.sdk), an outside browser engine that
// can't be had here. WebView calls these from an android.webkit.WebViewClient.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

/**
 * Told when a page starts and finishes loading. The app subclasses it; the base does nothing.
 */
public class WebViewClient {

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	public void onPageFinished(WebView view, String url) {
	}
}
