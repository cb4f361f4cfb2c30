/*
 * Fetches the age-group configuration list from the server and stores each entry locally. queryAll
 * issues the GET with the auth token, hands the raw body to the caller inside a Response, and
 * turns errors into a message. sync calls queryAll and, on success, parses the body inside a
 * SafeAsyncTask and saves each converted AgeGroupDTO through AgeGroupService. When the request
 * fails, sync stores nothing and does not try again.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.AgeGroupDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.AgeGroupService;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AgeGroupRemoteService {
    public static final String QUERY_ALL = "https://admin.app.example/mobile/config/1";

    private static AgeGroupRemoteService instance = null;

    /**
     * The instance is created on the first call and reused after that.
     */
    public static AgeGroupRemoteService getInstance() {
        if (instance == null)
            instance = new AgeGroupRemoteService();
        return instance;
    }

    public void queryAll(final AsyncCallBack<Response<String>> callback) {

        Params params = new Params();
        params.put("auth", App.getToken());

        AscHttp.me().get(QUERY_ALL, params, new AsyncCallBack<String>() {


            @Override
            public void onStart() {
                if (callback != null) callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (callback != null) {
                    Response<String> response = null;

                    try {
                        // The body is passed on unparsed with state 200, and parsing is left to
                        // the caller.
                        response = new Response();
                        response.setData(res);
                        response.setState(200);

                        callback.onSuccess(response);
                    } catch (Exception e) {

                        // This is reached only if the caller's onSuccess throws; the caller is
                        // then told of a failure with code 400.
                        callback.onFailure(null, 400, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                    try {
                        // The failure text is read as a JSON ErrorDTO. If it is not valid JSON or
                        // parses to null, the generic message is sent instead. Either way the code
                        // passed on is 404, whatever errorNo was.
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

                SafeAsyncTask task = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        // A null or empty list ends the task without touching stored data;
                        // otherwise the entries are saved one at a time.
                        List<AgeGroupDTO> list = Constants.GSON_SDF.fromJson(response.getData(),new TypeToken<List<AgeGroupDTO>>() {}.getType());
                        if (list == null || list.size() <= 0) {
                            return "";
                        }
                        for (AgeGroupDTO ageGroupDTO : list) {
                            AgeGroupService.getInstance().save(ageGroupDTO.toAgeGroup());
                        }
                        return "";
                    }
                };
                task.execute();
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }
}
