/*
 * Asks the server to start a network call for either a sales lead or a customer, and reports the
 * outcome through a Response-based callback. Both methods build a small JSON body, hand it to the
 * shared HTTP helper, and translate its asynchronous reply. A body with status 0 yields the
 * returned _id as data with state 200, and any other status becomes a failure carrying the
 * server's message. Failed requests are decoded as ErrorDTO, with status "103000" mapped to the
 * numeric code 103000. A single lazily created instance serves all callers.
 */
package cn.obrotec.sa.remote.service.support;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class VoipCallRemoteService {
	
	public final static String CALLBACK = "https://admin.crm-server.example/mobile/ip/callback";
	public final static String SALELEAD_CALLBACK = "https://admin.crm-server.example/mobile/salelead/ip/callback";

	private static VoipCallRemoteService instance;
	
	/**
	 * Creates the instance on the first call and returns the same object afterwards, without
	 * locking.
	 */
	public static VoipCallRemoteService getInstance(){
		if (instance == null) {
			instance = new VoipCallRemoteService();
		}
		return instance;
	}
	/**
	 * 销售机会网络电话回调接口
	 * @param saleleadId  销售机会ID
	 */
	public void saleleadCallBack(final String saleleadId,
			final AsyncCallBack<Response<String>> callback) {
		JsonObject jo = new JsonObject();
		// The id is sent as given; Gson stores a null String as JSON null rather than omitting the
		// key.
		jo.addProperty("saleLeadsId", saleleadId);
		AscHttp.me().post(SALELEAD_CALLBACK, jo, new AsyncCallBack<String>() {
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
				XLog.d("VoipCallRemoteService.saleleadCallBack ->" + res);
				if (callback != null) {
					try {
						JsonObject jo = (JsonObject) new JsonParser()
								.parse(res);
						Response<String> response = new Response<String>();
						int status = jo.get("status").getAsInt();
						if (status == 0) {
							String historyRemoteId = jo.get("_id").getAsString();
							response.setData(historyRemoteId);
							response.setState(200);
							callback.onSuccess(response);
						} else {
							callback.onFailure(null, 888888, jo.get("message").getAsString());
						}
					} catch (Exception e) {
						callback.onFailure(null, 400, "请检查网络连接");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF
								.fromJson(strMsg, ErrorDTO.class);
						String status = errorDTO.getStatus();
						if (status != null && status.equals("103000")) {
							callback.onFailure(null, 103000,
									errorDTO.getMessage());
						} else {
							callback.onFailure(null, 404, errorDTO.getMessage());
						}
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}
		});
	}
	/**
	 * 客户网络电话回调接口
	 */
	public void callBack(final String customerId, String retouchTaskId,
			final AsyncCallBack<Response<String>> callback) {
		JsonObject jo = new JsonObject();
		// customerId is always present, while retouchTaskId is added only when non-null, so the
		// server sees the key only for retouch-task calls.
		jo.addProperty("customerId", customerId);
		if (retouchTaskId != null) {
			jo.addProperty("retouchTaskId", retouchTaskId);
		}
		AscHttp.me().post(CALLBACK, jo, new AsyncCallBack<String>() {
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
				XLog.d("VoipCallRemoteService.callBack ->" + res);
				if (callback != null) {
					try {
						JsonObject jo = (JsonObject) new JsonParser()
								.parse(res);
						Response<String> response = new Response<String>();
						int status = jo.get("status").getAsInt();
						if (status == 0) {
							String historyRemoteId = jo.get("_id").getAsString();
							response.setData(historyRemoteId);
							response.setState(200);
							callback.onSuccess(response);
						} else {
							callback.onFailure(null, 888888, jo.get("message").getAsString());
						}
					} catch (Exception e) {
						callback.onFailure(null, 400, "请检查网络连接");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF
								.fromJson(strMsg, ErrorDTO.class);
						String status = errorDTO.getStatus();
						if (status != null && status.equals("103000")) {
							callback.onFailure(null, 103000, errorDTO.getMessage());
						} else {
							// Unlike saleleadCallBack, which always reports 404 here, errors other
							// than 103000 keep the transport's errorNo.
							callback.onFailure(null, errorNo, errorDTO.getMessage());
						}
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}
		});
	}
}
