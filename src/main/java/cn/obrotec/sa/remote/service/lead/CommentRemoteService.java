/*
 * Wraps three comment endpoints (paged listing, posting a reply and deleting a comment) behind one
 * lazily created shared instance. Each method builds its request, with query parameters for list
 * and a JSON body for comment and delete, and hands it to the shared AscHttp client. It then
 * adapts the raw String callback into the caller's typed Response callback. Successes carry state
 * 200, an unparsable list body becomes failure 400, and transport failures become 404 with the
 * server's ErrorDTO message or a fixed fallback text. A null caller callback turns every
 * notification into a no-op.
 */
package cn.obrotec.sa.remote.service.lead;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.lead.CommentPage;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.ui.bean.Reply;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;

public class CommentRemoteService {

	/**
	 * Created on the first getInstance call and then reused; the class keeps no other state, so
	 * every caller shares it.
	 */
	private static CommentRemoteService instance;

	public static CommentRemoteService getInstance() {
		if (instance == null) {
			instance = new CommentRemoteService();
		}
		return instance;
	}

	public static final String LIST = "https://admin.crm.example/mobilev1/comments";
	// 评论客户
	public static final String COMMENT = "https://admin.crm.example/mobile/customerhistory/comment";

	// 删除
	public static final String DELETE = "https://admin.crm.example/mobile/151118/comment/delete";

	/**
	 * start and limit are sent as strings beside the token from App.getToken(); for example start
	 * 20 and limit 10 go out as "20" and "10".
	 */
	public void list(int start, int limit,
			final AsyncCallBack<Response<CommentPage>> callback) {
		Params params = new Params();
		params.put("auth", App.getToken());
		params.put("start", start + "");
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
						// Any exception thrown while parsing with the shared Gson, including one
						// from a malformed body, is caught below and reported as failure 400
						// instead of success.
						CommentPage commentPage = Constants.GSON_SDF.fromJson(
								res, CommentPage.class);

						Response<CommentPage> response = new Response<CommentPage>();
						response.setData(commentPage);
						response.setState(200);
						// The caller's onSuccess runs inside the try, so an exception it throws is
						// also caught and followed by an onFailure call with 400.
						callback.onSuccess(response);
					} catch (Exception e) {
						callback.onFailure(null, 400,
								"\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
					}

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						// Gson returns null for a null strMsg, so getMessage then throws and the
						// fallback is sent. Either way the caller gets a single onFailure with
						// code 404.
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(
								strMsg, ErrorDTO.class);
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
	 * Only three reply fields are posted, the reply's comment id travelling under the key
	 * createdById. Success yields state 200 with no data; the server's body is ignored.
	 */
	public void comment(Reply reply, final AsyncCallBack<Response<String>> callback) {
		JsonObject jo = new JsonObject();
		jo.addProperty("id", reply.getId());
		jo.addProperty("createdById", reply.getCommentId());
		jo.addProperty("comment", reply.getContent());
		AscHttp.me().post(COMMENT, jo, new AsyncCallBack<String>() {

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
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(
								strMsg, ErrorDTO.class);
						callback.onFailure(null, 404,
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
	public void delete(String commentId,
			final AsyncCallBack<Response<String>> callback) {
		// The posted body holds just the comment id, and results map exactly as in comment(): 200
		// without data, or 404 with a message.
		JsonObject jo = new JsonObject();
		jo.addProperty("id", commentId);
		AscHttp.me().post(DELETE, jo, new AsyncCallBack<String>() {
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
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(
								strMsg, ErrorDTO.class);
						callback.onFailure(null, 404,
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
}
