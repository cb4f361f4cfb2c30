/*
 * Client for the retouch-task endpoints, held as one lazily created singleton: three GET queries
 * (by token, by customer id, by day) and a POST that cancels one task. Each method hands AscHttp
 * an inner callback that forwards onStart and wraps a successful raw body in a Response with state
 * 200. On failure it passes on the ErrorDTO message with code 404, falling back to a generic
 * network message. The three GET methods also start a device-token update through
 * UmengMessageRemoteService after issuing their request.
 */
package cn.obrotec.sa.remote.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.UmengMessageRemoteService;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;

public class RetouchTaskRemoteService {
	public static final String RETOUCH_TASKS = "https://admin.service.example/mobile/retouchtasks";
	public static final String CANCEL_TASK = "https://admin.service.example/mobile/retouchtask/cancel/:id";
	
	public static final String QUERY_BY_CID = "https://admin.service.example/back/data/mobile/retouchtasks/querybycid";
	
	private static RetouchTaskRemoteService instance;
	
	public static RetouchTaskRemoteService getInstance() {
		if (instance == null) {
			instance = new RetouchTaskRemoteService();
		}
		return instance;
	}
	
	/**
	 * 回访任务
	 */
	public void retouchTasks(int start,int limit,int flag,final AsyncCallBack<Response<String>> callback) {
		// Sends the token, limit and flag as query parameters; the caller's callback may be null,
		// in which case every outcome is dropped.
		Params params = new Params();
		params.put("auth", App.getToken());
		params.put("limit", limit+"");
		params.put("flag", flag+"");
		AscHttp.me().get(RETOUCH_TASKS, params, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if(callback != null){
					callback.onStart();
				}
			}
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				System.out.println("devlog"+"RetouchTaskRemoteService.retouchTasks:"+res);
				if(callback != null){
					try {
						Response<String> response=new Response<String>();
						response.setData(res);
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						// Only reached if the caller's onSuccess throws, and that same callback
						// then also receives onFailure with code 400.
						callback.onFailure(null, 400, "请检查网络连接");
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

				super.onFailure(t, errorNo, strMsg);
				if(callback != null){
					try{
						ErrorDTO errorDTO=Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						// With no token, an empty server message is replaced by a fixed text: a
						// null token and message "" give "codeExpired only android app"; any other
						// message, or any case with a token, passes through unchanged.
						if ((App.getToken() == null) || "".equals(App.getToken())) {
							if ("".equals(errorDTO.getMessage())) {
								callback.onFailure(null, 404, "codeExpired only android app");
							} else {
								callback.onFailure(null, 404, errorDTO.getMessage());
							}
						} else {
							callback.onFailure(null, 404, errorDTO.getMessage());
						}
					}catch(Exception e){
						// Covers a failure body that is not JSON, or errorDTO being null so that
						// getMessage throws.
						callback.onFailure(null, 404, "请检查网络连接");
						e.printStackTrace();
					}
				}
			}
		});
		// Runs right after the get call, whatever the request's outcome; the empty anonymous
		// callback discards its result.
		UmengMessageRemoteService.getInstance().updateUmengDeviceToken(App.getApp(), new AsyncCallBack<Response<String>>(){});
	}
	/**
	 * 获取通过客户id查询回访任务
	 */
	public void querybycid(String cid,int start,int limit,int flag,final AsyncCallBack<Response<String>> callback) {
		// Queries by customer id; cid+"" turns a null id into the text "null" rather than leaving
		// the parameter out.
		Params params = new Params();
		params.put("auth", App.getToken());
		params.put("cid", cid+"");
		params.put("flag", flag+"");
		AscHttp.me().get(QUERY_BY_CID, params, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if(callback != null){
					callback.onStart();
				}
			}
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				System.out.println("devlog"+"RetouchTaskRemoteService.querybycid:"+res);
				if(callback != null){
					try {
						Response<String> response=new Response<String>();
						response.setData(res);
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
				if(callback != null){
					try{
						ErrorDTO errorDTO=Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					}catch(Exception e){
						callback.onFailure(null, 404, "请检查网络连接");
						e.printStackTrace();
					}
				}
			}
		});
		UmengMessageRemoteService.getInstance().updateUmengDeviceToken(App.getApp(), new AsyncCallBack<Response<String>>(){});
	}
	
	//完成的task
	public void finishTasks(int start,int limit,int flag,String day,final AsyncCallBack<Response<String>> callback) {
		// Reuses the RETOUCH_TASKS endpoint and adds a day parameter; as with cid, day+"" sends
		// "null" for a null day.
		Params params = new Params();
		params.put("limit", limit+"");
		params.put("flag", flag+"");
		params.put("day", day+"");
		AscHttp.me().get(RETOUCH_TASKS, params, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if(callback != null){
					callback.onStart();
				}
			}
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				System.out.println("devlog"+"RetouchTaskRemoteService.finishTasks:"+res);
				if(callback != null){
					try {
						Response<String> response=new Response<String>();
						response.setData(res);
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
				if(callback != null){
					try{
						ErrorDTO errorDTO=Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					}catch(Exception e){
						callback.onFailure(null, 404, "请检查网络连接");
						e.printStackTrace();
					}
				}
			}
		});
		UmengMessageRemoteService.getInstance().updateUmengDeviceToken(App.getApp(), new AsyncCallBack<Response<String>>(){});
	}
	public void cancelTask(String id,String cancelReason,final AsyncCallBack<Response<String>> callback) {
		// The cancel reason travels as a JSON body of the form {"cancelReason": ...}.
		JsonObject jo = new JsonObject();
		jo.addProperty("cancelReason", cancelReason);
		// Fills the :id placeholder in the path, so id "42" posts to .../retouchtask/cancel/42; a
		// null id makes replace throw NullPointerException before any callback runs.
		AscHttp.me().post(CANCEL_TASK.replace(":id", id), jo, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if(callback != null){
					callback.onStart();
				}
			}
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				if(callback != null){
					// The success Response carries only state 200 and no body; unlike the queries,
					// an exception from the caller's onSuccess is not caught here.
					Response<String> response=new Response<String>();
					response.setState(200);
					callback.onSuccess(response);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(callback != null){
					try{
						ErrorDTO errorDTO=Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					}catch(Exception e){
						callback.onFailure(null, 404, "请检查网络连接");
						e.printStackTrace();
					}
				}
			}
		});
	}
}
