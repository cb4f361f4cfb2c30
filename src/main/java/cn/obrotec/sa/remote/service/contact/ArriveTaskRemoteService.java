/*
 * Fetches the arrive-task list from the mobile API through a lazily created singleton. arriveTasks
 * sends the session token, limit and flag as GET parameters through AscHttp. It forwards each
 * stage to the caller's callback, wrapping a successful raw body in a Response with state 200 and
 * turning a failure body into an error message.
 */
package cn.obrotec.sa.remote.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

public class ArriveTaskRemoteService {

	public static final String ARRIVE_TASKS = "https://admin.service.example/mobile/arrivetasks";
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static ArriveTaskRemoteService instance;
	
	public static ArriveTaskRemoteService getInstance() {
		if (instance == null) {
			instance = new ArriveTaskRemoteService();
		}
		return instance;
	}
	
	

	/**
	 * mobile/arrivetasks/{?auth}{&limit}{&flag}
	 */
	public void arriveTasks(int start,int limit,int flag,final AsyncCallBack<Response<String>> callback) {
		Params params = new Params();
		params.put("auth", App.getToken());
		params.put("limit", limit+"");
		params.put("flag", flag+"");
		AscHttp.me().get(ARRIVE_TASKS, params, new AsyncCallBack<String>() { 
			@Override
			public void onStart() {
				if(callback != null){
					callback.onStart();
				}
			}
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				System.out.println("devlog ArriveTaskRemoteService.arriveTasks()->"+res);
				if(callback != null){
					try {
						Response<String> response=new Response<String>();
						response.setData(res);
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						// Reached when the caller's own onSuccess throws, so that callback then
						// also gets onFailure with 400.
						callback.onFailure(null, 400, "请检查网络连接");
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(callback != null){
					try{
						// The failure text is read as a JSON error body; if it doesn't parse, or
						// parses to null, the catch sends the generic network message.
						ErrorDTO errorDTO=Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					}catch(Exception e){
						e.printStackTrace();
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}
		});
	}
	
	
}
