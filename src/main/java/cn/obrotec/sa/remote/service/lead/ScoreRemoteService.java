/*
 * Fetches the score of the currently signed-in user through a lazily created shared instance.
 * queryById puts the user's id into the URL template, issues a GET through AscHttp, parses the
 * body into a ScoreDTO and delivers it as a state-200 Response. Parse errors become failure 400,
 * and transport errors become 404 with the server's or a fallback message.
 */
package cn.obrotec.sa.remote.service.lead;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.lead.ScoreDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;

public class ScoreRemoteService {

	private static ScoreRemoteService instance;

	public static ScoreRemoteService getInstance() {
		if (instance == null) {
			instance = new ScoreRemoteService();
		}
		return instance;
	}

	
	//个人评分
	public static final String QUERY_BY_ID = "https://admin.crm.example/mobile/score/querybyid/:id";

	
	
	/**
	 * 查询当前用户的评分
	 */
	public void queryById(final AsyncCallBack<Response<ScoreDTO>> callback) {
		// The :id placeholder is replaced with the current user's id, so App.getUser_2() must
		// return a user before this runs; an id of "42" makes the path end in /querybyid/42.
		AscHttp.me().get(QUERY_BY_ID.replace(":id", App.getUser_2().getId()), new AsyncCallBack<String>() {
			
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
						ScoreDTO scoreDTO = Constants.GSON_SDF.fromJson(
								res, ScoreDTO.class);
						Response<ScoreDTO> response = new Response<ScoreDTO>();
						response.setData(scoreDTO);
						response.setState(200);
						// The caller's onSuccess sits inside the try, so an exception it throws is
						// reported back to the same caller as failure 400.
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
						// A failure body that is not ErrorDTO JSON, or is null, ends in the catch,
						// which sends the fallback message with the same 404.
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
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
