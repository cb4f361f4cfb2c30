package cn.obrotec.sa.followup;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.TestBase;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dto.lead.SaleLeadDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.SaleLeadRemoteService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.ui.CustomerCreateModeScreen;
import cn.obrotec.sa.ui.SaleLeadFormScreen;
import cn.obrotec.sa.ui.SaleLeadInfoNewScreen;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static cn.obrotec.sa.followup.FollowUpJobsTest.deliver;
import static cn.obrotec.sa.followup.FollowUpJobsTest.onServer;
import static cn.obrotec.sa.followup.FollowUpJobsTest.opened;
import static cn.obrotec.sa.followup.FollowUpJobsTest.pickSerial;
import static cn.obrotec.sa.followup.FollowUpJobsTest.signedIn;
import static cn.obrotec.sa.followup.FollowUpJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create a sales lead, view and edit it with its contact history. */
@RunWith(RobolectricTestRunner.class)
public class LeadJobsTest extends TestBase {

	static String phone() {
		return String.format("1373%07d", unique());
	}

	/** The new-lead form as the main screen's "+" menu opens it. */
	static SaleLeadFormScreen newLeadForm(CustomerCreateModeScreen[] menu, Intent[] request) {
		menu[0] = start(CustomerCreateModeScreen.class, new Intent());
		click(menu[0], R.id.button_customer_create_mode_screen_salelead);
		request[0] = opened(menu[0], SaleLeadFormScreen.class);
		assertEquals(0, request[0].getLongExtra("key_customer_id", 0));
		return start(SaleLeadFormScreen.class, request[0]);
	}

	/** The lead is stored on the phone and on the server, and the menu passes "changed" on to the main screen. */
	@Test
	public void leadIsCreatedFromTheAddMenu() {
		signedIn();
		CustomerCreateModeScreen[] menu = new CustomerCreateModeScreen[1];
		Intent[] request = new Intent[1];
		SaleLeadFormScreen form = newLeadForm(menu, request);
		String phone = phone();
		type(form, R.id.edit_text_salelead_form_screen_name, "周杰");
		type(form, R.id.edit_text_salelead_form_screen_phone, phone);
		click(form, R.id.text_view_salelead_form_screen_serial);
		pickSerial(form, "本田", "雅阁");
		click(form, R.id.button_salelead_form_screen_save);
		await(form::isFinishing);
		deliver(form, menu[0], request[0]);
		assertEquals(5, shadowOf(menu[0]).getResultCode());
		assertTrue(menu[0].isFinishing());

		SaleLead lead = SaleLeadService.getInstance().getByPhoneOwn(phone);
		assertTrue(lead.getIsSync());
		JsonObject l = onServer("leads", "phone", phone);
		assertEquals(lead.getRemoteId(), l.get("id").getAsString());
		assertEquals("周杰", l.get("name").getAsString());
		assertEquals("s5", l.get("serialId").getAsString());
		assertEquals("有效", l.get("status").getAsString());

		// the cities fetched online are offered from the cache when the server can't be reached
		String online = System.getProperty("sa.server");
		System.setProperty("sa.server", "http://127.0.0.1:1");
		Spinner provinces = (Spinner) newLeadForm(menu, request).findViewById(R.id.spinner_text_view_salelead_form_screen_province);
		assertTrue(provinces.getCount() > 0);
		System.setProperty("sa.server", online);
	}

	/** The checks: an empty phone, another consultant's card and an existing lead keep the form open and send nothing. */
	@Test
	public void takenOrEmptyPhoneIsRefused() {
		signedIn();
		SaleLeadFormScreen form = newLeadForm(new CustomerCreateModeScreen[1], new Intent[1]);
		type(form, R.id.edit_text_salelead_form_screen_name, "吴敏");
		click(form, R.id.button_salelead_form_screen_save);
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(form.findViewById(R.id.button_salelead_form_screen_save).isEnabled());
		int leads = server.list("leads").size();
		String[][] taken = { { "13900000004", "号码已被李四建卡" }, { "13900000011", "号码是张三的线索" } };
		for (String[] t : taken) {
			type(form, R.id.edit_text_salelead_form_screen_phone, t[0]);
			click(form, R.id.button_salelead_form_screen_save);
			await(() -> t[1].equals(text(form, R.id.text_view_salelead_form_screen_other_consultant)));
			assertEquals(View.VISIBLE, form.findViewById(R.id.text_view_salelead_form_screen_other_consultant).getVisibility());
		}
		assertEquals(leads, server.list("leads").size());
		assertEquals(false, form.isFinishing());
	}

	/** An assigned lead's details and contact history show; an edit reaches the server and the details. */
	@Test
	public void leadIsViewedWithItsHistoryAndEdited() {
		String id = "fl" + unique(), phone = phone();
		server.list("leads").add(JsonParser.parseString("{id:'" + id + "',_id:'" + id + "',companyId:'c1',userId:'u1',name:'郑爽',phone:'" + phone
				+ "',sex:'女',carType:'雅阁',source:'网络',createSource:'IDCC分配',status:'有效',historyCount:1,createdOn:'2026-01-05T08:00:00.000Z'}").getAsJsonObject());
		server.list("histories").add(JsonParser.parseString("{id:'h" + id + "',saleLeadId:'" + id
				+ "',userId:'u1',companyId:'c1',reason:'去电',description:'约周六看车',contactOn:'2026-01-06T08:00:00.000Z'}").getAsJsonObject());
		signedIn();
		final boolean[] synced = new boolean[1];
		SaleLeadRemoteService.getInstance().saleLead(0, 2000, 2, new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> r) {
				Page<SaleLeadDTO> page = Constants.GSON_SDF.fromJson(r.getData(), new TypeToken<Page<SaleLeadDTO>>() {
				}.getType());
				List<SaleLead> leads = new ArrayList<>();
				page.getData().forEach(d -> leads.add(d.toSaleLead()));
				SaleLeadService.getInstance().saveLists(leads);
				synced[0] = true;
			}
		});
		await(() -> synced[0]);
		SaleLead lead = SaleLeadService.getInstance().getByPhoneOwn(phone);
		SaleLeadInfoNewScreen info = start(SaleLeadInfoNewScreen.class,
				new Intent().putExtra("key_customer_id", lead.getId()).putExtra("key_sale_lead_createsource", lead.getCreateSource()));
		assertEquals("郑爽", text(info, R.id.edit_text_salelead_info_new_fragment_name));
		assertEquals(phone, text(info, R.id.edit_text_salelead_info_new_fragment_phone));
		click(info, R.id.text_view_customer_info_new_screen_history);
		await(() -> shownText(info).contains("约周六看车"));

		click(info, R.id.text_view_customer_info_new_screen_info);
		click(info, R.id.text_view_salelead_info_new_fragment_update);
		Intent request = opened(info, SaleLeadFormScreen.class);
		assertEquals(lead.getId(), (Long) request.getLongExtra("key_customer_id", 0));
		SaleLeadFormScreen form = start(SaleLeadFormScreen.class, request);
		assertEquals("郑爽", text(form, R.id.edit_text_salelead_form_screen_name));
		type(form, R.id.edit_text_salelead_form_screen_weixin, "zs2026");
		click(form, R.id.button_salelead_form_screen_save);
		await(form::isFinishing);
		assertEquals("zs2026", onServer("leads", "id", id).get("weixin").getAsString());
		deliver(form, info, request);
		assertEquals("zs2026", text(info, R.id.edit_text_salelead_info_new_fragment_weixin));
	}

	/** Lead sync: an edit that failed to upload doesn't hold back a new lead listed after it. */
	@Test
	public void unsyncedEditDoesNotBlockNewLeadUpload() {
		signedIn();
		SaleLead edited = new SaleLead();
		edited.setRemoteId("fl" + unique());
		edited.setName("郑爽");
		edited.setPhone(phone());
		edited.setIsSync(false);
		SaleLeadService.getInstance().save(edited);
		SaleLead added = new SaleLead();
		added.setName("王芳");
		added.setPhone(phone());
		added.setIsSync(false);
		SaleLeadService.getInstance().save(added);
		final boolean[] done = new boolean[1];
		SaleLeadRemoteService.getInstance().uploadUnSync(new AsyncCallBack<Response<SaleLeadRemoteService.SyncSaleLeadResponse>>() {
			@Override
			public void onSuccess(Response<SaleLeadRemoteService.SyncSaleLeadResponse> r) {
				done[0] = true;
			}
		});
		await(() -> done[0]);
		assertEquals("王芳", onServer("leads", "phone", added.getPhone()).get("name").getAsString());
	}
}
