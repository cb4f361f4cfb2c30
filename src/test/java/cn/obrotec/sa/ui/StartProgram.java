package cn.obrotec.sa.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.obrotec.sa.TestBase;

import com.example.myphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): the local server, then Robolectric as the app's host creates App and the
 * launcher from the manifest and follows the started screens: guide, login with the account given by
 * -Dsa.brief, -Dsa.user and -Dsa.password, main screen. Prints each screen's text; saves the last as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartProgram extends TestBase {

	@Test
	public void run() throws Exception {
		Intent intent = StartTest.launcher();
		Activity screen = null;
		while (intent != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, intent).setup().get();
			System.out.println("== " + type.getSimpleName() + "\n" + shownText(screen));
			if (screen instanceof GuideScreen) {
				// swipe to the last page and tap its start button
				ViewGroup pages = (ViewGroup) screen.findViewById(R.id.view_pager);
				((android.support.v4.view.ViewPager) pages).setCurrentItem(2);
				for (int i = 0; i < pages.getChildCount(); i++) {
					View b = pages.getChildAt(i).findViewById(R.id.image_view_guide_view_start);
					if (b.getVisibility() == View.VISIBLE) {
						b.performClick();
					}
				}
			} else if (screen instanceof LoginScreen) {
				((EditText) screen.findViewById(R.id.edit_text_login_screen_brief_name)).setText(System.getProperty("sa.brief", "demo"));
				((EditText) screen.findViewById(R.id.edit_text_login_screen_name)).setText(System.getProperty("sa.user", "zhangsan"));
				((EditText) screen.findViewById(R.id.edit_text_login_screen_password)).setText(System.getProperty("sa.password", "123456"));
				click(screen, R.id.button_login_screen_submit);
				final Activity login = screen;
				final Intent[] started = new Intent[1];
				await(() -> (started[0] = next(login)) != null);
				intent = started[0];
				continue;
			} else if (screen instanceof MainScreen) {
				settle(3000);
				System.out.println("== MainScreen after loading\n" + shownText(screen));
				break;
			}
			intent = next(screen);
		}
		System.out.println("Saved " + savePng(screen, "main_screen"));
	}
}
