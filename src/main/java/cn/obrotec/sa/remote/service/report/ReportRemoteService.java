/*
 * Fetches sales report data from the admin server's mobile statistics endpoints and hands it to
 * caller callbacks as Response objects. Each public method builds Params carrying the App token as
 * "auth" and issues an AscHttp GET. It wraps the caller's callback in an AsyncCallBack<String>
 * that forwards onStart, deserializes the body with Constants.GSON_SDF on success, and maps
 * failures to fixed codes. The caller's callback may be null, and each forwarding step checks it
 * first. No request state is kept between calls, so the methods can be called in any order.
 */
package cn.obrotec.sa.remote.service.report;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.report.CustomerReportDTO;
import cn.obrotec.sa.dto.report.HistoryReportDTO;
import cn.obrotec.sa.dto.report.MeCustomerHistoryReportDTO;
import cn.obrotec.sa.dto.report.RetouchReportDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.reflect.TypeToken;

public class ReportRemoteService {

    /**
     * Endpoint URLs, each requested by GET with the auth token in Params; ALLOTHISTORIES also
     * receives start and limit paging values.
     */
    public static final String CUSTOMER = "https://admin.salesapp.example/mobile/stat/customer";
    public static final String HISTORY = "https://admin.salesapp.example/mobile/stat/history";
    public static final String RETOUCH = "https://admin.salesapp.example/mobile/stat/retouch";
    public static final String WILLINGLEVEL = "https://admin.salesapp.example/mobile/stat/willinglevel";
    public static final String PHASE = "https://admin.salesapp.example/mobile/stat/phase";
    public static final String ALLOTHISTORIES = "https://admin.salesapp.example/mobile/acard/assignhistories";


    /**
     * Lazily created by getInstance; the class has no other fields, so all callers share one
     * stateless object.
     */
    private static ReportRemoteService instance;

    public static ReportRemoteService getInstance() {
        if (instance == null) {
            instance = new ReportRemoteService();
        }
        return instance;
    }

    /**
     * Requests the customer report and delivers it as a CustomerReportDTO inside a Response. A
     * body that fails to deserialize is caught and turned into onFailure with code 400 and the
     * generic network message. An exception thrown by the caller's own onSuccess is caught the
     * same way.
     */
    public void customer(final AsyncCallBack<Response<CustomerReportDTO>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        AscHttp.me().get(CUSTOMER, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (callback != null) {
                    try {
                        CustomerReportDTO customerReportDTO = Constants.GSON_SDF.fromJson(res, CustomerReportDTO.class);
                        Response<CustomerReportDTO> response = new Response<>();
                        response.setData(customerReportDTO);
                        // State 200 is set by the client, not read from the HTTP reply, so it only
                        // marks that parsing succeeded.
                        response.setState(200);
                        callback.onSuccess(response);
                    } catch (Exception e) {
                        callback.onFailure(null, 400, "请检查网络连接");
                    }
                }
            }

            // Every transport failure is reported as code 404, whatever errorNo was. strMsg is
            // first read as an ErrorDTO so the server's message reaches the caller. If it does not
            // parse, or getMessage cannot be read from the result, the generic "请检查网络连接" (check
            // the network connection) text is sent instead.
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

    /**
     * Same flow as customer, deserializing the body into a HistoryReportDTO.
     */
    public void history(final AsyncCallBack<Response<HistoryReportDTO>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        AscHttp.me().get(HISTORY, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (callback != null) {
                    try {
                        HistoryReportDTO historyReportDTO = Constants.GSON_SDF.fromJson(res, HistoryReportDTO.class);
                        Response<HistoryReportDTO> response = new Response<>();
                        response.setData(historyReportDTO);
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
     * Same flow as customer, deserializing into a RetouchReportDTO.
     */
    public void retouch(final AsyncCallBack<Response<RetouchReportDTO>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        AscHttp.me().get(RETOUCH, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                // The raw body is logged before parsing, so it reaches the log even when
                // deserialization then fails.
                XLog.d("retouch   :retouch  " + res);
                if (callback != null) {
                    try {
                        RetouchReportDTO retouchReportDTO = Constants.GSON_SDF.fromJson(res, RetouchReportDTO.class);
                        Response<RetouchReportDTO> response = new Response<>();
                        response.setData(retouchReportDTO);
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
     * The paging values are fixed at start "1" and limit "2000", so each call asks for that single
     * page and the caller cannot choose another.
     */
    public void allothistories(final AsyncCallBack<Response<Page<MeCustomerHistoryReportDTO>>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        params.put("start", "1");
        params.put("limit", "2000");
        AscHttp.me().get(ALLOTHISTORIES, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("RRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRR" + res);
                if (callback != null) {
                    try {
                        // A TypeToken is needed because the generic
                        // Page<MeCustomerHistoryReportDTO> cannot be given as a Class literal;
                        // without it Gson would not know the page's element type.
                        Page<MeCustomerHistoryReportDTO> page = Constants.GSON_SDF.fromJson(res, new TypeToken<Page<MeCustomerHistoryReportDTO>>() {}.getType());
                        Response<Page<MeCustomerHistoryReportDTO>> response = new Response<>();
                        response.setData(page);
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
     * Chooses the endpoint by report: 0 selects WILLINGLEVEL, and any other value, such as 1 or
     * -1, selects PHASE. start and limit are sent as decimal strings, so start 20 and limit 10
     * become "20" and "10".
     */
    public void list(int report, final int start, final int limit, final AsyncCallBack<Response<String>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        params.put("start", start + "");
        params.put("limit",  limit + "");
        String url;
        if (report == 0) {
            url = WILLINGLEVEL;
        } else {
            url = PHASE;
        }
        AscHttp.me().get(url, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("GGGGGGGGGGGGGGGGGGGG   " + res);
                if (callback != null) {
                    try {
                            // The body is handed over unparsed as the Response data, so the caller
                            // must decode it and a malformed body still reaches onSuccess. An
                            // exception thrown by the caller's onSuccess is caught and reported as
                            // code 400.
                            Response<String> response = new Response<>();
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
