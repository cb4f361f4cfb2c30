/*
 * Fetches the customer list of a campaign and records whether customers arrived, using GET and
 * POST against two fixed endpoints. list sends the login token, campaign id and limit as query
 * parameters and parses the reply into a BookDetailRecordPageDTO. comein posts a JSON body of
 * phone numbers, campaign id and an arrival flag. Both wrap the shared HTTP helper's asynchronous
 * reply in a Response-based callback and decode failures as ErrorDTO with code 404. A single
 * lazily created instance serves all callers.
 */
package cn.obrotec.sa.remote.store;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.store.BookDetailRecordPageDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

public class BookRecordDetailRemoteService {

	public final static String LIST = "https://admin.crm-server.example/back/data/mobile/campaign/customers"; // 活动客户列表
	public final static String COMEIN = "https://admin.crm-server.example/back/data/mobile/campaign/comein"; // 客户到场

	private static BookRecordDetailRemoteService instance;

	/**
	 * Creates the instance on the first call and returns the same object afterwards, without
	 * locking.
	 */
	public static BookRecordDetailRemoteService getInstance() {
		if (instance == null) {
			instance = new BookRecordDetailRemoteService();
		}
		return instance;
	}

	public void list(String campaignId, int limit, final AsyncCallBack<Response<BookDetailRecordPageDTO>> callback) {
		// Parameter values are strings, hence the + "" conversions. A null campaignId becomes the
		// text "null", and a limit of 20 is sent as "20".
		Params params = new Params();
		params.put("auth", App.getToken());
		params.put("campaignId", campaignId + "");
		params.put("limit", limit + "");
		
		AscHttp.me().get(LIST, params, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("CommentRemoteService.list:" + res);
				if (callback != null) {
					try {
						// The whole body is parsed into the page DTO. A parse error, or an
						// exception from the caller's onSuccess, is reported as onFailure with
						// code 400 and the network message.
						BookDetailRecordPageDTO bookPage = Constants.GSON_SDF.fromJson(res, BookDetailRecordPageDTO.class);
						Response<BookDetailRecordPageDTO> response = new Response<BookDetailRecordPageDTO>();
						response.setData(bookPage);
						response.setState(200);
						callback.onSuccess(response);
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
						// Both outcomes use code 404: the ErrorDTO message when strMsg parses,
						// otherwise the fixed network message.
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}
		});
	}

	public void comein(ArrayList<String> phones, String campaignId, Boolean isCome, final AsyncCallBack<Response<String>> callback) {
		// A null phones list leaves out the userPhone key entirely, while an empty list sends an
		// empty array. A null isCome is stored as JSON null.
		JsonObject jo = new JsonObject();
		JsonArray array = new JsonArray();
		if (phones != null) {
			for (String lalbes : phones) {
				JsonPrimitive element = new JsonPrimitive(lalbes);
				array.add(element);
			}
			jo.add("userPhone", array);
		}
		jo.addProperty("campaignId", campaignId);
		jo.addProperty("isCome", isCome);
		AscHttp.me().post(COMEIN, jo, new AsyncCallBack<String>() {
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
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					// The same ErrorDTO decoding as in list, with the stack trace printed before
					// the fallback message is sent.
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF
								.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch (Exception ex) {
						ex.printStackTrace();
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}
		});
	}

}
