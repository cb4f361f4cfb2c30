package cn.obrotec.sa.calls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.TestBase;
import cn.obrotec.sa.app.service.contact.PhoneFirstAppService;
import cn.obrotec.sa.app.service.voip.VoipAppService;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.Sms;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.SMSService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CallBackWaitScreen;
import cn.obrotec.sa.ui.HistoryFormScreen;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.ui.SMSFormScreen;
import cn.obrotec.sa.ui.SMSListScreen;
import cn.obrotec.sa.ui.SMSSendScreen;
import cn.obrotec.sa.ui.SMSTemplateListScreen;
import cn.obrotec.sa.ui.SmsCustomerImportScreen;
import cn.obrotec.sa.ui.adapter.CustomerDealListAdapter;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Direct and call-back calls, call capture, sending SMS, SMS templates. */
@RunWith(RobolectricTestRunner.class)
public class CallSmsJobsTest extends TestBase {

	/** The phone's call log and SMS store (content providers Robolectric lacks); rows keep their authority. */
	public static class PhoneStore extends ContentProvider {
		static final List<ContentValues> rows = Collections.synchronizedList(new ArrayList<>());

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			if ("mms-sms".equals(uri.getAuthority())) {
				c.addRow(new Object[] {7L});
			}
			synchronized (rows) {
				for (ContentValues v : rows) {
					if (uri.getAuthority().equals(v.getAsString("authority"))) {
						c.addRow(Arrays.stream(projection).map(v::get).toArray());
					}
				}
			}
			return c;
		}

		public Uri insert(Uri uri, ContentValues values) {
			ContentValues v = new ContentValues(values);
			v.put("authority", uri.getAuthority());
			rows.add(v);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	TelephonyManager phone;
	ServiceController<PhoneFirstAppService> capture;

	@Before
	public void phone() {
		PhoneStore.rows.clear();
		for (String authority : new String[] {"call_log", "sms", "mms-sms"}) {
			Robolectric.buildContentProvider(PhoneStore.class).create(authority);
		}
		phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The call capture's flags are static: a running capture would hide the next test's start. */
	@After
	public void stopCapture() {
		if (capture != null) {
			capture.destroy();
		}
	}

	/** The server's customer, kept locally as the customer lists' sync keeps it. */
	static Customer customer(String remoteId) {
		final Object[] got = new Object[1];
		CustomerRemoteService.getInstance().queryById(remoteId, new AsyncCallBack<Response<CustomerDTO>>() {
			@Override
			public void onSuccess(Response<CustomerDTO> r) {
				got[0] = r.getData();
			}
		});
		await(() -> got[0] != null);
		return CustomerService.getInstance().sync(Collections.singletonList((CustomerDTO) got[0]), 0).get(0);
	}

	/** A row of the deal customers' list, with its phone and SMS buttons. */
	static View row(Activity host, Customer c) {
		return new CustomerDealListAdapter(host, new ArrayList<>(Collections.singletonList(c)), null).getView(0, null, new FrameLayout(host));
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	static JsonObject serverRow(String collection, Predicate<JsonObject> which) {
		return server.list(collection).stream().filter(which).findFirst().orElse(null);
	}

	static Intent waitFor(ContextWrapper a) {
		final Intent[] got = new Intent[1];
		await(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
		return got[0];
	}

	/** Clicks the first row whose item matches, once the list shows one. */
	static void clickItem(ListView list, Predicate<Object> which) {
		final int[] at = {-1};
		await(() -> {
			for (int p = 0; p < list.getCount() && at[0] < 0; p++) {
				at[0] = list.getItemAtPosition(p) != null && which.test(list.getItemAtPosition(p)) ? p : -1;
			}
			return at[0] >= 0;
		});
		list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], list.getItemIdAtPosition(at[0]));
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** A customer row opens the call choice; the call-back line makes the server call, then polls its status. */
	@Test
	public void callBackLineCallsThroughTheServerAndPollsTheStatus() {
		signIn("zhangsan");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		row(host, customer("cu1")).findViewById(R.id.image_button_customer_deal_list_item_phone).performClick();
		Intent choice = next(host);
		assertEquals(PhoneCallModeScreen.class.getName(), choice.getComponent().getClassName());
		assertEquals("from_customer_list", choice.getStringExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM));
		assertEquals("cu1", choice.getStringExtra("key_customer_remote_id"));
		assertEquals("e1", choice.getStringExtra("key_customer_saleevent_id"));

		PhoneCallModeScreen mode = start(PhoneCallModeScreen.class, choice);
		click(mode, R.id.image_Button_phone_call_mode_screen_smart360);
		assertEquals(CallBackWaitScreen.class.getName(), waitFor(mode).getComponent().getClassName());
		Intent poll = shadowOf(mode).getNextStartedService();
		String historyId = poll.getStringExtra("key_remote_history_id");
		assertEquals(historyId, PreferencesUtil.getString("sp_voipcall_history_remote_id"));
		assertEquals("13900000001", PreferencesUtil.getString("sp_voipcall_customer_phone"));
		JsonObject history = serverRow("histories", h -> historyId.equals(str(h, "id")));
		assertEquals("cu1", str(history, "customerId"));
		assertFalse(history.has("callOn"));

		// the bridged call lands in the call log; the service's next poll reports it and hears "connected"
		ContentValues call = new ContentValues();
		call.put("authority", "call_log");
		call.put(CallLog.Calls.DATE, System.currentTimeMillis());
		call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		call.put(CallLog.Calls.DURATION, 42);
		PhoneStore.rows.add(call);
		Robolectric.buildService(VoipAppService.class, poll).create().startCommand(0, 1);
		await(() -> PreferencesUtil.getInt("key_voip_call_status", 0) == 2);
		assertTrue(history.has("callOn"));
	}

	/** For a lead: no SIM refuses the line; with one, the lead's call-back starts no polling; the plain call dials. */
	@Test
	public void leadCallNeedsASimForTheLineAndDialsDirectly() {
		signIn("zhangsan");
		Intent choice = new Intent(RuntimeEnvironment.getApplication(), PhoneCallModeScreen.class)
				.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_SALELEAD)
				.putExtra("key_customer_phone", "13900000011").putExtra("key_sale_lead_id", "l1");
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		PhoneCallModeScreen mode = start(PhoneCallModeScreen.class, choice);
		assertEquals("无SIM卡或SIM卡出错！", text(mode, R.id.text_view_phone_call_mode_screen_tips));
		int histories = server.list("histories").size();
		click(mode, R.id.image_Button_phone_call_mode_screen_smart360);
		assertEquals("请确认sim卡是否插入或者sim卡暂时不可用！", ShadowToast.getTextOfLatestToast());
		assertFalse(mode.isFinishing());

		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		click(mode, R.id.image_Button_phone_call_mode_screen_smart360);
		assertEquals(CallBackWaitScreen.class.getName(), waitFor(mode).getComponent().getClassName());
		assertNull(shadowOf(mode).getNextStartedService());
		String historyId = PreferencesUtil.getString("sp_voipcall_history_remote_id");
		assertEquals("l1", serverRow("histories", h -> historyId.equals(str(h, "id"))).get("saleLeadId").getAsString());
		assertEquals(histories + 1, server.list("histories").size());

		mode = start(PhoneCallModeScreen.class, choice);
		click(mode, R.id.image_Button_phone_call_mode_screen_telephone);
		Intent dial = next(mode);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900000011", dial.getDataString());
	}

	static TextView card(String name) {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			TextView t = v.findViewById(R.id.text_view_customer_window_max_name);
			if (t != null && name.equals(t.getText().toString())) {
				return t;
			}
		}
		return null;
	}

	/** An outgoing call to a customer shows the card, is recorded and stored, and opens the follow-up form. */
	@Test
	public void outgoingCallToACustomerIsRecordedAndPromptsAFollowUp() throws Exception {
		signIn("zhangsan");
		Customer c = customer("cu1");
		Context app = RuntimeEnvironment.getApplication();
		Intent dialled = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+86 139-0000-0001");
		app.sendBroadcast(dialled);
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PhoneFirstAppService.class.getName(), started.getComponent().getClassName());
		assertNull("the service was not running yet", card("李雷"));
		capture = Robolectric.buildService(PhoneFirstAppService.class, started).create().startCommand(0, 1);
		PhoneFirstAppService service = capture.get();

		app.sendBroadcast(dialled);
		ShadowLooper.idleMainLooper();
		assertNotNull(card("李雷"));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		ShadowLooper.idleMainLooper();
		// the recorder's file, as the microphone would have filled it
		Field f = PhoneFirstAppService.class.getDeclaredField("recorder");
		f.setAccessible(true);
		String voice = shadowOf((MediaRecorder) f.get(service)).getOutputPath();
		try (FileOutputStream out = new FileOutputStream(voice)) {
			out.write(new byte[] {1, 2, 3});
		}
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		ShadowLooper.idleMainLooper();
		assertNull(card("李雷"));

		Intent form = shadowOf(service).getNextStartedActivity();
		assertEquals(HistoryFormScreen.class.getName(), form.getComponent().getClassName());
		assertEquals("value_reason_out", form.getStringExtra("key_reason"));
		History h = HistoryService.getInstance().load(form.getLongExtra("key_id", 0));
		assertEquals(c.getId(), h.getCustomerId());
		assertEquals("去电", h.getReason());
		assertNull(h.getRemoteId());
		assertTrue(voice.endsWith(h.getVoiceRecord().getName()));
		HistoryFormScreen screen = start(HistoryFormScreen.class, form);
		assertFalse(screen.isFinishing());
	}

	/** On the call-back line: its ring closes the wait popup, the call is kept under the server's history; a stranger's call is not. */
	@Test
	public void callBackRingIsCapturedUnderTheServersHistory() {
		signIn("zhangsan");
		Customer c = customer("cu2");
		capture = Robolectric.buildService(PhoneFirstAppService.class).create();
		PhoneFirstAppService service = capture.get();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		row(host, c).findViewById(R.id.image_button_customer_deal_list_item_phone).performClick();
		PhoneCallModeScreen mode = start(PhoneCallModeScreen.class, next(host));
		click(mode, R.id.image_Button_phone_call_mode_screen_smart360);
		CallBackWaitScreen wait = start(CallBackWaitScreen.class, waitFor(mode));
		String historyId = PreferencesUtil.getString("sp_voipcall_history_remote_id");

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "02566668888");
		ShadowLooper.idleMainLooper();
		assertTrue(wait.isFinishing());
		assertNull(PreferencesUtil.getString("sp_voipcall_history_remote_id"));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Intent form = waitFor(service);
		History h = HistoryService.getInstance().load(form.getLongExtra("key_id", 0));
		assertEquals(historyId, h.getRemoteId());
		assertEquals(c.getId(), h.getCustomerId());
		assertEquals("value_reason_out", form.getStringExtra("key_reason"));
		assertTrue(serverRow("histories", x -> historyId.equals(str(x, "id"))).has("callOn"));

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "02566669999");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		settle(300);
		assertNull(shadowOf(service).getNextStartedActivity());
	}

	/** From a customer row, a template and a second recipient are picked; the SMS goes out and is logged. */
	@Test
	public void smsWithATemplateGoesToThePickedCustomersAndIsLogged() {
		signIn("zhangsan");
		Customer c = customer("cu1");
		customer("cu2");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		row(host, c).findViewById(R.id.image_view_customer_deal_list_item_sms).performClick();
		SMSSendScreen send = start(SMSSendScreen.class, next(host));
		assertEquals("李雷", text(send, R.id.edit_text_sms_send_screen_send_object));

		click(send, R.id.text_view_sms_send_screen_templates);
		Intent pickTemplate = next(send);
		SMSTemplateListScreen templates = start(SMSTemplateListScreen.class, pickTemplate);
		ListView list = templates.findViewById(R.id.list_view_sms_list_screen);
		await(() -> list.getAdapter() != null && list.getCount() > 3);
		clickItem(list, o -> "试驾邀请".equals(((Sms) o).getTitle()));
		shadowOf(send).receiveResult(pickTemplate, shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
		String body = "您好，本周末有试驾活动，欢迎到店体验。张三";
		assertEquals(body, text(send, R.id.edit_text_sms_send_screen_content));

		click(send, R.id.text_view_sms_send_screen_add);
		Intent pickCustomers = next(send);
		assertEquals(Collections.singletonList("13900000001"), pickCustomers.getStringArrayListExtra("key_customer_phone"));
		SmsCustomerImportScreen importScreen = start(SmsCustomerImportScreen.class, pickCustomers);
		ListView customers = importScreen.findViewById(R.id.list_view_sms_customer_import_screen);
		await(() -> customers.getAdapter() != null);
		assertEquals("已选中1项", text(importScreen, R.id.text_view_sms_customer_import_screen_tv));
		clickItem(customers, o -> "王芳".equals(((Customer) o).getName()));
		click(importScreen, R.id.button_sms_customer_import_screen_save);
		shadowOf(send).receiveResult(pickCustomers, shadowOf(importScreen).getResultCode(), shadowOf(importScreen).getResultIntent());
		assertEquals("李雷,王芳", text(send, R.id.edit_text_sms_send_screen_send_object));

		click(send, R.id.button_sms_send_screen_send);
		Set<String> to = PhoneStore.rows.stream().filter(v -> "sms".equals(v.getAsString("authority")) && body.equals(v.getAsString("body")))
				.map(v -> v.getAsString("address")).collect(Collectors.toSet());
		assertEquals(new HashSet<>(Arrays.asList("13900000001", "13900000002")), to);
		assertEquals(body, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		await(send::isFinishing);
		for (String id : new String[] {"cu1", "cu2"}) {
			assertNotNull(serverRow("histories", h -> id.equals(str(h, "customerId")) && "短信".equals(str(h, "reason"))
					&& body.equals(str(h, "description"))));
		}
	}

	/** The checks: a text-less SMS is refused, and so is one without recipients; nothing is sent. */
	@Test
	public void smsNeedsTextAndRecipients() {
		signIn("zhangsan");
		SMSSendScreen send = start(SMSSendScreen.class, new Intent().putExtra("key_customer_name", "李雷").putExtra("key_customer_phone", "13900000001"));
		click(send, R.id.button_sms_send_screen_send);
		assertEquals("请输入短信内容 ，请确认", ShadowToast.getTextOfLatestToast());
		assertTrue(send.findViewById(R.id.button_sms_send_screen_send).isEnabled());

		send = start(SMSSendScreen.class, new Intent().putStringArrayListExtra("key_customer_phone_list", new ArrayList<>()));
		type(send, R.id.edit_text_sms_send_screen_content, "生日快乐！");
		click(send, R.id.button_sms_send_screen_send);
		assertEquals("发送对象不能为空，请输入", ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
		assertTrue(PhoneStore.rows.isEmpty());
	}

	/** The Me tab's SMS entry lists the templates; one is added, edited and deleted, locally and on the server. */
	@Test
	public void templateIsAddedEditedAndDeleted() {
		signIn("zhangsan");
		MainScreen main = start(MainScreen.class, new Intent());
		((RadioGroup) main.findViewById(R.id.main_tab)).getChildAt(3).performClick();
		ShadowLooper.idleMainLooper();
		GridView grid = main.findViewById(R.id.gridview_me);
		grid.performItemClick(grid.getChildAt(9), 9, 9);
		Intent opened;
		do {
			opened = next(main);
		} while (!SMSListScreen.class.getName().equals(opened.getComponent().getClassName()));
		SMSListScreen screen = start(SMSListScreen.class, opened);
		ListView list = screen.findViewById(R.id.list_view_sms_list_screen);
		// the server's templates replace the empty local list, and its loading note goes
		await(() -> list.getAdapter() != null && list.getCount() > 2 && !shownText(screen).contains("从服务器同步中"));

		click(screen, R.id.text_view_sms_list_screen_add_sms);
		Intent add = next(screen);
		SMSFormScreen form = start(SMSFormScreen.class, add);
		type(form, R.id.edit_text_sms_list_screen_title, "交车提醒");
		type(form, R.id.edit_text_sms_list_screen_content, "您的新车已到店，");
		type(form, R.id.edit_text_sms_list_screen_sign, "张三");
		click(form, R.id.button_sms_list_screen_save);
		await(form::isFinishing);
		JsonObject saved = serverRow("smsTemplates", t -> "交车提醒".equals(str(t, "title")));
		assertEquals("张三", str(saved, "signature"));
		shadowOf(screen).receiveResult(add, shadowOf(form).getResultCode(), null);
		await(() -> SMSService.getInstance().loadAll().stream().anyMatch(s -> str(saved, "id").equals(s.getRemoteId())));

		clickItem(list, o -> "交车提醒".equals(((Sms) o).getTitle()));
		form = start(SMSFormScreen.class, next(screen));
		assertEquals("您的新车已到店，", text(form, R.id.edit_text_sms_list_screen_content));
		type(form, R.id.edit_text_sms_list_screen_content, "您的新车已到店，请来提车。");
		click(form, R.id.button_sms_list_screen_save);
		await(form::isFinishing);
		assertEquals("您的新车已到店，请来提车。", str(saved, "content"));

		clickItem(list, o -> "交车提醒".equals(((Sms) o).getTitle()));
		form = start(SMSFormScreen.class, next(screen));
		click(form, R.id.image_button_sms_list_screen_delete);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(form::isFinishing);
		assertNull(serverRow("smsTemplates", t -> "交车提醒".equals(str(t, "title"))));
		assertTrue(SMSService.getInstance().loadAll().stream().noneMatch(s -> "交车提醒".equals(s.getTitle())));
	}

	/** The checks: a template without title is refused; content and signature together stop at 300 characters. */
	@Test
	public void templateNeedsATitleAndStopsAt300Characters() {
		signIn("zhangsan");
		SMSFormScreen form = start(SMSFormScreen.class, new Intent());
		int templates = server.list("smsTemplates").size();
		type(form, R.id.edit_text_sms_list_screen_content, "内容");
		click(form, R.id.button_sms_list_screen_save);
		assertEquals("标题不能为空，请输入", ShadowToast.getTextOfLatestToast());
		assertTrue(form.findViewById(R.id.button_sms_list_screen_save).isEnabled());
		assertEquals(0, SMSService.getInstance().count());

		type(form, R.id.edit_text_sms_list_screen_sign, "张三");
		EditText content = form.findViewById(R.id.edit_text_sms_list_screen_content);
		content.setText(String.join("", Collections.nCopies(298, "字")));
		content.setSelection(298);
		content.getText().append("多");
		assertEquals("短信内容及签名最多只能输入300个字", ShadowToast.getTextOfLatestToast());
		assertEquals(298, content.length());
		settle(200);
		assertEquals(templates, server.list("smsTemplates").size());
	}
}
