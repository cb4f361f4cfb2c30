/*
 * Wraps the public message endpoints: two list calls that map the reply to a Page of PubMsgDTO, a
 * single-message fetch by oid, and a POST of an oid to HASREAD. Each request goes through AscHttp
 * with an anonymous AsyncCallBack that turns the string reply into a Response for the caller. The
 * list calls need a TypeToken because Page is generic and its element type is otherwise lost to
 * erasure. Failures report the ErrorDTO message or a fixed network-check text. hasRead is the only
 * method that takes the failure code from the error body; the others fix it at 404.
 */
package cn.obrotec.sa.remote.service.support;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.support.PubMsgDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * 公共消息模块
 */
public class PubMsgRemoteService {

    public static final String LIST = "https://admin.app.example/mobile/pubMsg/pubMsgList";
    public static final String LISTNR = "https://admin.app.example/mobile/pubMsg/pubMsgListNR";
    public static final String VIEW = "https://admin.app.example/mobile/pubMsg/pubMsgOne";
    public static final String HASREAD = "https://admin.app.example/mobile/pubMsg/hasRead";

    /**
     * Created on the first getInstance call and returned unchanged after that.
     */
    private static PubMsgRemoteService instance;

    public static PubMsgRemoteService getInstance() {
        if (instance == null) {
            instance = new PubMsgRemoteService();
        }
        return instance;
    }

    /**
     * The request carries a single query parameter, limit, set to the string 500.
     */
    public void list(int start, int limit, final AsyncCallBack<Response<Page<PubMsgDTO>>> callback) {
        Params params = new Params();
        params.put("limit", "500");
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
                XLog.d("PubMsgRemoteService.list ->" + res);
                if (callback != null) {
                    try {
                        // The anonymous TypeToken subclass keeps Page<PubMsgDTO> at runtime.
                        // Passing Page.class instead would leave the page's elements as Gson's
                        // untyped maps rather than PubMsgDTO objects.
                        Page<PubMsgDTO> page = Constants.GSON_SDF.fromJson(res, new TypeToken<Page<PubMsgDTO>>() {
                        }.getType());
                        Response<Page<PubMsgDTO>> response = new Response<>();
                        response.setData(page);
                        response.setState(200);
                        callback.onSuccess(response);
                    } catch (Exception e) {
                        // Malformed JSON or a shape that cannot bind to the page type is reported
                        // as failure 400.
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
     * A plain GET to LISTNR with no parameters; the reply is mapped, logged and reported just as
     * in list.
     */
    public void listNR(int start, int limit, final AsyncCallBack<Response<Page<PubMsgDTO>>> callback) {
        AscHttp.me().get(LISTNR, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("PubMsgRemoteService.list ->" + res);
                if (callback != null) {
                    try {
                        Page<PubMsgDTO> page = Constants.GSON_SDF.fromJson(res, new TypeToken<Page<PubMsgDTO>>() {
                        }.getType());
                        Response<Page<PubMsgDTO>> response = new Response<>();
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
     * Fetches one message by its oid. String concatenation turns a null id into the text null
     * instead of throwing here.
     */
    public void view(String pubMessageId, final AsyncCallBack<Response<PubMsgDTO>> callback) {
        Params params = new Params();
        params.put("oid", pubMessageId + "");
        AscHttp.me().get(VIEW, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                // Only this handler runs the base AsyncCallBack onStart before passing the event
                // on.
                super.onStart();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("PubMsgRemoteService.view ->" + res);
                if (callback != null) {
                    try {
                        // A body that cannot map to PubMsgDTO is reported as failure 400 below.
                        PubMsgDTO pubMsgDTO = Constants.GSON_SDF.fromJson(res, PubMsgDTO.class);
                        Response<PubMsgDTO> response = new Response<>();
                        response.setData(pubMsgDTO);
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
     * Only onSuccess and onFailure are overridden, so the caller's onStart is not called for this
     * request.
     */
    public void hasRead(String pubMessageId, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("oid", pubMessageId);
        AscHttp.me().post(HASREAD, jo, new AsyncCallBack<String>() {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (callback != null) {
                    try {
                        // Success carries state 200 and no data. The reply body is ignored, so a
                        // body that cannot be parsed has no effect on the result.
                        Response<String> response = new Response<>();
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
                        // Here the failure code comes from the error body's status text, so a
                        // status of "403" gives code 403. A null, empty or non-numeric status
                        // makes Integer.parseInt throw NumberFormatException, which falls back to
                        // 404 with the fixed text.
                        callback.onFailure(null, Integer.parseInt(errorDTO.getStatus()), errorDTO.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }

        });
    }
}
