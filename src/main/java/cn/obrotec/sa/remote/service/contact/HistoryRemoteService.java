/*
 * Wraps the server endpoints for history (商谈) records: listing them for a customer or a sale lead,
 * creating and editing one, reporting call status, querying calls, and uploading records not yet
 * synced. Each request method builds query Params or a JSON body and hands it to AscHttp. An inner
 * AsyncCallBack turns the raw string reply into a Response with state 200. Failures become
 * onFailure calls whose code is either the server's ErrorDTO status or a fixed 400 or 404.
 * uploadUnSync sends unsynced records through add or edit one at a time, starting each next
 * request from the previous completion callback and counting successes and failures.
 */
package cn.obrotec.sa.remote.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.contact.HistoryDTO;
import cn.obrotec.sa.dto.contact.SaleLeadHistoryDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

/**
 * 商谈操作服务端接口
 *
 */
public class HistoryRemoteService {
    /**
     * Holds the one shared instance, which getInstance creates lazily; the class keeps no other
     * mutable state.
     */
    private static HistoryRemoteService instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HistoryRemoteService getInstance() {
        if (instance == null) {
            instance = new HistoryRemoteService();
        }
        return instance;
    }


    // 商谈列表接口地址
    public static final String VIEW = "https://admin.sales.example/mobile/history/:customerId/view";

    // 线索是的商谈列表接口地址
    public static final String SALELEAD_VIEW = "https://admin.sales.example/mobile/151203/saleLead/history/query";

    // 新增商谈接口地址
    public static final String ADD = "https://admin.sales.example/mobile/history/add";

    // 编辑商谈接口地址
    public static final String EDIT = "https://admin.sales.example/mobile/history/edit/:id";

    /**
     * Used by both callstatus and callstatusCallOn; only the query parameters differ between the
     * two.
     */
    public static final String CALLSTATUS = "https://admin.sales.example/mobile/ip/callstatus";

    /**
     * Used by queryCall, which also sends the login token as the auth parameter.
     */
    public static final String QUERY_CALL = "https://admin.sales.example/mobile/151118/history/queryCall";

    /**
     * Fetches one page of history for a sale lead. start, limit and scope are sent exactly as
     * given, so any paging arithmetic is the caller's job. On success the whole body is parsed as
     * a Page and wrapped in a Response with state 200.
     */
    public void saleLeadView(int start, int limit, int scope, String saleLeadId, final AsyncCallBack<Response<Page<SaleLeadHistoryDTO>>> callback) {
        Params p = new Params();
        // Concatenating with "" turns a null id into the text "null" instead of throwing.
        p.put("saleLeadId", saleLeadId + "");
        p.put("start", start + "");
        p.put("limit", limit + "");
        p.put("scope", scope + "");
        // Adapts the string-level callback of AscHttp to the typed callback the caller passed.
        // Each branch checks callback for null, so a caller may pass none and the request still
        // runs.
        AscHttp.me().get(SALELEAD_VIEW, p, new AsyncCallBack<String>() {
            @Override
            public void onStart(){
                if(callback != null) {
                    callback.onStart();
                }
            }
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("HistoryRemoteService.view:" + res);
                if(callback != null) {
                    try {
                        Response<Page<SaleLeadHistoryDTO>> response = new Response<>();
                        // The anonymous TypeToken keeps the generic type Page<SaleLeadHistoryDTO>
                        // at runtime, so Gson builds the page items as DTOs instead of plain maps.
                        Page<SaleLeadHistoryDTO> page = Constants.GSON_SDF.fromJson(res,new TypeToken<Page<SaleLeadHistoryDTO>>(){}.getType());
                        response.setData(page);
                        // The state is fixed at 200 once parsing succeeds; no server status is
                        // read from the body.
                        response.setState(200);
                        callback.onSuccess(response);
                    }catch(Exception e) {
                        // Any parse failure, including a body that is not JSON, is reported as
                        // code 400 with the network-check message rather than as success.
                        callback.onFailure(null,400,"请检查网络连接");
                    }
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg){
                super.onFailure(t, errorNo, strMsg);
                if(callback != null){
                    try{
                        // The error body is expected to be ErrorDTO JSON. Its message is passed
                        // on, but the code here is always 404, unlike add and edit, which pass on
                        // the server's status.
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg,ErrorDTO.class);
                        callback.onFailure(null,404,errorDTO.getMessage());
                    }catch (Exception e){
                        // Reached when strMsg is not ErrorDTO JSON, or when it is null: Gson then
                        // returns null and getMessage throws. The caller still gets one onFailure
                        // call, with the generic text.
                        callback.onFailure(null,404,"请检查网络连接");
                    }
                }
            }

        });
    }

    /**
     * Same flow as saleLeadView, but the customer's remote id goes into the path instead of a
     * query parameter. customer itself must not be null.
     */
    public void view(int start, int limit, int scope, Customer customer, final AsyncCallBack<Response<Page<HistoryDTO>>> callback) {
        Params p = new Params();
        p.put("start", start + "");
        p.put("limit", limit + "");
        p.put("scope", scope + "");
        String id = customer.getRemoteId();
        // A customer not yet synced has no remote id. In that case no request is made and the
        // callback receives nothing, not even onStart.
        if (id != null) {
            // The ":customerId" placeholder is replaced by the id itself, so an id of 42 becomes
            // the path segment history/42/view.
            AscHttp.me().get(VIEW.replace(":customerId", id), p, new AsyncCallBack<String>() {
                @Override
                public void onStart(){
                    if(callback != null) {
                        callback.onStart();
                    }
                }
                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    XLog.d("HistoryRemoteService.view:" + res);
                    if(callback != null) {
                        try {
                            Response<Page<HistoryDTO>> response = new Response<>();
                            Page<HistoryDTO> page = Constants.GSON_SDF.fromJson(res,new TypeToken<Page<HistoryDTO>>(){}.getType());
                            response.setData(page);
                            response.setState(200);
                            callback.onSuccess(response);
                        }catch(Exception e) {
                            // As in saleLeadView, a body that does not parse as a Page is reported
                            // as 400, not as an empty page.
                            callback.onFailure(null,400,"请检查网络连接");
                        }
                    }
                }
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg){
                    super.onFailure(t, errorNo, strMsg);
                    if(callback != null){
                        try{
                            ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg,ErrorDTO.class);
                            // The server's message is passed on, but the code is always 404 on
                            // this path.
                            callback.onFailure(null,404,errorDTO.getMessage());
                        }catch (Exception e){
                            callback.onFailure(null,404,"请检查网络连接");
                        }
                    }
                }
            });
        }
    }


    /**
     * Posts a new history built from each non-null field of history. The order of fields matters:
     * addProperty replaces an existing key, so later fields win over earlier ones (see
     * willingLevel and duration below). On success the reply must carry both _id and taskMessage.
     */
    public void add(History history, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        // customerId is added without a check. uploadUnSync fills it from the customer's remote id
        // before calling add; a null value is still written, as JSON null.
        jo.addProperty("customerId",history.getRemoteCustomerId());// 客户远程ID
        if(history.getContactOn() != null) {
            // Dates go to the server as epoch milliseconds from Date.getTime().
            jo.addProperty("contactOn",history.getContactOn().getTime());// 时间
        }
        if(history.getUserPhone()!= null) {
            jo.addProperty("userPhone",history.getUserPhone());// 用户手机
        }
        if(history.getCustomerPhone() != null) {
            jo.addProperty("customerPhone",history.getCustomerPhone());// 客户手机
        }
        if(history.getVoiceRecord() != null) {
            // This duration comes from the voice record. A non-null callDuration further down
            // replaces it.
            jo.addProperty("duration", history.getVoiceRecord().getDuration());
            jo.addProperty("voiceRecord", history.getVoiceRecord().getName());
        }
        if(history.getDescription() != null) {
            // An empty description is sent as a single space, not as an empty string; edit sends
            // the description unchanged.
            jo.addProperty("description","".equals(history.getDescription()) ? " " : history.getDescription());// 商谈描述
        }
        if(history.getReason() != null) {
            jo.addProperty("reason",history.getReason());// 原因
        }
        if(history.getRetouchOn() != null) {
            jo.addProperty("retouchOn",history.getRetouchOn().getTime());// 商谈时间
        }
        if(history.getShopVisitOn() != null) {
            jo.addProperty("shopVisitOn",history.getShopVisitOn().getTime());// 到店时间
        }
        if(history.getIsDeal() != null){
            jo.addProperty("isDeal",history.getIsDeal());// 是否成交
            // A deal forces willingLevel to "O"; the null check above guards the unboxing. A
            // parseable willingLevel array later in this method replaces this value.
            if(history.getIsDeal()){
                jo.addProperty("willingLevel","O");
            }
        }
        if(history.getDealSerial() != null) {
            jo.addProperty("serialId",history.getDealSerial().getId());//成交车系id
        }
        if(history.getIsLost() != null){
            jo.addProperty("isLost", history.getIsLost());// 是否战败
        }
        if(history.getLoseReason() != null){
            jo.addProperty("loseReason", history.getLoseReason());// 战败原因
        }
        // A blank remark is left out entirely, while null and empty descriptions are handled
        // differently above.
        if(history.getLoseReasonRemark() != null && !"".equals(history.getLoseReasonRemark())) {
            jo.addProperty("loseRemark", history.getLoseReasonRemark());// 战败原因描述
        }
        if(history.getRetouchTaskId() != null){
            jo.addProperty("retouchTaskId",history.getRetouchTaskId());
        }
        if(history.getArriveTaskId() != null) {
            jo.addProperty("arriveTaskId", history.getArriveTaskId());
        }
        if(history.getWillingLevel() != null) {
            try {
                // willingLevel is stored as a JSON string array and only its last element is sent,
                // after StringUtil.stringFilter. For example, ["H","A"] sends the filtered form of
                // "A". Because this runs after the isDeal block, it overrides the forced "O"
                // whenever it parses.
                String[] willingLevels = new Gson().fromJson(history.getWillingLevel(), String[].class);
                jo.addProperty("willingLevel", StringUtil.stringFilter(willingLevels[willingLevels.length - 1]));
            }catch (Exception e) {
                // Malformed JSON, or an empty array (index -1 throws), is only logged. The key
                // then stays as the isDeal block left it, or absent.
                XLog.d("意向等级解析失败："+e.getMessage());
            }
        }
        if(history.getVinNumber() != null) {
            jo.addProperty("vin_number",history.getVinNumber());
        }
        if(history.getTrySerial() != null) {
            jo.addProperty("drovenCarType",history.getTrySerial().getId());
        }
        if(history.getStages() != null) {
            jo.addProperty("phase",history.getStages());
        }
        JsonArray array = new JsonArray();
        if(history.getStageLabels() != null) {
            // The comma-separated labels become a JSON array: "a,b" gives ["a","b"]. An empty
            // string still gives one empty element, because split returns [""].
            String[] phaseTag = history.getStageLabels().split(",");
            for (String lalbes : phaseTag) {
                JsonPrimitive element = new JsonPrimitive(lalbes);
                array.add(element);
            }
            jo.add("phaseTag",array);
        }
        // A new array is needed because the previous one is already attached under phaseTag;
        // adding photos to it would also change phaseTag.
        array = new JsonArray();
        if(history.getImages() != null) {
            // Image names are split on commas the same way, so a single name with no comma becomes
            // a one-element array.
            String[] phaseTag = history.getImages().split(",");
            for (String imgs : phaseTag) {
                JsonPrimitive element = new JsonPrimitive(imgs);
                array.add(element);
                }
            jo.add("photo",array);
        }
        if(history.getIsOrder() != null) {
            jo.addProperty("isOrder",history.getIsOrder());
        }
        if(history.getColor() != null) {
            jo.addProperty("color",history.getColor());
        }
        if(history.getDeposit() != null) {
            // deposit is divided by 10000 before sending; a stored 25000 goes out as 2.5.
            jo.addProperty("deposit",(history.getDeposit() / 10000.00));
        }
        if(history.getPayMode() != null) {
            jo.addProperty("payMode",history.getPayMode());
        }
        if(history.getScheduleDeliveryOn() != null) {
            jo.addProperty("scheduleDeliveryOn",history.getScheduleDeliveryOn().getTime());
        }
        if(history.getBuyPriceD() != null) {
            jo.addProperty("buyPrice",history.getBuyPriceD());
        }
        if(history.getPriceDiscountD() != null) {
            jo.addProperty("priceDiscount",history.getPriceDiscountD());
        }
        if(history.getCarNo() != null) {
            jo.addProperty("carNo",history.getCarNo());
        }
        if(history.getEngineNo() != null) {
            jo.addProperty("engineNo",history.getEngineNo());
        }
        if(history.getIsInsureIn() != null) {
            jo.addProperty("isInsureIn",history.getIsInsureIn());
        }
        if(history.getGift() != null) {
            jo.addProperty("gift",history.getGift());
        }
        if(history.getDecoration() != null) {
            jo.addProperty("decoration",history.getDecoration());
        }
        if(history.getCallOn() != null) {
            jo.addProperty("callOn",history.getCallOn().getTime());
        }
        if(history.getCallDuration() != null) {
            // When both a voice record and callDuration exist, this value replaces the voice
            // record's duration under the same key.
            jo.addProperty("duration",history.getCallDuration());
        }
        if(history.getIsManual() != null) {
            jo.addProperty("isManual",history.getIsManual());
        }
        if(history.getIsDecorate() != null) {
            jo.addProperty("isDecorate",history.getIsDecorate());
        }
        if(history.getLoseSubreason() != null) {
            jo.addProperty("loseSubreason",history.getLoseSubreason());
        }
        if(history.getIsThreadKill() != null) {
            jo.addProperty("isThreadKill",history.getIsThreadKill());
        }
        if(history.getBackupPhone() != null) {
            jo.addProperty("backupPhone",history.getBackupPhone());
        }
        if(history.getWeixin() != null) {
            jo.addProperty("weixin",history.getWeixin());
        }
        if(history.getPrePayMode() != null) {
            jo.addProperty("prePayMode",history.getPrePayMode());
        }
        if(history.getPreOrder() != null) {
            jo.addProperty("preOrder",history.getPreOrder());
        }
        if(history.getQuoteInfo() != null) {
            jo.addProperty("quoteInfo",history.getQuoteInfo());
        }
        if(history.getPromotion() != null) {
            jo.addProperty("promotion",history.getPromotion());
        }
        // Sends jo as the request body; the inner callback turns the reply into a
        // Response<String>.
        AscHttp.me().post(ADD, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart(){
                if(callback != null) {
                    callback.onStart();
                }
            }
            @Override
            public void onSuccess(String res) {
                XLog.d("TESTTAGTESTTAG" + res);
                super.onSuccess(res);
                if(callback != null) {
                    try {
                        // The reply must be a JSON object with string fields _id and taskMessage.
                        // If either is missing, get returns null and getAsString throws, so the
                        // call is reported as failure 400 even though the server answered.
                        JsonObject jo = (JsonObject) new JsonParser().parse(res);
                        Response<String> response = new Response<>();
                        // data carries the server id of the new record, which uploadUnSync stores
                        // as the record's remote id.
                        response.setData(jo.get("_id").getAsString());
                        response.setMessage(jo.get("taskMessage").getAsString());
                        response.setState(200);
                        callback.onSuccess(response);
                    }catch (Exception e) {
                        callback.onFailure(null,400,"请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if(callback != null){
                    try {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        // The server's status string becomes the error code that uploadUnSync
                        // checks. A non-numeric status, or a body that is not ErrorDTO JSON, falls
                        // through to code 404.
                        callback.onFailure(null, Integer.parseInt(errorDTO.getStatus()), errorDTO.getMessage());
                    }catch (Exception e) {
                        callback.onFailure(null,404,"请检查网络连接");
                    }
                }
            }
        });
    }

    /**
     * Posts changed fields of an already-synced history to the edit endpoint, keyed by its remote
     * id. The fields are a subset of add's: no customerId, contact time, phones, voice record,
     * reason, call data, isManual or isThreadKill. The same order rule holds, so willingLevel
     * still overrides "O". The body of the success reply is ignored.
     */
    public void edit(History history, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        if(history.getDescription() != null) {
            // Unlike add, an empty description is sent as it is.
            jo.addProperty("description",history.getDescription());// 商谈描述
        }
        if(history.getRetouchOn() != null) {
            jo.addProperty("retouchOn",history.getRetouchOn().getTime());// 商谈时间
        }
        if(history.getShopVisitOn() != null) {
            jo.addProperty("shopVisitOn",history.getShopVisitOn().getTime());// 到店时间
        }
        if(history.getIsDeal() != null){
            jo.addProperty("isDeal",history.getIsDeal());// 是否成交
            if(history.getIsDeal()){
                jo.addProperty("willingLevel","O");
            }
        }
        if(history.getDealSerial() != null) {
            jo.addProperty("serialId",history.getDealSerial().getId());//成交车系id
        }
        if(history.getIsLost() != null){
            jo.addProperty("isLost", history.getIsLost());// 是否战败
        }
        if(history.getLoseReason() != null){
            jo.addProperty("loseReason",history.getLoseReason());// 战败原因
        }
        if(history.getLoseReasonRemark() != null && !"".equals(history.getLoseReasonRemark())) {
            jo.addProperty("loseRemark",history.getLoseReasonRemark());// 战败原因描述
        }
        if(history.getRetouchTaskId() != null){
            jo.addProperty("retouchTaskId",history.getRetouchTaskId());
        }
        if(history.getArriveTaskId() != null) {
            jo.addProperty("arriveTaskId",history.getArriveTaskId());
        }
        if(history.getTrySerial() != null) {
            jo.addProperty("drovenCarType",history.getTrySerial().getId());
        }
        if(history.getWillingLevel() != null) {
            try {
                String[] willingLevels = new Gson().fromJson(history.getWillingLevel(), String[].class);
                // Same last-element rule as add: an empty or malformed array is only logged and
                // leaves the key unchanged.
                jo.addProperty("willingLevel", StringUtil.stringFilter(willingLevels[willingLevels.length - 1]));
            }catch (Exception e) {
                XLog.d("意向等级解析失败："+e.getMessage());
            }
        }
        if(history.getVinNumber() != null) {
            jo.addProperty("vin_number",history.getVinNumber());
        }
        if(history.getStages() != null) {
            jo.addProperty("phase",history.getStages());
        }
        JsonArray array = new JsonArray();
        if(history.getStageLabels() != null) {
            String[] stageLabels = history.getStageLabels().split(",");
            for (String lalbes : stageLabels) {
                JsonPrimitive element = new JsonPrimitive(lalbes);
                array.add(element);
            }
            jo.add("phaseTag",array);
        }
        array = new JsonArray();
        if(history.getImages() != null) {
            String[] images = history.getImages().split(",");
            for (String imgs : images) {
                JsonPrimitive element = new JsonPrimitive(imgs);
                array.add(element);
            }
            jo.add("photo",array);
        }
        if(history.getIsOrder() != null) {
            jo.addProperty("isOrder",history.getIsOrder());
        }
        if(history.getColor() != null) {
            jo.addProperty("color",history.getColor());
        }
        if(history.getDeposit() != null) {
            jo.addProperty("deposit",(history.getDeposit() / 10000.00));
        }
        if(history.getPayMode() != null) {
            jo.addProperty("payMode",history.getPayMode());
        }
        if(history.getScheduleDeliveryOn() != null) {
            jo.addProperty("scheduleDeliveryOn",history.getScheduleDeliveryOn().getTime());
        }
        if(history.getBuyPriceD() != null) {
            jo.addProperty("buyPrice",history.getBuyPriceD());
        }
        if(history.getPriceDiscountD() != null) {
            jo.addProperty("priceDiscount",history.getPriceDiscountD());
        }
        if(history.getCarNo() != null) {
            jo.addProperty("carNo",history.getCarNo());
        }
        if(history.getEngineNo() != null) {
            jo.addProperty("engineNo",history.getEngineNo());
        }
        if(history.getIsInsureIn() != null) {
            jo.addProperty("isInsureIn",history.getIsInsureIn());
        }
        if(history.getGift() != null) {
            jo.addProperty("gift",history.getGift());
        }
        if(history.getIsDecorate() != null) {
            jo.addProperty("isDecorate",history.getIsDecorate());
        }
        if(history.getDecoration() != null) {
            jo.addProperty("decoration",history.getDecoration());
        }
        if(history.getLoseSubreason() != null) {
            jo.addProperty("loseSubreason",history.getLoseSubreason());
        }
        if(history.getBackupPhone() != null) {
            jo.addProperty("backupPhone",history.getBackupPhone());
        }
        if(history.getWeixin() != null) {
            jo.addProperty("weixin",history.getWeixin());
        }
        if(history.getPrePayMode() != null) {
            jo.addProperty("prePayMode",history.getPrePayMode());
        }
        if(history.getPreOrder() != null) {
            jo.addProperty("preOrder",history.getPreOrder());
        }
        if(history.getQuoteInfo() != null) {
            jo.addProperty("quoteInfo",history.getQuoteInfo());
        }
        if(history.getPromotion() != null) {
            jo.addProperty("promotion",history.getPromotion());
        }
        // history.getRemoteId() must not be null here, because String.replace throws on a null
        // replacement.
        AscHttp.me().post(EDIT.replace(":id", history.getRemoteId()), jo, new AsyncCallBack<String>() {
            @Override
            public void onStart(){
                if(callback != null){
                    callback.onStart();
                }
            }
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if(callback != null) {
                    try {
                        Response<String> response = new Response<>();
                        // Nothing from res is read: data stays unset and only state 200 is
                        // reported.
                        response.setState(200);
                        callback.onSuccess(response);
                    }catch (Exception e) {
                        callback.onFailure(null,400,"请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if(callback != null) {
                    try {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        // As in add, the server status becomes the error code; uploadUnSync relies
                        // on this to spot specific codes.
                        callback.onFailure(null, Integer.parseInt(errorDTO.getStatus()), errorDTO.getMessage());
                    }catch (Exception e) {
                        callback.onFailure(null,404,"请检查网络连接");
                    }
                }
            }

        });
    }

    /**
     * Asks for the call status of a history by its server id. The raw body is passed through as
     * data without parsing, so the catch below only guards the Response setup.
     */
    public void callstatus(String historyId, final AsyncCallBack<Response<String>> callback) {
        Params p = new Params();
        p.put("historyId", historyId);
        AscHttp.me().get(CALLSTATUS, p, new AsyncCallBack<String>() {
            @Override
            public void onStart(){
                if(callback != null) {
                    callback.onStart();
                }
            }
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if(callback != null) {
                    try {
                        Response<String> response = new Response<>();
                        response.setData(res);
                        response.setState(200);
                        callback.onSuccess(response);
                    }catch(Exception e) {
                        callback.onFailure(null,400,"请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if(callback != null) {
                    try {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, Integer.parseInt(errorDTO.getStatus()), errorDTO.getMessage());
                    }catch (Exception e) {
                        callback.onFailure(null,404,"请检查网络连接");
                    }
                }
            }

        });
    }


    /**
     * 追加客户通话时间
     *
     * @param historyId 商谈服务端的id
     * @param date 通话结束时间
     */
    public void callstatusCallOn(String historyId, Date date, final AsyncCallBack<Response<String>> callback) {
        // Uses the same endpoint as callstatus, adding the call end time as callOn in epoch
        // milliseconds. A null date sends the same request as callstatus.
        Params p = new Params();
        p.put("historyId", historyId);
        if (date != null) {
            p.put("callOn", String.valueOf(date.getTime()));
        }

        AscHttp.me().get(CALLSTATUS, p, new AsyncCallBack<String>() {
            @Override
            public void onStart(){
                if(callback != null){
                    callback.onStart();
                }
            }
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if(callback != null) {
                    try {
                        Response<String> response = new Response<>();
                        response.setData(res);
                        response.setState(200);
                        callback.onSuccess(response);
                    }catch(Exception e) {
                        callback.onFailure(null,400,"请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if(callback != null) {
                    try {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, Integer.parseInt(errorDTO.getStatus()), errorDTO.getMessage());
                    }catch (Exception e) {
                        callback.onFailure(null,404,"请检查网络连接");
                    }
                }
            }

        });
    }


    /**
     * Queries calls for a customer, sending the session token as auth and the customer's remote id
     * as id. customer must not be null. The raw reply is returned unparsed as data.
     */
    public void queryCall(Customer customer,final AsyncCallBack<Response<String>> callback) {
        Params p = new Params();
        p.put("auth", App.getToken());
        p.put("id", customer.getRemoteId());

        AscHttp.me().get(QUERY_CALL, p, new AsyncCallBack<String>() {
            @Override
            public void onStart(){
                if(callback != null){
                    callback.onStart();
                }
            }
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if(callback != null) {
                    try {
                        Response<String> response = new Response<>();
                        response.setData(res);
                        response.setState(200);
                        callback.onSuccess(response);
                    }catch(Exception e){
                        callback . onFailure(null, 400, "请检查网络连接");
                    }
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if(callback != null) {
                    try {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, Integer.parseInt(errorDTO.getStatus()), errorDTO.getMessage());
                    }catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }

        });
    }

    /**
     * 获取没有同步到服务端的商谈数据，并上传
     *
     */
    public void uploadUnSync(final AsyncCallBack<Response<Integer[]>> callBack){
        // Loads the records still flagged as unsynced from the local store.
        List<History> unSyncList = HistoryService.getInstance().listUnSync();
        // A null or empty list reports success at once, with counts {0,0}. Otherwise the recursive
        // overload starts with both counters at zero.
        if(unSyncList == null || unSyncList.size() == 0){
            Response<Integer[]> response = new Response<>();
            response.setState(200);
            response.setMessage("无需要同步的数据");
            response.setData(new Integer[]{0,0});
            // callBack is used with no null check on this path or in the recursion, so callers
            // must always pass one.
            callBack.onSuccess(response);
        }else{
            uploadUnSync(unSyncList,callBack,0,0);
        }
    }

    /**
     * 上传商谈数据递归方法
     * @param historyList 创建、编辑商谈集合
     * @param callBack 回调
     */
    private void uploadUnSync(final List<History> historyList, final AsyncCallBack<Response<Integer[]>> callBack,final int successQuantity,final int failQuantity){
        // Base case: every record has been removed from the list, so the final counts go out as
        // data in the form {successes, failures}. For example, three records with one rejected end
        // with {2,1}.
        if(historyList == null || historyList.size() == 0){
            Response<Integer[]> response = new Response<>();
            response.setState(200);
            response.setMessage("同步结束");
            response.setData(new Integer[]{successQuantity,failQuantity});
            callBack.onSuccess(response);
        }else{
            // Only the head of the list is handled. Each outcome removes it before recursing, so
            // the list shrinks by one per step and the list passed in is used up.
            final History history = historyList.get(0);
            // Blocks the current thread for three seconds before each record, so five records take
            // at least fifteen seconds in total.
            try{
                // 请求间隔为3秒
                Thread.sleep(3000);
            }catch (InterruptedException e){
                // An interrupt only prints the stack trace; the record is still processed.
                e.printStackTrace();
            }
            // A record with no remote id was never created on the server, so it is added; a record
            // that has one is edited.
            if(history != null && history.getRemoteId() == null){
                // Without a synced customer there is no customer id to send. The record is counted
                // as failed and skipped without a request, and its local flags are unchanged, so
                // the next run tries it again.
                if(history.getCustomer() == null || history.getCustomer().getRemoteId() == null){
                    historyList.remove(0);
                    uploadUnSync(historyList,callBack,successQuantity,failQuantity + 1);
                }else{
                    // Copies the customer's remote id into the field that add sends as customerId.
                    history.setRemoteCustomerId(history.getCustomer().getRemoteId());
                    add(history, new AsyncCallBack<Response<String>>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            super.onSuccess(response);
                            try {
                                // Marks the record synced and stores its new server id, so the
                                // next run edits it instead of adding it again. A failure here is
                                // only logged, and the record still counts as a success.
                                history.setIsSync(true);
                                history.setRemoteId(response.getData());
                                HistoryService.getInstance().save(history);
                            }catch (Exception e) {
                                XLog.d("新增商谈返回参数解析失败："+e.getMessage());
                            }
                            historyList.remove(0);
                            uploadUnSync(historyList,callBack,successQuantity + 1,failQuantity);
                        }
                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            historyList.remove(0);
                            try {
                                // errorNo is the server status parsed in add's onFailure. For
                                // 103001, all local data of the record's customer is deleted
                                // through CustomerService. For 104002, the record is marked synced
                                // so it is not retried. Any other code leaves it to be retried on
                                // a later run. Every case counts as a failure.
                                if (errorNo == 103001) {
                                    CustomerService.getInstance().deleteAllCustomerData(history.getCustomerId());
                                }else if(errorNo == 104002){
                                    history.setIsSync(true);
                                    HistoryService.getInstance().save(history);
                                }
                            }catch (Exception e){
                                XLog.d("新增商谈异常后处理失败："+e.getMessage());
                            }
                            uploadUnSync(historyList,callBack,successQuantity,failQuantity + 1);
                        }
                    });
                }
            }else{
                edit(history, new AsyncCallBack<Response<String>>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        // The record is flagged and saved before the head is removed and the next
                        // record starts.
                        history.setIsSync(true);
                        HistoryService.getInstance().save(history);
                        historyList.remove(0);
                        uploadUnSync(historyList,callBack,successQuantity + 1,failQuantity);
                    }
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        historyList.remove(0);
                        // On the edit path only 103001 triggers cleanup; any other failure leaves
                        // the record unsynced for the next run.
                        if(errorNo == 103001) {
                            try{
                                CustomerService.getInstance().deleteAllCustomerData(history.getCustomerId());
                            }catch (Exception e){
                                XLog.d("新增商谈返回远程客户不存在，删除相关数据异常："+e.getMessage());
                            }
                        }
                        // The failure count rises by one whether or not the cleanup above
                        // succeeded.
                        uploadUnSync(historyList,callBack,successQuantity,failQuantity + 1);
                    }
                });
            }
        }
    }

}
