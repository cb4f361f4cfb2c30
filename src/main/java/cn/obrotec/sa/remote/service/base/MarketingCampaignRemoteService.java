/*
 * Fetches marketing campaigns from the remote API and stores them locally. getDefault and list
 * both send a GET to the same endpoint. getDefault sends the auth token, while list sends start
 * and limit paging values. Both hand the raw body to the caller in a Response with state 200 and
 * map transport failures to code 404, using an ErrorDTO message where one can be read. sync
 * requests one page through list, decodes it as a Page of MarketingCampaignDTO inside a
 * SafeAsyncTask, and saves the converted entities through MarketingCampaignService.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.MarketingCampaignDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MarketingCampaignRemoteService {
    /**
     * Shared instance, built on the first getInstance call and reused afterwards.
     */
    private static MarketingCampaignRemoteService instance;

    public static MarketingCampaignRemoteService getInstance() {
        if (instance == null) {
            instance = new MarketingCampaignRemoteService();
        }
        return instance;
    }

    /**
     * Single endpoint shared by getDefault and list; only the query parameters differ.
     */
    public static final String LIST ="https://api.example/mobile/marketingcampaigns"; //活动列表

    /**
     * The callback may be null; every forwarding step checks it before use.
     */
    public void getDefault(final AsyncCallBack<Response<String>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());

        AscHttp.me().get(LIST, params, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if(callback!=null)callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);

                if(callback!=null){
                    // Exceptions thrown by the caller's own onSuccess are caught and reported as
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
                        // If strMsg cannot be parsed, or parses to null so that getMessage throws,
                        // the catch reports the generic network text. The code is always 404,
                        // whatever errorNo was.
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
     * 获取营销活动列表
     * @param start
     * @param limit
     * @param callback
     */
    public void list(final int start, final int limit,final AsyncCallBack<Response<String>> callback) {
        // start and limit are sent as decimal strings, e.g. 0 and 2000 become "0" and "2000".
        // These paging values are the only parameters this request carries.
        Params params = new Params();
        params.put("start",start+"");
        params.put("limit",limit+"");
        AscHttp.me().get(LIST, params, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if(callback!=null)callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("MarketingCampaignRemoteService devuser  list  "+res);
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
     * 同步营销活动列表
     */
    public void sync() {

        // Asks for offset 0 with limit 2000 in a single call, so at most the first 2000 campaigns
        // are synced. No further pages are requested.
        list(0, 2000, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);

                SafeAsyncTask<String> asyncTask = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        // The body is a Page wrapper, and its data list holds the campaigns.
                        Type type = new TypeToken<Page<MarketingCampaignDTO>>(){}.getType();
                        Page<MarketingCampaignDTO> page = (Page<MarketingCampaignDTO>) Constants.GSON_SDF.fromJson(response.getData(),type);
                        List<MarketingCampaign> list = new ArrayList<MarketingCampaign>();
                        // A null page, null data or empty data leaves the list empty, yet
                        // saveLists below still runs with that empty list.
                        if (page == null || page.getData() == null || page.getData().size() <= 0) {
                            //空不做处理
                        }else {
                            for (MarketingCampaignDTO marketingCampaignDTO : page.getData()) {
                                list.add(marketingCampaignDTO.toMarketingCampaign());
                            }
                        }
                        MarketingCampaignService.getInstance().saveLists(list);
                        return "";
                    }
                };
                asyncTask.execute();
            }

            // A failed sync is only passed to the base handler; nothing is saved and no caller is
            // notified.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }
}
