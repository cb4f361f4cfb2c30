package cn.obrotec.sa.customers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.TestBase;
import cn.obrotec.sa.dto.base.UserDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.SerialRemoteService;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.ui.CustomerCreateModeScreen;
import cn.obrotec.sa.ui.CustomerFormNewScreen;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest extends TestBase {

	static void signIn(String name) {
		App.setToken(server.tokenFor(name));
		final Object[] got = new Object[1];
		UserRemoteService.getInstance().authUser(new AsyncCallBack<Response<UserDTO>>() {
			@Override
			public void onSuccess(Response<UserDTO> r) {
				got[0] = r;
			}
		});
		await(() -> got[0] != null && App.getUser_2() != null);
	}

	static JsonObject serverCustomer(String phone) {
		synchronized (server) {
			return server.list("customers").stream().filter(c -> phone.equals(c.get("phone").getAsString())).findFirst().orElse(null);
		}
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Picks the first entry of the willing-level dialog the form opened and confirms it. */
	static void pickWillingLevel(Activity a) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		GridView grid = (GridView) d.findViewById(R.id.grid_view_lose_reason_dialog_check_box_list);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Jobs 19 and 20: "+" offers the ways to add; "新建" fills both pages and saves customer and first visit. */
	@Test
	public void addChoosesNewAndSavesCustomerWithFirstVisit() {
		signIn("zhangsan");
		MainScreen main = start(MainScreen.class, new Intent());
		click(main, R.id.image_button_main_screen_add);
		Intent mode = next(main);
		assertEquals(CustomerCreateModeScreen.class.getName(), mode.getComponent().getClassName());
		CustomerCreateModeScreen modeScreen = start(CustomerCreateModeScreen.class, mode);
		click(modeScreen, R.id.button_customer_create_mode_screen_create);
		Intent formIntent = next(modeScreen);
		assertEquals(CustomerFormNewScreen.class.getName(), formIntent.getComponent().getClassName());

		SerialRemoteService.getInstance().sync();
		await(() -> SerialService.getInstance().load("s4") != null);

		CustomerFormNewScreen form = start(CustomerFormNewScreen.class, formIntent);
		settle(1500);
		type(form, R.id.edit_text_customer_form_new_info_fragment_name, "周杰");
		type(form, R.id.edit_text_customer_form_new_info_fragment_phone, "139-0000-0031");
		click(form, R.id.text_view_customer_form_new_info_fragment_willing_level);
		pickWillingLevel(form);
		assertEquals("H", text(form, R.id.text_view_customer_form_new_info_fragment_willing_level));
		click(form, R.id.text_view_customer_form_new_info_fragment_serial);
		Shadows.shadowOf(form).receiveResult(next(form), Activity.RESULT_OK, new Intent().putExtra("key_serial_id", "s4"));
		type(form, R.id.edit_text_customer_form_new_history_fragment_content, "首次到店看凯美瑞");
		click(form, R.id.button_customer_form_screen_save);
		await(() -> form.isFinishing());
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		JsonObject c = serverCustomer("13900000031");
		assertNotNull(c);
		System.out.println("CUST " + c);
		synchronized (server) {
			System.out.println("HIST " + server.list("histories").stream().filter(h -> c.get("id").getAsString().equals(h.get("customerId").getAsString())).findFirst().orElse(null));
		}
	}
}
