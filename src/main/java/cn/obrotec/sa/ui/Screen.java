/*
 * Base activity for the app's screens. onCreate measures the window size once per app and
 * registers a receiver that closes the screen on "action_finish_main". It then calls initView and
 * initData, in that order, for subclasses to override. onDestroy unregisters the receiver. The
 * title helpers do nothing when the layout lacks the title views.
 */
package cn.obrotec.sa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.util.UIUtil;

import com.example.myphone.R;

import roboguice.activity.RoboFragmentActivity;

/**
 * 界面基类
 */
public class Screen extends RoboFragmentActivity {
    /**
     * One "action_finish_main" broadcast closes every screen still registered. Exceptions from
     * finish are ignored.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                Screen.this.finish();
            } catch (Exception e) {
            }
        }
    };

    /**
     * getClass() returns the runtime subclass, so SMSTemplateListScreen gets
     * "cn.obrotec.sa.ui.SMSTemplateListScreen".
     */
    public String id = getClass().getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A width of 0 means the window has not been measured yet, so only the first screen
        // created does it.
        if (App.getApp().screenWidth == 0) {
            UIUtil.initWidowSize(this);
        }
        IntentFilter finishIntent = new IntentFilter();
        finishIntent.addAction("action_finish_main");
        registerReceiver(finishReceiver, finishIntent);
        // initView runs before initData so that data loading can use the views it sets up.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered, so failures here are
            // ignored before the base cleanup runs.
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void setScreenTitle(int titleRes) {
        TextView titleTextView = (TextView) findViewById(R.id.title_text);
        if (titleTextView != null) {
            titleTextView.setText(titleRes);
        }
    }

    protected void setScreenTitle(String title) {
        TextView titleTextView = (TextView) findViewById(R.id.title_text);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    protected void registerTitleBack() {
        // Layouts without a title_back view are left alone; otherwise the button is shown and
        // closes the screen.
        View backBtn = findViewById(R.id.title_back);
        if (backBtn != null) {
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Screen.this.finish();
                }
            });
        }
    }

}
