package cn.obrotec.sa.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.TestBase;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.store.BranchWechatStoreRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.service.support.PubMsgService;
import cn.obrotec.sa.ui.*;
import cn.obrotec.sa.ui.dialog.MyDialog;
import cn.obrotec.sa.ui.dialog.SignInRedPacketOpenDialog;
import cn.obrotec.sa.ui.dialog.SignInRedPacketSevenDialog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Me tab's hub and what it opens. */
// OkHttp inside the Qiniu SDK can't read Conscrypt's trust manager on the JVM.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest extends TestBase {
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Moves the local clock to the given hour of the day (the claim rules allow 8:00 to 24:00). */
	static void hourOfDay(int hour) {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		int shift = Math.floorMod(hour - utc + 12, 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", shift)));
	}

	static List<JsonObject> records(String coll, Predicate<JsonObject> p) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : server.list(coll)) {
			if (p.test(o)) {
				out.add(o);
			}
		}
		return out;
	}

	/** Puts a record straight into the server's data. */
	static JsonObject add(String coll, Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], new com.google.gson.Gson().toJsonTree(kv[i + 1]));
		}
		server.list(coll).add(0, o);
		return o;
	}

	static String s(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
	}

	static List<View> all(View root, int id) {
		List<View> out = new ArrayList<>();
		if (root.getId() == id) {
			out.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(all(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return out;
	}

	/** The list row that shows the text. */
	static View rowOf(Activity a, int listId, String text) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shownIn(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Taps the list row that shows the text, as the user would. */
	static void tapRow(Activity a, int listId, String text) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		View row = rowOf(a, listId, text);
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
	}

	static String shownIn(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(shownIn(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static int icon(GridView grid, int position) {
		View v = grid.getChildAt(position - grid.getFirstVisiblePosition());
		return v == null ? -1 : Shadows.shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** The drawables of the screen's shown images that have no id, in order. */
	static List<Integer> images(Activity a) {
		List<Integer> out = new ArrayList<>();
		for (View v : all(a.getWindow().getDecorView(), View.NO_ID)) {
			if (v instanceof ImageView && v.isShown()) {
				out.add(Shadows.shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId());
			}
		}
		return out;
	}

	static Intent started(Activity a, Class<?> type) {
		Intent i;
		while ((i = next(a)) != null && !type.getName().equals(i.getComponent().getClassName())) {
		}
		return i;
	}

	static String alertText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : Shadows.shadowOf(d).getMessage().toString();
	}

	static String http(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return c.getContentType() + "\n" + in.useDelimiter("\\A").next();
		}
	}

	// ---- the hub ----

	@Test
	public void meHubShowsBadgesAndOpensEveryEntry() {
		records("feedback", f -> "u1".equals(s(f, "userId"))).forEach(f -> f.addProperty("read", false));
		records("wechatMsgs", m -> "false".equals(s(m, "fromUser"))).forEach(m -> m.addProperty("read", false));
		records("pubMsgs", p -> true).forEach(p -> p.remove("readBy"));
		signIn("zhangsan");
		MainScreen main = start(MainScreen.class, new Intent());
		await(() -> PubMsgService.getInstance().countNORead() > 0);
		((RadioGroup) main.findViewById(R.id.main_tab)).getChildAt(3).performClick();
		settle(100);
		final GridView grid = (GridView) main.findViewById(R.id.gridview_me);
		await(() -> icon(grid, 1) == R.drawable.me_weidianxiaoxi_have_selector && icon(grid, 7) == R.drawable.me_gonggao_have_selector
				&& icon(grid, 10) == R.drawable.me_yijianfankui_have_selector);
		assertEquals(R.drawable.me_qicheweidian_selector, icon(grid, 0));
		assertEquals("张三", text(main, R.id.textview_me_name));
		assertEquals("示范汽车销售服务有限公司", text(main, R.id.textview_me_company));
		Class<?>[] opens = { CarWeStoreScreen.class, WechatStoreMessageListScreen.class, BookRecordListScreen.class, ReportScreen.class,
				CommentListScreen.class, MyWalletScreen.class, MyPointsScreen.class, PubMsgListScreen.class,
				MeHistoryCustomerDetailScreen.class, SMSListScreen.class, FeedbackListScreen.class, MoreScreen.class };
		while (next(main) != null) {
		}
		for (int i = 0; i < opens.length; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			assertEquals(opens[i].getName(), next(main).getComponent().getClassName());
		}
	}

	/** Without the store module the first three entries are greyed out and open nothing. */
	@Test
	public void storeEntriesNeedTheirModule() {
		signIn("lisi");
		MainScreen main = start(MainScreen.class, new Intent());
		((RadioGroup) main.findViewById(R.id.main_tab)).getChildAt(3).performClick();
		settle(100);
		final GridView grid = (GridView) main.findViewById(R.id.gridview_me);
		await(() -> grid.getChildCount() == 12);
		assertEquals(R.drawable.me_yuyuejilu_invalid, icon(grid, 2));
		while (next(main) != null) {
		}
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals("尚未开通此功能", ShadowToast.getTextOfLatestToast());
		assertNull(next(main));
	}

	// ---- superiors' comments ----

	@Test
	public void superiorsCommentIsAnsweredThenTheAnswerDeleted() {
		signIn("zhangsan");
		final CommentListScreen screen = start(CommentListScreen.class, new Intent());
		await(() -> shownText(screen).contains("跟进及时，争取本周试驾"));
		all(screen.getWindow().getDecorView(), R.id.reply_icon).get(0).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.discuss).performClick();
		PopupWindow input = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(input.isShowing());
		EditText reply = (EditText) input.getContentView().findViewById(R.id.reply);
		assertEquals("回复  王五", reply.getHint().toString());
		View send = input.getContentView().findViewById(R.id.send_msg);
		send.performClick();
		assertEquals("请填写回复！", ShadowToast.getTextOfLatestToast());
		reply.setText("好的，周六安排试驾");
		send.performClick();
		await(() -> shownText(screen).contains("张三 回复 王五"));
		JsonObject mine = records("comments", c -> "好的，周六安排试驾".equals(s(c, "comment"))).get(0);
		assertEquals("u3", s(mine, "replyToId"));
		assertEquals("h1", s(mine, "historyId"));
		// my own answer offers deletion
		List<View> rows = all(screen.getWindow().getDecorView(), R.id.linear_layout_comment_list_item_child_comment);
		rows.get(rows.size() - 1).performClick();
		MyDialog confirm = (MyDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定删除吗?", confirm.getContent().getText().toString());
		confirm.getRight().performClick();
		await(() -> !shownText(screen).contains("张三 回复 王五"));
		assertTrue(records("comments", c -> "好的，周六安排试驾".equals(s(c, "comment"))).isEmpty());
		// the customer's name opens the customer, fetched by phone
		click(screen, R.id.relative_layout_comment_list_item_name);
		final Intent[] open = new Intent[1];
		await(() -> (open[0] = next(screen)) != null);
		assertEquals(CustomerInfoNewScreen.class.getName(), open[0].getComponent().getClassName());
		assertEquals("13900000001", CustomerService.getInstance().load(open[0].getLongExtra("key_customer_id", 0)).getPhone());
	}

	// ---- announcements ----

	@Test
	public void unreadAnnouncementPopsUpAtStartAndIsMarkedRead() {
		records("pubMsgs", p -> true).forEach(p -> p.remove("readBy"));
		signIn("zhangsan");
		MainScreen main = start(MainScreen.class, new Intent());
		final Intent[] pop = new Intent[1];
		await(() -> (pop[0] = started(main, PubMsgPopWindow.class)) != null);
		assertEquals("p1", pop[0].getStringExtra("key_pubmsg_id"));
		PubMsgPopWindow window = start(PubMsgPopWindow.class, pop[0]);
		assertEquals("本月销售目标", text(window, R.id.text_view_pub_msg_popwindow_title));
		await(() -> s(records("pubMsgs", p -> "p1".equals(s(p, "id"))).get(0), "readBy").contains("u1"));
		assertEquals(0, PubMsgService.getInstance().countNORead());
	}

	@Test
	public void announcementsAreListedAndOneIsRead() {
		records("pubMsgs", p -> true).forEach(p -> p.remove("readBy"));
		signIn("zhangsan");
		final PubMsgListScreen list = start(PubMsgListScreen.class, new Intent());
		await(() -> shownText(list).contains("本月销售目标") && !shownText(list).contains("同步中"));
		tapRow(list, R.id.list_view_pub_msg_list_screen, "本月销售目标");
		Intent detail = next(list);
		assertEquals("p1", detail.getStringExtra("key_pubmsg_id"));
		PubMsgDetailScreen screen = start(PubMsgDetailScreen.class, detail);
		assertEquals("本月每位顾问新增意向客户不少于20位。", text(screen, R.id.text_view_pub_msg_detail_content).trim());
		assertEquals("销售部", text(screen, R.id.text_view_pub_msg_detail_sign));
		await(() -> s(records("pubMsgs", p -> "p1".equals(s(p, "id"))).get(0), "readBy").contains("u1"));

		// a pull to refresh that can't reach the server ends its loading header
		View rows = list.findViewById(R.id.list_view_pub_msg_list_screen);
		String online = System.getProperty("sa.server");
		System.setProperty("sa.server", "http://127.0.0.1:1");
		long t = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 600, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 600, 0));
		System.setProperty("sa.server", online);
		TextView hint = (TextView) rows.findViewById(android.R.id.text1);
		assertEquals("正在加载...", hint.getText().toString());
		await(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		settle(300);
		assertEquals("下拉刷新", hint.getText().toString());
	}

	@Test
	public void announcementWithoutIdClosesTheDetail() {
		signIn("zhangsan");
		PubMsgDetailScreen screen = start(PubMsgDetailScreen.class, new Intent());
		assertEquals("数据传输失败", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	// ---- the daily sign-in red packet ----

	@Test
	public void dailySignInOpensOneRedPacketOnly() {
		server.list("signIns").removeIf(x -> "u3".equals(s(x, "userId")));
		signIn("wangwu");
		MainScreen main = start(MainScreen.class, new Intent());
		click(main, R.id.image_view_main_screen_logo);
		final SignInRedPacketScreen screen = start(SignInRedPacketScreen.class, started(main, SignInRedPacketScreen.class));
		await(() -> screen.findViewById(R.id.linear_layout_sign_in_red_packet_screen_start).getVisibility() == View.VISIBLE);
		click(screen, R.id.relative_layout_sign_in_red_packet_five);
		await(() -> ShadowDialog.getLatestDialog() instanceof SignInRedPacketOpenDialog);
		JsonObject drawn = records("signIns", x -> "u3".equals(s(x, "userId"))).get(0);
		assertEquals(4, drawn.get("position").getAsInt());
		String amount = new java.text.DecimalFormat("#0.##").format(drawn.get("amount").getAsDouble()) + "元";
		Dialog open = ShadowDialog.getLatestDialog();
		assertEquals(amount, ((TextView) open.findViewById(R.id.text_view_sign_in_red_packet_open_dialog_amount)).getText().toString());
		assertFalse(records("luckMoney", m -> "u3".equals(s(m, "userId")) && "签到红包".equals(s(m, "content"))).isEmpty());
		await(() -> text(screen, R.id.text_view_sign_in_red_packet_five).equals(amount)
				&& screen.findViewById(R.id.linear_layout_sign_in_red_packet_screen_end).getVisibility() == View.VISIBLE);
		// a quick second tap is refused; a later one is told today's packet is taken
		click(screen, R.id.relative_layout_sign_in_red_packet_six);
		assertEquals("点那么快干什么!!!", ShadowToast.getTextOfLatestToast());
		settle(3100);
		click(screen, R.id.relative_layout_sign_in_red_packet_six);
		await(() -> "今日已签到，请明日再接再厉！".equals(alertText()));
		assertEquals(1, records("signIns", x -> "u3".equals(s(x, "userId"))).size());
	}

	/** The seventh day in a row doubles the packet, and says so. */
	@Test
	public void seventhDayInARowIsAnnounced() {
		server.list("signIns").removeIf(x -> "u2".equals(s(x, "userId")));
		for (int d = 1; d <= 6; d++) {
			add("signIns", "userId", "u2", "position", d, "amount", 1, "signOn", System.currentTimeMillis() - d * 86400000L);
		}
		signIn("lisi");
		start(SignInRedPacketScreen.class, new Intent());
		await(() -> ShadowDialog.getLatestDialog() instanceof SignInRedPacketSevenDialog);
	}

	// ---- wallet ----

	static long balance(String uid) {
		double b = 0;
		for (JsonObject m : records("luckMoney", x -> uid.equals(s(x, "userId")))) {
			b += ("1".equals(s(m, "type")) ? 1 : -1) * m.get("amount").getAsDouble();
		}
		return Math.round(b * 100);
	}

	@Test
	public void walletBalanceIsWithdrawnToWeChat() {
		hourOfDay(10);
		signIn("zhangsan");
		final long before = balance("u1");
		final MyWalletScreen screen = start(MyWalletScreen.class, new Intent());
		await(() -> text(screen, R.id.text_view_my_wallet_screen_left).equals(before / 100 + String.format(".%02d", before % 100)));
		await(() -> shownText(screen).contains("签到红包"));
		click(screen, R.id.button_my_wallet_screen_get);
		await(() -> "秒速打开微信，看看有木有收到DemoApp发出的红包?".equals(alertText()));
		JsonObject out = records("luckMoney", m -> "u1".equals(s(m, "userId")) && "领取到微信".equals(s(m, "content"))
				&& Math.round(m.get("amount").getAsDouble() * 100) == before).get(0);
		assertEquals("2", s(out, "type"));
		await(() -> text(screen, R.id.text_view_my_wallet_screen_left).equals("0"));
	}

	@Test
	public void walletClaimsOnlyInDaytimeAndFromOneYuan() {
		hourOfDay(6);
		signIn("zhangsan");
		final MyWalletScreen screen = start(MyWalletScreen.class, new Intent());
		await(() -> !text(screen, R.id.text_view_my_wallet_screen_left).isEmpty());
		int sent = records("luckMoney", m -> "2".equals(s(m, "type"))).size();
		click(screen, R.id.button_my_wallet_screen_get);
		assertEquals("受微信的限制，亲只能在早上8点到晚上24点之间领取红包哟！！！", ShadowToast.getTextOfLatestToast());
		// lisi has nothing to claim
		hourOfDay(10);
		signIn("lisi");
		final MyWalletScreen empty = start(MyWalletScreen.class, new Intent());
		await(() -> text(empty, R.id.text_view_my_wallet_screen_empty).equals("空空如也，赶紧去赚钱吧！"));
		click(empty, R.id.button_my_wallet_screen_get);
		settle(300);
		assertEquals(sent, records("luckMoney", m -> "2".equals(s(m, "type"))).size());
	}

	// ---- points ----

	@Test
	public void pointsAreExchangedForARedPacketAfterConfirming() {
		hourOfDay(10);
		server.list("points").removeIf(p -> "u3".equals(s(p, "userId")));
		add("points", "userId", "u3", "income", 2100, "createdOn", System.currentTimeMillis());
		signIn("wangwu");
		final MyPointsScreen screen = start(MyPointsScreen.class, new Intent());
		await(() -> text(screen, R.id.text_view_my_points_screen_income).equals("2100"));
		assertEquals("达到2500积分就可以兑换30元现金红包了呦~", text(screen, R.id.textview_my_points_screen_hint));
		click(screen, R.id.button_my_points_screen_get);
		MyDialog confirm = (MyDialog) ShadowDialog.getLatestDialog();
		assertEquals("您当前有2100分,可以抵消2000分,兑换20元现金,确定兑换吗？", confirm.getContent().getText().toString());
		confirm.getRight().performClick();
		await(() -> text(screen, R.id.text_view_my_points_screen_income).equals("100"));
		assertFalse(records("luckMoney", m -> "u3".equals(s(m, "userId")) && "积分兑换".equals(s(m, "content"))
				&& m.get("amount").getAsInt() == 20).isEmpty());
	}

	@Test
	public void pointsBelowTheFirstStepOfferNoExchange() {
		hourOfDay(10);
		signIn("lisi");
		final MyPointsScreen screen = start(MyPointsScreen.class, new Intent());
		await(() -> text(screen, R.id.text_view_my_points_screen_income).equals("0"));
		Dialog shown = ShadowDialog.getLatestDialog();
		click(screen, R.id.button_my_points_screen_get);
		assertTrue(ShadowDialog.getLatestDialog() == shown || !(ShadowDialog.getLatestDialog() instanceof MyDialog));
	}

	// ---- feedback ----

	@Test
	public void feedbackTextAndImageReachTheVendor() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		signIn("zhangsan");
		final FeedbackListScreen screen = start(FeedbackListScreen.class, new Intent());
		await(() -> shownText(screen).contains("欢迎使用，有问题请在这里留言。"));
		click(screen, R.id.text_view_feedback_list_screen_submit);
		assertEquals("请输入要发送的内容", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.edit_text_feedback_list_screen_content)).setText("希望增加批量短信功能");
		click(screen, R.id.text_view_feedback_list_screen_submit);
		await(() -> shownText(screen).contains("希望增加批量短信功能"));
		assertFalse(records("feedback", f -> "希望增加批量短信功能".equals(s(f, "content"))).isEmpty());
		// an image from the gallery
		click(screen, R.id.image_button_feedback_list_screen_upload);
		Intent uploadIntent = next(screen);
		final FeedbackImageUploadScreen upload = start(FeedbackImageUploadScreen.class, uploadIntent);
		click(upload, R.id.button_common_image_upload_mode_screen_pick_from_album);
		Intent pick = next(upload);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Shadows.shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		await(upload::isFinishing);
		JsonObject sent = records("feedback", f -> "u1".equals(s(f, "userId")) && "image".equals(s(f, "type"))).get(0);
		assertEquals(photo.length(), server.file(s(sent, "image").replaceAll(".*/", "")).length);
		Intent result = Shadows.shadowOf(upload).getResultIntent();
		Shadows.shadowOf(screen).receiveResult(uploadIntent, 0, result);
		await(() -> shownText(screen).contains("欢迎使用吐槽功能"));
	}

	// ---- more ----

	@Test
	public void moreChecksForUpdatesAndOpensManualAndAbout() {
		records("feedback", f -> "u1".equals(s(f, "userId"))).forEach(f -> f.addProperty("read", false));
		signIn("zhangsan");
		final MoreScreen more = start(MoreScreen.class, new Intent());
		assertEquals("已是最新版本", text(more, R.id.text_view_more_screen_version_text));
		await(() -> more.findViewById(R.id.text_view_more_screen_feedback_dot).getVisibility() == View.VISIBLE);
		click(more, R.id.linear_layout_more_screen_version);
		assertEquals("当前已是最新版.", alertText());
		click(more, R.id.text_view_more_screen_manual);
		ManualScreen manual = start(ManualScreen.class, next(more));
		assertTrue(shownText(manual).contains("功能介绍"));
		assertEquals(List.of(R.drawable.manual_screen_1, R.drawable.manual_screen_2, R.drawable.manual_screen_3, R.drawable.manual_screen_4,
				R.drawable.manual_screen_5, R.drawable.manual_screen_6, R.drawable.manual_screen_7), images(manual));
		click(more, R.id.text_view_more_screen_About);
		AboutScreen about = start(AboutScreen.class, next(more));
		assertTrue(shownText(about).contains("关于我们"));
		assertEquals(List.of(R.drawable.about_us_screen_home), images(about));
		click(more, R.id.linear_layout_more_screen_Opinion);
		assertEquals(FeedbackListScreen.class.getName(), next(more).getComponent().getClassName());
	}

	// ---- the WeChat micro-store ----

	@Test
	public void storeIsSharedWithItsPageAndCode() throws Exception {
		signIn("zhangsan");
		final CarWeStoreScreen store = start(CarWeStoreScreen.class, new Intent());
		await(() -> !text(store, R.id.text_view_car_westore_screen_title).isEmpty());
		assertEquals("示范汽车微店", text(store, R.id.text_view_car_westore_screen_title));
		click(store, R.id.button_car_westore_screen_share);
		Intent share = next(store).getParcelableExtra(Intent.EXTRA_INTENT);
		String link = share.getStringExtra(Intent.EXTRA_TEXT).replaceAll("(?s).*\n", "");
		assertTrue(http(link).contains("春季试驾会"));
		final String[] code = new String[1];
		BranchWechatStoreRemoteService.getInstance().getWechatStoreScanCode(new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> r) {
				code[0] = r.getData();
			}
		});
		await(() -> code[0] != null);
		assertTrue(http(code[0]).startsWith("image/png"));
		// the branch stores
		click(store, R.id.button_car_westore_screen_branch);
		final BranchWechatStoreListScreen branches = start(BranchWechatStoreListScreen.class, next(store));
		await(() -> shownText(branches).contains("示范汽车微店") && !shownText(branches).contains("加载中"));
	}

	// ---- WeChat store conversations ----

	@Test
	public void storeConversationIsReadAndAnswered() {
		records("wechatMsgs", m -> "false".equals(s(m, "fromUser"))).forEach(m -> m.addProperty("read", false));
		signIn("zhangsan");
		final WechatStoreMessageListScreen list = start(WechatStoreMessageListScreen.class, new Intent());
		await(() -> shownText(list).contains("微信用户小明"));
		tapRow(list, R.id.list_view_wechat_user_message_list, "微信用户小明");
		Intent open = next(list);
		assertEquals("w1", open.getStringExtra("storeId"));
		assertTrue(open.getBooleanExtra("hasNoRead", false));
		final WechatStoreDialogListScreen chat = start(WechatStoreDialogListScreen.class, open);
		await(() -> shownText(chat).contains("你好，朗逸现在有优惠吗？"));
		await(() -> records("wechatMsgs", m -> "w1".equals(s(m, "storeId")) && !"true".equals(s(m, "read"))).isEmpty());
		click(chat, R.id.text_view_wechatstore_dialog_list_screen_submit);
		assertEquals("请输入要发送的内容", ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.edit_text_wechatstore_dialog_list_screen_content)).setText("有的，本周优惠五千元");
		click(chat, R.id.text_view_wechatstore_dialog_list_screen_submit);
		// the reply of the app's user on the right, the customer's message on the left
		await(() -> "right".equals(side(chat, "有的，本周优惠五千元")));
		assertEquals("true", s(records("wechatMsgs", m -> "有的，本周优惠五千元".equals(s(m, "content"))).get(0), "fromUser"));
		assertEquals("left", side(chat, "你好，朗逸现在有优惠吗？"));
	}

	/** The side of the chat on which the list's adapter draws the message, or null while it has none. */
	static String side(Activity chat, String content) {
		ListView list = (ListView) chat.findViewById(R.id.list_view_wechatstore_dialog_list_screen);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && shownIn(row).contains(content)) {
				return row.findViewById(R.id.linear_layout_wechatstore_dialog_list_item_left).getVisibility() == View.VISIBLE ? "left" : "right";
			}
		}
		return null;
	}

	// ---- campaign booking records ----

	@Test
	public void bookedCustomersAreMarkedAsCome() {
		records("bookings", b -> true).forEach(b -> b.remove("comein"));
		server.list("leads").removeIf(l -> "l12".equals(s(l, "id")));
		add("leads", "id", "l12", "userId", "u1", "companyId", "c1", "name", "周杰", "phone", "13900000012", "status", "有效");
		if (records("bookings", b -> "bk12".equals(s(b, "id"))).isEmpty()) {
			add("bookings", "id", "bk12", "campaignId", "m1", "name", "周杰", "phone", "13900000012");
		}
		signIn("zhangsan");
		final BookRecordListScreen records = start(BookRecordListScreen.class, new Intent());
		await(() -> shownText(records).contains("春季试驾会"));
		assertTrue(shownText(records).contains("预约记录\n进行中\n已结束\n"));
		tapRow(records, R.id.list_view_book_record_in_progess_list_fragment, "春季试驾会");
		Intent open = next(records);
		assertEquals("m1", open.getStringExtra("key_book_record_detail_campaign_id"));
		final BookRecordDetailScreen detail = start(BookRecordDetailScreen.class, open);
		await(() -> shownText(detail).contains("路人甲"));
		// a booked lead opens as a lead, or becomes a customer
		View lead = rowOf(detail, R.id.list_view_book_record_detail_screen, "周杰");
		assertEquals("线索", ((TextView) lead.findViewById(R.id.text_view_book_record_detail_list_item_status)).getText().toString());
		lead.findViewById(R.id.linear_layout_book_record_detail_list_item_info).performClick();
		final Intent[] leadOpened = new Intent[1];
		await(() -> (leadOpened[0] = next(detail)) != null);
		assertEquals(SaleLeadInfoNewScreen.class.getName(), leadOpened[0].getComponent().getClassName());
		lead.findViewById(R.id.button_book_record_detail_list_item_ok).performClick();
		assertEquals("l12", next(detail).getStringExtra("key_sale_lead_id"));
		click(detail, R.id.button_book_record_detail_screen_comein);
		assertEquals("请选择要参加的客户", alertText());
		tapRow(detail, R.id.list_view_book_record_detail_screen, "路人甲");
		click(detail, R.id.button_book_record_detail_screen_comein);
		await(() -> "true".equals(s(records("bookings", b -> "bk2".equals(s(b, "id"))).get(0), "comein")));
		assertFalse(records("bookings", b -> "bk1".equals(s(b, "id"))).get(0).has("comein"));
		// the ended campaigns are on the second tab
		click(records, R.id.textview_gameover);
		await(() -> {
			// the pager slides (and reports the page) as it is drawn
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			View root = records.getWindow().getDecorView();
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
			return shownText(records).contains("冬季促销");
		});
	}

	/** A booked customer lost after ordering opens on the ordered customer's screen. */
	@Test
	public void lostOrderedCustomerOpensAsOrdered() {
		if (records("customers", c -> "cu19".equals(s(c, "id"))).isEmpty()) {
			add("customers", "id", "cu19", "companyId", "c1", "consultant_id", "u1", "consultant", "张三", "name", "钱七",
					"phone", "13900000019", "status", "战败客户", "loseSource", "订车客户", "saleEventId", "e19");
			add("bookings", "id", "bk19", "campaignId", "m19", "name", "钱七", "phone", "13900000019");
		}
		signIn("zhangsan");
		final BookRecordDetailScreen detail = start(BookRecordDetailScreen.class,
				new Intent().putExtra("key_book_record_detail_campaign_id", "m19"));
		await(() -> shownText(detail).contains("钱七"));
		rowOf(detail, R.id.list_view_book_record_detail_screen, "钱七").findViewById(R.id.linear_layout_book_record_detail_list_item_info).performClick();
		final Intent[] open = new Intent[1];
		await(() -> (open[0] = next(detail)) != null);
		assertEquals(CustomerInfoBookingNewScreen.class.getName(), open[0].getComponent().getClassName());
	}
}
