/*
 * Wraps the points endpoints. query sends the token and paging values and maps the reply to
 * MyPointsDTO; exchange posts an exchangeOn value and hands back the raw reply text. Both pass
 * onStart on, report success as state 200 and turn transport failures into code 404. That 404
 * carries the ErrorDTO message, or a fixed network-check text when the failure body cannot be
 * read.
 */
package cn.obrotec.sa.remote.service.support;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.support.MyPointsDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;

public class MyPointsRemoteService {
    public static final String QUERY = "https://admin.app.example/mobile/151203/points/query";
    public static final String EXCHANGE = "https://admin.app.example/mobile/151203/points/exchange";
    /**
     * Created on the first getInstance call and reused after that; the class has no other mutable
     * field.
     */
    private static MyPointsRemoteService instance;

    public static MyPointsRemoteService getInstance() {
        if (instance == null) {
            instance = new MyPointsRemoteService();
        }
        return instance;
    }

    /**
     * start and limit are sent as decimal strings, e.g. 0 and 20 become "0" and "20", next to the
     * token from App.getToken().
     */
    public void query(final int start, final int limit, final AsyncCallBack<Response<MyPointsDTO>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        params.put("start", start + "");
        params.put("limit", limit + "");
        AscHttp.me().get(QUERY, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("MyPointsDTO.view ->" + res);
                if (callback != null) {
                    try {
                        // A body that fails to map to MyPointsDTO throws here and is reported as
                        // failure 400 by the catch.
                        MyPointsDTO luckMoneyDTO = Constants.GSON_SDF.fromJson(res, MyPointsDTO.class);
                        Response<MyPointsDTO> response = new Response<>();
                        response.setData(luckMoneyDTO);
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
                if (callback != null) {
                    try {
                        // The incoming errorNo and Throwable are dropped. The caller sees 404 with
                        // the ErrorDTO message, or the fixed text when strMsg is not a readable
                        // error object.
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

    /**
     * exchangeOn is a long and is written as a JSON number in the POST body.
     */
    public void exchange(long exchangeOn, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("exchangeOn", exchangeOn);
        AscHttp.me().post(EXCHANGE, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("MyPointsRemoteService.open ->" + res);
                if (callback != null) {
                    // No parsing happens on success: the raw text reaches the caller with state
                    // 200 whatever the body contains, so the caller must interpret it.
                    Response<String> response = new Response<>();
                    response.setState(200);
                    response.setData(res);
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                    try {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }
}
