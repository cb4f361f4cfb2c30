/*
 * Wraps the user-account endpoints of the backend: login, loading the signed-in user, password and
 * profile edits, SMS verification, and phone and company-code lookups. Each public method builds a
 * JSON body or query Params, calls AscHttp, and adapts the String reply for an AsyncCallBack of
 * Response, using state 200 on success. A reply that cannot be handled in a success handler
 * becomes onFailure with code 400 and a fixed message, while transport failures become 404 with
 * the server's ErrorDTO message or a fixed network text. authUser is the only method that changes
 * shared state, setting the user in App and saving it through UserService. authUser and
 * companyBrief read the token from App, and the one-argument changePassword reads the user from
 * App, so these need a completed login.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.User;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.TokenDTO;
import cn.obrotec.sa.dto.base.UserDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.UserService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;

import java.util.Date;

public class UserRemoteService {
    /**
     * Created on the first getInstance call and then shared; the class has no other fields, so
     * each call works only from its arguments and App.
     */
    private static UserRemoteService instance;
    public static final String LOGIN = "https://admin.sales-backend.example/mobile/151203/login";
    public static final String AUTH_USER = "https://admin.sales-backend.example/mobile/authuser";
    private static final String CHANGE_PERSON_INFO = "https://admin.sales-backend.example/back/data/mobile/authuser/edit";
    private static final String IS_PHONE_USED_BY_USER = "https://admin.sales-backend.example/back/data/mobile/user/isPhoneUsedByUser";
    /**
     * ":id" is a placeholder that changePassword replaces with a user id; for id "42" the path
     * ends in updatepwd/42.
     */
    public static final String CHANGE_PASSWORD = "https://admin.sales-backend.example/mobile/authuser/updatepwd/:id";
    public static final String SENDVERIFYSMS = "https://admin.sales-backend.example/mobile/ip/sendverifysms";
    public static final String QUERYBRIEF = "https://admin.sales-backend.example/mobile/sms/querybrief";
    public static final String COMPANY_BRIEF = "https://admin.sales-backend.example/mobile/151203/companyBrief";

    public static UserRemoteService getInstance() {
        if (instance == null) {
            instance = new UserRemoteService();
        }
        return instance;
    }

    // 登录
    public void login(String brief, String name, String password, String imei, String imsi, String phonetype, String system, String version, String deviceToken, final AsyncCallBack<Response<TokenDTO>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("brief", brief);
        jo.addProperty("name", name);
        jo.addProperty("password", password);
        if (imei != null) {
            jo.addProperty("imei", imei);
        }
        if (imsi != null) {
            jo.addProperty("imsi", imsi);
        }
        if (phonetype != null) {
            jo.addProperty("phonetype", phonetype);
        }
        if (system != null) {
            jo.addProperty("system", system);
        }
        if (version != null) {
            jo.addProperty("version", version);
        }
        if (deviceToken != null) {
            jo.addProperty("deviceToken", deviceToken);
        }
        AscHttp.me().post(LOGIN, jo, new AsyncCallBack<String>() {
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
                        // The whole reply is read as a TokenDTO and handed to the caller in
                        // Response.data; nothing in this method stores the token, so the caller
                        // must take it from there.
                        TokenDTO tokenDTO = Constants.GSON_SDF.fromJson(res, TokenDTO.class);
                        Response<TokenDTO> response = new Response<TokenDTO>();
                        response.setData(tokenDTO);
                        response.setState(200);
                        callback.onSuccess(response);
                    } catch (Exception e) {
                        // Also reached when the caller's own onSuccess throws, since that call
                        // sits inside the try.
                        callback.onFailure(null, 400, "网络获取用户数据出错，请重新登录");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                    try {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        // Every transport failure is reported as 404 whatever errorNo was; the
                        // message is the server's ErrorDTO message when strMsg parses, and the
                        // fixed network text when it does not or parses to null.
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }


    // 认证
    public void authUser(final AsyncCallBack<Response<UserDTO>> callback) {
        Params params = new Params();
        // The token goes as the "auth" query parameter and is read from App when the request is
        // built.
        params.put("auth", App.getToken());
        XLog.d("ZLLLLLLLLLLLLLLLLLLLLLLL");

        AscHttp.me().get(AUTH_USER, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("https://admin.sales-backend.example/mobile/authuser->" + res);
                if (callback != null) {
                    // i marks the last completed step, reported on failure
                    int i = 0;
                    try {
                        // An empty birthday entry is cut out before parsing, so Gson leaves the
                        // DTO's birthday at its default instead of reading "" into it;
                        // {"birthday":"","name":"a"} becomes {"name":"a"}. Only the form followed
                        // by a comma matches, so an empty birthday that is the last key stays in
                        // the text.
                        if (res.indexOf("\"birthday\":\"\",") != -1) {
                            res = res.replace("\"birthday\":\"\",", "");
                        }
                        UserDTO userDTO = Constants.GSON_SDF.fromJson(res, UserDTO.class);
                        i = 1;
                        Response<UserDTO> response = new Response<UserDTO>();
                        i = 2;
                        response.setData(userDTO);
                        i = 3;
                        response.setState(200);
                        i = 4;
                        // The user is converted, set on App and saved through UserService before
                        // callback.onSuccess runs, so the caller's handler already finds the new
                        // user in App.
                        User user = userDTO.toUser();
                        i = 5;
                        App.setUser(user);
                        i = 6;
                        UserService.getInstance().save(user);
                        i = 7;
                        callback.onSuccess(response);
                    } catch (Exception e) {
                        // The failure message is the step counter followed by the raw reply; if
                        // toUser throws, i is 4 and the message is "4" followed by the body.
                        callback.onFailure(null, 400, i + res);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Unlike the other handlers in this class this one does not call super.onFailure;
                // the mapping of the error to a 404 is otherwise the same.
                if (callback != null) {
                    try {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }


    // 修改密码
    public void changePassword(String password, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("password", password);
        // The id comes from App.getUser_2(), so this overload needs a user held by App; without
        // one, getId is called on null and throws before any request is sent.
        AscHttp.me().post(CHANGE_PASSWORD.replace(":id", App.getUser_2().getId()), jo, new AsyncCallBack<String>() {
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
                    // The reply body is not read: success means only that the HTTP call succeeded,
                    // and Response.data stays unset.
                    Response<String> response = new Response<String>();
                    response.setState(200);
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

    // 修改密码
    public void changePassword(String userId,String password, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("password", password);
        AscHttp.me().post(CHANGE_PASSWORD.replace(":id", userId), jo, new AsyncCallBack<String>() {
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
                    Response<String> response = new Response<String>();
                    response.setState(200);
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


    public void sendverifysms(final String phone, final AsyncCallBack<Response<TokenDTO>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("phone", phone);
        // contactOn is the current time in epoch milliseconds, taken when the request is built.
        jo.addProperty("contactOn", new Date().getTime());
        AscHttp.me().post(SENDVERIFYSMS, jo, new AsyncCallBack<String>() {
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
                        // The reply is parsed as a TokenDTO and passed through unchanged; a reply
                        // that is not valid JSON for it lands in the catch.
                        TokenDTO tokenDTO = Constants.GSON_SDF.fromJson(res, TokenDTO.class);
                        Response<TokenDTO> response = new Response<TokenDTO>();
                        response.setData(tokenDTO);
                        response.setState(200);
                        callback.onSuccess(response);
                    } catch (Exception e) {
                        callback.onFailure(null, 400, "验证码网络获取数据出错，请与管理员联系");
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
                        e.printStackTrace();
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

    /**
     * Same body shape and reply handling as sendverifysms; the two differ only in the endpoint
     * they post to and nothing else.
     */
    public void querybrief(final String phone, final AsyncCallBack<Response<TokenDTO>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("phone", phone);
        jo.addProperty("contactOn", new Date().getTime());
        AscHttp.me().post(QUERYBRIEF, jo, new AsyncCallBack<String>() {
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
                        TokenDTO tokenDTO = Constants.GSON_SDF.fromJson(res, TokenDTO.class);
                        Response<TokenDTO> response = new Response<TokenDTO>();
                        response.setData(tokenDTO);
                        response.setState(200);
                        callback.onSuccess(response);
                    } catch (Exception e) {
                        callback.onFailure(null, 400, "验证码网络获取数据出错，请与管理员联系");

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
                        e.printStackTrace();
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

    /**
     * Unlike the two methods above this one uses GET with query parameters and also sends the App
     * token as "auth".
     */
    public void companyBrief(final String phone, final AsyncCallBack<Response<TokenDTO>> callback) {
        Params params = new Params();
        params.put("phone", phone);
        params.put("auth", App.getToken());
        AscHttp.me().get(COMPANY_BRIEF, params, new AsyncCallBack<String>() {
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
                        TokenDTO tokenDTO = Constants.GSON_SDF.fromJson(res, TokenDTO.class);
                        Response<TokenDTO> response = new Response<TokenDTO>();
                        response.setData(tokenDTO);
                        response.setState(200);
                        callback.onSuccess(response);
                    } catch (Exception e) {
                        callback.onFailure(null, 400, "经销店简称网络获取数据出错，请与管理员联系");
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
                        e.printStackTrace();
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }



    /**
     * Sends one profile field: valueType becomes the JSON key and value its content; a blank
     * valueType posts an empty object.
     */
    public void changePersonInfo(final String value, final String valueType, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        if (StringUtil.isNotBlank(valueType)) {
            if (!valueType.equals("birthday")) {
                jo.addProperty(valueType, value);
            } else {
                // birthday is sent as a JSON number: "631152000000" is sent as that long, while a
                // value that is not a whole number, such as "1990-01-01", is replaced by the
                // current time in milliseconds.
                Long birthday;
                try {
                    birthday = Long.parseLong(value);
                } catch (Exception e) {
                    birthday = new Date().getTime();
                }
                jo.addProperty(valueType, birthday);
            }
        }
        AscHttp.me().post(CHANGE_PERSON_INFO, jo, new AsyncCallBack<String>() {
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
                        TokenDTO tokenDTO = Constants.GSON_SDF.fromJson(res, TokenDTO.class);
                        Response<String> response = new Response<String>();
                        // Success only says the request completed: data is "ok" when the reply
                        // message is exactly "ok" and "failed" otherwise, with state 200 either
                        // way, so callers must check data. If getMessage returns null, equals
                        // throws and the catch reports a 400.
                        if (tokenDTO.getMessage().equals("ok")) {
                            response.setData("ok");
                        } else {
                            response.setData("failed");
                        }
                        response.setState(200);
                        callback.onSuccess(response);
                    } catch (Exception e) {
                        callback.onFailure(null, 400, "暂无网络连接，请稍后再试");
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
                        e.printStackTrace();
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }

        });
    }

    public void isPhoneUsedByUser(final String value, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        // The phone is the only body field; the reply is reduced to "ok" or "failed" the same way
        // changePersonInfo does, and what each means is decided by the server.
        jo.addProperty("phone", value);
        AscHttp.me().post(IS_PHONE_USED_BY_USER, jo, new AsyncCallBack<String>() {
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
                        TokenDTO tokenDTO = Constants.GSON_SDF.fromJson(res, TokenDTO.class);
                        Response<String> response = new Response<String>();
                        if (tokenDTO.getMessage().equals("ok")) {
                            response.setData("ok");
                        } else {
                            response.setData("failed");
                        }
                        response.setState(200);
                        callback.onSuccess(response);
                    } catch (Exception e) {
                        // This fixed message is what the caller sees whenever the reply cannot be
                        // parsed, whatever the server actually said.
                        callback.onFailure(null, 400, "号码已经被别的顾问使用");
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
                        e.printStackTrace();
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

}
