package cn.obrotec.sa.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.obrotec.sa.App;
import cn.obrotec.sa.TestBase;
import cn.obrotec.sa.util.PreferencesUtil;

import com.example.myphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Launch routing, the guide, logging in, and the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestBase {

	static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.example.myphone");
	}

	@Test
	public void firstRunShowsGuideThenLogin() {
		Activity splash = start(SplashScreen.class, launcher());
		Intent guide = next(splash);
		assertEquals(GuideScreen.class.getName(), guide.getComponent().getClassName());
		GuideScreen g = start(GuideScreen.class, guide);
		// the last page's start button
		((ViewPager) g.findViewById(R.id.view_pager)).setCurrentItem(2);
		ViewGroup pages = (ViewGroup) g.findViewById(R.id.view_pager);
		for (int i = 0; i < pages.getChildCount(); i++) {
			View b = pages.getChildAt(i).findViewById(R.id.image_view_guide_view_start);
			if (b.getVisibility() == View.VISIBLE) {
				b.performClick();
			}
		}
		assertTrue(PreferencesUtil.getBoolean("is_guided", false));
		assertEquals(LoginScreen.class.getName(), next(g).getComponent().getClassName());
		// the next start goes straight to login
		assertEquals(LoginScreen.class.getName(), next(start(SplashScreen.class, launcher())).getComponent().getClassName());
	}

	static LoginScreen fill(String brief, String name, String password) {
		LoginScreen login = start(LoginScreen.class, new Intent());
		((EditText) login.findViewById(R.id.edit_text_login_screen_brief_name)).setText(brief);
		((EditText) login.findViewById(R.id.edit_text_login_screen_name)).setText(name);
		((EditText) login.findViewById(R.id.edit_text_login_screen_password)).setText(password);
		click(login, R.id.button_login_screen_submit);
		return login;
	}

	@Test
	public void loginOpensMainScreenWithItsTabs() {
		final LoginScreen login = fill("demo", "zhangsan", "123456");
		final Intent[] main = new Intent[1];
		await(() -> (main[0] = next(login)) != null);
		assertEquals(MainScreen.class.getName(), main[0].getComponent().getClassName());
		assertEquals("u1", App.getUser_2().getId());
		MainScreen screen = start(MainScreen.class, main[0]);
		RadioGroup tabs = (RadioGroup) screen.findViewById(R.id.main_tab);
		assertEquals(4, tabs.getChildCount());
		assertTrue(shownText(screen).contains(text(screen, R.id.radio_button_main_screen_task)));
	}

	@Test
	public void wrongPasswordAndEmptyFieldAreRefused() {
		LoginScreen login = fill("demo", "zhangsan", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		login = fill("demo", "zhangsan", "000000");
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(login));
		assertEquals("", App.getToken());
	}
}
