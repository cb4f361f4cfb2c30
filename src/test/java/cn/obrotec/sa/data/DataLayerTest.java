package cn.obrotec.sa.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.App;
import cn.obrotec.sa.TestBase;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.DaoMaster;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.migration.version.MigrateV25ToV26;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.http.AsyncCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The local database: a fresh install, an upgrade from schema 42, the step to schema 26, and a server reply stored through its DTO. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends TestBase {

	static final String DB = "smart360_sa_admin_smart360_cn";

	@Test
	public void freshInstallStoresCustomerWithHistories() {
		Customer c = new Customer();
		c.setName("韩梅梅");
		c.setPhone("13911112222");
		c.setUserId("u1");
		c.setSaleEventId("e9");
		c.setIsSync(false);
		long id = CustomerService.getInstance().save(c);
		for (int i = 0; i < 2; i++) {
			History h = new History();
			h.setCustomerId(id);
			h.setContactOn(new Date(1000L * (i + 1)));
			h.setDescription("第" + (i + 1) + "次");
			HistoryService.getInstance().save(h);
		}
		assertEquals(DaoMaster.SCHEMA_VERSION, App.getDaoMaster().getDatabase().getVersion());
		assertEquals("13911112222", CustomerService.getInstance().load(id).getPhone());
		List<History> histories = HistoryService.getInstance().listByCustomerId(id);
		assertEquals("第2次", histories.get(0).getDescription());
		assertEquals(2, histories.size());
	}

	@Test
	public void schema42IsUpgradedKeepingUnsyncedRows() {
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(App.getApp().getDatabasePath(DB), null);
		DaoMaster.createAllTables(old, false);
		old.execSQL("ALTER TABLE CUSTOMER DROP COLUMN CLOSING_RATIO");
		old.execSQL("ALTER TABLE RETOUCH_TASK DROP COLUMN LATEST_CONTACT_ON");
		old.execSQL("ALTER TABLE USER DROP COLUMN OPEN_MODULE");
		old.execSQL("INSERT INTO CUSTOMER (NAME, PHONE, USER_ID, SALE_EVENT_ID, IS_SYNC) VALUES ('未同步', '1', 'u1', 'a', 0)");
		old.execSQL("INSERT INTO CUSTOMER (NAME, PHONE, USER_ID, SALE_EVENT_ID, IS_SYNC) VALUES ('已同步', '2', 'u1', 'b', 1)");
		old.setVersion(42);
		old.close();

		SQLiteDatabase db = App.getDaoMaster().getDatabase();
		assertEquals(43, db.getVersion());
		Cursor cursor = db.rawQuery("SELECT CLOSING_RATIO FROM CUSTOMER", null);
		cursor.close();
		List<Customer> customers = CustomerService.getInstance().loadAll();
		assertEquals(1, customers.size());
		assertEquals("未同步", customers.get(0).getName());
	}

	/** The step to schema 26 keeps customers that share no remote id and user: unsynced ones and another user's. */
	@Test
	public void schema26StepKeepsCustomersOfOtherUsersAndUnsynced() {
		SQLiteDatabase db = App.getDaoMaster().getDatabase();
		for (Object[] row : new Object[][] { { "甲", "u1", null }, { "乙", "u1", null }, { "丙", "u1", "r1" }, { "丁", "u2", "r1" } }) {
			db.execSQL("INSERT INTO CUSTOMER (NAME, USER_ID, REMOTE_ID) VALUES (?, ?, ?)", row);
		}
		new MigrateV25ToV26().applyMigration(db, 25);
		assertEquals(4, CustomerService.getInstance().loadAll().size());
	}

	@Test
	public void serverCustomerIsStoredThroughItsDto() {
		App.setToken(server.tokenFor("zhangsan"));
		final Object[] got = new Object[1];
		CustomerRemoteService.getInstance().queryById("cu1", new AsyncCallBack<Response<CustomerDTO>>() {
			@Override
			public void onSuccess(Response<CustomerDTO> r) {
				got[0] = r.getData();
			}
		});
		await(() -> got[0] != null);
		long id = CustomerService.getInstance().save(((CustomerDTO) got[0]).toCustomer());
		Customer c = CustomerService.getInstance().load(id);
		assertEquals("李雷", c.getName());
		assertEquals("13900000001", c.getPhone());
		assertEquals("cu1", c.getRemoteId());
		assertEquals("A", c.getWillingLevel());
		assertTrue(c.getIsSync());
	}
}
