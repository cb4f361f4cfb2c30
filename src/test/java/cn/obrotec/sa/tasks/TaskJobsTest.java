package cn.obrotec.sa.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obrotec.sa.TestBase;
import cn.obrotec.sa.app.service.base.DictAppService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerFormNewScreen;
import cn.obrotec.sa.ui.CustomerInfoNewScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleBookingHistoryFormScreen;
import cn.obrotec.sa.ui.HistoryFormScreen;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.ui.PubMsgPopWindow;
import cn.obrotec.sa.ui.SaleLeadInfoNewScreen;
import cn.obrotec.sa.ui.dialog.MyDialog;
import cn.obrotec.sa.util.PreferencesUtil;

import com.example.myphone.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Tasks tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest extends TestBase {
	static final long DAY = 86400000L;
	static int serial;

	static MainScreen signedIn() {
		signIn("zhangsan");
		return start(MainScreen.class, new Intent());
	}

	static String iso(long ms) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(ms);
	}

	static JsonObject json(String s) {
		return JsonParser.parseString(s).getAsJsonObject();
	}

	/** A customer of zhangsan on the server, with an open task of coll due at the given time. */
	static String[] customerWithTask(String name, String status, String coll, long due) {
		String id = "t" + unique(), phone = "1370000" + String.format("%04d", ++serial);
		synchronized (server) {
			server.list("customers").add(json("{id:'" + id + "',_id:'" + id + "',companyId:'c1',consultant_id:'u1',consultant:'张三',name:'" + name
					+ "',phone:'" + phone + "',status:'" + status + "',willingLevel:'A',carType:['朗逸'],phase:'报价',saleEventId:'e" + id + "',historyCount:0}"));
			server.list(coll).add(json("{id:'k" + id + "',_id:'k" + id + "',customerId:'" + id + "',userId:'u1',companyId:'c1',scheduleDate:'" + iso(due)
					+ "',reason:'回访',status:'未完成',source:'customerHistory'}"));
		}
		return new String[] { id, phone, "k" + id };
	}

	/** Other tests share the server: the customers, leads and tasks made here go again. */
	@After
	public void dropOwnRecords() {
		synchronized (server) {
			Set<String> mine = new HashSet<>();
			for (JsonObject c : server.list("customers")) {
				if (c.has("phone") && c.get("phone").getAsString().matches("13[67]0000\\d{4}")) {
					mine.add(c.get("id").getAsString());
				}
			}
			server.list("customers").removeIf(c -> mine.contains(c.get("id").getAsString()));
			for (String coll : new String[] { "retouchTasks", "arriveTasks", "histories" }) {
				server.list(coll).removeIf(o -> o.has("customerId") && mine.contains(o.get("customerId").getAsString()));
			}
			server.list("leads").removeIf(l -> l.has("phone") && l.get("phone").getAsString().startsWith("1360000"));
		}
	}

	static void add(String coll, JsonObject o) {
		synchronized (server) {
			server.list(coll).add(o);
		}
	}

	/** The server's record of coll whose key has this value. */
	static JsonObject find(String coll, String key, String value) {
		synchronized (server) {
			for (JsonObject o : server.list(coll)) {
				if (o.has(key) && value.equals(o.get(key).getAsString())) {
					return o;
				}
			}
		}
		return null;
	}

	static JsonObject byId(String coll, String id) {
		return find(coll, "id", id);
	}

	/** The row of the list whose text holds the given text, scrolled into view; null when no item has it. */
	static View row(ListView list, String text) {
		for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
			if (texts(list.getAdapter().getView(p, null, list)).contains(text)) {
				list.setSelection(p - list.getHeaderViewsCount());
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				for (int i = 0; i < list.getChildCount(); i++) {
					if (texts(list.getChildAt(i)).contains(text)) {
						return list.getChildAt(i);
					}
				}
			}
		}
		return null;
	}

	/** The text of the views that are not hidden. */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static View awaitRow(MainScreen main, int listId, String text) {
		final ListView list = (ListView) main.findViewById(listId);
		final View[] r = new View[1];
		await(() -> (r[0] = row(list, text)) != null);
		return r[0];
	}

	/** The next screen started, past the notice pop-up that the main screen opens on its own. */
	static Intent opened(MainScreen main) {
		Intent i = next(main);
		while (i != null && i.getComponent().getClassName().equals(PubMsgPopWindow.class.getName())) {
			i = next(main);
		}
		return i;
	}

	static String awaitToast() {
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The dialog shown after the given one. */
	static AlertDialog awaitDialog(Dialog before) {
		await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void tab(MainScreen main, int id) {
		main.findViewById(id).performClick();
		settle(100);
	}

	static Long localCustomerId(String remoteId) {
		return CustomerService.getInstance().getByRemoteIdOwn(remoteId, "e" + remoteId).getId();
	}

	/** Today's and overdue follow-ups; a row opens the customer, the phone calls, 申请取消 asks the server. */
	@Test
	public void followUpsListOpenCallAndCancel() {
		long now = System.currentTimeMillis();
		String[] today = customerWithTask("回访今天", "有效客户", "retouchTasks", now);
		customerWithTask("回访过期", "有效客户", "retouchTasks", now - 2 * DAY);
		JsonObject rejected = byId("retouchTasks", customerWithTask("回访驳回", "有效客户", "retouchTasks", now - DAY)[2]);
		rejected.addProperty("status", "已驳回");
		rejected.addProperty("rejectReason", "客户还在考虑");
		customerWithTask("回访以后", "有效客户", "retouchTasks", now + 2 * DAY);
		MainScreen main = signedIn();
		ListView list = (ListView) main.findViewById(R.id.list_view_retouch_task_list_fragment);
		// an overdue day is marked with its date, a rejected request shows why
		assertTrue(texts(awaitRow(main, R.id.list_view_retouch_task_list_fragment, "回访过期")).contains(new SimpleDateFormat("MM.dd").format(now - 2 * DAY)));
		View row = row(list, "回访驳回");
		assertFalse(row.findViewById(R.id.button_retouch_task_list_item_cancel).isEnabled());
		row.findViewById(R.id.text_view_retouch_task_list_item_status).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("客户还在考虑"));
		assertNull(row(list, "回访以后"));
		assertTrue(shownText(main).contains("今日及过期任务共"));

		row = row(list, "回访今天");
		row.findViewById(R.id.linear_layout_retouch_task_list_item_info).performClick();
		Intent open = opened(main);
		assertEquals(CustomerInfoNewScreen.class.getName(), open.getComponent().getClassName());
		assertEquals(localCustomerId(today[0]), (Long) open.getLongExtra("key_customer_id", 0));

		row.findViewById(R.id.image_button_retouch_task_list_item_phone).performClick();
		Intent call = opened(main);
		assertEquals(PhoneCallModeScreen.class.getName(), call.getComponent().getClassName());
		assertEquals(today[1], call.getStringExtra("key_customer_phone"));
		assertEquals(today[2], PreferencesUtil.getString("sp_retouch_task_id"));

		row.findViewById(R.id.button_retouch_task_list_item_cancel).performClick();
		AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("请填写申请原因！", ShadowToast.getTextOfLatestToast());
		assertTrue(input.isShowing());
		((EditText) input.findViewById(R.id.edit_text_common_input_dialog_content)).setText("客户出国");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "审核中".equals(byId("retouchTasks", today[2]).get("status").getAsString()));
		assertEquals("客户出国", byId("retouchTasks", today[2]).get("cancelReason").getAsString());
		assertTrue(texts(awaitRow(main, R.id.list_view_retouch_task_list_fragment, "回访今天")).contains("审批中"));
	}

	/** The device's call log, as the phone's provider would answer for one number. */
	public static class CallLogProvider extends ContentProvider {
		static final List<Object[]> calls = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] call : calls) {
				if (call[0].equals(args[0])) {
					c.addRow(call);
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** 转有效客户 offers today's calls not yet linked to a record; the picked one opens the follow-up form. */
	@Test
	public void closeFollowUpByPickingTodaysCall() {
		String[] c = customerWithTask("回访通话", "有效客户", "retouchTasks", System.currentTimeMillis());
		long linked = System.currentTimeMillis() - 3600000L, free = System.currentTimeMillis() - 600000L;
		add("histories", json("{id:'h" + c[0] + "',customerId:'" + c[0] + "',userId:'u1',companyId:'c1',contactOn:'"
				+ iso(linked) + "',callOn:'" + iso(linked) + "',reason:'去电'}"));
		CallLogProvider.calls.clear();
		// number, name, type (1 in, 2 out), duration, date
		CallLogProvider.calls.add(new Object[] { c[1], null, 2, 80, String.valueOf(linked) });
		CallLogProvider.calls.add(new Object[] { c[1], null, 1, 45, String.valueOf(free) });
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		MainScreen main = signedIn();
		View row = awaitRow(main, R.id.list_view_retouch_task_list_fragment, "回访通话");
		row.findViewById(R.id.button_retouch_task_list_item_conversion).performClick();
		AlertDialog dialog = awaitDialog(null);
		GridView calls = (GridView) dialog.findViewById(R.id.grid_view_call_phone_log_dialog_check_box_list);
		assertEquals(1, calls.getAdapter().getCount());
		assertTrue(calls.getAdapter().getItem(0).toString().startsWith("来电"));
		// nothing picked: the dialog stays
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("请选择通话记录", ShadowToast.getTextOfLatestToast());
		assertNull(opened(main));
		calls.performItemClick(null, 0, 0);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent form = opened(main);
		assertEquals(HistoryFormScreen.class.getName(), form.getComponent().getClassName());
		assertEquals(localCustomerId(c[0]), (Long) form.getLongExtra("key_customer_id", 0));
		assertEquals(c[2], form.getStringExtra("key_retouch_task_id"));
		assertEquals("value_reason_in", form.getStringExtra("key_reason"));
		assertEquals(45, form.getIntExtra("key_duration", 0));
		assertEquals(free, form.getLongExtra("key_calldate_on", 0));
	}

	/** The branches: a second tap within 5 s is refused; with today's calls all linked none is offered; a booked customer gets the booking form. */
	@Test
	public void closeFollowUpRules() {
		long now = System.currentTimeMillis();
		String[] used = customerWithTask("通话用完", "有效客户", "retouchTasks", now);
		String[] booked = customerWithTask("通话订车", "订车客户", "retouchTasks", now);
		add("histories", json("{id:'h" + used[0] + "',customerId:'" + used[0] + "',userId:'u1',companyId:'c1',contactOn:'"
				+ iso(now - 60000) + "',callOn:'" + iso(now - 60000) + "',reason:'去电'}"));
		CallLogProvider.calls.clear();
		CallLogProvider.calls.add(new Object[] { used[1], null, 2, 30, String.valueOf(now - 60000) });
		CallLogProvider.calls.add(new Object[] { booked[1], null, 2, 60, String.valueOf(now - 120000) });
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		MainScreen main = signedIn();
		awaitRow(main, R.id.list_view_retouch_task_list_fragment, "通话用完").findViewById(R.id.button_retouch_task_list_item_conversion).performClick();
		AlertDialog dialog = awaitDialog(null);
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("今天可用的通话记录已经用完啦！"));
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		View row = awaitRow(main, R.id.list_view_retouch_task_list_fragment, "通话订车");
		row.findViewById(R.id.button_retouch_task_list_item_conversion).performClick();
		assertEquals("点那么快干什么!!!", ShadowToast.getTextOfLatestToast());
		settle(5000);
		row.findViewById(R.id.button_retouch_task_list_item_conversion).performClick();
		dialog = awaitDialog(dialog);
		((GridView) dialog.findViewById(R.id.grid_view_call_phone_log_dialog_check_box_list)).performItemClick(null, 0, 0);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent form = opened(main);
		assertEquals(CustomerInfoVehicleBookingHistoryFormScreen.class.getName(), form.getComponent().getClassName());
		assertEquals("value_reason_out", form.getStringExtra("key_reason"));
		assertEquals(60, form.getIntExtra("key_duration", 0));
	}

	/** Store-visit tasks; ✓ on today's visit (not on a later one) opens the follow-up form with the visit's context. */
	@Test
	public void storeVisitTasks() {
		String[] c = customerWithTask("到店今天", "有效客户", "arriveTasks", System.currentTimeMillis());
		customerWithTask("到店明天", "有效客户", "arriveTasks", System.currentTimeMillis() + DAY);
		MainScreen main = signedIn();
		tab(main, R.id.radio_button_task_fragment_arrive);
		// a visit from tomorrow on cannot be confirmed yet
		assertFalse(awaitRow(main, R.id.list_view_arrive_task_list_fragment, "到店明天").findViewById(R.id.image_button_arrive_task_list_item_confirm).isShown());
		View row = awaitRow(main, R.id.list_view_arrive_task_list_fragment, "到店今天");
		assertTrue(shownText(main).contains("今日及过期未到店共"));
		row.findViewById(R.id.image_button_arrive_task_list_item_confirm).performClick();
		Intent form = opened(main);
		assertEquals(HistoryFormScreen.class.getName(), form.getComponent().getClassName());
		assertEquals(localCustomerId(c[0]), (Long) form.getLongExtra("key_customer_id", 0));
		assertEquals("value_reason_arrive", form.getStringExtra("key_reason"));
		assertEquals(c[2], form.getStringExtra("key_arrive_task_id"));
		assertEquals("报价", form.getStringExtra("key_phase"));
		row.findViewById(R.id.linear_layout_arrive_task_list_item_info).performClick();
		assertEquals(CustomerInfoNewScreen.class.getName(), opened(main).getComponent().getClassName());
	}

	/** A finished follow-up of zhangsan: due the day before, done at the given time. */
	static String[] finishedTask(String name, long doneOn) {
		String[] c = customerWithTask(name, "有效客户", "retouchTasks", doneOn - DAY);
		JsonObject t = byId("retouchTasks", c[2]);
		t.addProperty("status", "已完成");
		t.addProperty("statusOn", iso(doneOn));
		return c;
	}

	/** A swipe across the main screen, as a finger would make it. */
	static void swipe(MainScreen main, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
		ShadowLooper.idleMainLooper();
	}

	static TextView dateOf(MainScreen main, int listId) {
		View v = main.findViewById(listId);
		while (v.findViewById(R.id.tv_date) == null) {
			v = (View) v.getParent();
		}
		return (TextView) v.findViewById(R.id.tv_date);
	}

	/** The finished tab shows today's finished tasks; swiping back shows the Sunday before, and forward again today. */
	@Test
	public void finishedTasksByDay() {
		Calendar sunday = Calendar.getInstance();
		sunday.add(Calendar.DAY_OF_MONTH, -7);
		sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		sunday.set(Calendar.HOUR_OF_DAY, 12);
		String[] done = finishedTask("完成今天", System.currentTimeMillis());
		finishedTask("完成上周日", sunday.getTimeInMillis());
		MainScreen main = signedIn();
		tab(main, R.id.radio_button_task_fragment_finish);
		View row = awaitRow(main, R.id.list_view_finish_task_list_fragment, "完成今天");
		assertTrue(texts(row).contains("完成时间"));
		ListView list = (ListView) main.findViewById(R.id.list_view_finish_task_list_fragment);
		assertNull(row(list, "完成上周日"));
		row.findViewById(R.id.linear_layout_finish_task_list_item_info).performClick();
		Intent open = opened(main);
		assertEquals(CustomerInfoNewScreen.class.getName(), open.getComponent().getClassName());
		assertEquals(localCustomerId(done[0]), (Long) open.getLongExtra("key_customer_id", 0));

		swipe(main, 50, 300);
		assertEquals(sunday.get(Calendar.YEAR) + "年" + (sunday.get(Calendar.MONTH) + 1) + "月" + sunday.get(Calendar.DAY_OF_MONTH) + "日",
				dateOf(main, R.id.list_view_finish_task_list_fragment).getText().toString());
		awaitRow(main, R.id.list_view_finish_task_list_fragment, "完成上周日");
		assertNull(row(list, "完成今天"));
		// forward again: today's tasks load, not those of the Sunday still selected (on a Sunday both are today)
		swipe(main, 300, 50);
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月" + today.get(Calendar.DAY_OF_MONTH) + "日",
				dateOf(main, R.id.list_view_finish_task_list_fragment).getText().toString());
		awaitRow(main, R.id.list_view_finish_task_list_fragment, "完成今天");
	}

	/** The future tab opens on tomorrow, without call buttons; swiping shows the next week's day and back. */
	@Test
	public void futureTasksByDay() {
		String[] tomorrow = customerWithTask("未来明天", "有效客户", "retouchTasks", System.currentTimeMillis() + DAY);
		customerWithTask("未来下周", "有效客户", "retouchTasks", System.currentTimeMillis() + 8 * DAY);
		MainScreen main = signedIn();
		tab(main, R.id.radio_button_task_fragment_future);
		View row = awaitRow(main, R.id.list_view_future_task_list_fragment, "未来明天");
		assertFalse(row.findViewById(R.id.image_button_retouch_task_list_item_phone).isShown());
		ListView list = (ListView) main.findViewById(R.id.list_view_future_task_list_fragment);
		assertNull(row(list, "未来下周"));
		row.findViewById(R.id.linear_layout_retouch_task_list_item_info).performClick();
		assertEquals(localCustomerId(tomorrow[0]), (Long) opened(main).getLongExtra("key_customer_id", 0));

		swipe(main, 300, 50);
		awaitRow(main, R.id.list_view_future_task_list_fragment, "未来下周");
		assertNull(row(list, "未来明天"));
		// back to this week, then onto today's cell (before tomorrow)
		swipe(main, 50, 300);
		awaitRow(main, R.id.list_view_future_task_list_fragment, "未来明天");
	}

	/** A lead of zhangsan on the server. */
	static String lead(String name, String createSource, int historyCount, long createdOn) {
		String id = "l" + unique(), phone = "1360000" + String.format("%04d", ++serial);
		add("leads", json("{id:'" + id + "',_id:'" + id + "',companyId:'c1',userId:'u1',name:'" + name + "',phone:'" + phone
				+ "',sex:'男',carType:'雅阁',source:'网络',createSource:'" + createSource + "',status:'有效',historyCount:" + historyCount
				+ ",createdOn:'" + iso(createdOn) + "'}"));
		return id;
	}

	/** The text of every item of the list, in its order. */
	static String listed(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			sb.append(texts(list.getAdapter().getView(p, null, list)));
		}
		return sb.toString();
	}

	/** The lead list sorts by contact count or by creation; a row opens the lead, the phone calls back. */
	@Test
	public void saleLeadListAndSorting() {
		String called = lead("线索联系过", "import", 3, System.currentTimeMillis() - 5 * DAY);
		lead("线索新建", "customerHistory", 0, System.currentTimeMillis());
		MainScreen main = signedIn();
		tab(main, R.id.radio_button_task_fragment_salelead);
		View row = awaitRow(main, R.id.list_view_salelead_task_list_fragment, "线索联系过");
		awaitRow(main, R.id.list_view_salelead_task_list_fragment, "线索新建");
		ListView list = (ListView) main.findViewById(R.id.list_view_salelead_task_list_fragment);
		String byContact = listed(list);
		assertTrue(byContact.indexOf("线索联系过") < byContact.indexOf("线索新建"));
		assertTrue(byContact.contains("已联系3次"));

		click(main, R.id.list_view_salelead_task_list_fragment_sort);
		await(() -> "创建时间".equals(text(main, R.id.list_view_salelead_task_list_fragment_sort))
				&& listed(list).indexOf("线索新建") < listed(list).indexOf("线索联系过"));

		row = row(list, "线索联系过");
		row.findViewById(R.id.linear_layout_salelead_task_list_item_info).performClick();
		Intent open = opened(main);
		assertEquals(SaleLeadInfoNewScreen.class.getName(), open.getComponent().getClassName());
		assertEquals(SaleLeadService.getInstance().getRemoteId(called).getId(), (Long) open.getLongExtra("key_customer_id", 0));
		assertEquals("import", open.getStringExtra("key_sale_lead_createsource"));
		row.findViewById(R.id.image_button_salelead_task_list_item_phone).performClick();
		Intent call = opened(main);
		assertEquals(PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_SALELEAD, call.getStringExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM));
		assertEquals(called, call.getStringExtra("key_sale_lead_id"));
	}

	/** 战败 asks for a reason, 未到店 (IDCC leads) only confirms; the server gets the reason and the row goes. */
	@Test
	public void giveUpLeads() {
		String lost = lead("放弃线索", "import", 0, System.currentTimeMillis());
		String idcc = lead("未到店线索", "IDCC分配", 0, System.currentTimeMillis());
		MainScreen main = signedIn();
		tab(main, R.id.radio_button_task_fragment_salelead);
		View row = awaitRow(main, R.id.list_view_salelead_task_list_fragment, "放弃线索");
		row.findViewById(R.id.button_salelead_task_list_item_cancel).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("请选择战败原因", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		GridView reasons = (GridView) dialog.findViewById(R.id.grid_view_lose_reason_dialog_check_box_list);
		reasons.performItemClick(null, 2, 2);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		await(() -> "无效".equals(byId("leads", lost).get("status").getAsString()));
		assertEquals("无意向", byId("leads", lost).get("disableReason").getAsString());
		ListView list = (ListView) main.findViewById(R.id.list_view_salelead_task_list_fragment);
		await(() -> !listed(list).contains("放弃线索"));
		assertNull(SaleLeadService.getInstance().getRemoteId(lost));

		row = awaitRow(main, R.id.list_view_salelead_task_list_fragment, "未到店线索");
		Button giveUp = (Button) row.findViewById(R.id.button_salelead_task_list_item_cancel);
		assertEquals("未到店", giveUp.getText().toString());
		giveUp.performClick();
		MyDialog confirm = (MyDialog) ShadowDialog.getLatestDialog();
		assertEquals("未到店", confirm.getTitle().getText().toString());
		confirm.getRight().performClick();
		await(() -> "无效".equals(byId("leads", idcc).get("status").getAsString()));
		assertEquals("未到店", byId("leads", idcc).get("disableReason").getAsString());
		assertFalse(confirm.isShowing());
	}

	/** 转化 opens the customer form for the lead; saving it makes an intention customer of the lead. */
	@Test
	public void convertLeadToCustomer() {
		String id = lead("转化线索", "import", 0, System.currentTimeMillis());
		MainScreen main = signedIn();
		// the dictionaries (serials, levels) that a connection change syncs
		Robolectric.buildService(DictAppService.class).create().startCommand(0, 1);
		await(() -> SerialService.getInstance().getByName("雅阁") != null);
		tab(main, R.id.radio_button_task_fragment_salelead);
		View row = awaitRow(main, R.id.list_view_salelead_task_list_fragment, "转化线索");
		row.findViewById(R.id.button_salelead_task_list_item_ok).performClick();
		Intent intent = opened(main);
		assertEquals(CustomerFormNewScreen.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("key_sale_lead_id"));
		CustomerFormNewScreen form = start(CustomerFormNewScreen.class, intent);
		String shown = shownText(form);
		assertTrue(shown.contains("转化为意向客户"));
		assertTrue(shown.contains("转化线索"));
		String phone = byId("leads", id).get("phone").getAsString();
		assertTrue(shown.contains(phone));
		// the form asks for a willing level, which the lead has not
		click(form, R.id.button_customer_form_screen_save);
		assertEquals("意向等级不能为空，请输入", awaitToast());
		assertTrue(shownText(form).contains("雅阁"));
		settle(5000);
		click(form, R.id.text_view_customer_form_new_info_fragment_willing_level);
		AlertDialog levels = (AlertDialog) ShadowDialog.getLatestDialog();
		GridView grid = (GridView) levels.findViewById(R.id.grid_view_lose_reason_dialog_check_box_list);
		grid.performItemClick(null, 1, 1);
		press(levels, DialogInterface.BUTTON_POSITIVE);
		assertEquals(grid.getAdapter().getItem(1).toString().split(" ")[0], text(form, R.id.text_view_customer_form_new_info_fragment_willing_level));
		click(form, R.id.button_customer_form_screen_save);
		await(() -> "已建卡".equals(byId("leads", id).get("status").getAsString()));
		JsonObject customer = find("customers", "phone", phone);
		assertEquals("转化线索", customer.get("name").getAsString());
		assertEquals("有效客户", customer.get("status").getAsString());
		assertEquals(customer.get("id").getAsString(), byId("leads", id).get("customerId").getAsString());
	}
}
