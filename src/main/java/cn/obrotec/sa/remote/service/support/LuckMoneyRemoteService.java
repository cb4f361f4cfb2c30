/*
 * Wraps the lucky-money endpoints behind one shared instance. Each method builds query params or a
 * JSON body and sends it through AscHttp. An anonymous AsyncCallBack then turns the string reply
 * into a Response for the caller's callback. Every handler passes onStart on first. Most success
 * handlers decode the body with Constants.GSON_SDF or JsonParser, and a decode error becomes
 * onFailure 400 with a fixed network-check text; open instead passes the raw body through.
 * Transport failures try to read the error text as ErrorDTO and report its message with code 404,
 * falling back to that same fixed text. A null callback is accepted, and every result is then
 * dropped.
 */
package cn.obrotec.sa.remote.service.support;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.signin.SignInDTO;
import cn.obrotec.sa.dto.support.LuckMoneyDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * LuckMoneyService
 */
public class LuckMoneyRemoteService {

    /**
     * Account endpoint used by both view overloads: the paged one adds listType, start and limit,
     * and the other sends only the token.
     */
    public static final String LUCKMONEY = "https://admin.app.example/mobile/151118/luckmoney/account";
    public static final String OPEN = "https://admin.app.example/mobile/luckmoney/open";
    public static final String SIGNIN = "https://admin.app.example/mobile/luckmoney/signin";
    public static final String VALUSER = "https://admin.app.example/mobile/sendRedPack/valUser";
    public static final String SEND = "https://admin.app.example/mobile/sendRedPack/send";

    /**
     * Set up by getInstance; apart from this field the class holds only constant URLs, so the
     * shared object keeps no per-request state.
     */
    private static LuckMoneyRemoteService instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LuckMoneyRemoteService getInstance() {
        if (instance == null) {
            instance = new LuckMoneyRemoteService();
        }
        return instance;
    }

    /**
     * Paged account query. The int arguments become decimal strings, so start 20 and limit 10 go
     * out as "20" and "10", next to listType and the token from App.getToken().
     */
    public void view(final int start, final int limit, final String listType, final AsyncCallBack<Response<LuckMoneyDTO>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        params.put("listType", listType);
        params.put("start", start + "");
        params.put("limit", limit + "");
        AscHttp.me().get(LUCKMONEY, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                // The caller's callback may be null; each event checks it before passing anything
                // on, so a null callback turns the request into fire-and-forget.
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("LuckMoneyRemoteService.view ->" + res);
                if (callback != null) {
                    try {
                        // Any exception while mapping the body, such as malformed JSON or a shape
                        // Gson cannot bind to LuckMoneyDTO, is caught below and reported as
                        // failure 400 instead of escaping the handler.
                        LuckMoneyDTO luckMoneyDTO = Constants.GSON_SDF.fromJson(res, LuckMoneyDTO.class);
                        Response<LuckMoneyDTO> response = new Response<>();
                        response.setData(luckMoneyDTO);
                        // State is set to 200 for any body that maps; a status field inside the
                        // body is not read here.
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
                        // The failure text is expected to be a JSON error object. The caller
                        // receives its message, a null Throwable and code 404, whatever errorNo
                        // the transport gave.
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    } catch (Exception e) {
                        // Reached when strMsg is not valid JSON, or when Gson returns null for
                        // empty or null text so getMessage throws; the caller then gets the fixed
                        // network-check text.
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

    /**
     * Same request and mapping as the paged overload, but the query carries only the token.
     */
    public void view(final AsyncCallBack<Response<LuckMoneyDTO>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        AscHttp.me().get(LUCKMONEY, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("LuckMoneyRemoteService.view ->" + res);
                if (callback != null) {
                    try {
                        LuckMoneyDTO luckMoneyDTO = Constants.GSON_SDF.fromJson(res, LuckMoneyDTO.class);
                        Response<LuckMoneyDTO> response = new Response<>();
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
     * 是否有资格发送助力红包
     *
     * @param callback
     */
    public void valUser(final AsyncCallBack<Response<String>> callback) {
        // Unlike view, the state comes from the body's status field instead of being fixed at 200,
        // so the caller must check the state to learn the verdict. For example, a body with status
        // 403 and message m arrives through onSuccess with state 403 and data m.
        Params params = new Params();
        params.put("auth", App.getToken());
        AscHttp.me().get(VALUSER, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("LuckMoneyRemoteService.valUser ->" + res);
                if (callback != null) {
                    try {
                        JsonParser parser = new JsonParser();
                        // The cast needs a JSON object at the top level. An array or primitive
                        // reply throws ClassCastException, and a missing message or status field
                        // makes jo.get return null and throw; both end in the catch as failure
                        // 400.
                        JsonObject jo = (JsonObject) parser.parse(res);
                        Response<String> response = new Response<>();
                        response.setData(jo.get("message").getAsString());
                        response.setState(jo.get("status").getAsInt());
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
     * 发送助力红包
     *
     * @param account  发送金额
     * @param callback
     */
    public void send(int account, final AsyncCallBack<Response<String>> callback) {
        // The amount goes into the POST body as the numeric JSON property account.
        JsonObject jo = new JsonObject();
        jo.addProperty("account", account);
        AscHttp.me().post(SEND, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("LuckMoneyRemoteService.send ->" + res);
                if (callback != null) {
                    try {
                        Response<String> response = new Response<>();
                        JsonParser parser = new JsonParser();
                        // The body is parsed inside the try, so a reply whose top level is not an
                        // object never reaches the status check.
                        JsonObject jo = (JsonObject) parser.parse(res);
                        int status = jo.get("status").getAsInt();
                        // A body status of 200 becomes a fixed prompt text with state 200. Any other
                        // status is reduced to state 400 and carries the server's message. Both cases
                        // arrive through onSuccess; a body that cannot be read becomes failure 400.
                        if (status == 200) {
                            response.setData("秒速打开微信，看看有木有收到DemoApp发出的红包?");
                            response.setState(200);
                        } else {
                            // With a non-200 status but no message field, jo.get returns null and
                            // throws, so the caller gets failure 400 instead of state 400.
                            response.setData(jo.get("message").getAsString());
                            response.setState(400);
                        }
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
     * Token-only GET whose body maps to SignInDTO with state 200; the decode and error paths work
     * as in view.
     */
    public void signin(final AsyncCallBack<Response<SignInDTO>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        AscHttp.me().get(SIGNIN, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("LuckMoneyRemoteService.SignInDTO ->" + res);
                if (callback != null) {
                    try {
                        SignInDTO luckMoneyDTO = Constants.GSON_SDF.fromJson(res, SignInDTO.class);
                        Response<SignInDTO> response = new Response<>();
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
                        // Error mapping is the same as in the other methods: ErrorDTO message with
                        // code 404, or the fixed text if the failure body cannot be read.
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
     * Posts position and signOn as JSON number properties; signOn is a long, so it is written
     * without narrowing to int.
     */
    public void open(int position, long signOn, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("position", position);
        jo.addProperty("signOn", signOn);
        AscHttp.me().post(OPEN, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("LuckMoneyRemoteService.open ->" + res);
                if (callback != null) {
                    // The raw body goes through unparsed with state 200. No decode step can fail,
                    // so this branch never reports failure 400, and the caller must read the text
                    // itself.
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
