/*
 * Wraps the backend's mobile store and WeChat message endpoints in asynchronous calls. Each method
 * builds either parameters or a JSON body, sends it through the shared AscHttp instance, and turns
 * the raw string reply into a Response for the caller's typed callback. Most success handlers
 * parse the reply with Constants.GSON_SDF into a Page or a DTO and wrap it with state 200. A parse
 * error is reported as failure code 400. Every failure handler reports code 404, with the server's
 * ErrorDTO message or a fixed network hint. The only shared state is the lazily created singleton.
 */
package cn.obrotec.sa.remote.store;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.store.BookStoreRecordDTO;
import cn.obrotec.sa.dto.store.BranchStoreDTO;
import cn.obrotec.sa.dto.store.ShareCampaignDTO;
import cn.obrotec.sa.dto.store.WechatStoreDialogMsgDTO;
import cn.obrotec.sa.dto.store.WechatStoreMessageDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.Date;

public class BranchWechatStoreRemoteService {

	/**
	 * Created on the first getInstance call and reused afterwards; the class keeps no other
	 * instance state.
	 */
	private static BranchWechatStoreRemoteService branchStoreRemoteService;
	public static final String BRANCHES = "https://backend.example/back/data/mobile/store/branches";// 获取所有微店
	public static final String WECHAT_STORE_HOME = "https://backend.example/back/data/mobile/store/homepage";// 获取店铺详情
	public static final String WECHAT_STORE_DIALOG_MESSAGE = "https://backend.example/back/data/mobile/wechat/msg/messages";// 获取对话消息
	public static final String WECHAT_STORE_DIALOG_SEND_MESSAGE = "https://backend.example/back/data/mobile/wechat/msg/send";// 发送对话消息
	public static final String WECHAT_STORE_USER_MESSAGE = "https://backend.example/back/data/mobile/wechat/msg/customers";// 获取用户消息
	public static final String BOOK_RECORD_LIST = "https://backend.example/back/data/mobile/campaign/list";// 预约记录
	public static final String SHARE_WECHAT_STORE_CAMPAIGN = "https://backend.example/back/data/mobile/store/share";// 分享微店详情
	public static final String WECHAT_STORE_SCAN_CODE = "https://backend.example/back/data/mobile/store/qrcode";// 店铺二维码
	public static final String WECHAT_STORE_MSG_HAVE_READ = "https://backend.example/back/data/mobile/wechat/msg/read";// 标记信息已读
	public static final String COUNT = "https://backend.example/back/data/mobile/wechat/msg/havenoread";// 获取未读信息数

	/**
	 * Returns the same object on every call after the first, so all callers share one service.
	 */
	public static BranchWechatStoreRemoteService getInstance() {
		if (branchStoreRemoteService == null) {
			branchStoreRemoteService = new BranchWechatStoreRemoteService();
		}
		return branchStoreRemoteService;
	}

	/**
	 * 微店列表
	 * 
	 * @param start
	 * @param limit
	 * @param callback
	 */
	public void listAll(int start, int limit,
			final AsyncCallBack<Response<Page<BranchStoreDTO>>> callback) {
		Params params = new Params();
		// start is sent as its decimal text, so start 20 becomes "20".
		params.put("start", start + "");
		// limit is added only when positive, so a limit of 0 or -5 sends just start and leaves the
		// page size to the server.
		if (limit > 0) {
			params.put("limit", limit + "");
		}
		// The anonymous callback adapts AscHttp's raw String result into the typed Response that
		// the caller expects.
		AscHttp.me().get(BRANCHES, params, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				// A null callback is allowed: the request is still sent, but start, success and
				// failure are all silently dropped.
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("BranchStoreRemoteService.list ->" + res);
				if (callback != null) {
					try {
						// The TypeToken keeps the full generic type Page<BranchStoreDTO> at
						// runtime, so Gson can build the page's elements as BranchStoreDTO
						// objects.
						Page<BranchStoreDTO> page = (Page<BranchStoreDTO>) Constants.GSON_SDF
								.fromJson(
										res,
										new TypeToken<Page<BranchStoreDTO>>() {
										}.getType());
						Response<Page<BranchStoreDTO>> r = new Response<Page<BranchStoreDTO>>();
						r.setData(page);
						// The state is set to 200 locally after a successful parse; it does not
						// come from the HTTP reply.
						r.setState(200);
						callback.onSuccess(r);
					} catch (Exception e) {
						// callback.onSuccess is inside the same try, so an exception thrown by the
						// caller's own handler also lands here and causes onFailure to run after
						// onSuccess.
						callback.onFailure(null, 400, "请检查网络连接");
					}

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						// strMsg is read as an ErrorDTO. If it is not JSON of that shape, or Gson
						// returns null, the exception path sends the fixed hint instead.
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg,
								ErrorDTO.class);
						// The original errorNo and Throwable are not passed on; callers always
						// receive 404 and a null Throwable.
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}
		});
	}

	/**
	 * 列出所有用户消息
	 * 
	 * @param start
	 * @param limit
	 * @param callback
	 */
	public void listAllWechatStoreUserMessage(int start, int limit,
			final AsyncCallBack<Response<Page<WechatStoreMessageDTO>>> callback) {
		Params params = new Params();
		params.put("start", start + "");
		// A limit of 0 becomes a default page of 100. Any other value is sent as given, so 20
		// sends "20" and -1 sends "-1".
		if (limit == 0) {
			params.put("limit", "100");
		} else {
			params.put("limit", limit + "");
		}
		AscHttp.me().get(WECHAT_STORE_USER_MESSAGE, params,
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
						XLog.d("BranchStoreRemoteService.listAllWechatStoreUserMessage ->"
								+ res);
						if (callback != null) {
							try {
								// Same parse-and-wrap path as listAll, with WechatStoreMessageDTO
								// as the element type.
								Page<WechatStoreMessageDTO> page = (Page<WechatStoreMessageDTO>) Constants.GSON_SDF
										.fromJson(
												res,
												new TypeToken<Page<WechatStoreMessageDTO>>() {
												}.getType());
								Response<Page<WechatStoreMessageDTO>> r = new Response<Page<WechatStoreMessageDTO>>();
								r.setData(page);
								r.setState(200);
								callback.onSuccess(r);
							} catch (Exception e) {
								callback.onFailure(null, 400, "请检查网络连接");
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
								callback.onFailure(null, 404,
										errorDTO.getMessage());
							} catch (Exception e) {
								callback.onFailure(null, 404, "请检查网络连接");
							}

						}
					}
				});
	}

	/**
	 * 列出所有用户和客服对话消息
	 * 
	 * @param start
	 * @param limit
	 * @param storeId
	 * @param callback
	 */
	public void listAllWechatStoreDialogMsg(int start, int limit,
			String storeId,
			final AsyncCallBack<Response<Page<WechatStoreDialogMsgDTO>>> callback) {
		Params params = new Params();
		// The dialog list defaults to a page of 10 when limit is 0, unlike the 100 used for user
		// messages.
		if (limit == 0) {
			params.put("limit", "10");
		} else {
			params.put("limit", limit + "");
		}
		params.put("start", start + "");
		// storeId is put as given, with no blank check here, unlike cid in
		// getCarWeStoreCampinInfo.
		params.put("storeId", storeId);
		AscHttp.me().get(WECHAT_STORE_DIALOG_MESSAGE, params,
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
						XLog.d("BranchStoreRemoteService.listAllWechatStoreDialogMsg ->"
								+ res);
						if (callback != null) {
							try {
								// Each page element is built as a WechatStoreDialogMsgDTO through
								// the same TypeToken technique.
								Page<WechatStoreDialogMsgDTO> page = (Page<WechatStoreDialogMsgDTO>) Constants.GSON_SDF
										.fromJson(
												res,
												new TypeToken<Page<WechatStoreDialogMsgDTO>>() {
												}.getType());
								Response<Page<WechatStoreDialogMsgDTO>> r = new Response<Page<WechatStoreDialogMsgDTO>>();
								r.setData(page);
								r.setState(200);
								callback.onSuccess(r);
							} catch (Exception e) {
								callback.onFailure(null, 400, "请检查网络连接");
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
								callback.onFailure(null, 404,
										errorDTO.getMessage());
							} catch (Exception e) {
								callback.onFailure(null, 404, "请检查网络连接");
							}
						}
					}
				});
	}

	/**
	 * 新对话
	 * 
	 * @param storeId
	 * @param postOn
	 * @param callback
	 */
	public void addWechatStoreDialogMsg(String storeId, String content,
			Date postOn, final AsyncCallBack<Response<String>> callback) {
		// This endpoint takes a JSON body through AscHttp.post instead of Params.
		JsonObject jo = new JsonObject();
		jo.addProperty("storeId", storeId);
		// A null content leaves the property out of the body rather than sending a JSON null.
		if (content != null) {
			jo.addProperty("content", content);
		}
		// postOn is sent as epoch milliseconds; a Date of 1000 ms sends 1000, and a null Date
		// sends the current time.
		if (postOn != null) {
			jo.addProperty("postOn", postOn.getTime());
		} else {
			jo.addProperty("postOn", (new Date()).getTime());
		}

		jo.toString();
		AscHttp.me().post(WECHAT_STORE_DIALOG_SEND_MESSAGE, jo,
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
							try {
								// parsing fails on a non-JSON reply, which is reported as a failure
								JsonObject messageJson = (JsonObject) new JsonParser()
										.parse(res);
								// The Response carries only state 200 and no data, so callers
								// learn that the send succeeded but not what the server returned.
								Response<String> r = new Response<String>();
								r.setState(200);
								callback.onSuccess(r);
							} catch (Exception e) {
								callback.onFailure(null, 400, "请检查网络连接");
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
								callback.onFailure(null, 404,
										errorDTO.getMessage());
							} catch (Exception e) {
								callback.onFailure(null, 404, "请检查网络连接");
							}
						}
					}
				});

	}

	/**
	 * 预约记录列表
	 */
	public void getBookWechatList(int status, int limit,
			final AsyncCallBack<Response<Page<BookStoreRecordDTO>>> callback) {
		Params params = new Params();
		// status and limit are always sent, so a limit of 0 is sent as "0" here rather than being
		// replaced by a default.
		params.put("status", status + "");
		params.put("limit", limit + "");
		AscHttp.me().get(BOOK_RECORD_LIST, params, new AsyncCallBack<String>() {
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
					try {
						// Parses the booking-record page with BookStoreRecordDTO elements; a
						// malformed reply becomes failure code 400.
						Page<BookStoreRecordDTO> page = (Page<BookStoreRecordDTO>) Constants.GSON_SDF
								.fromJson(
										res,
										new TypeToken<Page<BookStoreRecordDTO>>() {
										}.getType());
						Response<Page<BookStoreRecordDTO>> r = new Response<Page<BookStoreRecordDTO>>();
						r.setData(page);
						r.setState(200);
						callback.onSuccess(r);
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
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg,
								ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}
		});
	}

	/**
	 * Sends the same request to the booking-record endpoint, with the same parameters and the same
	 * reply handling, as getBookWechatList.
	 */
	public void getBookWechatList2(int status, int limit,
			final AsyncCallBack<Response<Page<BookStoreRecordDTO>>> callback) {
		Params params = new Params();
		params.put("status", status + "");
		params.put("limit", limit + "");
		AscHttp.me().get(BOOK_RECORD_LIST, params, new AsyncCallBack<String>() {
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
					try {
						Page<BookStoreRecordDTO> page = (Page<BookStoreRecordDTO>) Constants.GSON_SDF
								.fromJson(
										res,
										new TypeToken<Page<BookStoreRecordDTO>>() {
										}.getType());
						Response<Page<BookStoreRecordDTO>> r = new Response<Page<BookStoreRecordDTO>>();
						r.setData(page);
						r.setState(200);
						callback.onSuccess(r);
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
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg,
								ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}
		});
	}

	/**
	 * 分享信息
	 * 
	 * @param cid
	 * @param asyncCallBack
	 */
	public void getCarWeStoreCampinInfo(String cid,
			final AsyncCallBack<Response<ShareCampaignDTO>> asyncCallBack) {
		Params params = new Params();
		// cid is added only when StringUtil.isNotBlank accepts it; otherwise the request goes out
		// with no parameters.
		if (StringUtil.isNotBlank(cid)) {
			params.put("cid", cid);
		}
		AscHttp.me().get(SHARE_WECHAT_STORE_CAMPAIGN, params,
				new AsyncCallBack<String>() {
					@Override
					public void onStart() {
						if (asyncCallBack != null) {
							asyncCallBack.onStart();
						}
					}

					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						if (asyncCallBack != null) {
							try {
								// The reply is a single object rather than a Page, so the plain
								// class is enough and no TypeToken is needed.
								ShareCampaignDTO sp = Constants.GSON_SDF
										.fromJson(res, ShareCampaignDTO.class);
								Response<ShareCampaignDTO> r = new Response<ShareCampaignDTO>();
								r.setData(sp);
								r.setState(200);
								asyncCallBack.onSuccess(r);
							} catch (Exception e) {
								asyncCallBack.onFailure(null, 400, "请检查网络连接");
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (asyncCallBack != null) {
							try {
								ErrorDTO errorDTO = Constants.GSON_SDF
										.fromJson(strMsg, ErrorDTO.class);
								asyncCallBack.onFailure(null, 404,
										errorDTO.getMessage());
							} catch (Exception e) {
								asyncCallBack.onFailure(null, 404, "请检查网络连接");
							}
						}
					}
				});
	}

	/**
	 * 获取店铺二维码
	 * 
	 * @param callback
	 */
	public void getWechatStoreScanCode(
			final AsyncCallBack<Response<String>> callback) {
		// The token from App.getToken() is concatenated directly into the URL as the auth query
		// value, using the get overload that takes no Params.
		AscHttp.me().get(
				WECHAT_STORE_SCAN_CODE + "?auth=" + App.getToken(),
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
							try {
								// The raw reply string is handed over unparsed as the data; the
								// try only guards the caller's onSuccess.
								Response<String> r = new Response<String>();
								r.setData(res);
								r.setState(200);
								callback.onSuccess(r);
							} catch (Exception e) {
								callback.onFailure(null, 400, "请检查网络连接");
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
								callback.onFailure(null, 404,
										errorDTO.getMessage());
							} catch (Exception e) {
								callback.onFailure(null, 404, "请检查网络连接");
							}

						}
					}
				});
	}

	/**
	 * 标记已读
	 * 
	 * @param callback
	 */
	public void setMessageHavRead(String storeId,
			final AsyncCallBack<Response<String>> callback) {
		// The body holds the storeId and the current time in epoch milliseconds as postOn; there
		// is no way to pass a different time.
		JsonObject jo = new JsonObject();
		jo.addProperty("storeId", storeId);
		jo.addProperty("postOn", new Date().getTime());
		AscHttp.me().post(WECHAT_STORE_MSG_HAVE_READ, jo,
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
							// There is no parse and no try: any successful reply counts as
							// success, and an exception thrown by the caller's onSuccess is not
							// turned into onFailure here.
							Response<String> r = new Response<String>();
							r.setState(200);
							callback.onSuccess(r);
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
								callback.onFailure(null, 404,
										errorDTO.getMessage());
							} catch (Exception e) {
								callback.onFailure(null, 404, "请检查网络连接");
							}
						}
					}
				});
	}

	/**
	 * 统计数量
	 * 
	 * @param callback
	 */
	public void count(final AsyncCallBack<Response<String>> callback) {
		// Empty Params, so the request sends no parameters of its own.
		Params params = new Params();
		AscHttp.me().get(COUNT, params, new AsyncCallBack<String>() {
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
					try {
						// parsing fails on a non-JSON reply, which is reported as a failure
						JsonObject messageJson = (JsonObject) new JsonParser()
								.parse(res);
						// The caller receives the raw JSON text and has to extract the count
						// itself. A JSON array reply fails the JsonObject cast and becomes failure
						// code 400.
						Response<String> r = new Response<String>();
						r.setData(res);
						r.setState(200);
						callback.onSuccess(r);
					} catch (Exception e) {
						callback.onFailure(null, 400, "请检查网络连接");
					}

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Error replies follow the same ErrorDTO-or-fixed-hint mapping to code 404 as
				// every other method here.
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg,
								ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}

				}
			}
		});
	}
}
