/*
 * Loads the data behind the dashboard: the homepage summary, activity history, notices, message
 * detail, newly received customers and a birthday text. It can also delete a message by id. Every
 * method goes through the shared AscHttp client on a lazily created single instance and turns its
 * String callback into the caller's typed Response with state 200. Bodies are parsed with the
 * shared Gson, and list endpoints pass a TypeToken so the Page element type survives. The homepage
 * method also caches its raw body in preferences. Unparsable bodies fail with 400, and transport
 * errors pass on either the original errorNo or a fixed 404, depending on the method.
 */
package cn.obrotec.sa.remote.service.report;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.dto.report.DashboardCustomerHistoryDTO;
import cn.obrotec.sa.dto.report.DashboardDTO;
import cn.obrotec.sa.dto.report.DashboardNoticeDTO;
import cn.obrotec.sa.dto.support.PubMsgDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

public class DashboardRemoteService {
	/**
	 * Apart from this instance the class keeps no state; each call builds its own request and
	 * callback.
	 */
	private static DashboardRemoteService instance;

	public static DashboardRemoteService getInstance() {
		if (instance == null) {
			instance = new DashboardRemoteService();
		}
		return instance;
	}

	public static final String HOME_PAGE = "https://admin.crm.example/back/data/mobile/homepage";

	public static final String BIRTHDAY = "https://admin.crm.example/back/data/moblie/usermessage/birthday/:mid";

	// 动态消息
	public static final String NEW_HISTORY = "https://admin.crm.example/back/data/moblie/customerhistories";

	// 通知消息
	public static final String USER_MESSAGE = "https://admin.crm.example/back/data/moblie/usermessages";

	public static final String NEW_CUSTOMER = "https://admin.crm.example/back/data/moblie/usermessage/receivecustomer";

	// 删除
	public static final String DELETE = "https://admin.crm.example/back/data/mobile/usermessage/delete/:mid";

	// 推送通知详情
	public static final String PUB_MESSAGE = "https://admin.crm.example/back/data/moblie/usermessage/pubmessage/:mid";

	/**
	 * Requests the homepage summary with no query parameters.
	 */
	public void dashboard(final AsyncCallBack<Response<DashboardDTO>> callback) {
		AscHttp.me().get(HOME_PAGE, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				if (callback != null) {
					callback.onStart();
				}

			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				if (callback != null) {
					try {
						
						// The raw JSON is written under dashboard_data before parsing, so a body
						// that then fails to parse still replaces the cached copy. Because this
						// sits inside the null check, nothing is cached when no callback is given.
						PreferencesUtil.removeString("dashboard_data");
						PreferencesUtil.putString("dashboard_data", res);
						
						DashboardDTO dashboardDTO = Constants.GSON_SDF.fromJson(res, DashboardDTO.class);
						Response<DashboardDTO> response = new Response<DashboardDTO>();
						response.setData(dashboardDTO);
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						callback.onFailure(null, 400, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(
								strMsg, ErrorDTO.class);
						// This method reports 404 even when the server's ErrorDTO parses, so the
						// transport's errorNo never reaches the caller.
						callback.onFailure(null, 404,
								errorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404,
								"\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
					}
				}
			}

		});
	}

	/**
	 * 获取动态
	 */
	public void dashboardHistory(final AsyncCallBack<Response<Page<DashboardCustomerHistoryDTO>>> callback) {
		// Requests the activity history with no query parameters.
		AscHttp.me().get(NEW_HISTORY, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				// Logs the full raw body at debug level before any parsing.
				XLog.d("ZZZZZZZZZZZZZZZZZZZZZZZZZZ" + res);
				if (callback != null) {
					try {
						// The anonymous TypeToken subclass keeps the full generic type
						// Page<DashboardCustomerHistoryDTO>; passing Page.class would make Gson
						// build its own maps for the items instead of DTOs.
						Page<DashboardCustomerHistoryDTO> page = Constants.GSON_SDF
								.fromJson(res,
										new TypeToken<Page<DashboardCustomerHistoryDTO>>() {
										}.getType());
						Response<Page<DashboardCustomerHistoryDTO>> response = new Response<Page<DashboardCustomerHistoryDTO>>();
						response.setData(page);
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						e.printStackTrace();
						callback.onFailure(null, 400, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
					}

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(
								strMsg, ErrorDTO.class);
						// Here the transport's errorNo is forwarded when an ErrorDTO parses; for
						// example errorNo 500 with a parsable body reaches the caller as 500. Only
						// the fallback path substitutes 404.
						callback.onFailure(null, errorNo,
								errorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404,
								"\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
					}
				}
			}
		});

	}

	/**
	 * 获取消息通知
	 */
	public void dashboardNoticeMessage(final AsyncCallBack<Response<Page<DashboardNoticeDTO>>> callback) {

		// Same flow as dashboardHistory, but the notice list is parsed as
		// Page<DashboardNoticeDTO>.
		AscHttp.me().get(USER_MESSAGE, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("ZZZZZZZZZZZZZZZZZZZZZ " + res);
				if (callback != null) {
					try {
						Page<DashboardNoticeDTO> page = Constants.GSON_SDF
								.fromJson(res,
										new TypeToken<Page<DashboardNoticeDTO>>() {
										}.getType());
						Response<Page<DashboardNoticeDTO>> response = new Response<Page<DashboardNoticeDTO>>();
						response.setState(200);
						response.setData(page);
						// The caller's onSuccess runs inside the try, so a handler that throws
						// gets a follow-up onFailure with 400 after its success call.
						callback.onSuccess(response);

					} catch (Exception e) {
						e.printStackTrace();
						callback.onFailure(null, 400, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				if (callback != null) {
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(
								strMsg, ErrorDTO.class);
						callback.onFailure(null, errorNo,
								errorDTO.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
						callback.onFailure(null, 404,
								"\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
					}
				}
			}
		});

	}

	/**
	 * mid fills the :mid placeholder of the pubmessage path; a mid of "7" makes the path end in
	 * /pubmessage/7.
	 */
	public void dashboardPubMessage(String mid, final AsyncCallBack<Response<PubMsgDTO>> callback) {
		AscHttp.me().get(PUB_MESSAGE.replace(":mid", mid),
				new AsyncCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						if (callback != null) {
							callback.onStart();
						}
					}

					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						if (callback != null) {
							try {
								PubMsgDTO dto = Constants.GSON_SDF.fromJson(
										res, PubMsgDTO.class);
								Response<PubMsgDTO> response = new Response<PubMsgDTO>();
								response.setData(dto);
								response.setState(200);
								callback.onSuccess(response);
							} catch (Exception e) {
								// A body that does not parse as PubMsgDTO is reported as 400 with
								// the fallback text and no stack trace.
								callback.onFailure(null, 400,
										"\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (callback != null) {
							try {
								ErrorDTO errorDTO = Constants.GSON_SDF
										.fromJson(strMsg, ErrorDTO.class);
								callback.onFailure(null, errorNo,
										errorDTO.getMessage());
							} catch (Exception e) {
								e.printStackTrace();
								callback.onFailure(null, 404,
										"\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
							}
						}
					}
				});

	}

	/**
	 * Unlike the path-based methods, mid is sent as a query parameter. The concatenation with ""
	 * turns a null mid into the string "null" rather than dropping the parameter.
	 */
	public void dashboardNewCustomer(String mid,
			final AsyncCallBack<Response<Page<CustomerDTO>>> callback) {
		Params params = new Params();
		params.put("mid", mid + "");
		AscHttp.me().get(NEW_CUSTOMER, params, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("OOOOOOOOOOOOOOOOOOOOO  " + res);
				if (callback != null) {
					try {
						// Parsed through a TypeToken so each page entry becomes a CustomerDTO.
						Page<CustomerDTO> page = Constants.GSON_SDF.fromJson(
								res, new TypeToken<Page<CustomerDTO>>() {
								}.getType());
						Response<Page<CustomerDTO>> response = new Response<Page<CustomerDTO>>();
						response.setData(page);
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						callback.onFailure(null, 400, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				if (callback != null) {
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(
								strMsg, ErrorDTO.class);
						// The errorNo is forwarded when an ErrorDTO parses, as in the other list
						// methods.
						callback.onFailure(null, errorNo,
								errorDTO.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
						callback.onFailure(null, 404,
								"\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
					}
				}
			}
		});

	}

	/**
	 * 删除
	 */
	public void delete(String remoteId,
			final AsyncCallBack<Response<String>> callback) {
		// The posted JSON body stays empty; the message to delete is named only by remoteId in the
		// path.
		JsonObject jo = new JsonObject();
		
		AscHttp.me().post(DELETE.replace(":mid", remoteId), jo,
				new AsyncCallBack<String>() {
					@Override
					public void onStart() {
						if (callback != null) {
							callback.onStart();
						}
					}

					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						if (callback != null) {
							Response<String> response = new Response<String>();
							response.setState(200);
							callback.onSuccess(response);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (callback != null) {
							try {
								ErrorDTO errorDTO = Constants.GSON_SDF
										.fromJson(strMsg, ErrorDTO.class);
								// Failures here report 404 whether or not the ErrorDTO parses.
								callback.onFailure(null, 404,
										errorDTO.getMessage());
							} catch (Exception e) {
								callback.onFailure(null, 404,
										"\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
							}
						}
					}

				});

	}

	/**
	 * The raw response body is returned unparsed as the Response data, so a body of {} reaches the
	 * caller as the string "{}".
	 */
	public void birthday(String remoteId, AsyncCallBack<Response<String>> callback) {
		AscHttp.me().get(BIRTHDAY.replace(":mid", remoteId),
				new AsyncCallBack<String>() {
					@Override
					public void onStart() {
						if (callback != null) {
							callback.onStart();
						}
					}

					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);

						XLog.d("birthday:"+res);
						if (callback != null) {
							try {
								// Nothing here parses, so the catch only fires when the caller's
								// own onSuccess throws, and that exception becomes a 400 failure.
								Response<String> response = new Response<String>();
								response.setData(res);
								response.setState(200);
								callback.onSuccess(response);
							} catch (Exception e) {
								callback.onFailure(null, 400,
										"\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (callback != null) {
							try {
								ErrorDTO errorDTO = Constants.GSON_SDF
										.fromJson(strMsg, ErrorDTO.class);
								// The same 404 is reported whether or not the ErrorDTO parses, as
								// in dashboard() and delete().
								callback.onFailure(null, 404,
										errorDTO.getMessage());
							} catch (Exception e) {
								callback.onFailure(null, 404,
										"\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
							}
						}
					}
				});
	}
}
