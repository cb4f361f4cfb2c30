/*
 * Shows the feature-introduction layout under a titled header with back navigation, and reports
 * app start to the push agent.
 */
package cn.obrotec.sa.ui;

import com.example.myphone.R;
import com.umeng.message.PushAgent;

public class ManualScreen extends Screen {

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.manual_screen);
		PushAgent.getInstance(ManualScreen.this).onAppStart();
		setScreenTitle("功能介绍");
		registerTitleBack();
	}

}
