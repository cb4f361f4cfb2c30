/*
 * Downloads the city list and keeps it as a JSON string in preferences instead of saving entries
 * through a service. list makes the GET with the auth token, forwards the raw body in a Response
 * with state 200, and reports failures as code 404 with the server's ErrorDTO message or a generic
 * text. sync parses the body as a Page of CitiesDTO inside a SafeAsyncTask and writes it back out
 * under a fixed preferences key.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class CitiesRemoteService {
    public static final String LIST = "https://admin.app.example/mobile/common/cities";

    private static CitiesRemoteService instance = null;

    public static CitiesRemoteService getInstance() {
        if (instance == null)
            instance = new CitiesRemoteService();
        return instance;
    }

    public void list(final AsyncCallBack<Response<String>> callback) {

        Params params = new Params();
        // No paging parameters are sent; the token is the only one.
        params.put("auth", App.getToken());

        AscHttp.me().get(LIST, params, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                XLog.d("GGGGGGGGGGGGGGGGGGGGGGGGG"+res);
                super.onSuccess(res);
                if (callback != null) {
                    Response<String> response = null;

                    try {
                        response = new Response();
                        response.setData(res);
                        response.setState(200);
                        // A Response is built on every successful transfer, whatever the body
                        // holds.
                        callback.onSuccess(response);
                    } catch (Exception e) {

                        // This is reached only if the caller's onSuccess throws.
                        callback.onFailure(null, 400, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                    try {
                        // If the failure text is not a JSON ErrorDTO, or parses to null, the
                        // generic message is used instead, still with code 404.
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

        list(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);

                SafeAsyncTask task = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        // The body is parsed and then serialised again, so only fields declared on
                        // Page and CitiesDTO end up in the stored JSON.
                        Page<CitiesDTO> page = Constants.GSON_SDF.fromJson(response.getData(),new TypeToken<Page<CitiesDTO>>() {}.getType());
                        //存Json到sp
                        PreferencesUtil.putString("sp_cities_info_key", new Gson().toJson(page));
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
