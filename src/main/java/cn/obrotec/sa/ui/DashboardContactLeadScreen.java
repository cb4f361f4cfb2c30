package cn.obrotec.sa.ui;

import android.view.View;

import cn.obrotec.sa.App;
import cn.obrotec.sa.util.UIUtil;

import com.example.myphone.R;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Today's contacted sale leads: a dashboard web page, like DashboardRateScreen.
 */
public class DashboardContactLeadScreen extends Screen {

	private WebView webView;

	@Override
	protected void initData() {
		UIUtil.showLoadingDialog(this);
		if (!QbSdk.isTbsCoreInited()) {
			QbSdk.preInit(this, new QbSdk.PreInitCallback() {
				@Override
				public void onViewInitFinished() {
					showPage();
				}

				@Override
				public void onCoreInitFinished() {
				}
			});
		} else {
			showPage();
		}
	}

	private void showPage() {
		setContentView(R.layout.dashboard_customer_deal_screen);
		registerTitleBack();
		setScreenTitle("今日联系线索");
		webView = (WebView) findViewById(R.id.webView);
		findViewById(R.id.button_dashboard_customer_deal_screen_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				UIUtil.dismissLoadingDialog();
			}
		});
		webView.loadUrl("https://admin.dashboard.example/back/page?auth=" + App.getToken() + "#/contact_lead");
	}
}
