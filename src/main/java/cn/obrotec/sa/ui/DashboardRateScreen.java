/*
 * Shows a chart web page inside an X5 WebView and builds the screen only once the X5 core is
 * ready. initView either pre-initialises the core and waits for the callback, or builds at once.
 * The page loads with the app token as its auth parameter. The loading dialog raised in initData
 * closes whenever a page finishes. The refresh button sends a remote request and reloads the page.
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

public class DashboardRateScreen extends StateScreen {

	private ImageButton refresh;
	private WebView webView;
	/**
	 * Time when preInit started, used to log how long X5 setup took; for example, 1500 ms elapsed
	 * logs 1.5 seconds.
	 */
	private long timerCounter;


	private com.tencent.smtt.sdk.QbSdk.PreInitCallback myCallback = new QbSdk.PreInitCallback() {
		@Override
		public void onViewInitFinished() {
			float t = (System.currentTimeMillis() - timerCounter) / 1000f;
			Log.i("x5_debug", "x5初始化使用了" + t + "秒");
			// The layout and WebView are created only here or in initView's ready branch, so no
			// view exists before the core reports ready.
			doX5WebViewConstruction();
		}

		@Override
		public void onCoreInitFinished() {
			Log.i("x5_debug", "onCoreInitFinished");
		}
	};


	@Override
	protected void initView() {
		super.initView();
		if(!QbSdk.isTbsCoreInited()) {
			// 设置x5优化初始化回调。
			timerCounter = System.currentTimeMillis();
			QbSdk.preInit(this, myCallback);
		} else {
			doX5WebViewConstruction();
		}
	}

	@Override
	protected void initData() {
		UIUtil.showLoadingDialog(this);
	}

	private void doX5WebViewConstruction() {
		// The content view is set here rather than in initView, so the refresh button and WebView
		// are looked up only after it exists.
		setContentView(R.layout.dashboard_customer_deal_screen);
		// Update title bar
		registerTitleBack();
		setScreenTitle("月度变化趋势");
		//refresh
		refresh = (ImageButton) findViewById(R.id.button_dashboard_customer_deal_screen_refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The response to this remote call is not used here; the reload starts right away
				// without waiting for it.
				isToken();
				webView.reload();
			}
		});
		webView = (WebView)findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true) ;// 设置支持javascript脚本
		settings.setBuiltInZoomControls(true);//设置显示缩放按钮
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		settings.setDefaultTextEncodingName("UTF-8");
		// default cache mode
		settings.setCacheMode(-1);

		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Closes the dialog from initData after each finished load, reloads included.
				UIUtil.dismissLoadingDialog();
			}
		});
		// The current token from App goes into the query string, and the fragment selects the
		// chart route.
		webView.loadUrl("https://admin.example/back/page?auth="+ App.getToken() +"#/rate_chart");
	}

	private void isToken(){
		CreateReasonRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
