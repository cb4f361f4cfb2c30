/*
 * Wraps the server's SMS endpoints: SMS records, contact history, and message templates (create,
 * list, edit, delete), each built as a JSON body or query parameters and sent through AscHttp.
 * Each method that issues a request wraps the caller's AsyncCallBack<Response<...>> in an
 * AsyncCallBack<String>. That wrapper forwards onStart, turns a success body into a Response with
 * state 200, and turns an error body into an ErrorDTO message plus a numeric code. uploadUnSync
 * takes the unsynced local templates from SMSService one at a time. It starts each upload only
 * from the previous one's callback and ends with a SyncSmsResponse tally.
 */
package cn.obrotec.sa.remote.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Sms;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.lead.SmsDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.UmengMessageRemoteService;
import cn.obrotec.sa.service.contact.SMSService;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A lazily created singleton whose only state is the shared instance, so every caller goes through
 * getInstance.
 */
public class SmsRemoteService {

    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    private static SmsRemoteService instance;
    public static final String ADD_TEMPLATE = "https://server.example/mobile/msgTemplate/add";
    public static final String ADD_HISTORY_MSG = "https://server.example/mobile/history/msg/add";//添加短信联系历史
    /**
     * Used by both queryAll and list; they differ in the query parameters sent and in how the
     * reply is parsed.
     */
    public static final String QUERY_ALL = "https://server.example/mobile/msgTemplate/queryAll";
    public static final String ADD = "https://server.example/sms/add";//添加系统短信
    /**
     * The :id placeholder in UPDATE and DELETE is replaced with the template's remote id just
     * before posting.
     */
    public static final String UPDATE = "https://server.example/mobile/msgTemplate/edit/:id";
    public static final String DELETE = "https://server.example/mobile/msgTemplate/delete/:id";

    public static SmsRemoteService getInstance() {
        if (instance == null) {
            instance = new SmsRemoteService();
        }
        return instance;
    }

    /**
     * Posts one SMS record to ADD. On success the reply body is not read: the caller gets a
     * Response with state 200 and no data. A server error is reported with code 404 and the
     * ErrorDTO message, whatever status the server sent.
     */
    public void add(String customerId, String userPhone, String customerPhone, Long contactOn, String content, Boolean isFromCustomer, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("customerId", customerId);
        jo.addProperty("userPhone", userPhone);
        jo.addProperty("customerPhone", customerPhone);
        // contactOn is a boxed Long, so a null value is written as a JSON null rather than left
        // out.
        jo.addProperty("contactOn", contactOn);
        jo.addProperty("content", content);
        jo.addProperty("isFromCustomer", isFromCustomer);

        AscHttp.me().post(ADD, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (callback != null) {
                    // The try also wraps the caller's onSuccess, so an exception thrown there is
                    // turned into onFailure with code 400 and the network-check message.
                    try {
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
                        // If strMsg is not ErrorDTO-shaped JSON, fromJson throws; if it is null or
                        // empty, fromJson returns null and getMessage throws. Either way the catch
                        // supplies the generic message.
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
     * Creates a template and hands back the whole parsed reply object as data. Title and content
     * are always written; signature is written only when it is set.
     */
    public void addTemplate(Sms sms, final AsyncCallBack<Response<JsonObject>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("title", sms.getTitle());
        jo.addProperty("content", sms.getContent());
        if (sms.getSignature() != null) {
            jo.addProperty("signature", sms.getSignature());
        }

        AscHttp.me().post(ADD_TEMPLATE, jo, new AsyncCallBack<String>() {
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
                        // The cast assumes the reply is a JSON object; an array or primitive reply
                        // throws ClassCastException and, like a parse error, ends in onFailure
                        // with code 400.
                        JsonObject jo = (JsonObject) new JsonParser().parse(res);
                        Response<JsonObject> response = new Response<>();
                        response.setData(jo);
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
                        // Unlike add, this passes the server's own status through as the code. A
                        // missing or non-numeric status makes parseInt throw, which falls back to
                        // 404 with the generic message.
                        callback.onFailure(null, Integer.parseInt(errorDTO.getStatus()), errorDTO.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

    /**
     * @param remotePhone    呼入或呼入的电话
     * @param body           短信的内容
     * @param createdOn      短信的时间
     * @param isOwner        是否是联系人相关
     * @param callback
     */
    public void addHistoryMsg(StringBuffer remotePhone, String body, Date createdOn, final String isOwner, final AsyncCallBack<Response<JsonObject>> callback) {
        // Builds a contact-history entry. remotePhone must not be null, since toString is called
        // on it before anything else.
        String phones = remotePhone.toString();
        JsonObject jo = new JsonObject();
        JsonArray array = new JsonArray();
        if (phones != null) {
            // Each comma-separated piece becomes one element of the phone array. For example,
            // "a,b" becomes ["a","b"], and an empty buffer yields [""] because splitting an empty
            // string returns one empty element.
            for (String lalbes : phones.split(",")) {
                JsonPrimitive element = new JsonPrimitive(lalbes);
                array.add(element);
            }
            jo.add("phone", array);
        }
        // contactOn is sent as epoch milliseconds and left out entirely when no date is given,
        // unlike add, which writes it even when null.
        if (createdOn != null) {
            jo.addProperty("contactOn", createdOn.getTime());
        }
        jo.addProperty("description", body);
        // isOwner works only as a presence flag: any non-empty string sends isOwner true, while
        // null or empty sends nothing, never false.
        if (isOwner != null && !"".equals(isOwner)) {
            jo.addProperty("isOwner", true);
        }
        AscHttp.me().post(ADD_HISTORY_MSG, jo, new AsyncCallBack<String>() {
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
                        Response<JsonObject> response = new Response<>();
                        response.setData(jo);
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
                        callback.onFailure(null, Integer.parseInt(errorDTO.getStatus()), errorDTO.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }


    /********************************************************************************************************************************************************************************************
     * 上传未同步信息
     ********************************************************************************************************************************************************************************************/
    public void uploadUnSync(AsyncCallBack<Response<SyncSmsResponse>> callBack) {
        // Entry point for syncing: loads the local templates not yet synced and starts the
        // sequential upload with a count of zero and an empty rejected list. callBack must be
        // non-null, because both branches call callBack.onSuccess directly; onStart is never
        // called on it.
        List<Sms> unSyncList = SMSService.getInstance().listUnSync();
        List<Sms> existSmsList = new ArrayList();

        // A null or empty list still counts as success, with a message and null data, so callers
        // must handle getData() returning null.
        if (unSyncList == null || unSyncList.size() == 0) {
            Response<SyncSmsResponse> response = new Response<>();
            response.setState(200);
            response.setMessage("无需要同步的数据");
            response.setData(null);
            callBack.onSuccess(response);
        } else {
            // The list from SMSService is handed over as is and emptied in place as records are
            // processed.
            uploadUnSync(unSyncList, callBack, 0, existSmsList);
        }
    }

    /**
     * Processes the head of smsList and recurses on the rest; the next upload starts only inside
     * the previous one's callback, so requests never overlap. Example: [A with no remote id that
     * uploads, B that has a remote id, C rejected with 103000] ends with successQuantity 1 and
     * existSmsList [C]. A is saved as synced with its new id, B is skipped without counting, and C
     * is deleted locally.
     */
    private void uploadUnSync(final List<Sms> smsList,
                              final AsyncCallBack<Response<SyncSmsResponse>> callBack,
                              final int successQuantity,
                              final List<Sms> existSmsList) {
        if (smsList != null && smsList.size() != 0) {
            final Sms sms = smsList.get(0);
            // Only records without a remote id are uploaded; a record that already has one is
            // dropped from the list without being counted or saved.
            if (sms.getRemoteId() == null) {
                addTemplate(true, sms, new AsyncCallBack<Response<String>>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        // The data here is the _id string from addTemplate(batch). Marking the
                        // record synced, storing that id and saving happen before the next record
                        // is started.
                        sms.setIsSync(true);
                        sms.setRemoteId(response.getData());
                        SMSService.getInstance().save(sms);
                        // Removal comes after the save, so index 0 still referred to this record;
                        // the recursive call then sees the next one at the head.
                        smsList.remove(0);
                        uploadUnSync(smsList, callBack, successQuantity + 1, existSmsList);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // Status 103000 is the only failure code handled specially: the record is
                        // reported back in existSmsList and removed from local storage.
                        if (errorNo == 103000) {
                            existSmsList.add(sms);
                        }
                        // Any other failure just drops the record from this pass without saving
                        // it, so it is not counted and keeps its unsynced local state.
                        smsList.remove(0);
                        if (errorNo == 103000) {
                            try {
                                // A failed local delete is only logged; the loop continues either
                                // way.
                                SMSService.getInstance().delete(sms.getId());
                            } catch (Exception e) {
                                XLog.d("线索已存在，删除本地数据失败");
                            }
                        }
                        uploadUnSync(smsList, callBack, successQuantity, existSmsList);
                    }
                });
            } else {
                smsList.remove(0);
                uploadUnSync(smsList, callBack, successQuantity, existSmsList);
            }
        } else {
            // Reached once the list is exhausted; the final Response carries the tally, and
            // existSmsList may be empty.
            Response<SyncSmsResponse> response = new Response<>();
            response.setState(200);
            response.setMessage("同步结束");
            SyncSmsResponse res = new SyncSmsResponse();
            res.setSuccessQuantity(successQuantity);
            res.setExistSmsList(existSmsList);
            response.setData(res);
            callBack.onSuccess(response);
        }

    }

    /**
     * Result of a sync pass: how many records were newly uploaded and which were rejected with
     * status 103000 and deleted locally. It is a non-static inner class, so each instance belongs
     * to a SmsRemoteService instance.
     */
    public class SyncSmsResponse {
        private int successQuantity;
        private List<Sms> existSmsList;

        public int getSuccessQuantity() {
            return successQuantity;
        }

        public void setSuccessQuantity(int successQuantity) {
            this.successQuantity = successQuantity;
        }

        public List<Sms> getExistSmsList() {
            return existSmsList;
        }

        public void setExistSmsList(List<Sms> existSmsList) {
            this.existSmsList = existSmsList;
        }
    }


    /*
     同步方法
     */
    public void addTemplate(Boolean batch, Sms sms, final AsyncCallBack<Response<String>> callback) {
        // Variant of addTemplate used by the sync loop. The request body is the same, but success
        // yields only the _id string from the reply. Failure keeps code 103000 when the server
        // status is "103000" and uses 404 for everything else.
        JsonObject jo = new JsonObject();
        jo.addProperty("title", sms.getTitle());
        jo.addProperty("content", sms.getContent());
        if (sms.getSignature() != null) {
            jo.addProperty("signature", sms.getSignature());
        }

        AscHttp.me().post(ADD_TEMPLATE, jo, new AsyncCallBack<String>() {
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
                        // A reply without _id makes get return null and getAsString throw, which
                        // ends in onFailure 400, so the sync loop treats it as an ordinary
                        // failure.
                        String smsRemoteId = jo.get("_id").getAsString();
                        Response<String> response = new Response<>();
                        response.setData(smsRemoteId);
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
                        String status = errorDTO.getStatus();
                        // status is compared as a string, and 103000 is the one code that
                        // uploadUnSync reacts to.
                        if (status != null && status.equals("103000")) {
                            callback.onFailure(null, 103000, errorDTO.getMessage());
                        } else {
                            callback.onFailure(null, 404, errorDTO.getMessage());
                        }
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });


    }

    /**
     * Fetches templates by GET with the auth token, limit and flag as query parameters. It returns
     * the raw reply text as data and leaves parsing to the caller.
     */
    public void queryAll(int start,
                         int limit,
                         int flag,
                         final AsyncCallBack<Response<String>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        params.put("limit", limit + "");
        params.put("flag", flag + "");
        // After this request is issued, the method also asks the push-message service to refresh
        // this device's token. That call is made whatever this request's outcome, and its result
        // is not acted on here.
        AscHttp.me().get(QUERY_ALL, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                // The raw reply is also printed to standard output before the callback runs.
                System.out.println("SmsRemoteService.queryAll:" + res);
                if (callback != null) {
                    try {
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
        //更新用户设备token
        UmengMessageRemoteService.getInstance().updateUmengDeviceToken(App.getApp(), new AsyncCallBack<Response<String>>() {
        });
    }

    /**
     * Fetches templates from the same endpoint as queryAll, asking for 500 records without an auth
     * parameter. The reply is parsed into a Page of SmsDTO with the shared GSON_SDF instance.
     */
    public void list(int start,
                     int limit,
                     final AsyncCallBack<Response<Page<SmsDTO>>> callback) {
        Params params = new Params();
        params.put("limit", 500 + "");
        AscHttp.me().get(QUERY_ALL, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("SmsRemoteService.list ->" + res);
                if (callback != null) {
                    try {
                        // The TypeToken keeps the generic SmsDTO element type at runtime; a reply
                        // that is not valid JSON for Page throws and becomes onFailure 400.
                        Page<SmsDTO> page = Constants.GSON_SDF.fromJson(res, new TypeToken<Page<SmsDTO>>() {
                        }.getType());
                        Response<Page<SmsDTO>> response = new Response<>();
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
     * Edits a template identified by its remote id. The id must be non-null, because
     * String.replace throws on a null replacement before any request is sent. The body is built
     * the same way as in addTemplate.
     */
    public void update(Sms sms, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("title", sms.getTitle());
        jo.addProperty("content", sms.getContent());
        if (sms.getSignature() != null) {
            jo.addProperty("signature", sms.getSignature());
        }

        AscHttp.me().post(UPDATE.replace(":id", sms.getRemoteId()), jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                // Success ignores the reply body. With no try around the caller's onSuccess here,
                // an exception thrown there is not converted into onFailure.
                if (callback != null) {
                    Response<String> response = new Response<>();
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

    /**
     * Deletes a template by remote id with an empty JSON body. remoteId must be non-null for the
     * same reason as in update, and any server error becomes code 404 with the server's message.
     */
    public void delete(String remoteId, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        AscHttp.me().post(DELETE.replace(":id", remoteId), jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (callback != null) {
                    Response<String> response = new Response<>();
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

}
