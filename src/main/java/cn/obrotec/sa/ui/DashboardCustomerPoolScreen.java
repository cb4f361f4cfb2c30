/*
 * Shows the customer-pool admin page in a Tencent X5 WebView. initData shows a loading dialog,
 * then builds the web view at once if the X5 core is already initialised, or pre-initialises it
 * and builds it from onViewInitFinished. The layout is only set inside doX5WebViewConstruction, so
 * the views exist only after that runs. The page URL carries the App token, the dialog closes when
 * a page finishes loading, and the refresh button sends a token request and reloads.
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
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class DashboardCustomerPoolScreen extends StateScreen {

    private WebView webView;
    private ImageButton refresh;
    /**
     * Start time of X5 pre-initialisation, used to log how long it took.
     */
    private long timerCounter;
    private QbSdk.PreInitCallback myCallback = new QbSdk.PreInitCallback() {
        @Override
        public void onViewInitFinished() {
            //完全初始化完成时候回调该方法

            long timerCount = System.currentTimeMillis() - timerCounter;
            // Example: 2350 ms elapsed logs as 2.35 seconds.
            float time = timerCount / 1000f;
            Log.i("TbsInit", "x5初始化使用了" + time + "秒");

            doX5WebViewConstruction();
        }

        @Override
        public void onCoreInitFinished() {
            Log.i("TbsInit", "onCoreInitFinished");
        }
    };


    @Override
    protected void initView() {
        super.initView();
    }


    @Override
    protected void initData() {

        UIUtil.showLoadingDialog(this);

        if(!QbSdk.isTbsCoreInited()){
            timerCounter = System.currentTimeMillis();
            QbSdk.preInit(this, myCallback);
        }else {
            doX5WebViewConstruction();
        }
    }

    private void doX5WebViewConstruction() {
        setContentView(R.layout.dashboard_customer_deal_screen);
        registerTitleBack();
        setScreenTitle("客户池");

        timerCounter = System.currentTimeMillis();

        refresh = (ImageButton) findViewById(R.id.button_dashboard_customer_deal_screen_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The request's callbacks only defer to the base class, and the reload runs right
                // away without waiting for it.
                isToken();
                webView.reload();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setCacheMode(-1);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, including reloads, although the dialog is only
                // shown once in initData.
                UIUtil.dismissLoadingDialog();
            }
        });
        // The token is concatenated into the query as-is; the fragment selects the customer pool
        // view inside the page.
        webView.loadUrl("https://admin.dashboard.example/back/page?auth=" + App.getToken() + "#/customer_pool");
    }

    private void isToken() {
        CreateReasonRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> stringResponse) {
                super.onSuccess(stringResponse);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });

    }
}
