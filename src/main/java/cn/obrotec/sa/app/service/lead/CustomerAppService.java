/*
 * Runs as a started Android service that pushes locally stored unsynced sales leads, SMS templates
 * and customers to the server, then optionally pulls customers and follow-up tasks back down. The
 * lead, SMS and customer uploads are launched together in onStartCommand, and their callbacks may
 * finish in any order. For each record the server reports as already existing, the callback raises
 * a notification and deletes the local copy. Only a successful customer upload moves on to the
 * history upload, and only certain intent actions then trigger downloadSync, which in turn starts
 * the arrive-task and retouch-task downloads.
 */
package cn.obrotec.sa.app.service.lead;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.Sms;
import cn.obrotec.sa.dto.contact.ArriveTaskDTO;
import cn.obrotec.sa.dto.contact.RetouchTaskDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.ArriveTaskRemoteService;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.contact.RetouchTaskRemoteService;
import cn.obrotec.sa.remote.service.contact.SaleLeadRemoteService;
import cn.obrotec.sa.remote.service.contact.SmsRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.ArriveTaskService;
import cn.obrotec.sa.service.contact.RetouchTaskService;
import cn.obrotec.sa.service.contact.SMSService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.google.gson.reflect.TypeToken;

/**
 * 客户回访APP服务同步服务
 *
 */
public class CustomerAppService extends Service {

    /**
     * Shared by all three upload callbacks and never reset, so later runs keep counting upward and
     * do not reuse earlier notification ids within this service instance.
     */
    private int notifyId = 3000;

    /**
     * Returning null means clients cannot bind; the service is only used through startService and
     * onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each start runs the whole upload cycle again; nothing here prevents two cycles from
     * overlapping if the service is started twice quickly.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Without a logged-in user nothing is uploaded or downloaded, and the call falls straight
        // through to the default return value.
        if(App.getUser_2()!=null) {
            // Lead upload; its outcome does not gate the customer upload or the download that
            // follows it.
            SaleLeadRemoteService.getInstance().uploadUnSync(new AsyncCallBack<Response<SaleLeadRemoteService.SyncSaleLeadResponse>>() {
                @Override
                public void onSuccess(Response<SaleLeadRemoteService.SyncSaleLeadResponse> response) {
                    super.onSuccess(response);
                    // When the response carries no data, successNo stays 0 and the log reports "0"
                    // failures.
                    SaleLeadRemoteService.SyncSaleLeadResponse data = response.getData();
                    int successNo = 0;
                    String extists = "";
                    if (data != null) {
                        successNo = data.getSuccessQuantity();
                        if (data.getExistPhoneList() != null) {
                            for (int i = 0; i < data.getExistPhoneList().size(); i++) {
                                SaleLead s = data.getExistPhoneList().get(i);
                                // The separator goes before every entry except the first, so three
                                // duplicates build "p1,p2,p3" with no trailing comma.
                                if(i!=0) {
                                    extists = extists + ",";
                                }
                                extists = extists + s.getPhone();
                                // A shared counter starting at 3000 gives each duplicate its own
                                // number, so one notification per rejected lead is raised.
                                UIUtil.notifyAutoCancel("新建线索" + s.getName() + ",手机号码为" + s.getPhone() + ",已建线索,不能重复提交", notifyId++);
                                // The rejected lead is removed locally right after its
                                // notification, so it is not kept as a pending record.
                                SaleLeadService.getInstance().delete(s);
                            }
                        }
                    }
                    // An empty duplicate list is logged as "0" rather than as an empty string.
                    XLog.d("【CustomerAppService.SaleLeadRemoteService.uploadUnSync】线索同步成功：" + successNo + ",失败-号码已存在：" + (extists.equals("") ? "0" : extists));
                }

                // A failed lead upload only goes to the base handler; no retry or deletion happens
                // here.
                @Override
                public void onFailure(Throwable error, int errorNo, String strMsg) {
                    super.onFailure(error, errorNo, strMsg);
                }
            });

            // SMS templates are matched by title, which is what gets collected into the log
            // string.
            SmsRemoteService.getInstance().uploadUnSync(new AsyncCallBack<Response<SmsRemoteService.SyncSmsResponse>>() {
                @Override
                public void onSuccess(Response<SmsRemoteService.SyncSmsResponse> response) {
                    super.onSuccess(response);
                    SmsRemoteService.SyncSmsResponse data = response.getData();
                    int successNo = 0;
                    String extists = "";
                    if (data != null) {
                        successNo = data.getSuccessQuantity();
                        if (data.getExistSmsList() != null) {
                            for (int i = 0; i < data.getExistSmsList().size(); i++) {
                                Sms s = data.getExistSmsList().get(i);
                                if(i!=0) {
                                    extists = extists + ",";
                                }
                                extists = extists + s.getTitle();
                                // Shares the same notifyId counter as the lead and customer
                                // callbacks, so ids stay distinct across all three.
                                UIUtil.notifyAutoCancel("新建短信模版" + s.getTitle() + ",短信内容为" + s.getContent() + ",已建短信模彼,不能重复提交", notifyId++);
                                // Same pattern as the leads: each duplicate template is deleted
                                // from local storage.
                                SMSService.getInstance().delete(s);
                            }
                        }
                    }
                    XLog.d("【CustomerAppService.SmsRemoteService.uploadUnSync】线索同步成功：" + successNo + ",失败-号码已存在：" + (extists.equals("") ? "0" : extists));
                }

                @Override
                public void onFailure(Throwable error, int errorNo, String strMsg) {
                    super.onFailure(error, errorNo, strMsg);
                }
            });
            //上传
            CustomerRemoteService.getInstance().uploadUnSync(new AsyncCallBack<Response<CustomerRemoteService.SyncResponse>>() {
                // Only this callback continues the chain; the history upload and any download wait
                // until the customer upload has succeeded.
                @Override
                public void onSuccess(Response<CustomerRemoteService.SyncResponse> response) {
                    super.onSuccess(response);
                    CustomerRemoteService.SyncResponse data = response.getData();
                    int successNo = 0;
                    String extists = "";
                    if (data != null) {
                        successNo = data.getSuccessQuantity();
                        if (data.getExistPhoneList() != null) {
                            for (int i = 0; i < data.getExistPhoneList().size(); i++) {
                                Customer s = data.getExistPhoneList().get(i);
                                if(i!=0) {
                                    extists = extists + ",";
                                }
                                extists = extists + s.getPhone();
                                UIUtil.notifyAutoCancel("新建客户" + s.getName() + ",手机号码为" + s.getPhone() + ",已建卡,不能重复提交", notifyId++);
                                CustomerService.getInstance().delete(s);// 号码已存在,删除本地记录
                            }
                        }
                    }
                    XLog.d("【CustomerAppService.CustomerRemoteService.uploadUnSync】客户同步成功：" + successNo + ",失败-号码已存在：" + (extists.equals("") ? "0" : extists));
                    // Started after duplicate customers have been deleted locally, so that cleanup
                    // is finished before history records are sent.
                    HistoryRemoteService.getInstance().uploadUnSync(new AsyncCallBack<Response<Integer[]>>() {
                        @Override
                        public void onSuccess(Response<Integer[]> response) {
                            super.onSuccess(response);
                            // Element 0 of the returned array is logged as the success count and
                            // element 1 as the failure count.
                            XLog.d("【CustomerAppService.HistoryRemoteService.uploadUnSync】商谈同步成功：" + response.getData()[0]+",失败："+ response.getData()[1]);

                            // intent can be null when the system restarts the service with no
                            // intent, which the default START_STICKY-style return allows, so it is
                            // checked before reading the action.
                            if (intent != null && ("action_sync_notify".equals(intent.getAction()) || "action_main_screen_sync".equals(intent.getAction()) || "action_to_wifi_sync".equals(intent.getAction()))) {
                                downloadSync(intent);
                            }
                        }

                        // A failed history upload still triggers the download, so customer data is
                        // refreshed regardless of the history result.
                        @Override
                        public void onFailure(Throwable error, int errorNo, String strMsg) {
                            super.onFailure(error, errorNo, strMsg);
                            if (intent != null && ("action_sync_notify".equals(intent.getAction()) || "action_main_screen_sync".equals(intent.getAction()) ||  "action_to_wifi_sync".equals(intent.getAction()))) {
                                downloadSync(intent);
                            }
                        }
                    });
                }

                // A failed customer upload skips both the history upload and the download for this
                // start.
                @Override
                public void onFailure(Throwable error, int errorNo, String strMsg) {
                    super.onFailure(error, errorNo, strMsg);
                }
            });
        }
        // The default return value lets the system restart the service after it is killed,
        // possibly with a null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    //下载数据
    private void downloadSync(final Intent intent){
         final CustomerRemoteService mCustomerRemoteService = CustomerRemoteService.getInstance();
        // The server response is a raw JSON string; parsing is deferred to a SafeAsyncTask so it
        // runs outside this callback.
        mCustomerRemoteService.queryTotal(0, 5000, null, 0, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                SafeAsyncTask<String> asyncTask = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        try {
                            // GSON_SDF is the shared Gson instance; the TypeToken keeps the
                            // generic Page<CustomerDTO> type so the list elements are built as
                            // CustomerDTO.
                            Page<CustomerDTO> page = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<Page<CustomerDTO>>() {}.getType());
                            XLog.d("【CustomerAppService.CustomerRemoteService.queryTotal】客户重新获取成功：" + page.getTotalCount());
                            // Local customers are replaced or merged with the downloaded page
                            // before the follow-up task downloads start.
                            CustomerService.getInstance().sync(page.getData(), 0);
                            // Both callers already check these three actions, so the test holds on
                            // every call shown here.
                            if ("action_sync_notify".equals(intent.getAction()) || "action_main_screen_sync".equals(intent.getAction()) || "action_to_wifi_sync".equals(intent.getAction())) {
                                syncArriveTask(intent);
                                // The main-screen sync fetches arrive tasks only; the other two
                                // actions also fetch retouch tasks, and both requests then run
                                // concurrently.
                                if(!"action_main_screen_sync".equals(intent.getAction())){
                                    syncRetouchTask(intent);
                                }
                            }
                        } catch (Exception e) {
                            // Any parse or storage error is logged and swallowed, which also stops
                            // the task downloads for this run.
                            XLog.d("客户数据同步失败：" + e.getMessage());
                        }
                        // The returned string is not used; the work happens only through its side
                        // effects.
                        return "";
                    }
                };
                asyncTask.execute();
            }

            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                super.onFailure(error, errorNo, strMsg);
            }
        });
    }

    /**
     * 同步电访回访
     * @param intent
     */
    private void syncRetouchTask(final Intent intent) {
        final RetouchTaskRemoteService allocateRetouchService = RetouchTaskRemoteService.getInstance();
        int retouchTaskPageIndex = 0;
        // Always fetches page index 0 with a size of 2000, so this single request is the only one
        // made.
        allocateRetouchService.retouchTasks(retouchTaskPageIndex, 2000,0, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                SafeAsyncTask<String> asyncTask = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                           try {
                               // Parsed on the SafeAsyncTask's thread, as in downloadSync, and
                               // errors are caught below.
                               Page<RetouchTaskDTO> page = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<Page<RetouchTaskDTO>>(){}.getType());
                               // Hands the downloaded retouch tasks to RetouchTaskService for
                               // local syncing.
                               RetouchTaskService.getInstance().sync(page.getData());
                               XLog.d("【CustomerAppService.RetouchTaskRemoteService.retouchTasks】电话回访重新获取成功：" + page.getTotal());

                               if (intent != null) {
                                   intent.getAction();
                               }
                           }catch (Exception e){
                               XLog.d("回访任务同步失败："+e.getMessage());
                           }
                        return "";
                    }
                };
                asyncTask.execute();
            }

            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                super.onFailure(error, errorNo, strMsg);
            }
        });
    }

    /**
     * 同步到店回访
     * @param intent
     */
    private void syncArriveTask(final Intent intent) {
        final ArriveTaskRemoteService allocateArriveService = ArriveTaskRemoteService.getInstance();

        int arrivedTaskPageIndex = 0;
        // Also a single request for page 0 with size 2000, with 2 passed as the third argument.
        allocateArriveService.arriveTasks(arrivedTaskPageIndex, 2000,2,new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // Unlike the other two downloads, the parse and store run directly in this
                // callback instead of in a SafeAsyncTask, and no exception is caught here.
                Page<ArriveTaskDTO> page = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<Page<ArriveTaskDTO>>() {}.getType());
                ArriveTaskService.getInstance().sync(page.getData());

                XLog.d("【CustomerAppService.RetouchTaskRemoteService.arriveTasks】到店回访重新获取成功：" + page.getTotal());

                if (intent != null) {
                    intent.getAction();
                }
            }

            // On failure the local arrive tasks are left as they were.
            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                super.onFailure(error, errorNo, strMsg);
            }
        });
    }



}
