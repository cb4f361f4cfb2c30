package cn.obrotec.sa.customers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.TestBase;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.SerialRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerCreateModeScreen;
import cn.obrotec.sa.ui.CustomerFormDealNewScreen;
import cn.obrotec.sa.ui.CustomerFormNewScreen;
import cn.obrotec.sa.ui.CustomerImportScreen;
import cn.obrotec.sa.ui.CustomerInfoBookingNewScreen;
import cn.obrotec.sa.ui.CustomerInfoDealNewScreen;
import cn.obrotec.sa.ui.CustomerInfoNewScreen;
import cn.obrotec.sa.ui.CustomerInfoScreen;
import cn.obrotec.sa.ui.CustomerSearchListScreen;
import cn.obrotec.sa.ui.HistoryFormScreen;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.adapter.BookingCarListAdapter;
import cn.obrotec.sa.ui.adapter.CustomerListAdapter;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Customers by status, follow, search, add, import, create, edit, profile, history, contacts, summary, re-open. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest extends TestBase {

	/** A card on the server (test data) of zhangsan ("u1") or another consultant, with one earlier visit. */
	static void card(String id, String name, String phone, String status, String owner) {
		JsonObject c = JsonParser.parseString("{'companyId':'c1','carType':['朗逸'],"
				+ "'willingLevel':'A','sex':'男','createReason':'展厅来店','historyCount':1}").getAsJsonObject();
		c.addProperty("id", id);
		c.addProperty("consultant_id", owner);
		c.addProperty("consultant", owner.equals("u1") ? "张三" : "李四");
		c.addProperty("saleEventId", "e-" + id);
		c.addProperty("name", name);
		c.addProperty("phone", phone);
		c.addProperty("status", status);
		java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		c.addProperty("modifiedOn", iso.format(new java.util.Date()));
		JsonObject h = JsonParser.parseString("{'userId':'u1','companyId':'c1','reason':'到店','contactOn':'2026-01-01T08:00:00.000Z'}").getAsJsonObject();
		h.addProperty("id", "h-" + id);
		h.addProperty("customerId", id);
		h.addProperty("description", "看车" + name);
		synchronized (server) {
			server.list("customers").removeIf(x -> id.equals(s(x, "id")));
			server.list("customers").add(c);
			server.list("histories").removeIf(x -> id.equals(s(x, "customerId")));
			server.list("histories").add(h);
		}
	}

	static String s(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	static JsonObject serverCustomer(String phone) {
		synchronized (server) {
			return server.list("customers").stream().filter(c -> phone.equals(s(c, "phone"))).findFirst().orElse(null);
		}
	}

	static long serverHistories(String customerId, String description) {
		synchronized (server) {
			return server.list("histories").stream().filter(h -> customerId.equals(s(h, "customerId")) && description.equals(s(h, "description"))).count();
		}
	}

	/** Brings the server's card with this phone into the local store, as the search screen does. */
	static Customer local(String phone) {
		final Customer[] got = new Customer[1];
		CustomerRemoteService.getInstance().queryMult(phone, new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> r) {
				Page<CustomerDTO> page = Constants.GSON_SDF.fromJson(r.getData(), new TypeToken<Page<CustomerDTO>>() {
				}.getType());
				got[0] = CustomerService.getInstance().syncSearch(page.getData()).get(0);
			}
		});
		await(() -> got[0] != null);
		return got[0];
	}

	/** The car series the forms pick from, as the dictionary sync stores them. */
	static void syncSerials() {
		SerialRemoteService.getInstance().sync();
		await(() -> SerialService.getInstance().load("s4") != null);
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The shown view with this id (tabs and pagers keep hidden views). */
	static View shown(View v, int id) {
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static BaseAdapter adapter(Activity a, int listId) {
		ListView lv = (ListView) shown(a.getWindow().getDecorView(), listId);
		ListAdapter ad = lv == null ? null : lv.getAdapter();
		return (BaseAdapter) (ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad);
	}

	static CustomerListAdapter<?> rows(Activity a) {
		return (CustomerListAdapter<?>) adapter(a, R.id.list_view_customer_list_fragment);
	}

	static boolean has(BaseAdapter adapter, String name) {
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (name.equals(((Customer) adapter.getItem(i)).getName())) {
				return true;
			}
		}
		return false;
	}

	/** The bound row of the named customer. */
	static View row(BaseAdapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((Customer) adapter.getItem(i)).getName())) {
				return adapter.getView(i, null, new FrameLayout(RuntimeEnvironment.getApplication()));
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Opens the form's willing-level dialog once its levels have arrived, picks the first entry and confirms it. */
	static void pickWillingLevel(Activity form) throws Exception {
		drain();
		click(form, R.id.text_view_customer_form_new_info_fragment_willing_level);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		GridView grid = (GridView) d.findViewById(R.id.grid_view_lose_reason_dialog_check_box_list);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static MainScreen customersTab(String name) {
		signIn("zhangsan");
		final MainScreen main = start(MainScreen.class, new Intent());
		click(main, R.id.radio_button_main_screen_customer);
		await(() -> has(rows(main), name));
		return main;
	}

	/** The tabs list the server's cards by status, sort by letter, and a row opens its status's profile. */
	@Test
	public void customersTabListsByStatusAndOpensProfile() {
		card("k16w", "韩雪", "13900000161", "有效客户", "u1");
		card("k16b", "贺军", "13900000162", "订车客户", "u1");
		final MainScreen main = customersTab("韩雪");
		assertTrue(text(main, R.id.text_view_customer_list_fragment_count).startsWith("共" + rows(main).getCount() + "个"));
		click(main, R.id.text_view_customer_list_fragment_sort);
		ListView sorts = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_pop);
		sorts.performItemClick(null, 0, 0);
		await(() -> "按字母".equals(text(main, R.id.text_view_customer_list_fragment_sort)));
		settle(300);
		assertEquals(View.VISIBLE, main.findViewById(R.id.side_bar_customer_list_fragment).getVisibility());
		CustomerListAdapter<?> willing = rows(main);
		for (int i = 1; i < willing.getCount(); i++) {
			String a = StringUtil.getFirstPinYin(willing.getItem(i - 1).getName());
			assertTrue(a.compareTo(StringUtil.getFirstPinYin(willing.getItem(i).getName())) <= 0);
		}
		assertTrue(StringUtil.getFirstPinYin(willing.getItem(willing.getPositionForSection("H")).getName()).startsWith("H"));
		row(willing, "韩雪").findViewById(R.id.linear_layout_customer_willing_list_item_info).performClick();
		Intent open = next(main);
		assertEquals(CustomerInfoNewScreen.class.getName(), open.getComponent().getClassName());
		assertEquals("13900000161", CustomerService.getInstance().load(open.getLongExtra("key_customer_id", 0)).getPhone());

		click(main, R.id.radio_button_customer_fragment_booking);
		await(() -> rows(main) instanceof BookingCarListAdapter && has(rows(main), "贺军"));
		row(rows(main), "贺军").findViewById(R.id.linear_layout_booking_car_list_item_info).performClick();
		assertEquals(CustomerInfoBookingNewScreen.class.getName(), next(main).getComponent().getClassName());
	}

	/** The star of a row follows the customer on the server, then unfollows it. */
	@Test
	public void starFollowsAndUnfollows() {
		card("k17", "程亮", "13900000171", "有效客户", "u1");
		final MainScreen main = customersTab("程亮");
		row(rows(main), "程亮").findViewById(R.id.linear_customer_willing_list_item_attention).performClick();
		await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(serverCustomer("13900000171").get("attention").getAsBoolean());
		await(() -> text(main, R.id.text_view_customer_list_fragment_count).contains(",关注"));
		row(rows(main), "程亮").findViewById(R.id.linear_customer_willing_list_item_attention).performClick();
		await(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(serverCustomer("13900000171").get("attention").getAsBoolean());
	}

	/** A name not held locally asks for a phone; the cloud finds a phone, and an unknown one offers the form. */
	@Test
	public void searchAsksTheCloudByPhone() {
		card("k18", "鲁明", "13900000181", "有效客户", "u1");
		// contacted before, with no visit counted on this card
		serverCustomer("13900000181").addProperty("historyCount", 0);
		serverCustomer("13900000181").addProperty("latestContactOn", "2026-01-01T08:00:00.000Z");
		signIn("zhangsan");
		MainScreen main = start(MainScreen.class, new Intent());
		click(main, R.id.image_button_main_screen_search);
		Intent i = next(main);
		assertEquals(CustomerSearchListScreen.class.getName(), i.getComponent().getClassName());
		final CustomerSearchListScreen search = start(CustomerSearchListScreen.class, i);
		type(search, R.id.edit_text_customer_search_list_screen_search_data, "某某");
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		settle(500);
		click(search, R.id.button_customer_search_list_screen_search);
		assertEquals("本地通讯簿无此客户，请输入号码在云端查询", ShadowToast.getTextOfLatestToast());
		type(search, R.id.edit_text_customer_search_list_screen_search_data, "139 0000 0181");
		click(search, R.id.button_customer_search_list_screen_search);
		await(() -> adapter(search, R.id.list_view_customer_search_list_screen).getCount() > 0);
		row(adapter(search, R.id.list_view_customer_search_list_screen), "鲁明").findViewById(R.id.linear_layout_customer_search_list_item_info)
				.performClick();
		assertEquals(CustomerInfoNewScreen.class.getName(), next(search).getComponent().getClassName());
		assertEquals(1, CustomerService.getInstance().searchOwn("鲁明").size());
		// two searches typed before either is shown: the card and a lead that both match, once each
		SaleLead lead = new SaleLead();
		lead.setName("鲁明的同事");
		SaleLeadService.getInstance().save(lead);
		type(search, R.id.edit_text_customer_search_list_screen_search_data, "鲁");
		type(search, R.id.edit_text_customer_search_list_screen_search_data, "鲁明");
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		await(() -> has(adapter(search, R.id.list_view_customer_search_list_screen), "鲁明的同事"));
		settle(300);
		assertEquals(2, adapter(search, R.id.list_view_customer_search_list_screen).getCount());
		assertEquals(View.GONE, row(adapter(search, R.id.list_view_customer_search_list_screen), "鲁明")
				.findViewById(R.id.text_view_customer_search_list_item_history_count).getVisibility());

		type(search, R.id.edit_text_customer_search_list_screen_search_data, "13900000189");
		click(search, R.id.button_customer_search_list_screen_search);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent create = next(search);
		assertEquals(CustomerFormNewScreen.class.getName(), create.getComponent().getClassName());
		assertEquals("13900000189", create.getStringExtra("key_customer_phone"));

		// from a willing-level slice of the report: the local cards of that level
		final CustomerSearchListScreen level = start(CustomerSearchListScreen.class, new Intent().putExtra("key_customer_willing_level_name", "A"));
		await(() -> has(adapter(level, R.id.list_view_customer_search_list_screen), "鲁明"));
		BaseAdapter found = adapter(level, R.id.list_view_customer_search_list_screen);
		for (int n = 0; n < found.getCount(); n++) {
			assertEquals("A", ((Customer) found.getItem(n)).getWillingLevel());
		}
	}

	/** "+" offers the ways to add; "新建" fills both pages and saves the card with its first visit. */
	@Test
	public void addChoosesNewAndSavesCustomerWithFirstVisit() throws Exception {
		signIn("zhangsan");
		MainScreen main = start(MainScreen.class, new Intent());
		click(main, R.id.image_button_main_screen_add);
		Intent mode = next(main);
		assertEquals(CustomerCreateModeScreen.class.getName(), mode.getComponent().getClassName());
		CustomerCreateModeScreen modeScreen = start(CustomerCreateModeScreen.class, mode);
		click(modeScreen, R.id.button_customer_create_mode_screen_create);
		Intent formIntent = next(modeScreen);
		assertEquals(CustomerFormNewScreen.class.getName(), formIntent.getComponent().getClassName());
		syncSerials();
		final CustomerFormNewScreen form = start(CustomerFormNewScreen.class, formIntent);
		type(form, R.id.edit_text_customer_form_new_info_fragment_name, "周杰");
		type(form, R.id.edit_text_customer_form_new_info_fragment_phone, "13900000201");
		pickWillingLevel(form);
		assertEquals("H", text(form, R.id.text_view_customer_form_new_info_fragment_willing_level));
		click(form, R.id.text_view_customer_form_new_info_fragment_serial);
		Shadows.shadowOf(form).receiveResult(next(form), Activity.RESULT_OK, new Intent().putExtra("key_serial_id", "s4"));
		type(form, R.id.edit_text_customer_form_new_history_fragment_content, "首次到店看凯美瑞");
		final GridView labels = (GridView) form.findViewById(R.id.grid_view_history_stages_check_box_list);
		await(() -> labels.getAdapter() != null);
		click(form, R.id.radio_group_customer_form_new_history_fragment_radioOne);
		labels.performItemClick(labels.getAdapter().getView(0, null, labels), 0, 0);
		click(form, R.id.button_customer_form_screen_save);
		await(() -> form.isFinishing());
		JsonObject c = serverCustomer("13900000201");
		assertEquals("H", c.get("willingLevel").getAsString());
		assertEquals("凯美瑞", c.getAsJsonArray("carType").get(0).getAsString());
		assertEquals(1, serverHistories(c.get("id").getAsString(), "首次到店看凯美瑞"));
		assertEquals("确定需求", s(c, "phase"));
		assertEquals(c.get("id").getAsString(), CustomerService.getInstance().getByPhoneOwn("13900000201", null).getRemoteId());
		assertEquals(5, Shadows.shadowOf(form).getResultCode());
	}

	/** Opens a new-customer form, fills name and phone and saves. */
	static CustomerFormNewScreen saveNew(String name, String phone) {
		CustomerFormNewScreen form = start(CustomerFormNewScreen.class, new Intent().putExtras(new android.os.Bundle()));
		type(form, R.id.edit_text_customer_form_new_info_fragment_name, name);
		type(form, R.id.edit_text_customer_form_new_info_fragment_phone, phone);
		click(form, R.id.button_customer_form_screen_save);
		return form;
	}

	/** The form's checks: an empty name, a short phone, a number carded by a colleague and a missing level stop the save. */
	@Test
	public void newCustomerFormRefusesBadInput() {
		card("k20l", "马丽", "13900000202", "有效客户", "u2");
		signIn("zhangsan");
		saveNew(" ", "13900000203");
		assertEquals("姓名不能为空，请输入", ShadowToast.getTextOfLatestToast());
		saveNew("孙立", "12-34");
		assertEquals("号码至少6位", ShadowToast.getTextOfLatestToast());
		final CustomerFormNewScreen taken = saveNew("孙立", "13900000202");
		await(() -> text(taken, R.id.text_view_customer_form_new_info_fragment_other_consultant).equals("号码已被李四建卡"));
		final CustomerFormNewScreen noLevel = saveNew("孙立", "13900000203");
		await(() -> "意向等级不能为空，请输入".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(taken.isFinishing() || noLevel.isFinishing());
		assertNull(serverCustomer("13900000203"));
	}

	/** A phone book in memory: raw contacts with a name and a number. */
	public static class Contacts extends ContentProvider {
		final List<String[]> people = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			if (uri.getPath().equals("/raw_contacts")) {
				people.add(new String[2]);
				return ContentUris.withAppendedId(uri, people.size());
			}
			String[] p = people.get(v.getAsInteger(ContactsContract.Data.RAW_CONTACT_ID) - 1);
			p[ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(v.getAsString(ContactsContract.Data.MIMETYPE)) ? 1 : 0] = v.getAsString("data1");
			return uri;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			boolean lookup = uri.getPath().startsWith("/phone_lookup/");
			for (String[] p : people) {
				if (!lookup) {
					c.addRow(new Object[] { p[0], p[1] });
				} else if (uri.getLastPathSegment().equals(p[1])) {
					c.addRow(new Object[] { 1 });
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** The phone book's contacts that are not customers yet; the picked one opens the form filled in. */
	@Test
	public void importPicksAContactIntoTheForm() {
		card("k21", "李娜", "13900000211", "有效客户", "u1");
		Contacts book = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		book.people.add(new String[] { "李娜", "13900000211" });
		book.people.add(new String[] { "张敏", "+86 139-0000-0212" });
		signIn("zhangsan");
		local("13900000211");
		CustomerCreateModeScreen mode = start(CustomerCreateModeScreen.class, new Intent());
		click(mode, R.id.button_customer_create_mode_screen_import);
		Intent i = next(mode);
		assertEquals(CustomerImportScreen.class.getName(), i.getComponent().getClassName());
		final CustomerImportScreen screen = start(CustomerImportScreen.class, i);
		await(() -> adapter(screen, R.id.list_view_customer_import_list) != null && adapter(screen, R.id.list_view_customer_import_list).getCount() == 1);
		type(screen, R.id.edit_text_customer_import_screen_search, "ZM");
		ListView lv = (ListView) screen.findViewById(R.id.list_view_customer_import_list);
		BaseAdapter rows = adapter(screen, R.id.list_view_customer_import_list);
		assertEquals(1, rows.getCount());
		lv.performItemClick(rows.getView(0, null, lv), lv.getHeaderViewsCount(), 0);
		click(screen, R.id.button_customer_import_screen_save);
		Intent form = next(screen);
		assertEquals(CustomerFormNewScreen.class.getName(), form.getComponent().getClassName());
		CustomerFormNewScreen formScreen = start(CustomerFormNewScreen.class, form);
		assertEquals("张敏", text(formScreen, R.id.edit_text_customer_form_new_info_fragment_name));
		assertEquals("13900000212", text(formScreen, R.id.edit_text_customer_form_new_info_fragment_phone));
	}

	/** The profile shows the synced card; its edit link opens the form, whose save reaches the server. */
	@Test
	public void profileShowsCardAndEditSavesIt() {
		card("k22", "周涛", "13900000221", "有效客户", "u1");
		signIn("zhangsan");
		syncSerials();
		Customer c = local("13900000221");
		CustomerInfoNewScreen info = start(CustomerInfoNewScreen.class, new Intent().putExtra("key_customer_id", c.getId()));
		settle(500);
		String shown = shownText(info);
		assertTrue(shown, shown.contains("周涛") && shown.contains("朗逸") && shown.contains("有效客户"));
		click(info, R.id.text_view_customer_info_new_fragment_update);
		Intent edit = next(info);
		assertEquals(CustomerFormNewScreen.class.getName(), edit.getComponent().getClassName());
		final CustomerFormNewScreen form = start(CustomerFormNewScreen.class, edit);
		assertEquals("周涛", text(form, R.id.edit_text_customer_form_new_info_fragment_name));
		type(form, R.id.edit_text_customer_form_new_info_fragment_weixin, "zhoutao88");
		click(form, R.id.button_customer_form_screen_save);
		await(() -> form.isFinishing());
		assertEquals("zhoutao88", serverCustomer("13900000221").get("weixin").getAsString());
	}

	/** A new card that trades in a car takes a decimal mileage. */
	@Test
	public void newReplacementCardTakesDecimalMileage() throws Exception {
		String phone = "1390001" + String.format("%04d", unique());
		signIn("zhangsan");
		syncSerials();
		final CustomerFormNewScreen form = start(CustomerFormNewScreen.class, new Intent().putExtras(new android.os.Bundle()));
		type(form, R.id.edit_text_customer_form_new_info_fragment_name, "吴刚");
		type(form, R.id.edit_text_customer_form_new_info_fragment_phone, phone);
		pickWillingLevel(form);
		click(form, R.id.text_view_customer_form_new_info_fragment_serial);
		Shadows.shadowOf(form).receiveResult(next(form), Activity.RESULT_OK, new Intent().putExtra("key_serial_id", "s4"));
		click(form, R.id.radio_button_customer_form_new_info_fragment_replacement_yes);
		type(form, R.id.edit_text_customer_form_new_info_fragment_replacement_car_type, "捷达");
		click(form, R.id.text_view_customer_form_new_info_fragment_buy_car_year);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		type(form, R.id.edit_text_customer_form_new_info_fragment_replacement_mileage, "1.5");
		click(form, R.id.button_customer_form_screen_save);
		await(form::isFinishing);
		assertEquals("1", s(serverCustomer(phone), "replaceMileage"));
	}

	/** For a deal card: its vehicle page edits the plate, and a plate used by another card is refused. */
	@Test
	public void dealProfileEditsVehicleAndRefusesAUsedPlate() {
		card("k22d", "吕平", "13900000222", "成交客户", "u1");
		card("k22p", "方华", "13900000223", "成交客户", "u1");
		synchronized (server) {
			serverCustomer("13900000223").addProperty("carNo", "浙B22221");
		}
		signIn("zhangsan");
		syncSerials();
		Customer c = local("13900000222");
		CustomerInfoDealNewScreen info = start(CustomerInfoDealNewScreen.class, new Intent().putExtra("key_customer_id", c.getId()));
		settle(500);
		assertTrue(shownText(info).contains("吕平"));
		click(info, R.id.text_view_customer_info_vehicle_new_fragment_update);
		Intent edit = next(info);
		assertTrue(edit.getBooleanExtra("key_isdeal_id", false));
		final CustomerFormNewScreen form = start(CustomerFormNewScreen.class, edit);
		type(form, R.id.edit_text_customer_form_new_info_vehicle_fragment_plate_number, "浙B22221");
		click(form, R.id.button_customer_form_screen_save);
		await(() -> "车牌号码已被使用了".equals(text(form, R.id.text_view_customer_form_new_info_vehicle_fragment_exists_plate_number)));
		assertFalse(form.isFinishing());
		final CustomerFormNewScreen again = start(CustomerFormNewScreen.class, edit);
		type(again, R.id.edit_text_customer_form_new_info_vehicle_fragment_plate_number, "浙B22222");
		click(again, R.id.button_customer_form_screen_save);
		await(() -> again.isFinishing());
		assertEquals("浙B22222", serverCustomer("13900000222").get("carNo").getAsString());
	}

	/** The history tab lists the timeline, plays a recording, opens a photo, and "备注" opens the form. */
	@Test
	public void historyTabPlaysRecordingAndAddsRemark() {
		card("k24", "钟灵", "13900000241", "有效客户", "u1");
		String files = "http://127.0.0.1:" + server.port() + "/files/";
		JsonObject h = JsonParser.parseString("{'id':'h-rec','customerId':'k24','userId':'u1','companyId':'c1','reason':'去电','description':'通话录音',"
				+ "'contactOn':'2026-02-01T08:00:00.000Z','voiceRecord':{'name':'rec-k24','duration':12,'playUrl':'" + files + "rec-k24'},"
				+ "'photo':[{'name':'p1','big':'" + files + "p1'}]}").getAsJsonObject();
		synchronized (server) {
			server.list("histories").add(h);
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files + "rec-k24"), new ShadowMediaPlayer.MediaInfo(12000, 0));
		signIn("zhangsan");
		Customer c = local("13900000241");
		final CustomerInfoNewScreen info = start(CustomerInfoNewScreen.class,
				new Intent().putExtra("key_customer_id", c.getId()).putExtra("key_viewpager_id", "1"));
		await(() -> adapter(info, R.id.list_view_customer_info_history_new_fragment_history) != null
				&& adapter(info, R.id.list_view_customer_info_history_new_fragment_history).getCount() == 2);
		BaseAdapter rows = adapter(info, R.id.list_view_customer_info_history_new_fragment_history);
		assertEquals("已联系2次", text(info, R.id.text_view_customer_info_history_new_fragment_history_count));
		assertEquals("h-rec", ((History) rows.getItem(0)).getRemoteId());
		ListView lv = (ListView) shown(info.getWindow().getDecorView(), R.id.list_view_customer_info_history_new_fragment_history);
		View recording = rows.getView(0, null, lv);
		lv.performItemClick(recording, lv.getHeaderViewsCount(), 0);
		assertEquals(View.VISIBLE, info.findViewById(R.id.relative_layout_customer_info_history_new_fragment_player).getVisibility());
		GridView photos = (GridView) recording.findViewById(R.id.grid_View_customerinfo_history_form_screen_img);
		photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
		Intent viewer = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(files + "p1", viewer.getStringArrayExtra("image_urls")[0]);

		click(info, R.id.text_view_customer_info_history_new_fragment_history_add_remark);
		Intent form = next(info);
		assertEquals(HistoryFormScreen.class.getName(), form.getComponent().getClassName());
		assertEquals("value_reason_manual_remark", form.getStringExtra("key_reason"));
		assertEquals((long) c.getId(), form.getLongExtra("key_customer_id", 0));
	}

	/** After a confirm the number goes into the phone book as "name-model", once. */
	@Test
	public void profileSavesNumberToContactsOnce() {
		card("k25", "白露", "13900000251", "有效客户", "u1");
		Contacts book = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		signIn("zhangsan");
		Customer c = local("13900000251");
		CustomerInfoNewScreen info = start(CustomerInfoNewScreen.class, new Intent().putExtra("key_customer_id", c.getId()));
		settle(500);
		for (int i = 0; i < 2; i++) {
			click(info, R.id.image_view_customer_info_new_fragment_transfer_contact);
			ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		}
		assertEquals(1, book.people.size());
		assertEquals("白露-朗逸", book.people.get(0)[0]);
		assertEquals("13900000251", book.people.get(0)[1]);
		assertEquals("本地通讯录已包含该客户信息", ShadowToast.getTextOfLatestToast());
	}

	/** The one-page summary shows the card and its timeline, and leads on to a new history. */
	@Test
	public void summaryShowsCardAndTimeline() {
		card("k26", "金鑫", "13900000261", "有效客户", "u1");
		signIn("zhangsan");
		Customer c = local("13900000261");
		final CustomerInfoScreen info = start(CustomerInfoScreen.class, new Intent().putExtra("key_customer_id", c.getId()));
		assertEquals("金鑫", text(info, R.id.text_view_customer_info_screen_name));
		assertEquals("有效客户", text(info, R.id.text_view_customer_info_screen_status));
		await(() -> adapter(info, R.id.list_view_customer_info_screen_history).getCount() > 0);
		assertEquals("看车金鑫", ((History) adapter(info, R.id.list_view_customer_info_screen_history).getItem(0)).getDescription());
		click(info, R.id.text_view_customer_info_screen_history_add);
		Intent add = next(info);
		assertEquals(HistoryFormScreen.class.getName(), add.getComponent().getClassName());
		assertEquals((long) c.getId(), add.getLongExtra("key_customer_id", 0));
	}

	/** A deal customer buying again is re-opened as an intention, with its conversion record. */
	@Test
	public void dealCustomerReopensAsIntention() throws Exception {
		card("k27", "钱多", "13900000271", "成交客户", "u1");
		signIn("zhangsan");
		syncSerials();
		Customer c = local("13900000271");
		final CustomerFormDealNewScreen form = start(CustomerFormDealNewScreen.class, new Intent().putExtra("key_customer_id", c.getId())
				.putExtra("key_isdeal_id", true).putExtra("key_conversion_id", "k27").putExtra("key_conversion_reason", "到店")
				.putExtra("key_conversion_content", "客户想再买一台"));
		assertEquals("", text(form, R.id.text_view_customer_form_new_info_fragment_serial));
		pickWillingLevel(form);
		click(form, R.id.text_view_customer_form_new_info_fragment_serial);
		Shadows.shadowOf(form).receiveResult(next(form), Activity.RESULT_OK, new Intent().putExtra("key_serial_id", "s5"));
		type(form, R.id.edit_text_customer_form_new_history_fragment_content, "看雅阁");
		click(form, R.id.button_customer_form_screen_save);
		await(() -> form.isFinishing());
		JsonObject s = serverCustomer("13900000271");
		assertEquals("有效客户", s.get("status").getAsString());
		assertEquals("雅阁", s.getAsJsonArray("carType").get(0).getAsString());
		assertEquals(1, serverHistories("k27", "客户想再买一台"));
		assertEquals(1, serverHistories("k27", "看雅阁"));
	}
}
