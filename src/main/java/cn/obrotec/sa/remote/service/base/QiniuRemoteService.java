/*
 * Uploads local files (avatars, voice recordings, feedback images and history images) to Qiniu
 * cloud storage in two steps: each upload first asks the backend through AscHttp for an upload
 * token tied to the target object key, then passes the file and the reply's "uploadToken" field to
 * a Qiniu UploadManager. Results reach the caller's AsyncCallBack with fixed codes: 4001 or 4002
 * when a precheck fails, 400 when the token reply cannot be used, and 404 when the upload fails or
 * the backend reports an error. The batch methods take lists of unsynced recordings or images and
 * upload them one at a time, starting each upload from the previous one's callback and counting
 * successes and failures. syncHI chains image sync, then customer sync, then history sync.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class QiniuRemoteService {

    /**
     * Each endpoint's ":fileName" placeholder is replaced with the object key before the request,
     * so the backend issues a token for exactly that key.
     */
    public final static String GET_VOICE_TOKEN = "https://api.example/mobile/qiniu/upload/:fileName";

    public final static String GET_IMAGE_UPLOAD_TOKEN = "https://api.example/mobile/qiniu/imageupload/:fileName";

    public final static String GET_HISTORY_IMAGE_UPLOAD_TOKEN = "https://api.example/mobile/history/qiniu/imageupload/:fileName";
    /**
     * 反馈上传
     */
    public final static String GET_FEEDBACK_BACK = "https://api.example/mobile/message/qiniu/imageupload/:fileName/:feedbackId";
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static QiniuRemoteService instance;

    public static QiniuRemoteService getInstance() {
        if (instance == null) {
            instance = new QiniuRemoteService();
        }
        return instance;
    }

    /**
     * 上传头像
     *
     * @param file
     * @param callback
     */
    public void uploadAvatar(final File file, final AsyncCallBack<Response<String>> callback) {
        //filename由userId+时间戳构成。
        final String fileName = "" + App.getUser_2().getId() + "_" + System.currentTimeMillis();
        // The key was built just above as userId_millis, e.g. user id 7 at millis 1000 gives
        // "7_1000". A missing file fails at once with 4002 and sends no request.
        if (!file.exists()) {
            callback.onFailure(null, 4002, "图片文件异常");
            return;
        }
        // POST to the token endpoint with the key in the path; the reply body carries the token
        // used for the storage upload below.
        AscHttp.meLong().post(GET_IMAGE_UPLOAD_TOKEN.replace(":fileName", fileName), new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                if (callback != null) {
                    try {
                        // A body that is not a JSON object, a missing "uploadToken" field, or any
                        // exception while starting the upload lands in the catch and is reported
                        // as 400.
                        JsonObject jo = (JsonObject) new JsonParser().parse(res);
                        final String dirPath = file.getParent();
                        // FileRecorder keeps the SDK's upload progress records in the file's own
                        // directory, so an interrupted upload of the same file can resume.
                        FileRecorder fr = new FileRecorder(dirPath);
                        UploadManager uploadManager = new UploadManager(fr);
                        uploadManager.put(file, fileName, jo.get("uploadToken").getAsString(),
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject jo) {
                                        // Success carries an empty Response; no key or URL is
                                        // passed back to the caller.
                                        if (info.isOK()) {
                                            callback.onSuccess(new Response<String>());
                                        } else {
                                            callback.onFailure(null, 404, "上传失败");
                                        }
                                    }
                                }, null);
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
                        // The error body is read as JSON matching ErrorDTO and its message is
                        // passed on with 404; if that parse throws, a generic network message is
                        // sent instead.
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
     * 上传录音
     *
     * @param callback
     */
    public void uploadVoice(final VoiceRecord voiceRecord, final AsyncCallBack<Response<String>> callback) {
        // Fails with 4001 when there is no record or no name, before any file access.
        if (voiceRecord == null || voiceRecord.getName() == null) {
            callback.onFailure(null, 4001, "无录音文件");
            return;
        }
        // Recordings are looked up by name under Constants.BASE_PATH, e.g. name "7_1000.amr"
        // resolves to BASE_PATH + "7_1000.amr".
        String voicePath = Constants.BASE_PATH + voiceRecord.getName();
        final File file = new File(voicePath);
        if (!file.exists()) {
            callback.onFailure(null, 4002, "录音文件已删除");
            return;
        }

        final Params params = new Params();
        // Duration is sent as a query parameter only when the record has one.
        if (voiceRecord.getDuration() != null) {
            params.put("duration", voiceRecord.getDuration() + "");
        }

        // This upload uses GET and keys the object by the file's own name, so a given recording
        // always maps to the same key.
        AscHttp.meLong().get(GET_VOICE_TOKEN.replace(":fileName", file.getName()), params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                XLog.d(GET_VOICE_TOKEN + params);
                if (callback != null) {
                    try {
                        JsonObject jo = (JsonObject) new JsonParser().parse(res);
                        final String dirPath = file.getParent();
                        FileRecorder fr = new FileRecorder(dirPath);
                        UploadManager uploadManager = new UploadManager(fr);
                        uploadManager.put(file, file.getName(), jo.get("uploadToken").getAsString(),
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject jo) {
                                        if (info.isOK()) {
                                            callback.onSuccess(new Response<String>());
                                            // The local file is deleted only after a successful
                                            // upload and after the caller has been told; on
                                            // failure it stays, and the record stays unsynced for
                                            // uploadUnSync.
                                            file.delete();
                                        } else {
                                            callback.onFailure(null, 404, "上传失败");
                                        }
                                    }
                                }, null);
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

    public void uploadFeedback(final String filePath, final String feedbackId, final AsyncCallBack<Response<String>> callback) {
        final File file = new File(filePath);
        if (!file.exists()) {
            callback.onFailure(null, 4002, "图片不存在");
            return;
        }
        // Same key scheme as the avatar upload: userId_millis.
        final String fileName = "" + App.getUser_2().getId() + "_" + System.currentTimeMillis();
        // Both placeholders are filled; feedbackId is inserted into the path as given.
        AscHttp.meLong().post(GET_FEEDBACK_BACK.replace(":fileName", fileName).replace(":feedbackId", feedbackId), new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                XLog.d(GET_FEEDBACK_BACK);
                if (callback != null) {
                    try {

                        JsonObject jo = (JsonObject) new JsonParser().parse(res);
                        final String dirPath = file.getParent();
                        FileRecorder fr = new FileRecorder(dirPath);
                        UploadManager uploadManager = new UploadManager(fr);
                        uploadManager.put(file, fileName, jo.get("uploadToken").getAsString(),
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject jo) {
                                        if (info.isOK()) {
                                            callback.onSuccess(new Response<String>());
                                        } else {
                                            callback.onFailure(null, 404, "上传失败");
                                        }
                                    }
                                }, null);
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
     * 对未上传的录音进行上传
     *
     * @param callBack
     */
    public void uploadUnSync(final AsyncCallBack<Response<Integer[]>> callBack) {
        // Starts from the recordings VoiceRecordService lists as unsynced, then drops the recent
        // ones in place.
        List<VoiceRecord> unSyncList = VoiceRecordService.getInstance().listUnSync();
        for (int i = 0; i < unSyncList.size(); i++) {
            VoiceRecord vr = unSyncList.get(i);
            String name = vr.getName();
            if (name != null) {
                try {
                    if (!"".equals(name)) {
                        // The timestamp is the text between the first "_" and the first "."; e.g.
                        // "7_1000.amr" gives 1000. If that text is not a number or the indexes are
                        // out of order, the exception is logged and the record stays in the list.
                        Long time = Long.valueOf(name.substring(name.indexOf("_") + 1, name.indexOf(".")));
                        Calendar rightNow = Calendar.getInstance();
                        rightNow.setTime(new Date());
                        // The cutoff is ten minutes before now in epoch millis; a recording
                        // stamped at or after it is left for a later run.
                        rightNow.add(Calendar.MINUTE, -10);
                        long l_today = rightNow.getTime().getTime();
                        // 最近10分钟内的录音暂不同步
                        if (time >= l_today) {
                            // Removing by index shifts later items left, so i is stepped back to
                            // check the same position again.
                            unSyncList.remove(i);
                            i--;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.d("录音同步异常");
                }
            }
        }
        // With nothing left to send, reports state 200 and counts {0, 0} without any upload.
        if (unSyncList == null || unSyncList.size() == 0) {
            Response<Integer[]> response = new Response<Integer[]>();
            response.setState(200);
            response.setMessage("无需要同步的数据");
            response.setData(new Integer[]{0, 0});
            callBack.onSuccess(response);
        } else {
            // Hands over to the recursive helper with zero counts; the caller's callback fires
            // once, after the last record.
            uploadUnSync(unSyncList, callBack, 0, 0);
        }

    }

    /**
     * 对未上传的录音进行上传(内部调用)
     *
     * @param voiceRecordList
     * @param callBack
     */
    private void uploadUnSync(final List<VoiceRecord> voiceRecordList, final AsyncCallBack<Response<Integer[]>> callBack, final int successQuantity, final int failQuantity) {
        // Base case: the list is empty, so the accumulated counts are reported as {successes,
        // failures}.
        if (voiceRecordList == null || voiceRecordList.size() == 0) {
            Response<Integer[]> response = new Response<Integer[]>();
            response.setState(200);
            response.setMessage("同步结束");
            response.setData(new Integer[]{successQuantity, failQuantity});
            callBack.onSuccess(response);
        } else {
            // Always works on the head, and both outcomes remove it, so each step shortens the
            // list by one and the next upload starts only after this one ends. Example: three
            // records where the second fails finish with {2, 1}.
            final VoiceRecord voiceRecord = voiceRecordList.get(0);
            uploadVoice(voiceRecord, new AsyncCallBack<Response<String>>() {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    // Only a successful upload marks the record synced and saves it; failed
                    // records stay unsynced for the next run.
                    voiceRecord.setIsSync(true);
                    VoiceRecordService.getInstance().save(voiceRecord);
                    voiceRecordList.remove(0);
                    int successNow = successQuantity + 1;
                    int failNow = failQuantity;
                    uploadUnSync(voiceRecordList, callBack, successNow, failNow);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // Failures include precheck errors such as a deleted file (4002), so one bad
                    // record does not stop the rest of the batch.
                    voiceRecordList.remove(0);
                    int successNow = successQuantity;
                    int failNow = failQuantity + 1;
                    uploadUnSync(voiceRecordList, callBack, successNow, failNow);
                }
            });
        }
    }

    /**
     * 上传商谈照片
     *
     * @param historyImage
     * @param callback
     */
    public void uploadHistoryImage(final HistoryImage historyImage, final AsyncCallBack<Response<String>> callback) {
        // The local path comes from the image's uri and the object key from its stored name, so
        // the key is fixed by the HistoryImage rather than built here.
        final File file = new File(historyImage.getUri());
        final String fileName = historyImage.getName();
        if (!file.exists()) {
            callback.onFailure(null, 4002, "图片不存在");
            return;
        }
        XLog.d("上传商谈照片,filename由userId+时间戳构成。" + fileName);
        AscHttp.meLong().post(GET_HISTORY_IMAGE_UPLOAD_TOKEN.replace(":fileName", fileName), new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                if (callback != null) {
                    try {
                        JsonObject jo = (JsonObject) new JsonParser().parse(res);
                        final String dirPath = file.getParent();
                        FileRecorder fr = new FileRecorder(dirPath);
                        UploadManager uploadManager = new UploadManager(fr);
                        uploadManager.put(file, fileName, jo.get("uploadToken").getAsString(),
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject jo) {
                                        if (info.isOK()) {
                                            callback.onSuccess(new Response<String>());
                                        } else {
                                            callback.onFailure(null, 404, "上传失败");
                                        }
                                    }
                                }, null);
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
     * Starts a recording sync whose result is only logged, reading data[0] as successes and
     * data[1] as failures.
     */
    public void sync() {
        uploadUnSync(new AsyncCallBack<Response<Integer[]>>() {
            @Override
            public void onSuccess(Response<Integer[]> response) {
                super.onSuccess(response);
                XLog.d("【QiniuRemoteService.sync】录音数据同步，成功：" + response.getData()[0] + "条，失败：" + response.getData()[1] + "条");
            }
        });
    }

    /**
     * Image sync comes first; customer sync, and after it history sync, start only from the image
     * callback. The image helper reports through onSuccess both when the list is empty and when it
     * has been worked through, so the chain continues either way.
     */
    public void syncHI() {
        uploadHistoryImageSync(new AsyncCallBack<Response<Integer[]>>() {
            @Override
            public void onSuccess(Response<Integer[]> response) {
                super.onSuccess(response);
                XLog.d("【QiniuRemoteService.uploadHistoryImageSync】照片数据同步，成功：" + response.getData()[0] + "条，失败：" + response.getData()[1] + "条");
                // 照片上传后再同步客户和商谈
                syncCustomerDate();
            }
        });
    }

    /**
     * 对未上传的商谈照片进行上传
     *
     * @param callBack
     */
    public void uploadHistoryImageSync(final AsyncCallBack<Response<Integer[]>> callBack) {
        // Images HistoryImageService lists as unsynced; unlike recordings, none are held back by
        // age.
        List<HistoryImage> unSyncList = HistoryImageService.getInstance().listUnSync();
        XLog.d("unSyncListunSyncListunSyncListunSyncListunSyncListunSyncListunSyncListunSyncLis" + unSyncList.size());
        if (unSyncList == null || unSyncList.size() == 0) {
            Response<Integer[]> response = new Response<Integer[]>();
            response.setState(200);
            response.setMessage("无需要同步的数据");
            response.setData(new Integer[]{0, 0});
            callBack.onSuccess(response);
        } else {
            // Hands over to the recursive helper with zero counts.
            uploadHistoryImageSync(unSyncList, callBack, 0, 0);
        }
    }

    /**
     * 对未上传的商谈照片进行上传
     *
     * @param callBack
     */
    private void uploadHistoryImageSync(final List<HistoryImage> historyImageList, final AsyncCallBack<Response<Integer[]>> callBack, final int successQuantity, final int failQuantity) {
        // Base case: reports {successes, failures} once the list is empty.
        if (historyImageList == null || historyImageList.size() == 0) {
            Response<Integer[]> response = new Response<Integer[]>();
            response.setState(200);
            response.setMessage("同步结束");
            response.setData(new Integer[]{successQuantity, failQuantity});
            callBack.onSuccess(response);
        } else {
            // Same head-first chain as the recording helper: each outcome removes index 0 and
            // recurses with updated counts.
            final HistoryImage historyImage = historyImageList.get(0);
            uploadHistoryImage(historyImage, new AsyncCallBack<Response<String>>() {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    // Only a successful upload marks the image synced and saves it.
                    historyImage.setIsSync(true);
                    HistoryImageService.getInstance().save(historyImage);
                    historyImageList.remove(0);
                    int successNow = successQuantity + 1;
                    int failNow = failQuantity;
                    uploadHistoryImageSync(historyImageList, callBack, successNow, failNow);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    historyImageList.remove(0);
                    int successNow = successQuantity;
                    int failNow = failQuantity + 1;
                    uploadHistoryImageSync(historyImageList, callBack, successNow, failNow);
                }
            });
        }
    }

    /**
     * 数据同步
     */
    private void syncCustomerDate() {
        // On success, customers the server lists as already registered by phone are announced and
        // deleted locally; history sync is then started.
        CustomerRemoteService.getInstance().uploadUnSync(new AsyncCallBack<Response<CustomerRemoteService.SyncResponse>>() {
            @Override
            public void onSuccess(Response<CustomerRemoteService.SyncResponse> response) {
                super.onSuccess(response);
                CustomerRemoteService.SyncResponse data = response.getData();
                int successQuantity = 0;
                String phones = "";
                if (data != null) {
                    successQuantity = data.getSuccessQuantity();
                    // Walks the rejected customers, building a phone list for the log.
                    if (data.getExistPhoneList() != null && data.getExistPhoneList().size() > 0) {
                        for (int i = 0; i < data.getExistPhoneList().size(); i++) {
                            Customer customer = data.getExistPhoneList().get(i);
                            // A comma goes only between entries, e.g. phones "a" and "b" give
                            // "a,b".
                            if (i != 0) {
                                phones = phones + ",";
                            }
                            phones += customer.getPhone();
                            // The notification id is 3000 plus the index, so each rejected
                            // customer in this batch gets its own notification.
                            UIUtil.notifyAutoCancel("新建客户" + customer.getName()
                                    + ",手机号码为" + customer.getPhone()
                                    + ",已建卡,不能重复提交",i+3000);
                            // Deleting the local copy keeps the rejected customer from being sent
                            // again on the next sync.
                            CustomerService.getInstance().delete(customer);
                        }
                    }
                }
                // Logs "0" when no phone was rejected.
                XLog.d("【CustomerAppService.CustomerRemoteService.uploadUnSync】客户同步成功：" + successQuantity + ",失败-号码已存在：" + (phones.equals("") ? "0" : phones));
                // History upload starts only after customer sync reports success; when customer
                // sync fails, the chain stops there.
                HistoryRemoteService.getInstance().uploadUnSync(new AsyncCallBack<Response<Integer[]>>() {
                    @Override
                    public void onSuccess(Response<Integer[]> response) {
                        super.onSuccess(response);
                        XLog.d("【CustomerAppService.HistoryRemoteService.uploadUnSync】商谈同步成功：" + response.getData()[0] + ",失败：" + response.getData()[1]);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);

                    }
                });
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

            }
        });
    }
}
