/*
 * Downloads two lists of loss reasons from the remote API and stores them locally. queryAll and
 * queryAllOrderLoseReason each send a GET with the auth token from App. On success they pass the
 * raw response body to the caller inside a Response with state 200. On transport failure they try
 * to read an ErrorDTO message from the error text and report code 404. sync starts both queries
 * and, on each success, decodes the JSON with Constants.GSON_SDF inside a SafeAsyncTask, then
 * hands the entities to LoseReasonService or OrderLoseReasonService.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.OrderLoseReason;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.LoseReasonDTO;
import cn.obrotec.sa.dto.base.OrderLoseReasonDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.LoseReasonService;
import cn.obrotec.sa.service.base.OrderLoseReasonService;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LoseReasonRemoteService {
    /**
     * Shared instance, created lazily on the first getInstance call and returned unchanged
     * afterwards.
     */
    private static LoseReasonRemoteService instance;

    public static LoseReasonRemoteService getInstance() {
        if (instance == null) {
            instance = new LoseReasonRemoteService();
        }
        return instance;
    }

    /**
     * Endpoint whose body sync decodes as a JSON array of LoseReasonDTO.
     */
    public static final String QUERY_ALL = "https://api.example/mobile/config/4"; //失败原因

    /**
     * The callback may be null, and each forwarding step checks it first. The body is passed on
     * undecoded, so callers parse it themselves.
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

                if(callback!=null){
                    // Any exception thrown by the caller's own onSuccess is caught here and
                    // reported as onFailure with code 400, after the success handler has already
                    // run.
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
                        // strMsg is treated as a JSON error body. If it is not valid JSON, or is
                        // null (Gson then returns null and getMessage throws), the catch sends the
                        // generic network text instead. The original errorNo and Throwable are
                        // never passed on.
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                      callback.onFailure(null,404,errorDTO.getMessage());
                    }catch (Exception e){
                        callback.onFailure(null,404,"请检查网络连接");
                    }
                }
            }
        });
    }

    public static final String QUERY_ALL_ORDER_LOSEREASON = "https://api.example/mobile/company/config/orderlosereason"; //订单失败原因

    /**
     * Same request-and-forward pattern as queryAll, against the endpoint whose body is an array of
     * OrderLoseReasonDTO, each holding a list of sub-reasons.
     */
    public void queryAllOrderLoseReason(final AsyncCallBack<Response<String>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        AscHttp.me().get(QUERY_ALL_ORDER_LOSEREASON, params, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if(callback!=null)callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("GGGGHHHHHHHHHHHHHHHHHHHHHHHHH"+res);
                if(callback!=null){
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
     * Fetches and saves both lists. A failed request only reaches the base AsyncCallBack, so
     * nothing is saved and no caller is told.
     */
    public void sync() {
        queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);

                SafeAsyncTask<String> asyncTask = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        // TypeToken keeps the generic element type, so Gson builds LoseReasonDTO
                        // objects rather than maps.
                        Type type = new TypeToken<List<LoseReasonDTO>>(){}.getType();
                        List<LoseReasonDTO>  list= Constants.GSON_SDF.fromJson(response.getData(),type);
                        // A null or empty array ends the task without touching the stored reasons.
                        if (list == null || list.size() <= 0) {
                            return "";
                        }
                        for (LoseReasonDTO loseReasonDTO : list) {
                            // Each reason is saved one at a time, and no delete runs first in this
                            // branch.
                            LoseReasonService.getInstance().save(loseReasonDTO.toLoseReason());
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

        queryAllOrderLoseReason(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);

                SafeAsyncTask<String> asyncTask = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                       Type type = new TypeToken<List<OrderLoseReasonDTO >>(){}.getType();
                        List<OrderLoseReasonDTO> list= Constants.GSON_SDF.fromJson(response.getData(),type);
                        if (list == null || list.size() <= 0) {
                            return "";
                        }
                        // Flattens the two levels into one OrderLoseReason per sub-reason, copying
                        // the parent name onto each. For example, a parent with sub-reasons A and
                        // B yields two rows: both carry the parent name, with subName A and B. A
                        // parent with no sub-reasons yields no rows.
                        List<OrderLoseReason> orderList = new ArrayList<>();
                        for(OrderLoseReasonDTO orderLoseReasonDTO : list){
                            List<LoseReasonDTO> losereason  = orderLoseReasonDTO.getSubreason();
                            for(int i=0;i<losereason.size();i++){
                                OrderLoseReason orderLoseReason = new OrderLoseReason();
                              orderLoseReason.setName(orderLoseReasonDTO.getName());
                                orderLoseReason.setSubName(losereason.get(i).getName());
                                orderLoseReason.setSubDescription(losereason.get(i).getDescription());
                                orderList.add(orderLoseReason);
                            }
                        }
                        // Stored rows are cleared before the new list is saved, so the table holds
                        // only the latest response. An empty response returns earlier and leaves
                        // the table as it was.
                        OrderLoseReasonService.getInstance().deleteAll();
                        OrderLoseReasonService.getInstance().saveLists(orderList);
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
