// Stand-in for the Tencent X5 browser SDK (com.tencent.smtt.sdk), an outside browser engine that
// can't be had here. This WebView is a frame around an android.webkit.WebView that does the work.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {
	private final android.webkit.WebView webView;
	private final WebSettings settings;

	public WebView(Context context) {
		this(context, null);
	}

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new android.webkit.WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		settings = new WebSettings(webView.getSettings());
	}

	public WebSettings getSettings() {
		return settings;
	}

	@Override
	public void setScrollBarStyle(int style) {
		super.setScrollBarStyle(style);
		// null while the frame's own constructor runs
		if (webView != null) {
			webView.setScrollBarStyle(style);
		}
	}

	/**
	 * Like the app's AscHttp, the system property "sa.server" takes the place of the URL's scheme
	 * and host when set.
	 */
	public void loadUrl(String url) {
		String server = System.getProperty("sa.server");
		if (server != null && !server.isEmpty()) {
			url = url.replaceFirst("^[a-zA-Z]+://[^/?#]+", java.util.regex.Matcher.quoteReplacement(server));
		}
		webView.loadUrl(url);
	}

	public void reload() {
		webView.reload();
	}

	/**
	 * Page events of the inner view reach client with this WebView as the view.
	 */
	public void setWebViewClient(final WebViewClient client) {
		webView.setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
				client.onPageStarted(WebView.this, url, favicon);
			}

			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				client.onPageFinished(WebView.this, url);
			}
		});
	}
}
