package cn.obrotec.sa.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.TestBase;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.DashboardNotice;
import cn.obrotec.sa.dto.report.MeCustomerHistoryReportDTO;
import cn.obrotec.sa.service.contact.NoticeSaleLeadService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.dashboard.DashboardNoticeService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoDealNewScreen;
import cn.obrotec.sa.ui.CustomerInfoNewScreen;
import cn.obrotec.sa.ui.CustomerSearchListScreen;
import cn.obrotec.sa.ui.DashboardContactLeadScreen;
import cn.obrotec.sa.ui.DashboardCustomerDealScreen;
import cn.obrotec.sa.ui.DashboardCustomerHistoryScreen;
import cn.obrotec.sa.ui.DashboardCustomerPoolScreen;
import cn.obrotec.sa.ui.DashboardCustomerSaleLeadListScreen;
import cn.obrotec.sa.ui.DashboardCustomerUserMessagesScreen;
import cn.obrotec.sa.ui.DashboardNewCustomerScreen;
import cn.obrotec.sa.ui.DashboardNewDealCustomerScreen;
import cn.obrotec.sa.ui.DashboardRateScreen;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.MeHistoryCustomerDetailScreen;
import cn.obrotec.sa.ui.PubMsgDetailScreen;
import cn.obrotec.sa.ui.ReportScreen;
import cn.obrotec.sa.ui.SMSSendScreen;
import cn.obrotec.sa.ui.SaleLeadInfoNewScreen;
import cn.obrotec.sa.util.PreferencesUtil;

import com.example.myphone.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The dashboard tab, its drill-downs and notices, the report and reassigned customers. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest extends TestBase {
	static final int INBOX = R.id.list_view_dashboard_customer_usermessages_screen, NOTICE = R.id.linear_layout_dashboard_fragment_notice_list_item;

	static MainScreen dashboard() {
		signIn("zhangsan");
		MainScreen main = start(MainScreen.class, new Intent());
		tab(main, R.id.main_tab, 2);
		return main;
	}

	static void tab(Activity a, int group, int index) {
		((RadioButton) ((RadioGroup) a.findViewById(group)).getChildAt(index)).setChecked(true);
		ShadowLooper.idleMainLooper();
	}

	/** Opens the screen a dashboard counter starts. */
	static <T extends Activity> T open(MainScreen main, int counter, Class<T> type) {
		click(main, counter);
		return start(type, started(main, type));
	}

	/** The next started intent for this screen class (others started meanwhile are passed over). */
	static Intent started(Activity a, Class<?> type) {
		Intent[] i = new Intent[1];
		await(() -> (i[0] = next(a)) != null && i[0].getComponent() != null && type.getName().equals(i[0].getComponent().getClassName()));
		return i[0];
	}

	/** The row's view with this id, bound by the list's adapter for the row that shows the text, or null. */
	static View item(Activity a, int listId, String text, int rowId) {
		ListView list = (ListView) a.findViewById(listId);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (find(row, text) != null) {
				return row.findViewById(rowId);
			}
		}
		return null;
	}

	static View find(View v, String text) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().contains(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof MeCustomerHistoryReportDTO) {
				out.add(((MeCustomerHistoryReportDTO) list.getAdapter().getItem(i)).getCustomerName());
			}
		}
		return out;
	}

	/** A notice of mine on the server, new as of now, about the record ref. */
	static void notice(String id, String type, String content, String ref) {
		server.list("notices").add(JsonParser.parseString("{'id':'" + id + "','userId':'u1','msgType':'" + type + "','content':'" + content
				+ "','refIds':['" + ref + "'],'isRead':false,'isDelete':false,'createdOn':" + Constants.GSON_SDF.toJson(new Date()) + "}").getAsJsonObject());
	}

	static JsonObject stored(String coll, String id) {
		return server.list(coll).stream().filter(o -> id.equals(o.get("id").getAsString())).findFirst().get();
	}

	/** What the server answers to a call made as this user. */
	static String call(String method, String path, String user, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : "http://127.0.0.1:" + server.port() + path
				+ (path.contains("?") ? "&" : "?") + "auth=" + server.tokenFor(user)).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The tab shows the figures the server computed and the newest notices. */
	@Test
	public void dashboardShowsFiguresAndNotices() {
		notice("dn6", "公告", "季度表彰$$销售部", "p1");
		signIn("zhangsan");
		// a stored notice that the backend marked deleted
		DashboardNoticeService.getInstance().save(new DashboardNotice("dn6d", 0, "已删除的通知", "收到任务", false, true,
				new Date(System.currentTimeMillis() + 60000), null, true, false, "u1"));
		MainScreen main = dashboard();
		long valid = server.list("customers").stream().filter(c -> c.has("consultant_id") && "u1".equals(c.get("consultant_id").getAsString())
				&& List.of("有效客户", "申请战败", "订车客户", "订车申请战败").contains(c.get("status").getAsString())).count();
		await(() -> text(main, R.id.text_view_dashboard_fragment_month_customer_count).endsWith("/" + valid));
		await(() -> shownText(main).contains("季度表彰"));
		settle(100);
		assertFalse(shownText(main).contains("已删除的通知"));
		JsonObject d = JsonParser.parseString(PreferencesUtil.getString("dashboard_data")).getAsJsonObject();
		assertEquals(Math.round(d.get("monthRetouchRealRate").getAsFloat() * 100) + "%", text(main, R.id.text_view_dashboard_fragment_month_task_done_rate));
		assertEquals(d.get("dayRetouchRealCount") + "/" + d.get("dayRetouchPlanCount"), text(main, R.id.text_view_dashboard_fragment_day_retouch_count));
		// "title$$publisher" is shown as two texts
		assertTrue(shownText(main).contains("季度表彰\n销售部\n"));
		// the card has room for each of its notices: the list's refresh header takes none at rest
		ListView card = (ListView) main.findViewById(R.id.list_view_dashboard_fragment_notice);
		settle(100);
		assertEquals(0, card.getChildAt(0).getHeight());
		assertTrue(card.getChildAt(card.getAdapter().getCount() - 2).getBottom() <= card.getHeight());

		// the shortcuts pick the Customers sub-tab, also once that tab has been shown
		tab(main, R.id.main_tab, 1);
		tab(main, R.id.main_tab, 2);
		click(main, R.id.linear_layout_dashboard_fragment_month_order_count);
		assertTrue(((RadioButton) main.findViewById(R.id.radio_button_customer_fragment_booking)).isChecked());
		tab(main, R.id.main_tab, 2);
		click(main, R.id.linear_layout_dashboard_fragment_day_new_customer_count);
		assertTrue(((RadioButton) main.findViewById(R.id.radio_button_customer_fragment_willing)).isChecked());
	}

	/** Each counter opens its web page, loaded with the token, which the server serves for that user. */
	@Test
	public void countersOpenWebPagesWithToken() throws Exception {
		MainScreen main = dashboard();
		Object[][] pages = { { R.id.linear_layout_dashboard_fragment_month_deal_count, DashboardCustomerDealScreen.class, "customer_deal" },
				{ R.id.linear_layout_dashboard_fragment_month_customer_count, DashboardCustomerPoolScreen.class, "customer_pool" },
				{ R.id.linear_layout_dashboard_fragment_month_arrive_rate, DashboardRateScreen.class, "rate_chart" },
				{ R.id.linear_layout_dashboard_fragment_day_contact_lead_count, DashboardContactLeadScreen.class, "contact_lead" } };
		for (Object[] p : pages) {
			Activity web = open(main, (Integer) p[0], (Class<? extends Activity>) p[1]);
			String url = Shadows.shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.webView)).getChildAt(0)).getLastLoadedUrl();
			assertTrue(url, url.endsWith("/back/page?auth=" + App.getToken() + "#/" + p[2]));
			String page = call("GET", url, null, null);
			assertTrue(page.contains("<h3>张三</h3>") && page.contains("<section id=\"" + p[2] + "\">"));
		}
	}

	/** A colleague's contact of today is in the feed, older ones are not. */
	@Test
	public void teamFeedShowsTodaysContacts() throws Exception {
		String id = JsonParser.parseString(call("POST", "/mobile/history/add", "lisi", "{'customerId':'cu4','reason':'来电',"
				+ "'description':'确认周六试驾','contactOn':" + System.currentTimeMillis() + "}")).getAsJsonObject().get("_id").getAsString();
		call("POST", "/mobile/customerhistory/comment", "wangwu", "{'id':'" + id + "','comment':'记得备好试驾车'}");
		Activity feed = open(dashboard(), R.id.linear_layout_dashboard_fragment_day_new_history_count, DashboardCustomerHistoryScreen.class);
		await(() -> shownText(feed).contains("确认周六试驾"));
		assertTrue(shownText(feed).contains("孙丽") && shownText(feed).contains("王五 : \n记得备好试驾车"));
		assertFalse(shownText(feed).contains("约周末试驾"));
	}

	/**
	 * "更多" opens the inbox; a long press deletes a notice, the birthday notice opens the SMS
	 * screen, an announcement its detail.
	 */
	@Test
	public void inboxGreetsBirthdaysAndDeletesNotices() {
		stored("customers", "cu2").addProperty("birthday", new SimpleDateFormat("1990-MM-dd").format(new Date()));
		MainScreen main = dashboard();
		await(() -> "更多".equals(text(main, R.id.text_view_dashboard_fragment_notice_more)));
		// new after the card's sync: the inbox shows it only once its own sync is stored, which a delete must not race
		notice("dn9", "收到任务", "请处理逾期回访", null);
		Activity inbox = open(main, R.id.text_view_dashboard_fragment_notice_more, DashboardCustomerUserMessagesScreen.class);
		await(() -> shownText(inbox).contains("请处理逾期回访"));
		item(inbox, INBOX, "请处理逾期回访", NOTICE).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> !shownText(inbox).contains("请处理逾期回访"));
		assertTrue(stored("notices", "dn9").get("isDelete").getAsBoolean());

		item(inbox, INBOX, "位客户过生日", NOTICE).performClick();
		Intent sms = started(inbox, SMSSendScreen.class);
		assertTrue(sms.getStringArrayListExtra("key_customer_name_list").contains("王芳"));
		assertTrue(sms.getStringArrayListExtra("key_customer_phone_list").contains("13900000002"));

		item(inbox, INBOX, "本月销售目标", NOTICE).performClick();
		Intent pub = started(inbox, PubMsgDetailScreen.class);
		assertEquals("n1", pub.getStringExtra("key_dashboard_data_pubmsg_mid"));
		Activity detail = start(PubMsgDetailScreen.class, pub);
		await(() -> shownText(detail).contains("本月销售目标"));
	}

	/** Customer and deal-customer notices list the customers, stored locally, each opening its record. */
	@Test
	public void noticesOpenCustomersAssignedToMe() {
		notice("dn8", "收到成交客户", "您收到1位成交客户", "cu1");
		signIn("zhangsan");
		Activity inbox = start(DashboardCustomerUserMessagesScreen.class, new Intent());
		await(() -> item(inbox, INBOX, "您收到1位客户", NOTICE) != null);
		item(inbox, INBOX, "您收到1位客户", NOTICE).performClick();
		Intent i = started(inbox, DashboardNewCustomerScreen.class);
		assertEquals("n3", i.getStringExtra("key_dashboard_data_pubmsg_mid"));
		Activity customers = start(DashboardNewCustomerScreen.class, i);
		await(() -> text(customers, R.id.text_view_dashboard_new_customer_screen_count).endsWith("收到1个客户"));
		Customer local = CustomerService.getInstance().getByRemoteIdSaleEventIdOwn("cu3", null);
		item(customers, R.id.list_view_dashboard_new_customer_Screen, "赵强", R.id.linear_layout_dashboard_new_customer_list_item_info).performClick();
		assertEquals((long) local.getId(), started(customers, CustomerInfoNewScreen.class).getLongExtra("key_customer_id", 0));

		item(inbox, INBOX, "您收到1位成交客户", NOTICE).performClick();
		Activity deals = start(DashboardNewDealCustomerScreen.class, started(inbox, DashboardNewDealCustomerScreen.class));
		await(() -> text(deals, R.id.text_view_dashboard_new_deal_customer_screen_count).endsWith("收到1个成交客户"));
		item(deals, R.id.list_view_dashboard_new_deal_customer_screen, "李雷", R.id.linear_layout_dashboard_new_deal_customer_list_item_info).performClick();
		assertEquals((long) CustomerService.getInstance().getByRemoteIdSaleEventIdOwn("cu1", null).getId(),
				started(deals, CustomerInfoDealNewScreen.class).getLongExtra("key_customer_id", 0));
	}

	/** A lead notice lists its leads, and one is given up with a reason. */
	@Test
	public void noticeLeadsCanBeGivenUp() {
		server.list("leads").add(JsonParser.parseString("{'id':'dl9','userId':'u1','companyId':'c1','name':'周杰','phone':'13900000019',"
				+ "'carType':'雅阁','createSource':'allot','status':'有效','historyCount':0}").getAsJsonObject());
		notice("dn7", "收到线索", "您收到1条新线索", "dl9");
		MainScreen main = dashboard();
		await(() -> item(main, R.id.list_view_dashboard_fragment_notice, "您收到1条新线索", NOTICE) != null);
		item(main, R.id.list_view_dashboard_fragment_notice, "您收到1条新线索", NOTICE).performClick();
		Intent i = started(main, DashboardCustomerSaleLeadListScreen.class);
		assertEquals("dn7", i.getStringExtra("key_message_id"));
		Activity leads = start(DashboardCustomerSaleLeadListScreen.class, i);
		await(() -> shownText(leads).contains("周杰") && shownText(leads).contains("雅阁"));
		assertEquals("dl9", NoticeSaleLeadService.getInstance().loadAll().get(0).getRemoteId());
		// the row opens the lead itself, kept on the phone under its remote id
		item(leads, R.id.list_view_dashboard_customer_saleleadlist_screen, "周杰", R.id.linear_layout_salelead_task_list_item_info).performClick();
		long lead = started(leads, SaleLeadInfoNewScreen.class).getLongExtra("key_customer_id", 0);
		assertEquals("dl9", SaleLeadService.getInstance().load(lead).getRemoteId());
		item(leads, R.id.list_view_dashboard_customer_saleleadlist_screen, "周杰", R.id.button_salelead_task_list_item_cancel).performClick();
		AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
		GridView grid = (GridView) reasons.findViewById(R.id.grid_view_lose_reason_dialog_check_box_list);
		grid.performItemClick(null, 2, 2);
		reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "无效".equals(stored("leads", "dl9").get("status").getAsString()));
		await(() -> NoticeSaleLeadService.getInstance().loadAll().isEmpty());
	}

	/** The report's charts hold the server's figures; a pie slice opens the customers of its level. */
	@Test
	public void reportChartsHoldServerFigures() throws Exception {
		MainScreen main = dashboard();
		tab(main, R.id.main_tab, 3);
		((GridView) main.findViewById(R.id.gridview_me)).performItemClick(null, 3, 3);
		ReportScreen report = start(ReportScreen.class, started(main, ReportScreen.class));
		BarChart bar = (BarChart) report.findViewById(R.id.bar_chart_report);
		await(() -> bar.getData() != null);
		JsonObject stat = JsonParser.parseString(call("GET", "/mobile/stat/customer", "zhangsan", null)).getAsJsonObject();
		BarDataSet mine = bar.getData().getDataSetByIndex(1);
		assertEquals("我", mine.getLabel());
		assertEquals(stat.get("consultant_month").getAsFloat(), mine.getYVals().get(0).getVal(), 0);
		assertEquals(stat.get("consultant_today").getAsFloat(), mine.getYVals().get(1).getVal(), 0);

		tab(report, R.id.radio_group_report_screen, 3);
		Fragment levels = report.getSupportFragmentManager().findFragmentById(R.id.frame_layout_report_screen);
		PieChart pie = (PieChart) levels.getView().findViewById(R.id.pie_chart_report);
		await(() -> pie.getData() != null);
		JsonArray rows = JsonParser.parseString(call("GET", "/mobile/stat/willinglevel", "zhangsan", null)).getAsJsonObject().getAsJsonArray("data");
		for (int i = 0; i < rows.size(); i++) {
			assertEquals(rows.get(i).getAsJsonObject().get("willingLevel").getAsString(), pie.getData().getXVals().get(i));
			assertEquals(rows.get(i).getAsJsonObject().get("count").getAsFloat(), pie.getData().getDataSet().getYVals().get(i).getVal(), 0);
		}
		((OnChartValueSelectedListener) levels).onValueSelected(pie.getData().getDataSet().getYVals().get(1), 0);
		assertEquals(pie.getData().getXVals().get(1), started(report, CustomerSearchListScreen.class).getStringExtra("key_customer_willing_level_name"));
		for (int t : new int[] { 1, 2, 4 }) {
			tab(report, R.id.radio_group_report_screen, t);
			Chart<?> chart = (Chart<?>) report.getSupportFragmentManager().findFragmentById(R.id.frame_layout_report_screen).getView()
					.findViewById(t == 4 ? R.id.pie_chart_report : R.id.bar_chart_report);
			await(() -> chart.getData() != null);
		}
	}

	/** Customers moved away from me, newest first, sortable by a column. */
	@Test
	public void reassignedCustomersSortByColumn() {
		server.list("assignHistories").add(JsonParser.parseString("{'userId':'u1','customerId':'cx2','customerName':'钱七',"
				+ "'carType':['大众','朗逸'],'assignReason':'离职交接','createdOn':" + Constants.GSON_SDF.toJson(new Date()) + "}").getAsJsonObject());
		MainScreen main = dashboard();
		tab(main, R.id.main_tab, 3);
		((GridView) main.findViewById(R.id.gridview_me)).performItemClick(null, 8, 8);
		Activity moved = start(MeHistoryCustomerDetailScreen.class, started(main, MeHistoryCustomerDetailScreen.class));
		ListView list = (ListView) moved.findViewById(R.id.list_view_customer_history_list_fragment);
		await(() -> names(list).equals(List.of("钱七", "赵六")));
		assertTrue(shownText(moved).contains("客户要求更换顾问") && shownText(moved).contains("卡罗拉"));
		click(moved, R.id.text_view_customer_new_list_fragment_reason);
		await(() -> names(list).equals(List.of("赵六", "钱七")));
		click(moved, R.id.text_view_customer_new_list_fragment_reason);
		await(() -> names(list).equals(List.of("钱七", "赵六")));
	}

	/** An expired token shows the server message and a retry; a lead list opened without its message id closes. */
	@Test
	public void expiredTokenAndMissingMessageAreReported() {
		signIn("zhangsan");
		App.setToken("expired");
		ReportScreen report = start(ReportScreen.class, new Intent());
		await(() -> "数据异常".equals(text(report, R.id.text_view_report_fragment_empty)));
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		App.setToken(server.tokenFor("zhangsan"));
		click(report, R.id.text_view_report_fragment_empty);
		await(() -> ((BarChart) report.findViewById(R.id.bar_chart_report)).getData() != null);

		// a notice link that lost its message id
		Activity leads = start(DashboardCustomerSaleLeadListScreen.class, new Intent().putExtra("key_dashboard_data_pubmsg_mid", "n2"));
		assertEquals("参数传递失败", ShadowToast.getTextOfLatestToast());
		assertTrue(leads.isFinishing());
	}
}
