package cn.obrotec.sa.followup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.TestBase;
import cn.obrotec.sa.dao.ArriveTask;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.VehicleCustomerService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.BrandListScreen;
import cn.obrotec.sa.ui.CustomerInfoBookingNewScreen;
import cn.obrotec.sa.ui.CustomerInfoDealNewScreen;
import cn.obrotec.sa.ui.CustomerInfoNewScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleBookingHistoryFormScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleHistoryFormScreen;
import cn.obrotec.sa.ui.HistoryFormBookingDeliveryScreen;
import cn.obrotec.sa.ui.HistoryFormImgDelScreen;
import cn.obrotec.sa.ui.HistoryFormImgLoadScreen;
import cn.obrotec.sa.ui.HistoryFormImgsAlbumScreen;
import cn.obrotec.sa.ui.HistoryFormLoseReasonScreen;
import cn.obrotec.sa.ui.HistoryFormScreen;
import cn.obrotec.sa.ui.MarketingCampaignListScreen;
import cn.obrotec.sa.ui.SerialListScreen;
import cn.obrotec.sa.ui.fragment.HistoryFormImagePagerFragment;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three follow-up forms, booking and delivery details, lose reasons, photos, brand and campaign pickers. */
@RunWith(RobolectricTestRunner.class)
public class FollowUpJobsTest extends TestBase {

	/** A new customer of zhangsan on the server, with a status; returns its id. */
	static String customer(String status) {
		String id = String.format("f%04d", unique());
		server.list("customers").add(JsonParser.parseString("{id:'" + id + "',_id:'" + id + "',companyId:'c1',consultant_id:'u1',consultant:'张三',name:'客户"
				+ id.substring(id.length() - 4) + "',phone:'" + String.format("1372%07d", unique()) + "',status:'" + status
				+ "',willingLevel:'A',carType:['朗逸'],serialId:'s1',saleEventId:'e" + id + "',historyCount:0}").getAsJsonObject());
		return id;
	}

	/** Signs in as zhangsan and brings his customers into the local database, as the customer tabs do. */
	static void signedIn() {
		signIn("zhangsan");
		final boolean[] done = new boolean[1];
		CustomerRemoteService.getInstance().queryTotal(0, 2000, null, 0, new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> r) {
				Page<CustomerDTO> page = Constants.GSON_SDF.fromJson(r.getData(), new TypeToken<Page<CustomerDTO>>() {
				}.getType());
				CustomerService.getInstance().sync(page.getData(), 0);
				done[0] = true;
			}
		});
		await(() -> done[0]);
	}

	static Customer local(String remoteId) {
		return CustomerService.getInstance().getByRemoteIdOwn(remoteId, null);
	}

	static JsonObject onServer(String coll, String key, String value) {
		return server.list(coll).stream().filter(o -> o.has(key) && value.equals(o.get(key).getAsString())).reduce((a, b) -> b).orElse(null);
	}

	static String str(JsonObject o, String key) {
		return o.get(key).getAsString();
	}

	/** The started intent, checked to open the given screen. */
	static Intent opened(Activity from, Class<?> type) {
		Intent i = next(from);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The form the customer's detail screen opens from its history tab (status routing). */
	static <T extends Activity> T form(Class<? extends Activity> detail, String id, int addButton, Class<T> type) {
		Activity info = start(detail, new Intent().putExtra("key_customer_id", local(id).getId()).putExtra("key_viewpager_id", "1"));
		info.findViewById(addButton).performClick();
		Intent i = opened(info, type);
		assertEquals(local(id).getId(), (Long) i.getLongExtra("key_customer_id", 0));
		return start(type, i);
	}

	/** Hands the finished screen's result to the screen that started it with request. */
	static void deliver(Activity from, Activity to, Intent request) {
		assertTrue(from.isFinishing());
		ShadowActivity s = shadowOf(from);
		shadowOf(to).receiveResult(request, s.getResultCode(), s.getResultIntent());
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + " " : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The texts of the list's shown item rows (no header or footer), in order. */
	static List<String> rows(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			int p = list.getPositionForView(list.getChildAt(i));
			if (p >= list.getHeaderViewsCount() && p < list.getCount() - list.getFooterViewsCount()) {
				out.add(texts(list.getChildAt(i)).trim());
			}
		}
		return out;
	}

	/** Taps the shown row of the list that holds the text, once it is there. */
	static void pick(Activity a, int listId, String text) {
		await(() -> {
			ListView list = (ListView) a.findViewById(listId);
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i)).contains(text)) {
					return list.performItemClick(list.getChildAt(i), list.getPositionForView(list.getChildAt(i)), 0);
				}
			}
			return false;
		});
	}

	/** As the forms run it: the brand list, then the brand's series; the series goes back to the opener. */
	static void pickSerial(Activity opener, String brand, String serial) {
		Intent brands = opened(opener, BrandListScreen.class);
		BrandListScreen b = start(BrandListScreen.class, brands);
		pick(b, R.id.list_view_brand_list_screen, brand);
		Intent serials = opened(b, SerialListScreen.class);
		SerialListScreen s = start(SerialListScreen.class, serials);
		pick(s, R.id.list_view_serial_list_screen, serial);
		deliver(s, b, serials);
		deliver(b, opener, brands);
	}

	static void awaitSaved(Activity form) {
		await(form::isFinishing);
	}

	/** Level, stage and next retouch of an intention customer reach the server, which plans the task. */
	@Test
	public void intentionFollowUpChangesLevelStageAndNextTask() {
		String id = customer("有效客户");
		signedIn();
		HistoryFormScreen form = form(CustomerInfoNewScreen.class, id, R.id.text_view_customer_info_history_new_fragment_history_add_arrive, HistoryFormScreen.class);
		await(() -> WillingLevelService.getInstance().loadAll().size() == server.list("willingLevels").size());
		settle(100);
		click(form, R.id.relative_layout_history_form_screen_willing_level);
		GridView levels = (GridView) dialog().findViewById(R.id.grid_view_lose_reason_dialog_check_box_list);
		assertEquals("H    第1,3天推电话任务", levels.getItemAtPosition(0));
		levels.performItemClick(null, 0, 0);
		ok();
		click(form, R.id.text_view_history_form_screen_radio_two);
		((GridView) form.findViewById(R.id.grid_view_history_stages_check_box_list)).performItemClick(null, 1, 1);
		click(form, R.id.relative_layout_history_form_screen_retouch_task);
		ok();
		type(form, R.id.edit_text_history_form_screen_content, "看了朗逸");
		click(form, R.id.button_history_form_screen_save);
		awaitSaved(form);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		History h = HistoryService.getInstance().listByCustomerId(local(id).getId()).get(0);
		assertTrue(h.getIsSync());
		assertEquals("[\"A\",\"H\"]", h.getWillingLevel());
		JsonObject sh = onServer("histories", "id", h.getRemoteId());
		assertEquals("看了朗逸", str(sh, "description"));
		assertEquals("{\"phase\":\"确定预算\",\"tag\":[\"竞品对比\"]}", sh.get("phaseTag").toString());
		JsonObject c = onServer("customers", "id", id);
		assertEquals("H", str(c, "willingLevel"));
		assertEquals("确定预算", str(c, "phase"));
		JsonObject task = onServer("retouchTasks", "sourceHistoryId", h.getRemoteId());
		assertEquals("未完成", str(task, "status"));
		assertEquals(id, str(task, "customerId"));
		assertEquals("H", local(id).getWillingLevel());
	}

	/** With the booking customer's loss: the picked stage, two-level order-loss reasons, the customer awaits approval. */
	@Test
	public void bookingCustomerLossAwaitsApproval() {
		String id = customer("订车客户");
		signedIn();
		CustomerInfoVehicleBookingHistoryFormScreen form = form(CustomerInfoBookingNewScreen.class, id,
				R.id.text_view_customer_info_history_new_fragment_history_add_remark, CustomerInfoVehicleBookingHistoryFormScreen.class);
		await(() -> ((GridView) form.findViewById(R.id.grid_view_history_stages_check_box_list)).getAdapter() != null);
		click(form, R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_six);
		click(form, R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_lose_reason);
		Intent request = opened(form, HistoryFormLoseReasonScreen.class);
		HistoryFormLoseReasonScreen reasons = start(HistoryFormLoseReasonScreen.class, request);
		pick(reasons, R.id.history_form_lose_reason_screen_listview1, "转购竞品");
		await(() -> rows(reasons, R.id.history_form_lose_reason_screen_listview2).equals(List.of("价格 竞品优惠更多")));
		pick(reasons, R.id.history_form_lose_reason_screen_listview2, "价格");
		deliver(reasons, form, request);
		assertEquals("转购竞品", text(form, R.id.text_view_customer_info_vehicle_booking_history_form_screen_lose_reason));
		type(form, R.id.edit_text_customer_info_vehicle_booking_history_form_screen_content, "转购竞品");
		click(form, R.id.button_customer_info_vehicle_booking_history_form_screen_save);
		awaitSaved(form);

		History h = HistoryService.getInstance().listByCustomerId(local(id).getId()).get(0);
		assertEquals("交车", h.getStages());
		assertEquals("价格", h.getLoseSubreason());
		JsonObject sh = onServer("histories", "id", h.getRemoteId());
		assertEquals("备注", str(sh, "reason"));
		assertTrue(sh.getAsJsonObject("changes").get("isLost").getAsBoolean());
		JsonObject c = onServer("customers", "id", id);
		assertEquals("订车申请战败", str(c, "status"));
		assertEquals("转购竞品", str(c, "loseReason"));
		assertEquals("订车申请战败", local(id).getStatus());
	}

	/** For a level-O customer: the dialog's one entry, "O", has no day text; it is preselected and shown as the level. */
	@Test
	public void levelOCustomerPicksLevelO() {
		String id = customer("有效客户");
		onServer("customers", "id", id).addProperty("willingLevel", "O");
		signedIn();
		HistoryFormScreen form = form(CustomerInfoNewScreen.class, id, R.id.text_view_customer_info_history_new_fragment_history_add_arrive, HistoryFormScreen.class);
		click(form, R.id.relative_layout_history_form_screen_willing_level);
		ok();
		assertEquals("   O   ", text(form, R.id.text_view_history_form_screen_willing_level));
	}

	/** A deal customer's after-sales contact is stored and plans the next retouch. */
	@Test
	public void dealCustomerFollowUpPlansNextRetouch() {
		String id = customer("成交客户");
		signedIn();
		CustomerInfoVehicleHistoryFormScreen form = form(CustomerInfoDealNewScreen.class, id,
				R.id.text_view_customer_info_history_new_fragment_history_add_remark, CustomerInfoVehicleHistoryFormScreen.class);
		assertEquals(local(id).getName(), text(form, R.id.text_view_customer_info_vehicle_booking_history_form_screen_name));
		click(form, R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_retouch_task);
		ok();
		type(form, R.id.edit_text_customer_info_vehicle_booking_history_form_screen_content, "回访用车情况");
		click(form, R.id.button_customer_info_vehicle_history_form_screen_save);
		awaitSaved(form);
		assertEquals(5, shadowOf(form).getResultCode());

		History h = HistoryService.getInstance().listByCustomerId(local(id).getId()).get(0);
		assertTrue(h.getIsSync());
		JsonObject sh = onServer("histories", "id", h.getRemoteId());
		assertEquals("回访用车情况", str(sh, "description"));
		assertEquals("备注", str(sh, "reason"));
		assertEquals(id, str(onServer("retouchTasks", "sourceHistoryId", h.getRemoteId()), "customerId"));
		assertEquals("成交客户", str(onServer("customers", "id", id), "status"));
		assertEquals((Integer) 1, local(id).getHistoryCount());
	}

	/**
	 * Booking details (vehicle page, pay mode, owner page) recorded at a store visit task make the customer
	 * a booking customer; the task is done and the booking customer's screen opens.
	 */
	@Test
	public void bookingDetailsMakeABookingCustomer() {
		String id = customer("有效客户"), task = "a" + id;
		server.list("arriveTasks").add(JsonParser.parseString("{id:'" + task + "',_id:'" + task + "',customerId:'" + id
				+ "',userId:'u1',companyId:'c1',scheduleDate:'2026-01-01T00:00:00.000Z',reason:'到店',status:'未完成'}").getAsJsonObject());
		onServer("customers", "id", id).addProperty("province", "江苏省");
		onServer("customers", "id", id).addProperty("city", "南京市");
		onServer("customers", "id", id).addProperty("district", "鼓楼区");
		signedIn();
		App.getDaoSession().getArriveTaskDao().insert(new ArriveTask(task, 0, new Date(), local(id).getId(), id, "u1"));
		// as the visit task's ✓ opens it
		HistoryFormScreen form = start(HistoryFormScreen.class, new Intent().putExtra("key_customer_id", local(id).getId())
				.putExtra("key_reason", "value_reason_arrive").putExtra("key_arrive_task_id", task));
		click(form, R.id.relative_layout_history_form_screen_booking_car);
		Intent request = opened(form, HistoryFormBookingDeliveryScreen.class);
		assertEquals("订车", request.getStringExtra("key_booking_title"));
		// no regions stored yet: the owner page fetches them and then selects the customer's
		PreferencesUtil.putString("sp_cities_info_key", "");
		HistoryFormBookingDeliveryScreen booking = start(HistoryFormBookingDeliveryScreen.class, request);
		assertEquals(local(id).getName(), text(booking, R.id.edit_text_history_form_customer_info_fragment_vehicle_name));
		click(booking, R.id.text_view_history_form_vehicle_info_fragment_serial);
		pickSerial(booking, "丰田", "凯美瑞");
		assertEquals("凯美瑞", text(booking, R.id.text_view_history_form_vehicle_info_fragment_serial));
		type(booking, R.id.edit_text_history_form_vehicle_info_fragment_vehicle_color, "白色");
		type(booking, R.id.edit_text_history_form_vehicle_info_fragment_booking, "5000");
		click(booking, R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_year);
		ok();
		click(booking, R.id.text_view_customer_form_new_info_fragment_pre_pay_mode);
		((GridView) dialog().findViewById(R.id.grid_view_lose_reason_dialog_check_box_list)).performItemClick(null, 1, 1);
		assertEquals("分期", text(booking, R.id.text_view_customer_form_new_info_fragment_pre_pay_mode));
		click(booking, R.id.button_history_form_booking_delivery_screen_save);
		await(booking::isFinishing);
		long vehicleId = shadowOf(booking).getResultIntent().getLongExtra("key_booking_delivery_id", 0);
		assertEquals("白色", VehicleCustomerService.getInstance().load(vehicleId).getColor());
		assertEquals("江苏省南京市鼓楼区", VehicleCustomerService.getInstance().load(vehicleId).getProvince()
				+ VehicleCustomerService.getInstance().load(vehicleId).getCity() + VehicleCustomerService.getInstance().load(vehicleId).getDistrict());
		deliver(booking, form, request);
		assertEquals("凯美瑞", text(form, R.id.text_view_history_form_screen_booking_car));
		click(form, R.id.button_history_form_screen_save);
		awaitSaved(form);

		JsonObject c = onServer("customers", "id", id);
		assertEquals("订车客户", str(c, "status"));
		assertEquals("[\"凯美瑞\"]", c.get("carType").toString());
		assertEquals("白色", str(c, "color"));
		assertEquals(0.5, c.get("deposit").getAsDouble(), 0);
		assertEquals(1, c.get("payMode").getAsInt());
		assertEquals("订车客户", local(id).getStatus());
		assertEquals("已完成", str(onServer("arriveTasks", "id", task), "status"));
		Intent shown = opened(form, CustomerInfoBookingNewScreen.class);
		assertEquals(local(id).getId(), (Long) shown.getLongExtra("key_customer_id", 0));
		assertEquals(5, shadowOf(form).getResultCode());
	}

	/** The checks: a missing colour stops the save, and a plate another customer holds is refused; the delivery closes the deal. */
	@Test
	public void deliveryDetailsAreChecked() {
		String id = customer("有效客户");
		String other = customer("成交客户");
		onServer("customers", "id", other).addProperty("carNo", "浙A12345");
		signedIn();
		HistoryFormScreen form = form(CustomerInfoNewScreen.class, id, R.id.text_view_customer_info_history_new_fragment_history_add_arrive, HistoryFormScreen.class);
		click(form, R.id.relative_layout_history_form_screen_deal);
		Intent request = opened(form, HistoryFormBookingDeliveryScreen.class);
		assertEquals("交车", request.getStringExtra("key_delivery_title"));
		HistoryFormBookingDeliveryScreen delivery = start(HistoryFormBookingDeliveryScreen.class, request);
		click(delivery, R.id.text_view_history_form_vehicle_info_fragment_serial);
		pickSerial(delivery, "大众", "帕萨特");
		click(delivery, R.id.button_history_form_booking_delivery_screen_save);
		assertEquals("请输入配置颜色，请确认", ShadowToast.getTextOfLatestToast());
		type(delivery, R.id.edit_text_history_form_vehicle_info_fragment_vehicle_color, "黑色");
		type(delivery, R.id.edit_text_history_form_vehicle_info_fragment_done_price, "200000");
		type(delivery, R.id.edit_text_history_form_vehicle_info_fragment_preferential_price, "5000");
		type(delivery, R.id.edit_text_history_form_vehicle_info_fragment_plate_number, "浙A12345");
		click(delivery, R.id.button_history_form_booking_delivery_screen_save);
		await(() -> "车牌号码已被使用了".equals(text(delivery, R.id.text_view_history_form_vehicle_info_fragment_exists_plate_number)));
		assertFalse(delivery.isFinishing());
		type(delivery, R.id.edit_text_history_form_vehicle_info_fragment_plate_number, "浙A54321");
		click(delivery, R.id.button_history_form_booking_delivery_screen_save);
		await(delivery::isFinishing);
		deliver(delivery, form, request);
		assertEquals("帕萨特", text(form, R.id.text_view_history_form_screen_deal_car_serial));
		click(form, R.id.button_history_form_screen_save);
		awaitSaved(form);
		JsonObject c = onServer("customers", "id", id);
		assertEquals("成交客户", str(c, "status"));
		assertEquals("交车", str(c, "phase"));
		assertEquals("浙A54321", str(c, "carNo"));
	}

	/** An intention customer's lose reason (grid dialog, remark) asks for the loss; the form then refuses a booking. */
	@Test
	public void intentionCustomerLossIsRequested() {
		String id = customer("有效客户");
		signedIn();
		HistoryFormScreen form = form(CustomerInfoNewScreen.class, id, R.id.text_view_customer_info_history_new_fragment_history_add_arrive, HistoryFormScreen.class);
		click(form, R.id.relative_layout_history_form_screen_lose_reason);
		ok();
		assertEquals("请选择流失原因", ShadowToast.getTextOfLatestToast());
		GridView reasons = (GridView) dialog().findViewById(R.id.grid_view_lose_reason_dialog_check_box_list);
		await(() -> reasons.getCount() == server.list("loseReasons").size());
		reasons.performItemClick(null, 2, 2);
		((EditText) dialog().findViewById(R.id.edit_text_lose_reason_dialog)).setText("明年再买");
		ok();
		assertEquals("暂缓购车(明年再买)", text(form, R.id.text_view_history_form_screen_lose_reason));
		click(form, R.id.relative_layout_history_form_screen_booking_car);
		assertEquals("订车和战败不可以同时选择", ShadowToast.getTextOfLatestToast());
		assertNull(next(form));
		click(form, R.id.button_history_form_screen_save);
		awaitSaved(form);

		JsonObject c = onServer("customers", "id", id);
		assertEquals("申请战败", str(c, "status"));
		assertEquals("意向客户", str(c, "loseSource"));
		assertEquals("暂缓购车", str(c, "loseReason"));
		JsonObject changes = onServer("histories", "customerId", id).getAsJsonObject("changes");
		assertEquals("明年再买", str(changes, "loseRemark"));
	}

	/** A photo from the camera and two from the album (shadowed media store) are stored with the history. */
	@Test
	public void photosFromCameraAndAlbumAreAttached() throws Exception {
		String id = customer("有效客户");
		signedIn();
		HistoryFormScreen form = form(CustomerInfoNewScreen.class, id, R.id.text_view_customer_info_history_new_fragment_history_add_arrive, HistoryFormScreen.class);
		camera(form);
		album(form, "1", 2);
		assertEquals(3, ((GridView) form.findViewById(R.id.grid_View_history_form_screen_img)).getAdapter().getCount());
		click(form, R.id.button_history_form_screen_save);
		awaitSaved(form);

		History h = HistoryService.getInstance().listByCustomerId(local(id).getId()).get(0);
		String[] names = h.getImages().split(",");
		assertEquals(3, names.length);
		assertEquals(3, onServer("histories", "id", h.getRemoteId()).getAsJsonArray("photo").size());
		assertEquals(3, HistoryImageService.getInstance().loadAll().stream().filter(i -> !i.getIsUploaded()).count());
	}

	/** The rule: the album takes no more than the free slots of the five. */
	@Test
	public void albumKeepsToTheFreeSlots() throws Exception {
		signedIn();
		HistoryFormImgsAlbumScreen album = albumScreen("4");
		GridView grid = (GridView) album.findViewById(R.id.grid_view_history_album_imgfile_list);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("确定(1/1)", text(album, R.id.button_history_album_imgfile_list_submit));
	}

	static void camera(HistoryFormScreen form) {
		click(form, R.id.text_view_me_history_form_screen_imgload);
		Intent request = opened(form, HistoryFormImgLoadScreen.class);
		HistoryFormImgLoadScreen load = start(HistoryFormImgLoadScreen.class, request);
		click(load, R.id.button_history_image_upload_mode_screen_take_picture);
		Intent camera = next(load);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(load.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		shadowOf(load).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertTrue(new File(shadowOf(load).getResultIntent().getStringExtra("key_image_path")).exists());
		deliver(load, form, request);
	}

	/** Three pictures in the phone's DCIM folder; the album screen opened with this many attached. */
	static HistoryFormImgsAlbumScreen albumScreen(String attached) throws Exception {
		for (int k = 0; k < 3; k++) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + k + ".jpg");
			v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
			App.getApp().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
		try (Cursor q = App.getApp().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_data" }, null, null, null)) {
			while (q.moveToNext()) {
				File f = new File(q.getString(0));
				f.getParentFile().mkdirs();
				Files.write(f.toPath(), new byte[] { 1 });
			}
		}
		HistoryFormImgsAlbumScreen album = start(HistoryFormImgsAlbumScreen.class, new Intent().putExtra("key_album_size", attached));
		pick(album, R.id.list_view_history_album_imgfile_list, "DCIM (3)");
		return album;
	}

	static void album(HistoryFormScreen form, String attached, int count) throws Exception {
		click(form, R.id.text_view_me_history_form_screen_imgload);
		Intent request = opened(form, HistoryFormImgLoadScreen.class);
		assertEquals(attached, request.getStringExtra("key_album_size"));
		HistoryFormImgLoadScreen load = start(HistoryFormImgLoadScreen.class, request);
		click(load, R.id.button_history_image_upload_mode_screen_pick_from_album);
		Intent albumRequest = opened(load, HistoryFormImgsAlbumScreen.class);
		HistoryFormImgsAlbumScreen album = albumScreen(albumRequest.getStringExtra("key_album_size"));
		for (int k = 0; k < count; k++) {
			((GridView) album.findViewById(R.id.grid_view_history_album_imgfile_list)).performItemClick(null, k, k);
		}
		click(album, R.id.button_history_album_imgfile_list_submit);
		deliver(album, load, albumRequest);
		deliver(load, form, request);
	}

	/** The viewer pages the photos; deleting one through the confirm screen drops it from the form. */
	@Test
	public void attachedPhotoIsViewedAndDeleted() throws Exception {
		String id = customer("有效客户");
		signedIn();
		HistoryFormScreen form = form(CustomerInfoNewScreen.class, id, R.id.text_view_customer_info_history_new_fragment_history_add_arrive, HistoryFormScreen.class);
		album(form, null, 2);
		GridView images = (GridView) form.findViewById(R.id.grid_View_history_form_screen_img);
		String first = (String) images.getAdapter().getItem(0);
		images.performItemClick(null, 1, 1);
		Intent request = opened(form, HistoryFormImagePagerFragment.class);
		assertEquals(2, request.getStringArrayExtra("image_urls").length);
		HistoryFormImagePagerFragment pager = start(HistoryFormImagePagerFragment.class, request);
		assertEquals("2/2", text(pager, R.id.text_view_history_stages_image_detail_pager_indicator));
		click(pager, R.id.button_history_stages_image_detail_pager_delete);
		Intent confirm = opened(pager, HistoryFormImgDelScreen.class);
		HistoryFormImgDelScreen del = start(HistoryFormImgDelScreen.class, confirm);
		click(del, R.id.button_history_image_upload_mode_screen_delete);
		deliver(del, pager, confirm);
		assertEquals("1", shadowOf(pager).getResultIntent().getStringExtra("key_remote_history_image_id"));
		deliver(pager, form, request);
		images = (GridView) form.findViewById(R.id.grid_View_history_form_screen_img);
		assertEquals(1, images.getAdapter().getCount());
		assertEquals(first, images.getAdapter().getItem(0));
	}

	/** The brand list, then only that brand's series; the test-drive model shows on the form. */
	@Test
	public void brandThenSerialPicksTheTestDriveModel() {
		String id = customer("有效客户");
		signedIn();
		HistoryFormScreen form = form(CustomerInfoNewScreen.class, id, R.id.text_view_customer_info_history_new_fragment_history_add_arrive, HistoryFormScreen.class);
		click(form, R.id.relative_layout_history_form_screen_try_car);
		Intent request = opened(form, BrandListScreen.class);
		BrandListScreen brands = start(BrandListScreen.class, request);
		pick(brands, R.id.list_view_brand_list_screen, "本田");
		Intent serials = opened(brands, SerialListScreen.class);
		assertEquals("b3", serials.getStringExtra("key_brand_id"));
		SerialListScreen s = start(SerialListScreen.class, serials);
		await(() -> rows(s, R.id.list_view_serial_list_screen).size() == 1);
		pick(s, R.id.list_view_serial_list_screen, "雅阁");
		assertEquals("s5", shadowOf(s).getResultIntent().getStringExtra("key_serial_id"));
		deliver(s, brands, serials);
		deliver(brands, form, request);
		assertEquals("雅阁", text(form, R.id.text_view_history_form_screen_try_car));
	}

	/** The campaign list pins the default, or the current campaign, first; the pick shows on the owner page. */
	@Test
	public void campaignIsPickedWithTheCurrentOneFirst() {
		String id = customer("有效客户");
		signedIn();
		HistoryFormScreen form = form(CustomerInfoNewScreen.class, id, R.id.text_view_customer_info_history_new_fragment_history_add_arrive, HistoryFormScreen.class);
		click(form, R.id.relative_layout_history_form_screen_booking_car);
		HistoryFormBookingDeliveryScreen booking = start(HistoryFormBookingDeliveryScreen.class, opened(form, HistoryFormBookingDeliveryScreen.class));
		click(booking, R.id.text_view_history_form_customer_info_fragment_marketing_campaign);
		Intent request = opened(booking, MarketingCampaignListScreen.class);
		MarketingCampaignListScreen list = start(MarketingCampaignListScreen.class, request);
		await(() -> rows(list, R.id.list_view_marketing_campaign_list_screen).size() == 2);
		assertEquals(List.of("春季试驾会", "冬季促销"), rows(list, R.id.list_view_marketing_campaign_list_screen));
		pick(list, R.id.list_view_marketing_campaign_list_screen, "冬季促销");
		deliver(list, booking, request);
		assertEquals("冬季促销", text(booking, R.id.text_view_history_form_customer_info_fragment_marketing_campaign));
		click(booking, R.id.text_view_history_form_customer_info_fragment_marketing_campaign);
		request = opened(booking, MarketingCampaignListScreen.class);
		assertEquals("m2", request.getStringExtra("key_customer_campaign_id"));
		MarketingCampaignListScreen again = start(MarketingCampaignListScreen.class, request);
		await(() -> rows(again, R.id.list_view_marketing_campaign_list_screen).size() == 2);
		assertEquals("冬季促销", rows(again, R.id.list_view_marketing_campaign_list_screen).get(0));
	}

	/** A history the server refuses (its customer is gone there) stays on the phone, unsynced, for the later upload. */
	@Test
	public void refusedFollowUpStaysOnThePhone() {
		String id = customer("有效客户");
		signedIn();
		HistoryFormScreen form = form(CustomerInfoNewScreen.class, id, R.id.text_view_customer_info_history_new_fragment_history_add_remark, HistoryFormScreen.class);
		server.list("customers").remove(onServer("customers", "id", id));
		type(form, R.id.edit_text_history_form_screen_content, "补记");
		click(form, R.id.button_history_form_screen_save);
		awaitSaved(form);
		assertEquals("保存成功，暂存在手机，稍后自动尝试再次上传B", ShadowToast.getTextOfLatestToast());
		History h = HistoryService.getInstance().listByCustomerId(local(id).getId()).get(0);
		assertFalse(h.getIsSync());
		assertNull(h.getRemoteId());
		assertEquals("补记", h.getDescription());
		assertNotNull(local(id));
		assertFalse(local(id).getIsSync());
	}

	/** A customer with unsynced local changes is refreshed first; the follow-up then reaches the server once and is marked synced. */
	@Test
	public void followUpOfAnUnsyncedCustomerIsSentOnce() {
		String id = customer("有效客户");
		signedIn();
		Customer c = local(id);
		c.setIsSync(false);
		CustomerService.getInstance().save(c);
		HistoryFormScreen form = form(CustomerInfoNewScreen.class, id, R.id.text_view_customer_info_history_new_fragment_history_add_remark, HistoryFormScreen.class);
		type(form, R.id.edit_text_history_form_screen_content, "补记");
		click(form, R.id.button_history_form_screen_save);
		awaitSaved(form);
		settle(500);
		History h = HistoryService.getInstance().listByCustomerId(c.getId()).get(0);
		assertTrue(h.getIsSync());
		assertEquals(1, server.list("histories").stream().filter(x -> x.has("customerId") && id.equals(str(x, "customerId"))).count());
		assertEquals(h.getRemoteId(), str(onServer("histories", "customerId", id), "id"));
		assertTrue(local(id).getIsSync());
	}
}
