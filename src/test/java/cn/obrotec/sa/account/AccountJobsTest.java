package cn.obrotec.sa.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RadioGroup;

import cn.obrotec.sa.App;
import cn.obrotec.sa.TestBase;
import cn.obrotec.sa.ui.AvatarScreen;
import cn.obrotec.sa.ui.ChangePasswordSrceen;
import cn.obrotec.sa.ui.ChangePersonInfoScreen;
import cn.obrotec.sa.ui.LoginScreen;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.MoreScreen;
import cn.obrotec.sa.ui.PersonInfoScreen;
import cn.obrotec.sa.ui.SplashScreen;
import cn.obrotec.sa.util.PreferencesUtil;

import com.example.myphone.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static cn.obrotec.sa.account.RecoveryTest.login;
import static cn.obrotec.sa.account.RecoveryTest.nextOf;
import static cn.obrotec.sa.account.RecoveryTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Logging out, my profile and avatar, changing my password. */
// OkHttp inside the Qiniu SDK can't read Conscrypt's trust manager on the JVM.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends TestBase {
	private JsonObject saved;

	@Before
	public void keepUser() {
		saved = server.user("lisi").deepCopy();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void restoreUser() {
		JsonObject u = server.user("lisi");
		for (String k : saved.keySet()) {
			u.add(k, saved.get(k));
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Signs lisi in through the login screen and opens the main screen on the Me tab. */
	static MainScreen meTab() {
		MainScreen main = start(MainScreen.class, login("demo", "lisi", "654321"));
		((RadioGroup) main.findViewById(R.id.main_tab)).getChildAt(3).performClick();
		settle(100);
		return main;
	}

	/** The next started screen of this class, passing over others that opened on the way (pop-ups). */
	static Intent started(Activity a, Class<?> type) {
		Intent i;
		while ((i = next(a)) != null && !type.getName().equals(i.getComponent().getClassName())) {
		}
		return i;
	}

	static void assertLoggedOut(Activity screen) {
		await(screen::isFinishing);
		assertEquals("", App.getToken());
		assertNull(App.getUser_2());
		assertEquals(-1, PreferencesUtil.getLong("sp_customer_list_query_time_willing_key", -1));
		assertTrue(started(screen, LoginScreen.class) != null);
	}

	@Test
	public void logoutFromMeTabAfterConfirmation() {
		MainScreen main = meTab();
		PreferencesUtil.putLong("sp_customer_list_query_time_willing_key", 1);
		click(main, R.id.btn_logout);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出程序吗？", Shadows.shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertLoggedOut(main);
		// the next start stops at the login screen, with the last account offered
		PreferencesUtil.putBoolean("is_guided", true);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.example.myphone");
		LoginScreen login = start(LoginScreen.class, nextOf(start(SplashScreen.class, launch), LoginScreen.class));
		assertNull(started(login, MainScreen.class));
		assertEquals("lisi", text(login, R.id.edit_text_login_screen_name));
	}

	@Test
	public void refusedSessionLogsOut() {
		Intent main = login("demo", "lisi", "654321");
		App.setToken("expired");
		assertLoggedOut(start(MainScreen.class, main));
	}

	@Test
	public void profileAndAvatarAreEdited() throws Exception {
		MainScreen main = meTab();
		click(main, R.id.rl_1);
		PersonInfoScreen person = start(PersonInfoScreen.class, started(main, PersonInfoScreen.class));
		assertEquals("李四", text(person, R.id.text_view_me_name));
		assertEquals("lisi", text(person, R.id.text_view_me_username));

		click(person, R.id.rl_3);
		Intent edit = nextOf(person, ChangePersonInfoScreen.class);
		ChangePersonInfoScreen change = start(ChangePersonInfoScreen.class, edit);
		assertEquals("李四", text(change, R.id.edittext_person_name));
		type(change, R.id.edittext_person_name, "李思思");
		click(change, R.id.btn_makesure);
		await(change::isFinishing);
		Shadows.shadowOf(person).receiveResult(edit, Shadows.shadowOf(change).getResultCode(), Shadows.shadowOf(change).getResultIntent());
		assertEquals("李思思", text(person, R.id.text_view_me_name));
		assertEquals("李思思", server.user("lisi").getAsJsonObject("profile").get("name").getAsString());
		assertEquals("李思思", App.getUser_2().getName());

		click(person, R.id.rl_5);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		await(() -> "男".equals(text(person, R.id.text_view_me_sex)));
		assertEquals("男", server.user("lisi").getAsJsonObject("profile").get("sex").getAsString());

		click(person, R.id.rl_1);
		Intent open = nextOf(person, AvatarScreen.class);
		AvatarScreen avatar = start(AvatarScreen.class, open);
		click(avatar, R.id.button_common_image_upload_mode_screen_pick_from_album);
		Intent pick = next(avatar);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Shadows.shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		Intent crop = next(avatar);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		Shadows.shadowOf(avatar).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		await(avatar::isFinishing);
		Shadows.shadowOf(person).receiveResult(open, Shadows.shadowOf(avatar).getResultCode(), Shadows.shadowOf(avatar).getResultIntent());
		File file = new File(App.getUser_2().getImage());
		String url = server.user("lisi").getAsJsonObject("profile").get("image").getAsString();
		assertArrayEquals(Files.readAllBytes(file.toPath()), server.file(Uri.parse(url).getLastPathSegment()));

		click(person, R.id.rl_9);
		nextOf(person, ChangePasswordSrceen.class);
	}

	/** A malformed e-mail is refused on the phone; a phone number a colleague uses is refused by the server. */
	@Test
	public void profileMistakesAreRefused() {
		login("demo", "lisi", "654321");
		ChangePersonInfoScreen change = start(ChangePersonInfoScreen.class, new Intent().putExtra("valueType", "emails"));
		type(change, R.id.edittext_person_emails, "lisi@");
		click(change, R.id.btn_makesure);
		assertEquals("邮件格式不正确", ShadowToast.getTextOfLatestToast());

		change = start(ChangePersonInfoScreen.class, new Intent().putExtra("valueType", "phone"));
		type(change, R.id.edittext_person_phone, "13800000001");
		click(change, R.id.btn_makesure);
		await(() -> "手机号码修改失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());
		assertEquals(saved.get("profile"), server.user("lisi").get("profile"));
	}

	@Test
	public void passwordIsChangedFromMoreScreen() {
		login("demo", "lisi", "654321");
		MoreScreen more = start(MoreScreen.class, new Intent());
		click(more, R.id.text_view_more_screen_changepassword);
		ChangePasswordSrceen change = start(ChangePasswordSrceen.class, nextOf(more, ChangePasswordSrceen.class));
		type(change, R.id.edit_text_change_screen_password, "new-pw");
		type(change, R.id.edit_text_change_screen_password_confirm, "new-pv");
		click(change, R.id.button_change_screen_submit);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		type(change, R.id.edit_text_change_screen_password_confirm, "new-pw");
		click(change, R.id.button_change_screen_submit);
		assertLoggedOut(change);
		assertTrue(more.isFinishing());
		assertEquals("new-pw", server.user("lisi").get("password").getAsString());
		assertNull(login("demo", "lisi", "654321"));
		assertEquals(MainScreen.class.getName(), login("demo", "lisi", "new-pw").getComponent().getClassName());
	}
}
