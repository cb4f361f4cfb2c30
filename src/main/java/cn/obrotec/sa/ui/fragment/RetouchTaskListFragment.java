/*
 * Shows the user's own follow-up (retouch) tasks from the local database and keeps them in step
 * with the server. On resume or pull-to-refresh, loadData asks the remote service for up to
 * PAGE_SIZE tasks. LoadCallback then parses the reply on the shared single-thread executor, links
 * or creates customers, and replaces the local tasks. It then sends a broadcast that
 * uiRefreshReceiver picks up to rebind the list through showDataAsyncTask. The type number passed
 * along this path decides which views appear: 0 is the first load, 1 is pull refresh, 2 is load
 * more, 3 is after a sync, and 5 is a local refresh.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.RetouchTask;
import cn.obrotec.sa.dto.contact.RetouchTaskDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.RetouchTaskRemoteService;
import cn.obrotec.sa.service.contact.RetouchTaskService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.RetouchTaskListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 回访任务列表Fragment
 */
public class RetouchTaskListFragment extends StateFragment implements XListView.IXListViewListener, View.OnClickListener {

    /**
     * The count view passed in here is replaced in initView by the one from the fragment's own
     * layout.
     */
    public static RetouchTaskListFragment newInstance(TextView textViewCount) {
        RetouchTaskListFragment fragment = new RetouchTaskListFragment();
        fragment.setTextViewCount(textViewCount);
        return fragment;
    }

    /**
     * 列表组件
     */
    private XListView listView;
    /**
     * 回访任务总数
     */
    private TextView textViewCount;
    /**
     * 列表数据集合
     */
    private List<RetouchTask> items;
    /**
     * 列表显示适配器
     */
    private RetouchTaskListAdapter adapter;
    /**
     * A single request for page 0 fetches up to this many tasks; pull-to-load is turned off, so no
     * second page is ever requested.
     */
    private int PAGE_SIZE = 2000;
    /**
     * Runs the sync jobs one after another.
     */
    private static final ExecutorService SYNC_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * 获取items
     */
    public List<RetouchTask> getItems() {
        return items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentView() {
        return R.layout.retouch_task_list_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        listView = (XListView) view.findViewById(R.id.list_view_retouch_task_list_fragment);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        view.findViewById(R.id.text_view_retouch_task_list_fragment_today).setOnClickListener(this);

        textViewCount = (TextView) view.findViewById(R.id.text_view_retouch_task_list_fragment_count_);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Posted to the current looper, so the loading view is switched on after initData returns
        // rather than during view setup.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });
        long countOwn = RetouchTaskService.getInstance().countBeforeTodayOwn();
        // When own tasks dated before today exist locally, they are bound at once; otherwise the
        // first bind waits 7000 ms, giving the server sync started by onResume time to fill the
        // database.
        if (countOwn > 0) {
            showDataAsyncTask(0).execute();
        } else {
            int delayI = 7000;
            if (countOwn > 0) {
                delayI = 1000;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDataAsyncTask(0).execute();
                }
            }, delayI);
        }
        IntentFilter uiRefreshIntent = new IntentFilter();
        uiRefreshIntent.addAction(RETOUCH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
        // Registered here and unregistered in onDestroy; the sync thread's broadcast reaches the
        // UI only while this registration lives.
        getActivity().registerReceiver(uiRefreshReceiver, uiRefreshIntent);
    }

    /**
     * Runs on the main thread. It rebinds from the local database with type 3, so an empty result
     * shows the no-data view; a failed sync also shows a toast.
     */
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissLoadingView();
            if ("value_state_error".equals(intent.getStringExtra("key_state"))) {
                UIUtil.toastLong("请检查网络连接");
            }
            // Type 3 makes an empty list show the no-data view and a read failure show the error
            // view, each with a retry that starts a fresh load.
            showDataAsyncTask(3).execute();
            onRefreshComplete();

        }
    };

    public static String RETOUCH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH = "retouch_task_list_fragment_action_ui_refresh";

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(uiRefreshReceiver);
    }

    /**
     * 从服务器加载回访任务列表数据
     *
     * @param type 加载类型，0时先显示加载视图；请求失败时用于绑定本地列表数据
     */
    private void loadData(int type) {
        // Only the first load blanks the result view; refresh and sync calls keep the current list
        // visible while the request runs.
        if (type == 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                    UIUtil.dismissLoadingDialog();
                }
            });
        }
        RetouchTaskRemoteService.getInstance().retouchTasks(0, PAGE_SIZE, 0,
                new LoadCallback(type));
    }

    /**
     * Keeps the caller's type so a failed request can bind local data with the same view rules.
     */
    class LoadCallback extends AsyncCallBack<Response<String>> {
        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);
            // Parsing and database writes run off the callback thread on SYNC_EXECUTOR, at
            // background priority.
            SYNC_EXECUTOR.execute(new Runnable() {
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        Page<RetouchTaskDTO> page = Constants.GSON_SDF.fromJson(response.getData(),
                                new TypeToken<Page<RetouchTaskDTO>>() {
                                }.getType());
                        List<RetouchTask> itemsNew = new ArrayList<RetouchTask>();
                        if (page != null && page.getData() != null && page.getData().size() > 0) {
                            List<Customer> customerNewList = new ArrayList<Customer>();
                            Map<String, Customer> customerNewMap = new HashMap<String, Customer>();
                            for (RetouchTaskDTO retouchTaskDTO : page.getData()) {
                                // Tasks without a customer or with an empty customer id are left
                                // out of itemsNew, and so are not saved.
                                if (retouchTaskDTO.getCustomer() != null
                                        && retouchTaskDTO.getCustomer().getId() != null
                                        && !"".equals(retouchTaskDTO.getCustomer().getId())) {
                                    RetouchTask retouchTask = retouchTaskDTO.toRetouchTask();
                                    itemsNew.add(retouchTask);
                                    // Customer resolution order: an existing local customer
                                    // matched by remote id and sale event id, then one already
                                    // built from an earlier task in this same reply, and finally a
                                    // new one converted from the DTO. For example, two tasks for
                                    // the same new customer create only one Customer.
                                    Customer customer = CustomerService.getInstance().getByRemoteIdOwn(
                                            retouchTaskDTO.getCustomer().getId(),
                                            retouchTaskDTO.getCustomer().getSaleEventId());
                                    if (customer == null) {
                                        customer = customerNewMap.get(retouchTask.getRemoteCustomerId());
                                    }
                                    if (customer == null) {
                                        try {
                                            customer = retouchTaskDTO.getCustomer().toCustomer();
                                        } catch (Exception e) {
                                            // A failed conversion leaves customer null; the task
                                            // is still kept, with a null customer.
                                            XLog.d("devlog" + "  " + retouchTaskDTO.getId() + "     ");
                                        }
                                        if (customer != null) {
                                            // New customers without a consultant are assigned to
                                            // the current user.
                                            if (StringUtil.isEmpty(customer.getConsultantId())) {
                                                customer.setConsultantId(App.getUser_2().getId());
                                                customer.setConsultant(App.getUser_2().getName());
                                            }
                                            customerNewList.add(customer);
                                            customerNewMap.put(customer.getRemoteId(), customer);
                                        }
                                    }
                                    retouchTask.setCustomer(customer);
                                }
                            }
                            if (customerNewList != null && customerNewList.size() > 0) {
                                CustomerService.getInstance().saveLists(customerNewList);
                            }
                            // After the new customers are saved, tasks still lacking a customer id
                            // get their customer from the map set again, so they pick up what
                            // saveLists stored on those objects.
                            for (RetouchTask retouchTask : itemsNew) {
                                if (retouchTask.getCustomerId() == null) {
                                    retouchTask.setCustomer(customerNewMap.get(retouchTask.getRemoteCustomerId()));
                                }
                            }
                            // Own tasks are wiped and replaced by this response, so tasks removed
                            // on the server also disappear locally.
                            RetouchTaskService.getInstance().deleteOwn();
                            RetouchTaskService.getInstance().saveLists(itemsNew);
                            setItemsOnMainThread(itemsNew);
                        } else {
                            // An empty page also clears the local own tasks; items is then re-read
                            // from the now-cleared table.
                            RetouchTaskService.getInstance().deleteOwn();
                            setItemsOnMainThread(RetouchTaskService.getInstance().listOwn(0, PAGE_SIZE)
                                    .getData());
                        }
                        Intent intentRefresh = new Intent();
                        intentRefresh.setAction(RETOUCH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentRefresh);
                    } catch (Exception e) {
                        e.printStackTrace();
                        XLog.d("回访任务刷新同步失败" + e.getMessage());
                        Intent intentRefresh = new Intent();
                        intentRefresh.putExtra("key_state", "value_state_error");
                        intentRefresh.setAction(RETOUCH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentRefresh);
                    }
                }
            });
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // On a network failure the list is rebound from local data using the original type, so
            // a first load (type 0) goes on to start a type-3 sync from onFinally.
            dismissLoadingView();
            UIUtil.toastLong(strMsg);
            showDataAsyncTask(type).execute();
            onRefreshComplete();
        }
    }

    /**
     * items is read by the binding code on the main thread, so the sync thread hands its list over
     * through the main looper instead of assigning it directly.
     */
    private void setItemsOnMainThread(final List<RetouchTask> newItems) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                items = newItems;
            }
        });
    }

    /**
     * Callable from outside to force a server sync whose result ends in a type-3 rebind.
     */
    public void syncData() {
        loadData(3);
    }

    /**
     * Rebinds from the database only, without a network request; type 5 shows no empty or error
     * view.
     */
    public void refreshLocal() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });
        showDataAsyncTask(5).execute();
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        // Load more is disabled in initView, so this runs only if the list view calls it anyway;
        // it reloads the same first page.
        loadData(2);
    }

    /**
     * 下拉刷新和加载更多完成后，上拉/下拉组件恢复初始状态
     */
    private void onRefreshComplete() {
        UIUtil.dismissLoadingDialog();
        listView.stopRefresh();
        listView.stopLoadMore();
    }


    public TextView getTextViewCount() {
        return textViewCount;
    }

    public void setTextViewCount(TextView textViewCount) {
        this.textViewCount = textViewCount;
    }

    /**
     * 绑定列表数据异步任务
     */
    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
            private List<RetouchTask> loaded;

            public String call() throws Exception {
                // Runs on a worker thread; the result is kept in a field so onSuccess can assign
                // it on the UI thread.
                loaded = RetouchTaskService.getInstance().listOwn(0, PAGE_SIZE).getData();
                return "";
            }

            @Override
            protected void onSuccess(String result) throws Exception {
                super.onSuccess(result);
                items = loaded;
                // Only a post-sync bind (type 3) shows the no-data view; earlier loads leave it
                // hidden because a sync may still fill the list.
                if ((items == null || items.size() == 0) && type == 3) {
                    showNoDataView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData(0);
                        }
                    });
                }
                // The adapter is created on the first bind and reused afterwards, so the list
                // keeps its scroll state.
                if (adapter == null) {
                    adapter = new RetouchTaskListAdapter(getActivity(), items, true);
                    listView.setAdapter(adapter);
                } else {
                    adapter.refreshList(items);
                    adapter.notifyDataSetChanged();
                }
                textViewCount.setVisibility(View.VISIBLE);
                // Shows the total of today's and overdue tasks; with 12 loaded tasks the text
                // reads "今日及过期任务共12个".
                textViewCount.setText(Html.fromHtml("今日及过期任务共" + items.size() + "个"));
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (type == 3) {
                    showErrorView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData(0);
                        }
                    });
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                UIUtil.dismissLoadingDialog();
                dismissLoadingView();
                // A type-0 bind always follows with a server sync, and when nothing was found
                // locally it keeps a loading message up until the sync broadcast dismisses it.
                if (type == 0) {
                    loadData(3);
                    if ((items == null || items.size() == 0)) {
                        showLoadingView("本地数据为空，从服务器同步中");
                    }
                }
                if (items != null && items.size() > 0) {
                    // After each non-empty bind the list jumps to the first task for today as
                    // reported by the adapter.
                    listView.setSelection(adapter.getTodayPosition());
                }
            }

        };
        return showDataAsyncTask;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RetouchTaskListFragment");
        // Every resume starts a full server sync with the loading view, so returning to the screen
        // reloads the tasks.
        loadData(0);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RetouchTaskListFragment");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_view_retouch_task_list_fragment_today:
                // Jumping only when items has data means the adapter has already been created by a
                // bind.
                if (items != null && items.size() > 0) {
                    selectToday();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 选中今天的回访
     */
    public void selectToday() {
        // Any exception, such as a null adapter before the first bind, is printed and not passed
        // on, so a tap never crashes the screen.
        try {
            listView.setSelection(adapter.getTodayPosition());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选中过期的回访
     */
    public void selectOutDay() {
        // Same guard as selectToday, jumping to the adapter's first overdue task instead.
        try {
            listView.setSelection(adapter.getOutDayPosition());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
