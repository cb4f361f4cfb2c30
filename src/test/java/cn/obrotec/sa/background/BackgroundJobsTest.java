package cn.obrotec.sa.background;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RadioButton;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.TestBase;
import cn.obrotec.sa.app.service.base.DictAppService;
import cn.obrotec.sa.app.service.lead.CustomerAppService;
import cn.obrotec.sa.app.service.lead.HistoryImageAppService;
import cn.obrotec.sa.app.service.lead.VoiceRecordAppService;
import cn.obrotec.sa.dao.ArriveTaskDao;
import cn.obrotec.sa.dao.CustomerDao;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.dao.RetouchTask;
import cn.obrotec.sa.dao.RetouchTaskDao;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.Sms;
import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.MeHistoryCustomerDetailScreen;
import cn.obrotec.sa.ui.PubMsgDetailScreen;
import cn.obrotec.sa.ui.PubMsgPopWindow;
import cn.obrotec.sa.util.PreferencesUtil;

import com.example.myphone.R;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Session bootstrap, two-way sync, network changes, dictionaries, uploads, push, boot and reminders. */
// OkHttp 3.2 inside the Qiniu SDK can't read Conscrypt's trust manager on the JVM; the JDK's TLS it can.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends TestBase {

	@Before
	public void proxyUploads() {
		// The Qiniu SDK posts to its own host; the JVM proxy sends that to the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void end() throws Exception {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static DaoSession db() {
		return App.getDaoSession();
	}

	static String phone() {
		return String.format("1374%07d", unique());
	}

	/** An intention customer created offline (not yet synced). */
	static Customer customer(String phone) {
		Customer c = new Customer();
		c.setName("离线客户");
		c.setPhone(phone);
		c.setSex("男");
		c.setStatus("有效客户");
		c.setConsultantId("u1");
		c.setUserId("u1");
		c.setCreatedOn(new Date());
		c.setIsSync(false);
		CustomerService.getInstance().save(c);
		return c;
	}

	/** An unsynced contact of today that plans a call today and a visit tomorrow. */
	static History history(Customer c, String images) {
		History h = new History();
		h.setCustomer(c);
		h.setUserId("u1");
		h.setUserPhone("13800000001");
		h.setContactOn(new Date());
		h.setReason("去电");
		h.setDescription("离线记录");
		h.setRetouchOn(new Date());
		h.setShopVisitOn(new Date(System.currentTimeMillis() + 86400000L));
		h.setImages(images);
		h.setIsSync(false);
		HistoryService.getInstance().save(h);
		return h;
	}

	static JsonObject serverRecord(String coll, String key, String value) {
		for (JsonObject o : new ArrayList<>(server.list(coll))) {
			if (o.has(key) && value.equals(o.get(key).getAsString())) {
				return o;
			}
		}
		return null;
	}

	static List<Intent> startedServices() {
		List<Intent> all = new ArrayList<>();
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
			all.add(i);
		}
		return all;
	}

	static Intent started(List<Intent> services, Class<?> type) {
		for (Intent i : services) {
			if (i.getComponent().getClassName().equals(type.getName())) {
				return i;
			}
		}
		return null;
	}

	static void run(Class<? extends android.app.Service> type, Intent intent) {
		Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}

	static File file(String name, String text) throws Exception {
		File f = new File(Constants.BASE_PATH, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	// ---- the main screen's session bootstrap ----

	@Test
	public void mainScreenRefreshesUserAndPopsUnreadNotice() {
		signIn("zhangsan");
		String id = "pm" + unique();
		server.list("pubMsgs").add(pubMsg(id, "门店通知"));
		App.getUser_2().setPhone("stale");
		App.setUser(App.getUser_2());

		MainScreen main = start(MainScreen.class, new Intent());
		Intent[] pop = new Intent[1];
		await(() -> (pop[0] != null || (pop[0] = next(main)) != null) && "13800000001".equals(App.getUser_2().getPhone()));
		assertEquals(PubMsgPopWindow.class.getName(), pop[0].getComponent().getClassName());
		assertEquals(id, pop[0].getStringExtra("key_pubmsg_id"));
		PubMsgPopWindow window = start(PubMsgPopWindow.class, pop[0]);
		await(() -> text(window, R.id.text_view_pub_msg_popwindow_title).equals("门店通知")
				&& serverRecord("pubMsgs", "id", id).has("readBy"));
	}

	static JsonObject pubMsg(String id, String title) {
		JsonObject p = new JsonObject();
		p.addProperty("id", id);
		p.addProperty("_id", id);
		p.addProperty("companyId", "c1");
		p.addProperty("title", title);
		p.addProperty("content", "<p>" + title + "</p>");
		p.addProperty("signature", "销售部");
		p.addProperty("publishOn", "2099-01-01T00:00:00.000Z");
		return p;
	}

	@Test
	public void refusedSessionLogsOut() {
		signIn("zhangsan");
		App.setToken("expired");
		MainScreen main = start(MainScreen.class, new Intent());
		await(() -> App.getToken().isEmpty());
		assertNull(App.getUser_2());
		await(main::isFinishing);
	}

	// ---- two-way sync ----

	@Test
	public void mainScreenSyncUploadsOfflineRecordsThenDownloadsTasks() {
		signIn("zhangsan");
		String phone = phone();
		Customer c = customer(phone);
		History h = history(c, null);
		Sms sms = new Sms();
		sms.setTitle("离线模板" + phone);
		sms.setContent("欢迎到店");
		sms.setIsSync(false);
		db().getSmsDao().insert(sms);

		MainScreen main = start(MainScreen.class, new Intent());
		Intent sync = started(startedServices(), CustomerAppService.class);
		assertEquals("action_main_screen_sync", sync.getAction());
		run(CustomerAppService.class, sync);
		await(() -> HistoryService.getInstance().load(h.getId()).getRemoteId() != null
				&& db().getArriveTaskDao().queryBuilder().where(ArriveTaskDao.Properties.RemoteCustomerId.eq(String.valueOf(c.getRemoteId()))).count() == 1);
		JsonObject card = serverRecord("customers", "phone", phone);
		assertEquals("u1", card.get("consultant_id").getAsString());
		assertEquals(c.getRemoteId(), card.get("id").getAsString());
		assertEquals(h.getRemoteId(), serverRecord("histories", "customerId", c.getRemoteId()).get("id").getAsString());
		assertEquals(serverRecord("smsTemplates", "title", sms.getTitle()).get("id").getAsString(), db().getSmsDao().load(sms.getId()).getRemoteId());
	}

	/** Wi-Fi also brings retouch tasks down, mobile data only uploads, and a number the server holds is dropped and notified. */
	@Test
	public void syncActionsAndServerDuplicates() throws Exception {
		signIn("zhangsan");
		Customer c = customer(phone());
		history(c, null);
		SaleLead lead = new SaleLead();
		lead.setName("离线线索");
		lead.setPhone(phone());
		lead.setIsSync(false);
		db().getSaleLeadDao().insert(lead);
		run(CustomerAppService.class, new Intent(app(), CustomerAppService.class).setAction("action_to_3g_sync"));
		await(() -> c.getRemoteId() != null && HistoryService.getInstance().listUnSync().isEmpty() && lead.getRemoteId() != null);
		assertEquals(lead.getRemoteId(), serverRecord("leads", "phone", lead.getPhone()).get("id").getAsString());
		drain();
		assertEquals(0, db().getRetouchTaskDao().queryBuilder().where(RetouchTaskDao.Properties.RemoteCustomerId.eq(c.getRemoteId())).count());

		customer(c.getPhone());
		run(CustomerAppService.class, new Intent(app(), CustomerAppService.class).setAction("action_to_wifi_sync"));
		await(() -> db().getRetouchTaskDao().queryBuilder().where(RetouchTaskDao.Properties.RemoteCustomerId.eq(c.getRemoteId())).count() == 1);
		assertEquals(1, db().getCustomerDao().queryBuilder().where(CustomerDao.Properties.Phone.eq(c.getPhone())).count());
		NotificationManager nm = (NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		String shown = shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT);
		assertTrue(shown, shown.contains(c.getPhone()) && shown.contains("已建卡"));
	}

	// ---- network changes ----

	@Test
	public void networkChangesStartTheirSyncs() {
		signIn("zhangsan");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		startedServices();

		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		List<Intent> onWifi = startedServices();
		assertEquals("action_to_wifi_sync", started(onWifi, CustomerAppService.class).getAction());
		assertNotNull(started(onWifi, DictAppService.class));
		assertNotNull(started(onWifi, VoiceRecordAppService.class));
		assertNotNull(started(onWifi, HistoryImageAppService.class));

		// the same network again starts nothing; mobile data only syncs customers
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertNull(started(startedServices(), CustomerAppService.class));
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		List<Intent> onMobile = startedServices();
		assertEquals("action_to_3g_sync", started(onMobile, CustomerAppService.class).getAction());
		assertNull(started(onMobile, DictAppService.class));
	}

	static NetworkInfo network(int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	// ---- dictionaries ----

	@Test
	public void dictionariesFillTheLocalTables() {
		signIn("zhangsan");
		run(DictAppService.class, new Intent(app(), DictAppService.class));
		await(() -> db().getAgeGroupDao().count() == server.list("ages").size()
				&& db().getCreateReasonDao().count() == server.list("createReasons").size()
				&& db().getLoseReasonDao().count() == server.list("loseReasons").size()
				&& db().getOrderLoseReasonDao().count() > 0
				&& db().getWillingLevelDao().count() == server.list("willingLevels").size()
				&& db().getStageLabelsDao().count() == server.list("phases").size()
				&& db().getProfessionDao().count() == server.list("professions").size()
				&& db().getBrandDao().count() == server.list("brands").size()
				&& db().getSerialDao().count() == server.list("serials").size()
				&& db().getMarketingCampaignDao().count() == server.list("campaigns").size()
				&& PreferencesUtil.getString("sp_cities_info_key") != null);
		WillingLevel a = null;
		for (WillingLevel w : db().getWillingLevelDao().loadAll()) {
			a = "A".equals(w.getName()) ? w : a;
		}
		assertEquals("1,3,7", a.getDay());
	}

	// ---- uploads ----

	@Test
	public void pendingRecordingsAndPhotosGoUp() throws Exception {
		signIn("zhangsan");
		String old = "u1_" + (System.currentTimeMillis() - 3600000) + ".amr";
		String recent = "u1_" + System.currentTimeMillis() + ".amr";
		file(old, "voice-old");
		file(recent, "voice-new");
		VoiceRecordService.getInstance().save(new VoiceRecord(old, 30, false, false, null));
		VoiceRecordService.getInstance().save(new VoiceRecord(recent, 5, false, false, null));
		run(VoiceRecordAppService.class, new Intent(app(), VoiceRecordAppService.class));
		await(() -> VoiceRecordService.getInstance().load(old).getIsSync());
		assertArrayEquals("voice-old".getBytes("UTF-8"), server.file(old));
		// recordings of the last 10 minutes wait
		assertFalse(VoiceRecordService.getInstance().load(recent).getIsSync());
		assertNull(server.file(recent));

		File photo = file("p.jpg", "photo-bytes");
		HistoryImage hi = new HistoryImage("u1_" + unique(), photo.getPath(), false, false, null);
		HistoryImageService.getInstance().save(hi);
		Customer c = customer(phone());
		History h = history(c, hi.getName());
		run(HistoryImageAppService.class, new Intent(app(), HistoryImageAppService.class));
		await(() -> HistoryImageService.getInstance().load(hi.getName()).getIsSync()
				&& HistoryService.getInstance().load(h.getId()).getRemoteId() != null);
		assertArrayEquals("photo-bytes".getBytes("UTF-8"), server.file(hi.getName()));
		JsonObject stored = serverRecord("histories", "id", h.getRemoteId());
		assertEquals(hi.getName(), stored.getAsJsonArray("photo").get(0).getAsJsonObject().get("name").getAsString());
	}

	// ---- push ----

	@Test
	public void pushMessagesOpenTheirScreens() {
		signIn("zhangsan");
		String id = "pm" + unique();
		server.list("pubMsgs").add(pubMsg(id, "推送公告"));
		PushAgent push = PushAgent.getInstance(app());
		UMessage custom = new UMessage();
		custom.custom = id;
		push.deliver(custom, false);
		ShadowLooper.idleMainLooper();
		Intent pop = shadowOf(app()).getNextStartedActivity();
		assertEquals(PubMsgPopWindow.class.getName(), pop.getComponent().getClassName());
		assertTrue((pop.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		PubMsgPopWindow window = start(PubMsgPopWindow.class, pop);
		await(() -> text(window, R.id.text_view_pub_msg_popwindow_title).equals("推送公告"));

		Intent detail = clicked(push, "公告", id);
		assertEquals(PubMsgDetailScreen.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getStringExtra("key_pubmsg_id"));
		assertEquals(MainScreen.class.getName(), clicked(push, "retouchTask", null).getComponent().getClassName());
		assertEquals(MeHistoryCustomerDetailScreen.class.getName(), clicked(push, "customerChange", null).getComponent().getClassName());
	}

	static Intent clicked(PushAgent push, String key1, String key2) {
		UMessage msg = new UMessage();
		msg.extra = key2 == null ? Map.of("key1", key1) : Map.of("key1", key1, "key2", key2);
		push.deliver(msg, true);
		return shadowOf(app()).getNextStartedActivity();
	}

	/** A notice push without its id opens nothing; an empty custom message closes the popup. */
	@Test
	public void pushWithoutIdOpensNothing() {
		signIn("zhangsan");
		PushAgent push = PushAgent.getInstance(app());
		assertNull(clicked(push, "公告", null));
		UMessage empty = new UMessage();
		empty.custom = "";
		push.deliver(empty, false);
		ShadowLooper.idleMainLooper();
		PubMsgPopWindow window = start(PubMsgPopWindow.class, shadowOf(app()).getNextStartedActivity());
		assertEquals("数据传输失败", ShadowToast.getTextOfLatestToast());
		assertTrue(window.isFinishing());
	}

	// ---- boot, periodic sync and reminders ----

	@Test
	public void bootSchedulesSyncAndRemindersThatOpenTheTaskTab() throws Exception {
		signIn("zhangsan");
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		AlarmManager am = (AlarmManager) app().getSystemService(android.content.Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(3, alarms.size());
		startedServices();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			alarm.operation.send();
		}
		ShadowLooper.idleMainLooper();
		assertEquals("action_sync_notify", started(startedServices(), CustomerAppService.class).getAction());

		// with a task due today the reminder is posted, and tapping it opens the retouch tab of the running main screen
		RetouchTask task = new RetouchTask();
		task.setId("rt" + unique());
		task.setUserId("u1");
		task.setStatus("未完成");
		task.setScheduleDate(new Date());
		db().getRetouchTaskDao().insert(task);
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			if ("action_notify_retouch".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				alarm.operation.send();
			}
		}
		ShadowLooper.idleMainLooper();
		NotificationManager nm = (NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(2001);
		assertTrue(n.extras.getString(Notification.EXTRA_TEXT).contains("回访任务"));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainScreen.class.getName(), open.getComponent().getClassName());
		ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class, new Intent()).setup();
		((RadioButton) main.get().findViewById(R.id.radio_button_main_screen_customer)).setChecked(true);
		main.newIntent(open);
		ShadowLooper.idleMainLooper();
		assertTrue(((RadioButton) main.get().findViewById(R.id.radio_button_main_screen_task)).isChecked());
		assertTrue(((RadioButton) main.get().findViewById(R.id.radio_button_task_fragment_retouch)).isChecked());
	}

	/** Signed out, the alarms start no sync and post no reminder. */
	@Test
	public void signedOutAlarmsDoNothing() throws Exception {
		App.setToken("");
		new cn.obrotec.sa.receiver.BootCompletedBroadcastReceiver().onReceive(app(), new Intent("action_sync_notify"));
		new cn.obrotec.sa.receiver.BootCompletedBroadcastReceiver().onReceive(app(), new Intent("action_notify_retouch"));
		assertNull(started(startedServices(), CustomerAppService.class));
		NotificationManager nm = (NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}
}
