package cn.obrotec.sa.account;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import cn.obrotec.sa.App;
import cn.obrotec.sa.TestBase;
import cn.obrotec.sa.ui.ChangePasswordInSrceen;
import cn.obrotec.sa.ui.FoundBriefNameSMSSrceen;
import cn.obrotec.sa.ui.FoundBriefNameSrceen;
import cn.obrotec.sa.ui.FoundPasswordSMSSrceen;
import cn.obrotec.sa.ui.FoundPasswordSrceen;
import cn.obrotec.sa.ui.LoginScreen;
import cn.obrotec.sa.ui.MainScreen;

import com.example.myphone.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Recovering a forgotten password and the dealer short name by picture captcha and SMS. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest extends TestBase {
	static final String PHONE = "13800000002";

	@After
	public void restorePassword() {
		server.user("lisi").addProperty("password", "654321");
	}

	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Leaves the phone field as the user does, which looks the phone up; then types the captcha the screen drew. */
	static void passCaptcha(Activity a, int phoneId, int checkId) {
		leave(a, phoneId, checkId);
		await(() -> field(a, "toPhone") != null);
		StringBuilder code = new StringBuilder();
		for (int n : (int[]) field(a, "checkNum")) {
			code.append(n);
		}
		type(a, checkId, code.toString());
	}

	/** Moves the focus from one field to the next; the screens look the phone up a moment later. */
	static void leave(Activity a, int from, int to) {
		a.findViewById(from).requestFocus();
		a.findViewById(to).requestFocus();
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
	}

	/** The phone receives the last SMS the server sent; the screen's own observer reads the inbox. */
	static void receiveSms(Activity a) {
		List<JsonObject> out = server.list("outbox");
		final String body = out.get(out.size() - 1).get("content").getAsString();
		ContentResolver cr = a.getContentResolver();
		Shadows.shadowOf(cr).setCursor(Uri.parse("content://sms/inbox"), new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public String getString(int i) {
				return body;
			}

			public void close() {
			}
		});
		cr.notifyChange(Uri.parse("content://sms/inbox"), null);
		ShadowLooper.idleMainLooper();
	}

	static Intent nextOf(Activity a, Class<?> type) {
		Intent i = next(a);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Signs in through the login screen: the main screen's intent, or null once a refusal is shown. */
	static Intent login(String brief, String name, String password) {
		ShadowToast.reset();
		LoginScreen login = start(LoginScreen.class, new Intent());
		type(login, R.id.edit_text_login_screen_brief_name, brief);
		type(login, R.id.edit_text_login_screen_name, name);
		type(login, R.id.edit_text_login_screen_password, password);
		click(login, R.id.button_login_screen_submit);
		final Intent[] main = new Intent[1];
		await(() -> (main[0] = next(login)) != null || ShadowToast.shownToastCount() > 0);
		return main[0];
	}

	@Test
	public void forgottenPasswordIsResetBySms() {
		LoginScreen login = start(LoginScreen.class, new Intent());
		// a user name is not handed on as the phone
		type(login, R.id.edit_text_login_screen_name, "zhangsan");
		click(login, R.id.text_view_login_screen_found_pwd);
		assertNull(nextOf(login, FoundPasswordSrceen.class).getStringExtra("key_customer_phone"));
		type(login, R.id.edit_text_login_screen_name, PHONE);
		click(login, R.id.text_view_login_screen_found_pwd);
		FoundPasswordSrceen found = start(FoundPasswordSrceen.class, nextOf(login, FoundPasswordSrceen.class));
		assertEquals(PHONE, text(found, R.id.edit_text_found_screen_name));
		passCaptcha(found, R.id.edit_text_found_screen_name, R.id.edit_text_found_screen_password_checkTest);
		click(found, R.id.button_found_screen_submit_next);

		FoundPasswordSMSSrceen sms = start(FoundPasswordSMSSrceen.class, nextOf(found, FoundPasswordSMSSrceen.class));
		click(sms, R.id.btn_reister_getphone_yzm);
		await(() -> field(sms, "yzm") != null);
		receiveSms(sms);
		assertEquals(server.verifyCode(PHONE), text(sms, R.id.edit_reister_phone_yzm));
		click(sms, R.id.button_found_screen_submit_next);

		Intent in = nextOf(sms, ChangePasswordInSrceen.class);
		assertEquals("u2", in.getStringExtra("key_user_id"));
		ChangePasswordInSrceen change = start(ChangePasswordInSrceen.class, in);
		type(change, R.id.edit_text_change_screen_password, "abc123");
		type(change, R.id.edit_text_change_screen_password_confirm, "abc123");
		click(change, R.id.button_change_screen_submit);
		await(change::isFinishing);
		assertTrue(sms.isFinishing() && found.isFinishing());
		assertEquals("abc123", server.user("lisi").get("password").getAsString());
		nextOf(change, LoginScreen.class);

		assertEquals(MainScreen.class.getName(), login("demo", "lisi", "abc123").getComponent().getClassName());
	}

	@Test
	public void briefNameIsRecoveredBySmsAndFilledInLogin() {
		LoginScreen login = start(LoginScreen.class, new Intent());
		click(login, R.id.text_view_login_screen_found_brief);
		FoundBriefNameSrceen found = start(FoundBriefNameSrceen.class, nextOf(login, FoundBriefNameSrceen.class));
		type(found, R.id.edit_text_found_screen_brief_name, PHONE);
		passCaptcha(found, R.id.edit_text_found_screen_brief_name, R.id.edit_text_found_screen_brief_name_checkTest);
		click(found, R.id.button_found_screen_submit_next);

		FoundBriefNameSMSSrceen sms = start(FoundBriefNameSMSSrceen.class, nextOf(found, FoundBriefNameSMSSrceen.class));
		click(sms, R.id.btn_reister_getphone_yzm);
		await(() -> field(sms, "briefName") != null);
		receiveSms(sms);
		assertEquals("demo", text(sms, R.id.edit_reister_phone_yzm));
		click(sms, R.id.button_found_screen_submit_next);

		LoginScreen again = start(LoginScreen.class, nextOf(sms, LoginScreen.class));
		assertEquals("demo", text(again, R.id.edit_text_login_screen_brief_name));
		assertEquals(PHONE, text(again, R.id.edit_text_login_screen_name));
		type(again, R.id.edit_text_login_screen_password, "654321");
		click(again, R.id.button_login_screen_submit);
		await(() -> App.getUser_2() != null);
		assertEquals("u2", App.getUser_2().getId());
	}

	/** An unknown phone, a wrong captcha and a wrong SMS code each stop the recovery where they are typed. */
	@Test
	public void recoveryMistakesAreRefused() {
		FoundPasswordSrceen found = start(FoundPasswordSrceen.class, new Intent());
		type(found, R.id.edit_text_found_screen_name, "13812345678");
		leave(found, R.id.edit_text_found_screen_name, R.id.edit_text_found_screen_password_checkTest);
		await(() -> "用户名不存在".equals(ShadowToast.getTextOfLatestToast()));

		found = start(FoundPasswordSrceen.class, new Intent().putExtra("key_customer_phone", PHONE));
		passCaptcha(found, R.id.edit_text_found_screen_name, R.id.edit_text_found_screen_password_checkTest);
		type(found, R.id.edit_text_found_screen_password_checkTest, "x");
		click(found, R.id.button_found_screen_submit_next);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(next(found));

		FoundPasswordSMSSrceen sms = start(FoundPasswordSMSSrceen.class,
				new Intent().putExtra("key_customer_name", PHONE).putExtra("key_customer_phone", PHONE));
		click(sms, R.id.btn_reister_getphone_yzm);
		await(() -> field(sms, "yzm") != null);
		type(sms, R.id.edit_reister_phone_yzm, "000000".equals(server.verifyCode(PHONE)) ? "111111" : "000000");
		click(sms, R.id.button_found_screen_submit_next);
		assertEquals("验证码输入不正确！", ShadowToast.getTextOfLatestToast());
		assertNull(next(sms));
	}
}
