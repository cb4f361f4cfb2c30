/*
 * Downloads the willing-level configuration list and stores it locally through
 * WillingLevelService. queryAll issues a GET carrying the App token and passes the unparsed JSON
 * body to the caller in a Response with state 200, mapping failures to 404 with the server's
 * message or a fixed network text. sync is queryAll plus a SafeAsyncTask that parses that body
 * into WillingLevelDTO objects and saves each converted entry, so it relies on App already holding
 * a token.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class WillingLevelRemoteService {
    private static WillingLevelRemoteService instance;
    public static final String QUERY_ALL = "https://admin.sales-backend.example/mobile/config/3";

    public static WillingLevelRemoteService getInstance() {
        if (instance == null) {
            instance = new WillingLevelRemoteService();
        }
        return instance;
    }


    // 查询所有意向度
    public void queryAll(final AsyncCallBack<Response<String>> callback) {
        Params params = new Params();
        // Read from App on every call, so a query made before login sends whatever App returns at
        // that moment.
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
                if (callback != null) {
                    try {
                        Response<String> response = new Response<String>();
                        response.setData(res);
                        response.setState(200);
                        // An exception from the caller's onSuccess is caught here as well and
                        // turned into a 400 failure on the same callback.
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
                        // A body that is not an ErrorDTO object, or that parses to null, throws
                        // into the catch and the fixed text is used instead.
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
                        // The anonymous TypeToken keeps the List<WillingLevelDTO> type for Gson; a
                        // reply of [] leaves storage untouched because the loop is skipped.
                        List<WillingLevelDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<WillingLevelDTO>>() {}.getType());
                        if (list != null && list.size() > 0) {
                            for (WillingLevelDTO willingLevelDTO : list) {
                                WillingLevelService.getInstance().save(willingLevelDTO.toWillingLevel());
                            }
                        }
                        return "";
                    }
                };
                task.execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failed download stops here: nothing is retried and the caller of sync is not
                // told.
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }


}
