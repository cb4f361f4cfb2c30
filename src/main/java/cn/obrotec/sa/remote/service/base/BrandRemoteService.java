/*
 * Downloads brands and hands them to the local brand store. list sends the auth token and a limit,
 * wraps the raw body in a Response with state 200, and maps HTTP failures to code 404 with either
 * the server's ErrorDTO message or a generic one. sync requests with a limit of 2000 and parses
 * the body as a Page of BrandDTO inside a SafeAsyncTask. It then converts each entry and passes
 * the whole list to BrandService.saveLists in one call.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Brand;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.BrandDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.BrandService;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class BrandRemoteService {
    public static final String LIST = "https://admin.app.example/mobile/brands";

    private static BrandRemoteService instance = null;

    public static BrandRemoteService getInstance() {
        if (instance == null)
            instance = new BrandRemoteService();
        return instance;
    }

    public void list(int start, int limit, final AsyncCallBack<Response<String>> callback) {

        Params params = new Params();
        params.put("auth", App.getToken());
        params.put("limit", String.valueOf(limit));

        AscHttp.me().get(LIST, params, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                // Logs the full response body before forwarding it.
                XLog.d("GGGGGGGGGGGGGGGGGGGGGGGGG"+res);
                super.onSuccess(res);
                if (callback != null) {
                    Response<String> response = null;

                    try {
                        response = new Response();
                        response.setData(res);
                        response.setState(200);

                        callback.onSuccess(response);
                    } catch (Exception e) {

                        // This is reached only when the caller's onSuccess throws.
                        callback.onFailure(null, 400, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                    try {
                        // A body that does not parse as an ErrorDTO, or parses to null, falls back
                        // to the generic message; the code is 404 in both cases.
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

        // Asks for brands in a single request with limit 2000.
        list(0, 2000, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);

                SafeAsyncTask task = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        Page<BrandDTO> page = Constants.GSON_SDF.fromJson(response.getData(),new TypeToken<Page<BrandDTO>>() {}.getType());
                        List<Brand> brands = new ArrayList<Brand>();
                        // If the page is null, or its data is null or empty, brands stays empty,
                        // and saveLists is still called with that empty list.
                        if (page != null && page.getData() != null && page.getData().size() > 0) {
                            for (BrandDTO dto : page.getData()) {
                                brands.add(dto.toBrand());
                            }
                        }

                        // The whole list is saved in one call rather than entry by entry.
                        BrandService.getInstance().saveLists(brands);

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
