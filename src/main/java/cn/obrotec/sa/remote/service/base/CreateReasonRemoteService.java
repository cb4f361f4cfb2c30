/*
 * Fetches the create-reason configuration list from the server and stores each entry locally.
 * queryAll sends the auth token, hands the raw body to the caller in a Response with state 200,
 * and reports failures as code 404 with either the server's ErrorDTO message or a generic one.
 * sync runs queryAll; on success a SafeAsyncTask parses the body as a list of CreateReasonDTO and
 * saves each converted entry through CreateReasonService. When the request fails, sync stores
 * nothing and does not try again.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.CreateReasonDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.CreateReasonService;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CreateReasonRemoteService {
    public static final String QUERY_ALL = "https://admin.app.example/mobile/config/2";

    private static CreateReasonRemoteService instance = null;

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static CreateReasonRemoteService getInstance() {
        if (instance == null)
            instance = new CreateReasonRemoteService();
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
                        // The body goes through unparsed; the caller decides how to read it.
                        response = new Response();
                        response.setData(res);
                        response.setState(200);

                        callback.onSuccess(response);
                    } catch (Exception e) {

                        // This is reached only when the caller's onSuccess throws, and it reports
                        // code 400 to that same caller.
                        callback.onFailure(null, 400, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                    try {
                        // Failure text that is not valid ErrorDTO JSON, or that parses to null,
                        // ends in the generic message; the code is 404 either way, regardless of
                        // errorNo.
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
                        // A null or empty list returns early, so nothing already stored is
                        // touched.
                        List<CreateReasonDTO> list = Constants.GSON_SDF.fromJson(response.getData(),new TypeToken<List<CreateReasonDTO>>() {}.getType());
                        if (list == null || list.size() <= 0) {
                            return "";
                        }
                        for (CreateReasonDTO dto : list) {
                            // Each reason is converted and saved separately, so entries saved
                            // before a failure in the loop stay saved.
                            CreateReasonService.getInstance().save(dto.toCreateReason());
                        }
                        return "";
                    }
                };
                task.execute();
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Only the base handling runs here; a failed request leaves local data as it was.
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }
}
