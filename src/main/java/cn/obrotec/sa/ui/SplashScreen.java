/*
 * Sends the user to GuideScreen until the "is_guided" preference is true, and to LoginScreen after
 * that, then closes this screen. initData does this at once on startup, and onAnimationEnd repeats
 * the same routing.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.view.animation.Animation;

import cn.obrotec.sa.util.PreferencesUtil;

import com.example.myphone.R;

public class SplashScreen extends Screen implements Animation.AnimationListener{

	@Override
	protected void initData() {
		// The default of false means a first run, with the flag unset, goes to the guide.
		Boolean isShowGuided = PreferencesUtil.getBoolean("is_guided", false);
		if(!isShowGuided){
			startActivity(new Intent(this,GuideScreen.class));
		}else{
			startActivity(new Intent(this,LoginScreen.class));
		}
		// Finishing keeps this screen off the back stack.
		finish();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.splash_screen);
	}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		Boolean isShowGuided = PreferencesUtil.getBoolean("is_guided", false);
		if(!isShowGuided){
			startActivity(new Intent(this,GuideScreen.class));
		}else{
			startActivity(new Intent(this,LoginScreen.class));
		}
		finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}
}
