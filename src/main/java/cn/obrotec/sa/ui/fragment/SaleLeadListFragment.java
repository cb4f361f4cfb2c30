/*
 * Shows the sale-lead list from local storage and keeps that storage in step with the server. Each
 * local read is a SafeAsyncTask from showDataAsyncTask: it loads every stored SaleLead into the
 * shared items field, then on completion updates the adapter, the count text and the no-data or
 * error views. A server fetch goes through loadData and LoadCallback, whose success path parses
 * the reply on its own thread, replaces the stored rows and broadcasts
 * SALE_LEAD_LIST_FRAGMENT_ACTION_UI_REFRESH, and the receiver answers with another local read. The
 * first load reads local data before syncing, so cached leads appear before the server replies.
 * Writes to items happen under the fragment's own monitor.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dto.lead.SaleLeadDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.SaleLeadRemoteService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.ui.adapter.SaleLeadListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人
 */
public class SaleLeadListFragment extends StateFragment implements XListView.IXListViewListener, View.OnClickListener {
    /**
     * The same string is the action that LoadCallback broadcasts and that initData's filter
     * listens for, so the two must stay equal.
     */
    public static String SALE_LEAD_LIST_FRAGMENT_ACTION_UI_REFRESH = "sale_lead_list_fragment_action_ui_refresh";
    private XListView listView;
    private SaleLeadListAdapter adapter;
    /**
     * Written by background threads (task call and LoadCallback's thread) and read on the UI
     * thread in onSuccess; it is always replaced as a whole list, never changed in place.
     */
    private volatile List<SaleLead> items;
    /**
     * Static, so every instance shares one view; newInstance stores one before the layout exists
     * and initView then overwrites it with the view from this fragment's layout.
     */
    private static TextView textViewCount;
    private PopupWindow popupWindowGroup;
    private TextView textViewSort;
    private ListView listViewPopupWindowGroup;

    /**
     * Sent as the page size of every fetch; the list's pull-to-load is turned off, so no further
     * page is ever requested.
     */
    private int PAGE_SIZE = 2000;
    //排序
    private String currentSort = "是否联系";
    /**
     * Options for the sort popup, filled when that popup is first built.
     */
    private List<String> listPopupWindowGroups = new ArrayList<String>();
    /**
     * The option last picked in the popup; while it is empty, GroupAdapter highlights the first
     * row.
     */
    private String group = "";
    private View viewPopupWindowGroup;

    public SaleLeadListFragment() {
    }

    public static SaleLeadListFragment newInstance(TextView textViewCount) {
        SaleLeadListFragment f = new SaleLeadListFragment();
        f.setTextViewCount(textViewCount);
        return f;
    }


    public List<SaleLead> getItems() {
        return items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentView() {
        return R.layout.salelead_task_list_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        listView = (XListView) view.findViewById(R.id.list_view_salelead_task_list_fragment);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        textViewCount = (TextView) view.findViewById(R.id.text_view_salelead_task_list_fragment_count_);
        textViewSort = (TextView) view.findViewById(R.id.list_view_salelead_task_list_fragment_sort);
        textViewSort.setOnClickListener(this);
        textViewSort.setVisibility(View.VISIBLE);

        // currentSort lives in the fragment rather than the view, so a rebuilt view shows the sort
        // chosen earlier.
        if ("创建时间".equals(currentSort)) {
            textViewSort.setText("创建时间");
        } else if ("是否联系".equals(currentSort)) {
            textViewSort.setText("是否联系");
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Posted to the main looper so the overlay change runs after the current lifecycle
        // callback has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });
        // TYPE_INIT makes the task's onFinally start a server sync once the local read is done.
        showDataAsyncTask(TYPE_INIT).execute();

        IntentFilter uiRefreshIntent = new IntentFilter();
        uiRefreshIntent.addAction(SALE_LEAD_LIST_FRAGMENT_ACTION_UI_REFRESH);
        // Paired with the unregisterReceiver call in onDestroy.
        getActivity().registerReceiver(uiRefreshReceiver, uiRefreshIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(uiRefreshReceiver);
        // Only a view of this activity is dropped; a newer screen may already have set its own.
        if (textViewCount != null && textViewCount.getContext() == getActivity()) {
            textViewCount = null;
        }
    }

    /**
     * 刷新界面
     */
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread after LoadCallback's thread has saved the new rows; an error
            // flag only adds a toast, and the stored data is shown either way.
            dismissLoadingView();
            String state = intent.getStringExtra("key_state");
            if ("value_state_error".equals(state)) {
                UIUtil.toastLong("请检查网络连接");
            }
            // TYPE_SYNC is the type for which an empty result shows the no-data view and a failed
            // read shows the error view.
            showDataAsyncTask(TYPE_SYNC).execute();
            onRefreshComplete();
        }
    };


    /**
     * Every type sends the same request; type only decides whether the loading overlay is shown
     * first and, on failure, which kind of local read LoadCallback runs.
     */
    private void loadData(int type) {
        if (type == TYPE_INIT) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                    UIUtil.dismissLoadingDialog();
                }
            });
        }
        SaleLeadRemoteService.getInstance().saleLead(
                0,
                PAGE_SIZE,
                2,
                new LoadCallback(type));
    }

    public void syncData() {
        loadData(TYPE_SYNC);
    }

    /**
     * Re-reads storage without contacting the server; TYPE_RELOAD_LOCAL matches none of the type
     * checks in the task, so it shows no empty or error view and starts no sync.
     */
    public void refreshLocal() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });
        showDataAsyncTask(TYPE_RELOAD_LOCAL).execute();
    }

    @Override
    public void onRefresh() {
        loadData(TYPE_RELOAD);
    }

    @Override
    public void onLoadMore() {
        loadData(TYPE_NEXT);
    }

    /**
     * Closes the dialog opened by a sort change as well as both list refresh indicators.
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
        SaleLeadListFragment.textViewCount = textViewCount;
    }

    /**
     * Static, so it acts on whichever TextView was stored last; with none stored it does nothing.
     */
    public static void setTextViewCount(int size) {
        if (textViewCount != null) {
            textViewCount.setText(Html.fromHtml("共" + size + "个"));
        }
    }

    /**
     * Each call builds a fresh task; the type chooses the follow-up: TYPE_SYNC shows no-data or
     * error views, TYPE_INIT starts a sync in onFinally, others only refresh the list.
     */
    private SafeAsyncTask<String> showDataAsyncTask(final int type) {

        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
            @Override
            public String call() throws Exception {
                // Same monitor as LoadCallback's save, so this read cannot fall between its
                // deleteAll and saveLists.
                synchronized (SaleLeadListFragment.this) {
                    items = SaleLeadService.getInstance().loadAll();
                }
                return "";
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
                XLog.d("ZZZZZZZZZZZZZZZZZZZZZZZZZZ " + type);

                // For types other than TYPE_SYNC an empty result only hides the count, leaving
                // whichever overlay was already shown.
                if (items == null || items.size() == 0) {
                    textViewCount.setVisibility(View.GONE);
                    if (type == TYPE_SYNC) {
                        showNoDataView(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData(TYPE_INIT);
                            }
                        });
                    }

                } else {
                    dismissResultView();
                }
                // The adapter is created once with the current sort; later reads pass it the new
                // list and sort through refreshList.
                if (adapter == null) {
                    adapter = new SaleLeadListAdapter(
                            getActivity(),
                            items,
                            currentSort
                    );
                    listView.setAdapter(adapter);
                } else {
                    XLog.d("ZZZZZZZZZZZZZZZZZZZZZZZZZZ " + currentSort);
                    adapter.refreshList(items, currentSort);
                    adapter.notifyDataSetChanged();
                }

                if (items.size() != 0) {
                    textViewCount.setVisibility(View.VISIBLE);
                    // For example 37 stored leads give the count text 共37个.
                    textViewCount.setText(Html.fromHtml("共" + items.size() + "个"));
                } else {
                    textViewCount.setVisibility(View.GONE);
                }


            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (type == TYPE_SYNC) {
                    showErrorView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData(TYPE_INIT);
                        }
                    });
                }

            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs after success or failure, so it re-enables the sort control that onClick
                // and the popup disabled.
                UIUtil.dismissLoadingDialog();
                textViewSort.setEnabled(true);
                dismissLoadingView();

                // When the local store is empty the overlay keeps a syncing message until the
                // refresh broadcast arrives and its receiver removes it.
                if (type == TYPE_INIT) {
                    loadData(TYPE_SYNC);
                    if (items == null || items.size() == 0) {
                        showLoadingView("本地数据为空，从服务器同步中");
                    }
                }
            }
        };
        return showDataAsyncTask;
    }

    /**
     * 加载回调
     */
    class LoadCallback extends AsyncCallBack<Response<String>> {
        /**
         * Kept so a failed request can rerun the local read with the same type.
         */
        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        /**
         * Parsing and saving run on a background-priority thread that touches no views; it reports
         * back only by broadcast, which the receiver handles on the main thread.
         */
        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        Page<SaleLeadDTO> page =
                                Constants.GSON_SDF.fromJson(
                                        response.getData(),
                                        new TypeToken<Page<SaleLeadDTO>>() {
                                        }.getType()
                                );
                        List<SaleLead> itemsNew = new ArrayList<SaleLead>();
                        // The stored rows are replaced as a whole: a non-empty page deletes
                        // everything then saves the new leads, and an empty or missing page just
                        // deletes everything, so items ends up empty.
                        synchronized (SaleLeadListFragment.this) {
                        if (page != null && page.getData() != null && page.getData().size() > 0) {
                            for (SaleLeadDTO saleLeadDTO : page.getData()) {
                                SaleLead saleLead = saleLeadDTO.toSaleLead();
                                itemsNew.add(saleLead);
                            }
                            SaleLeadService.getInstance().deleteAll();
                            SaleLeadService.getInstance().saveLists(itemsNew);
                            items = itemsNew;
                        } else {
                            SaleLeadService.getInstance().deleteAll();
                            items = SaleLeadService.getInstance().loadAll();
                        }
                        }
                        // Sent through the application context, so it is delivered whether or not
                        // this fragment still has an activity.
                        Intent intentRefresh = new Intent();
                        intentRefresh.setAction(SALE_LEAD_LIST_FRAGMENT_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentRefresh);
                    } catch (Exception e) {
                        XLog.d("57.\t获取顾问线索列表刷新同步失败" + e.getMessage());
                        Intent intentRefresh = new Intent();
                        intentRefresh.putExtra("key_state", "value_state_error");
                        intentRefresh.setAction(SALE_LEAD_LIST_FRAGMENT_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentRefresh);
                    }
                }
            }
            ).start();


        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();
            UIUtil.toastLong(strMsg);
            showDataAsyncTask(type).execute();
            onRefreshComplete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SaleLeadListFragment");

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SaleLeadListFragment");
    }

    /**
     * Flips between the two sort labels; any value other than 创建时间 switches to 创建时间, and the
     * control stays disabled until the reload's onFinally.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_view_salelead_task_list_fragment_sort:
                UIUtil.showLoadingDialog(getActivity());
                if ("创建时间".equals(currentSort)) {
                    currentSort = "是否联系";
                    textViewSort.setText("是否联系");
                } else {
                    currentSort = "创建时间";
                    textViewSort.setText("创建时间");
                }
                textViewSort.setEnabled(false);
                showDataAsyncTask(TYPE_RELOAD).execute();
                break;
            default:
                break;
        }
    }

    /**
     * Forces the 创建时间 sort and reloads; unlike onClick it neither disables the sort control nor
     * opens the loading dialog.
     */
    public void reloadDataWithSort() {
        currentSort = "创建时间";
        textViewSort.setText("创建时间");
        showDataAsyncTask(TYPE_RELOAD).execute();
    }

    /**
     * The popup and its list are built on the first call and reused, so later calls only show it
     * again; its width matches the anchor view.
     */
    private void showGroupSelectVindow(View v) {

        WindowManager windowManager = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);

        if (popupWindowGroup == null) {
            viewPopupWindowGroup = ((LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_window, null);
            listViewPopupWindowGroup = (ListView) viewPopupWindowGroup.findViewById(R.id.lv_pop);
            GroupAdapter groupAdapter = null;
            listPopupWindowGroups.add("是否联系");
            listPopupWindowGroups.add("创建时间");
            if (listPopupWindowGroups != null && listPopupWindowGroups.size() > 0) {
                groupAdapter = new GroupAdapter(listPopupWindowGroups);
            } else {
                listPopupWindowGroups = new ArrayList<String>();
                listPopupWindowGroups.add("是否联系");
                listPopupWindowGroups.add("创建时间");
            }
            listViewPopupWindowGroup.setAdapter(groupAdapter);
            popupWindowGroup = new PopupWindow(viewPopupWindowGroup, v.getWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // 使其聚集
        popupWindowGroup.setFocusable(true);
        // 设置允许在外点击消失
        popupWindowGroup.setOutsideTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindowGroup.setBackgroundDrawable(new BitmapDrawable());
        popupWindowGroup.showAsDropDown(v, 0, 0);
        popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        listViewPopupWindowGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 maps straight to the first label; other rows take their label from
                // listPopupWindowGroups.
                if (position == 0) {
                    group = "是否联系";
                } else {
                    group = listPopupWindowGroups.get(position);
                }
                UIUtil.showLoadingDialog(getActivity());

                if ("是否联系".equals(group)) {
                    currentSort = "是否联系";
                    textViewSort.setText("是否联系");
                } else {
                    currentSort = group;
                    textViewSort.setText(group);
                }
                XLog.d("zhangxidddddddddddddddd" + currentSort + "E");
                textViewSort.setEnabled(false);
                showDataAsyncTask(TYPE_RELOAD).execute();

                popupWindowGroup.dismiss();
            }

        });
    }

    /**
     * Renders each sort option; the row equal to group is drawn in colour, as is row 0 while group
     * is still empty.
     */
    class GroupAdapter extends BaseAdapter {

        private List<String> mGroups;

        GroupAdapter(List<String> groups) {
            mGroups = groups;
        }

        @Override
        public int getCount() {
            return mGroups.size();
        }

        @Override
        public Object getItem(int position) {
            return mGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows reuse CustomerListFragment.ViewHolder, of which only tvContentItem is set here.
            CustomerListFragment.ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.customer_list_group_select_item, null);
                holder = new CustomerListFragment.ViewHolder();
                convertView.setTag(holder);
                holder.tvContentItem = (TextView) convertView
                        .findViewById(R.id.text_view_dashboard_fragment_group_list_item);
            } else {
                holder = (CustomerListFragment.ViewHolder) convertView.getTag();
            }

            String source;
            source = "<font color=\"#33b5e5\">" + mGroups.get(position) + "</font>";
            holder.tvContentItem.setText(Html.fromHtml(source));


            // For example, with group empty and the list holding the two labels, row 0 is coloured
            // and row 1 is plain text.
            if (position == 0 && "".equals(group)) {
                source = "<font color=\"#33b5e5\">" + mGroups.get(position) + "</font>";
                holder.tvContentItem.setText(Html.fromHtml(source));
            } else if (listPopupWindowGroups.get(position).equals(group)) {
                source = "<font color=\"#33b5e5\">" + mGroups.get(position) + "</font>";
                holder.tvContentItem.setText(Html.fromHtml(source));
            } else {
                holder.tvContentItem.setText(mGroups.get(position));
            }
            return convertView;
        }
    }

}
