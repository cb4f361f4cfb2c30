/*
 * Downloads the profession list from the remote API and saves each entry locally. queryAll sends a
 * GET with the auth token and wraps the raw body in a Response with state 200 for the caller. It
 * maps transport failures to code 404, with an ErrorDTO message or a generic network text. sync
 * feeds queryAll's result to a SafeAsyncTask, which decodes a JSON array of ProfessionDTO and
 * saves each converted Profession through ProfessionService.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.ProfessionDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.ProfessionService;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ProfessionRemoteService {
    /**
     * Shared instance, created lazily on the first getInstance call.
     */
    private static ProfessionRemoteService instance;

    public static ProfessionRemoteService getInstance() {
        if (instance == null) {
            instance = new ProfessionRemoteService();
        }
        return instance;
    }

    public static final String QUERY_ALL = "https://api.example/mobile/config/9";

    /**
     * The callback may be null; each forwarding step checks it. The body is forwarded undecoded.
     */
    public void queryAll(final AsyncCallBack<Response<String>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        AscHttp.me().get(QUERY_ALL, params, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if(callback!=null)callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
              XLog.d("DDDDDDDDDDDD :queryAll"+ res);
                if(callback!=null){
                    // An exception from the caller's own onSuccess is caught and turned into
                    // onFailure with code 400.
                    try{

                        Response<String> response = new Response<String>();
                        response.setData(res);
                        response.setState(200);
                        callback.onSuccess(response);
                    }catch (Exception e){
                        callback.onFailure(null, 400,"请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                //额外处理错误信息
                if(callback!=null) {
                    try{
                        // When strMsg is not valid JSON, or is null so that Gson returns null and
                        // getMessage throws, the catch reports the generic network text. The
                        // incoming errorNo is replaced by 404.
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                       callback.onFailure(null,404,errorDTO.getMessage());
                    }catch (Exception e){
                        callback.onFailure(null,404,"请检查网络连接");
                    }
                }
            }
        });
    }


    /**
     * 同步职业列表
     */
    public void sync() {
        // A failed request reaches only the base handler, so nothing is saved.
        queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);

                SafeAsyncTask<String> asyncTask = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        Type type = new TypeToken<List<ProfessionDTO>>(){}.getType();
                        List<ProfessionDTO>  list= Constants.GSON_SDF.fromJson(response.getData(),type);
                        // A null or empty array ends the task and leaves the stored professions as
                        // they were.
                        if (list == null || list.size() <= 0) {
                            return "";
                        }
                        for (ProfessionDTO professionDTO : list) {
                            // Entries are saved one at a time, with no clearing step beforehand.
                            ProfessionService.getInstance().save(professionDTO.toProfession());
                        }
                        return "";
                    }
                };
                asyncTask.execute();

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

}
