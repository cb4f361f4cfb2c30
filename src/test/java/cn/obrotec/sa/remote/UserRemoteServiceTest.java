package cn.obrotec.sa.remote;

import cn.obrotec.sa.App;
import cn.obrotec.sa.TestBase;
import cn.obrotec.sa.dto.TokenDTO;
import cn.obrotec.sa.dto.base.UserDTO;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.service.base.UserService;
import cn.obrotec.sa.util.http.AsyncCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class UserRemoteServiceTest extends TestBase {

	/** A seed account gets a token, and authUser brings its user into App and the database. */
	@Test
	public void loginThenAuthUser() {
		final Object[] got = new Object[2];
		UserRemoteService.getInstance().login("demo", "zhangsan", "123456", null, null, null, null, null, null,
				new AsyncCallBack<Response<TokenDTO>>() {
					@Override
					public void onSuccess(Response<TokenDTO> r) {
						got[0] = r.getData().getToken();
					}
				});
		await(() -> got[0] != null);
		App.setToken((String) got[0]);
		UserRemoteService.getInstance().authUser(new AsyncCallBack<Response<UserDTO>>() {
			@Override
			public void onSuccess(Response<UserDTO> r) {
				got[1] = r.getData();
			}
		});
		await(() -> got[1] != null && App.getUser_2() != null);
		assertEquals("u1", App.getUser_2().getId());
		assertNotNull(UserService.getInstance().load("u1"));
	}

	/** A wrong password reaches the caller as the server's message, through ErrorDTO. */
	@Test
	public void wrongPasswordGivesServerMessage() {
		final Object[] got = new Object[2];
		UserRemoteService.getInstance().login("demo", "zhangsan", "bad", null, null, null, null, null, null,
				new AsyncCallBack<Response<TokenDTO>>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						got[0] = errorNo;
						got[1] = strMsg;
					}
				});
		await(() -> got[0] != null);
		assertEquals(404, got[0]);
		assertEquals("用户名或密码错误", got[1]);
	}
}
