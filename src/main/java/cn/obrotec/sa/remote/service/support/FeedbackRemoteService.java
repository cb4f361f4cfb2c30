/*
 * Talks to the admin server's message endpoints for user feedback: it lists messages page by page,
 * posts a new message, attaches an image and reads the new-message count. Listing and counting
 * send an AscHttp GET with the App token as "auth", while creation posts a JSON body. Each request
 * wraps the caller's callback so that onStart is forwarded and success bodies become Responses
 * with state 200. Parse errors become code 400, and transport failures become code 404 with the
 * server's ErrorDTO message or a generic network text. uploadImage chains create into a
 * QiniuRemoteService upload, so one call spans two requests.
 */
package cn.obrotec.sa.remote.service.support;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.support.FeedbackDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.QiniuRemoteService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

public class FeedbackRemoteService {

    public static final String LIST = "https://admin.salesapp.example/mobile/message/queryall";
    public static final String CREATE = "https://admin.salesapp.example/mobile/message/add";
    public static final String COUNT = "https://admin.salesapp.example/mobile/message/newmessagecount";

    private static FeedbackRemoteService instance;

    public static FeedbackRemoteService getInstance() {
        if (instance == null) {
            instance = new FeedbackRemoteService();
        }
        return instance;
    }

    /**
     * start and limit are sent as decimal strings, so 0 and 20 become "0" and "20". The body is
     * read as a Page of FeedbackDTO through a TypeToken because that generic type cannot be given
     * as a Class.
     */
    public void list(final int start, final int limit, final AsyncCallBack<Response<Page<FeedbackDTO>>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        params.put("start", start + "");
        params.put("limit", limit + "");
        AscHttp.me().get(LIST, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (callback != null) {
                    XLog.d("devuser       " + res);
                    try {
                        Page<FeedbackDTO> page = Constants.GSON_SDF.fromJson(res, new TypeToken<Page<FeedbackDTO>>() {}.getType());
                        Response<Page<FeedbackDTO>> response = new Response<>();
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
     * The body always holds "type" and holds "content" only when StringUtil.isNotEmpty accepts it;
     * otherwise that key is absent.
     */
    public void create(final String type, final String content, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("type", type);
        if (StringUtil.isNotEmpty(content)) {
            jo.addProperty("content", content);
        }
        AscHttp.me().post(CREATE, jo, new AsyncCallBack<String>() {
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
                        // The reply must be a JSON object with an "_id" field, whose string form
                        // becomes the Response data that uploadImage uses as the feedback id. A
                        // non-object body, or a missing "_id" that leaves get returning null, ends
                        // in the catch as code 400.
                        JsonObject jo = (JsonObject) new JsonParser().parse(res);
                        String feedbackId = jo.get("_id").getAsString();
                        Response<String> response = new Response<>();
                        response.setData(feedbackId);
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
     * Creates an "image" feedback entry with empty content, then passes fileName and the returned
     * id to QiniuRemoteService.uploadFeedback along with the caller's callback. The caller's
     * onSuccess therefore reports the upload, not the creation. The caller's onStart is not driven
     * by the create step, because this intermediate callback does not override onStart.
     */
    public void uploadImage(final String fileName, final AsyncCallBack<Response<String>> callback) {
        create("image", "", new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                QiniuRemoteService.getInstance().uploadFeedback(fileName, response.getData(), callback);
            }

            // Any failure of the create step, including its own code 400 parse failure, is
            // replaced by code 404 with the fixed text "上传图片失败" (image upload failed), dropping
            // the server's message.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                callback.onFailure(null, 404, "上传图片失败");
            }
        });
    }

    /**
     * Reads the "count" field of the reply as a string, so {"count": 3} is delivered as "3". A
     * missing field or a non-object body falls into the catch as code 400.
     */
    public void count(final AsyncCallBack<Response<String>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        AscHttp.me().get(COUNT, params, new AsyncCallBack<String>() {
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
                        JsonObject jo = (JsonObject) new JsonParser().parse(res);
                        Response<String> response = new Response<>();
                        response.setData(jo.get("count").getAsString());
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
