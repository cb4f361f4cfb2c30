/*
 * Fetches the car series list from the backend and stores it locally. list sends the session
 * token, paging bounds and brand filter, and hands back the raw JSON body wrapped in a Response
 * with state 200, leaving parsing to the caller. sync asks list for up to 2000 entries with an
 * empty brand filter, then parses the page and saves it inside a SafeAsyncTask.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.SerialDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 车系服务
 */
public class SerialRemoteService {

    public final static String LIST = "https://api.example/mobile/serials";

    private static SerialRemoteService instance;

    public static SerialRemoteService getInstance() {
        if (instance == null) {
            instance = new SerialRemoteService();
        }
        return instance;
    }

    /**
     * start and limit are sent as decimal strings; brandName is passed as given.
     */
    public void list(String brandName, final int start, final int limit, final AsyncCallBack<Response<String>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        params.put("start", start + "");
        params.put("limit", limit + "");
        params.put("brandName", brandName);
        AscHttp.me().get(LIST, params, new AsyncCallBack<String>() {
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
                        // The body is not parsed here; the caller receives the JSON text as the
                        // Response data.
                        Response<String> response = new Response<String>();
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
                if (callback != null) {
                    try {
                        // The error body is read as ErrorDTO and its message passed on with 404;
                        // if that parse throws, a generic network message is used.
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
        // Offset 0 and limit 2000, with an empty brand name: series beyond the first 2000 are not
        // fetched by this call.
        list("", 0, 2000, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);
                SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        // The anonymous TypeToken subclass keeps the generic type Page<SerialDTO>,
                        // so Gson fills the page's entries as SerialDTO objects.
                        Page<SerialDTO> page = Constants.GSON_SDF.fromJson(response.getData(),
                                new TypeToken<Page<SerialDTO>>() {
                                }.getType());
                        List<Serial> list = new ArrayList<Serial>();
                        // saveLists is called only when the page has at least one entry; a null or
                        // empty page saves nothing.
                        if (page != null && page.getData() != null && page.getData().size() > 0) {
                            for (SerialDTO serialDTO : page.getData()) {
                                list.add(serialDTO.toSerial());
                            }
                            SerialService.getInstance().saveLists(list);
                        }
                        // The returned string is not used by this caller.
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
