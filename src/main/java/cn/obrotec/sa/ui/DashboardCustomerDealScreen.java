/*
 * Shows a dashboard web page inside the X5 WebView from QbSdk. If the X5 core is not ready yet,
 * preInit is started and the page is built in its onViewInitFinished callback; otherwise it is
 * built at once. Building sets the layout, title and refresh button, configures the WebView and
 * loads the page with the app token in the query string. A loading dialog stays up until the page
 * finishes loading.
 */
package cn.obrotec.sa.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import cn.obrotec.sa.App;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.CreateReasonRemoteService;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class DashboardCustomerDealScreen extends StateScreen{

	private  WebView webView;
	private ImageButton refresh;
	/**
	 * Start time of preInit, used only to log how long initialization took.
	 */
	private long timerCounter;

	@Override
	protected void initView() {
		super.initView();
		if (!QbSdk.isTbsCoreInited()) {
			timerCounter = System.currentTimeMillis();
			QbSdk.preInit(this, myCallback);
		} else {
			doX5WebViewConstruction();
		}
	}

	@Override
	protected void initData() {

	}

	private QbSdk.PreInitCallback myCallback = new QbSdk.PreInitCallback() {

		@Override
		public void onViewInitFinished() {
			// Example: 1500 ms elapsed is logged as 1.5 seconds.
			float t = (System.currentTimeMillis() - timerCounter) / 1000f;
			Log.i("x5debug", "x5初始化使用了" + t + "秒");
			doX5WebViewConstruction();
		}

		@Override
		public void onCoreInitFinished() {
			Log.i("x5debug", "onCoreInitFinished");
		}
	};


	/**
	 * The layout is set here and not in initView, so refresh and webView stay null until this has
	 * run.
	 */
	private void doX5WebViewConstruction() {
		setContentView(R.layout.dashboard_customer_deal_screen);
		registerTitleBack();
		setScreenTitle("交车");
		refresh = (ImageButton) findViewById(R.id.button_dashboard_customer_deal_screen_refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isToken only fires a queryAll request whose callbacks pass straight to super;
				// reload runs right away without waiting for it.
				isToken();
				webView.reload();
			}
		});

		webView = (WebView)findViewById(R.id.webView);
		UIUtil.showLoadingDialog(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		webView. getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				UIUtil.dismissLoadingDialog();
			}
			
		});
		// The token is read once, when the URL is built, and reload keeps loading that same URL.
		webView.loadUrl("https://admin.app.example/back/page?auth="+ App.getToken() +"#/customer_deal");
	}


	private void isToken(){
		CreateReasonRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>(){
			@Override
			public void onSuccess(Response<String> t) {
				super.onSuccess(t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}


}
