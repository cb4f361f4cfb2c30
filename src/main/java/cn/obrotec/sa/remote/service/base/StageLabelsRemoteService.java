/*
 * Fetches the company's stage-label configuration from the backend and copies it into local
 * storage through StageLabelsService. queryAll sends a GET carrying the App token and hands the
 * raw JSON body, unparsed, to the caller in a Response with state 200. sync chains onto queryAll,
 * parses that body as a list of StageLabelsDTO inside a SafeAsyncTask and saves each converted
 * entry, so a token must already be held by App.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.StageLabelsDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.StageLabelsService;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class StageLabelsRemoteService {
    private static StageLabelsRemoteService instance;
    public static final String QUERY_ALL = "https://admin.sales-backend.example/mobile/company/config/phase";

    public static StageLabelsRemoteService getInstance() {
        if (instance == null) {
            instance = new StageLabelsRemoteService();
        }
        return instance;
    }

    // 查询所有阶段
    public void queryAll(final AsyncCallBack<Response<String>> callback) {
        Params params = new Params();
        // The token is read from App when the request is built, so each query uses whatever token
        // App holds at that moment.
        params.put("auth", App.getToken());
        AscHttp.me().get(QUERY_ALL, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("StageLabelsRemoteService.queryAll" + ":" + res);
                if (callback != null) {
                    try {
                        // 阶段
                        Response<String> response = new Response<String>();
                        response.setData(res);
                        response.setState(200);
                        // callback.onSuccess runs inside the try, so an exception thrown by the
                        // caller's own handler is caught too and reported to the same callback as
                        // a 400 failure.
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
                        // Transport failures are always reported as 404, whatever errorNo was; if
                        // strMsg is not ErrorDTO JSON or parses to null, the exception falls to
                        // the catch and the fixed network text is used.
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

    public void sync() {
        queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);
                SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        // The TypeToken subclass carries the generic List<StageLabelsDTO> type to
                        // Gson so it builds DTO objects; a body of [] gives an empty list and
                        // nothing is saved.
                        List<StageLabelsDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<StageLabelsDTO>>() {
                        }.getType());
                        if (list != null && list.size() > 0) {
                            for (StageLabelsDTO stageLabelsDTO : list) {
                                StageLabelsService.getInstance().save(stageLabelsDTO.toStageLabels());
                            }
                        }
                        return "";
                    }
                };
                // sync returns once the task is started; a failed download only reaches
                // super.onFailure below, so it is not retried.
                task.execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

}
