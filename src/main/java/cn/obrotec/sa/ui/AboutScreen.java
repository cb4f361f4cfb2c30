/*
 * Shows the static about-us layout with a back-enabled title and reports the screen start to the
 * push SDK.
 */
package cn.obrotec.sa.ui;

import com.example.myphone.R;
import com.umeng.message.PushAgent;

/**
 * 关于我们
 *
 */
public class AboutScreen extends Screen {


	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.about_us_screen);
		setScreenTitle("关于我们");
		registerTitleBack();
		//umeng 推送测试统计activtiy 活跃用户
		PushAgent.getInstance(this).onAppStart();
		
		
		
	}




	
	
}
