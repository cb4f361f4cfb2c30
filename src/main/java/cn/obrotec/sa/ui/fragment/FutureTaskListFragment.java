/*
 * Shows a one-week date strip above a task list: a seven-column GridView inside a ViewFlipper
 * picks a day, and the list shows tasks read from the local RetouchTaskService store. Picking a
 * day or swiping to another week calls loadData(3), which asks RetouchTaskRemoteService for that
 * date. LoadCallback parses the reply on a worker thread, resolves or creates customers, replaces
 * the local tasks and sends the UI-refresh broadcast, and uiRefreshReceiver then reloads the list
 * from the store through showDataAsyncTask. Calendar position lives in static fields that
 * newInstance seeds and getCurrent rolls across month and year ends, so newInstance must run
 * before initView builds the grid.
 */
package cn.obrotec.sa.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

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
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.adapter.FutureDateAdapter;
import cn.obrotec.sa.ui.adapter.RetouchTaskListAdapter;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.SpecialCalendar;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 未来任务
 */
public class FutureTaskListFragment extends StateFragment implements XListView.IXListViewListener, View.OnClickListener,
        GestureDetector.OnGestureListener {

    /**
     * Action of the broadcast LoadCallback sends after each sync attempt, carrying key_state
     * value_state_error on failure; initData registers uiRefreshReceiver for it and onDestroy
     * unregisters it.
     */
    public static String FITURE_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH = "future_task_list_fragment_action_ui_refresh";

    /**
     * Earliest selectable date, taken from DateUtil.getTomorrowZero() once when the class loads
     * and shared by all instances; newInstance seeds the start date from it, and grid taps and
     * right swipes to dates before it are refused.
     */
    private static Date todayZero = DateUtil.getTomorrowZero();
    /**
     * Week-of-month of the start date, set at the end of newInstance; a weekday label is
     * highlighted only while currentWeek equals it and the selected month matches month_c.
     */
    private static int weekPostion = 0;

    @InjectView(R.id.text_view_future_task_list_fragment_mon)
    private TextView textViewMonday;

    @InjectView(R.id.text_view_future_task_list_fragment_tues)
    private TextView textViewTuesday;

    @InjectView(R.id.text_view_future_task_list_fragment_wed)
    private TextView textViewWednesday;

    @InjectView(R.id.text_view_future_task_list_fragment_thur)
    private TextView textViewThursday;

    @InjectView(R.id.text_view_future_task_list_fragment_fri)
    private TextView textViewFriday;

    @InjectView(R.id.text_view_future_task_list_fragment_sat)
    private TextView textViewSaturday;

    @InjectView(R.id.text_view_future_task_list_fragment_sun)
    private TextView textViewSunday;

    private XListView listView;
    private TextView textViewCount;
    /**
     * Tasks last shown; replaced from the local store by showDataAsyncTask and, from
     * LoadCallback's worker thread, only through setItemsOnMainThread.
     */
    private List<RetouchTask> items;
    private RetouchTaskListAdapter adapter;
    /**
     * Set in onActivityCreated and used by onDestroy to unregister the receiver, so onDestroy
     * relies on onActivityCreated having run.
     */
    Activity activity;

    private static String TAG = "ZzL";
    private static GridView gridView = null;
    private static GestureDetector gestureDetector = null;
    /**
     * Parts of the start date parsed in newInstance; they stay fixed while the user swipes between
     * weeks and feed the adapter's start-date string.
     */
    private static int year_c = 0;
    private static int month_c = 0;
    private static int day_c = 0;
    private static int week_c = 0;
    private static int week_num = 0;
    private static String currentDate = "";
    private static int jumpWeek = 0;
    private static int jumpMonth = 0;
    private static int jumpYear = 0;

    /**
     * The week on screen: currentYear and currentMonth name the month, currentWeek its week number
     * counted from 1, and currentNum how many weeks that month spans; onFling moves currentWeek
     * and getCurrent normalises all four.
     */
    private static int currentYear = 0;
    private static int currentMonth = 0;
    private static int currentWeek = 0;
    private static int currentNum = 0;
    private static int daysOfMonth = 0; // 某月的天数
    private static int dayOfWeek = 0; // 某月第一天为星期几
    private static int weeksOfMonth = 0;// 某月的周数
    private static int currentDay = 0;
    private static boolean isStart = false;
    /**
     * Calendar helper created in newInstance; every static calendar method here dereferences it,
     * so none of them may run before the first newInstance call.
     */
    private static SpecialCalendar sc = null;
    private static boolean isLeapyear = false; // 是否为闰年
    /**
     * Grid column, 0 to 6, of the selected day; loadData, the date label and the item click read
     * the adapter and dayNumbers at this index.
     */
    private static int selectPostion = 0;

    /**
     * Day-of-month strings for the seven columns of the week on screen, refreshed from each new
     * FutureDateAdapter and indexed by column.
     */
    private static String[] dayNumbers = new String[7];

    /**
     * Touch hook handed to MainScreen so that touches anywhere in the activity reach
     * gestureDetector.
     */
    MainScreen.MyTouchListener listener;

    /**
     * Gate for week swipes: onFling changes nothing while the field is false.
     */
    public void setIsFling(boolean isFling) {
        this.isFling = isFling;
    }

    /**
     * Passed both to the remote request and to the local listOwn queries.
     */
    private int PAGE_SIZE = 2000;
    /**
     * Column of the start date, from dateAdapter.getTodayPosition() in initView; used to restore
     * the highlight, the selection and the date label after swipes.
     */
    private int currentWeekPostion = 0;

    /**
     * Holds one grid at a time: onFling adds the new week's grid at index 1, animates to it and
     * then removes the old grid at index 0.
     */
    private ViewFlipper flipper2 = null;
    private static FutureDateAdapter dateAdapter = null;
    private static TextView tvDate = null;

    private boolean isFling = false;


    /**
     * Creates the fragment and resets the shared calendar state to the start date: parses
     * todayZero into year, month and day, loads the month's facts into the statics through
     * getCalendar, derives the week number and lets getCurrent roll into the next month when
     * needed. The given count view is kept only until initView replaces it with the layout's own.
     */
    public static FutureTaskListFragment newInstance(TextView textViewCount) {
        FutureTaskListFragment f = new FutureTaskListFragment();
        f.setTextViewCount(textViewCount);
        // The formatted date is split on '-' into three integers, so Constants.SDF_YMD has to
        // yield year, month and day in that order with dash separators, or parseInt throws.
        currentDate = Constants.SDF_YMD.format(todayZero);
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);

        currentYear = year_c;
        currentMonth = month_c;
        currentDay = day_c;

        // sc must exist before getCalendar, and getCalendar must fill dayOfWeek and daysOfMonth
        // before the no-argument getWeeksOfMonth reads them.
        sc = new SpecialCalendar();
        getCalendar(year_c, month_c);

        week_num = getWeeksOfMonth();
        currentNum = week_num;
        // Week-of-month for the start day. When dayOfWeek is not 7, week 1 holds 7 - dayOfWeek
        // days. With dayOfWeek 3, week 1 covers days 1 to 4; day 10 gives (10 - 4) / 7 + 2 = 2,
        // and day 11 gives 7 / 7 + 1 = 2. When dayOfWeek is 7, day 15 gives 14 / 7 + 1 = 3.
        if (dayOfWeek == 7) {
            week_c = (day_c - 1) / 7 + 1;
        } else {
            if (day_c <= (7 - dayOfWeek)) {
                week_c = 1;
            } else {
                if (((day_c - (7 - dayOfWeek)) % 7) == 0) {
                    week_c = ((day_c - (7 - dayOfWeek)) / 7) + 1;
                } else {
                    week_c = ((day_c - (7 - dayOfWeek)) / 7) + 2;
                }
            }
        }
        currentWeek = week_c;

        // If the start day sits in the month's last week and the month's last day is not weekday
        // 6, getCurrent moves the view to week 1 of the next month.
        getCurrent();

        weekPostion = currentWeek;

        return f;
    }

    /*手势滑动处理*/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // gestureDetector is static and rebuilt here; both the activity touch hook and the grid's
        // touch listener feed it, and it calls back into this fragment's onFling.
        activity = getActivity();
        gestureDetector = new GestureDetector(activity, this);
        //注册手势事件
        listener = new MainScreen.MyTouchListener() {

            @Override
            public void onTouchEvent(MotionEvent event) {
                gestureDetector.onTouchEvent(event);
            }
        };

        ((MainScreen) activity).registerMyTouchListener(listener);

        super.onActivityCreated(savedInstanceState);

    }

    public List<RetouchTask> getItems() {
        return items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentView() {
        return R.layout.future_task_list_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        listView = (XListView) view.findViewById(R.id.list_view_future_task_list_fragment);
        listView.setXListViewListener(this);
        // Pull-to-load-more is turned off; pull-to-refresh stays on and reaches onRefresh.
        listView.setPullLoadEnable(false);
        // Replaces any count view passed to newInstance with the one in this layout.
        textViewCount = (TextView) view.findViewById(R.id.text_view_future_task_fragment_count_);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvDate.setText(year_c + "年" + month_c + "月" + day_c + "日");

        flipper2 = (ViewFlipper) view.findViewById(R.id.flipper2);
        // The adapter gets the week from the static current fields, the selected column, whether
        // this is week 1 of the month, and the start date as year, month and day digits joined
        // without separators.
        dateAdapter = new FutureDateAdapter(getActivity(), getActivity().getResources(), currentYear,
                currentMonth, currentWeek, currentNum, selectPostion, currentWeek == 1,
                String.valueOf(year_c) + String.valueOf(month_c) + String.valueOf(day_c));

        addGridView();
        // dayNumbers must come from the adapter before any handler indexes it by column.
        dayNumbers = dateAdapter.getDayNumbers();
        gridView.setAdapter(dateAdapter);

        // The start date's column becomes both the selection and currentWeekPostion, so its
        // weekday label is highlighted on first show.
        selectPostion = dateAdapter.getTodayPosition();
        gridView.setSelection(selectPostion);
        flipper2.addView(gridView, 0);
        setSeclection(selectPostion);
        currentWeekPostion = selectPostion;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Posted rather than run directly so the result and loading views change after the current
        // message finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });
        // Type 0: the local list is shown first, and that task's onFinally starts the remote sync
        // with loadData(3).
        showDataAsyncTask(0).execute();

        IntentFilter uiRefreshIntent = new IntentFilter();
        uiRefreshIntent.addAction(FITURE_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
        getActivity().registerReceiver(uiRefreshReceiver, uiRefreshIntent);
    }

    /**
     * Handles the refresh broadcast from LoadCallback: toasts a network hint when key_state is
     * value_state_error, reloads the list from the local store as type 3 so an empty or failing
     * load shows the retry views, and stops the refresh and load-more indicators.
     */
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            dismissLoadingView();
            if ("value_state_error".equals(intent.getStringExtra("key_state"))) {
                UIUtil.toastLong("请检查网络连接");
            }
            showDataAsyncTask(3).execute();
            onRefreshComplete();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(uiRefreshReceiver);
    }

    /**
     * Starts a remote fetch for the selected day, with the date built from the adapter's year and
     * month at selectPostion plus dayNumbers[selectPostion]. type travels to LoadCallback and, on
     * failure, to the local reload: 0 also shows the loading view, 1 comes from pull-to-refresh, 2
     * from load-more and 3 from syncData.
     */
    private void loadData(int type) {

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

        RetouchTaskRemoteService.getInstance().finishTasks(0, PAGE_SIZE, 1, dateAdapter.getCurrentYear(selectPostion)
                + "-" + dateAdapter.getCurrentMonth(selectPostion) + "-" + dayNumbers[selectPostion],
                new LoadCallback(type));
        XLog.d("loadData  " + dateAdapter.getCurrentYear(selectPostion)
                + "-" + dateAdapter.getCurrentMonth(selectPostion) + "-" + dayNumbers[selectPostion]);
    }

    /**
     * Used after a day is picked or the week changes; type 3 means a later empty or failed local
     * reload shows the retry views.
     */
    public void syncData() {
        loadData(3);
    }

    /**
     * Reloads from the local store only; type 5 shows no retry view and starts no remote sync.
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
        loadData(2);
    }

    /**
     * Stops both list indicators whatever kind of load started them.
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
     * Builds, without starting, a task that reads up to PAGE_SIZE own tasks from the local store
     * in call() and shows them in the list. requestType decides the side effects: 3 shows a
     * no-data or error view whose click runs loadData(0), and 0 starts the remote sync in
     * onFinally.
     */
    private SafeAsyncTask<String> showDataAsyncTask(int type) {

        final int requestType = type;
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {

            private List<RetouchTask> loaded;

            @Override
            public String call() throws Exception {
                // Kept in a task field rather than written to items, so the fragment's list only
                // changes in onSuccess.
                loaded = RetouchTaskService.getInstance().listOwn(0, PAGE_SIZE).getData();
                return "";
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
                items = loaded;
                // The no-data view appears only for type 3; other types just leave the list empty.
                if (items == null || items.size() == 0) {
                    if (requestType == 3)
                        showNoDataView(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                loadData(0);
                            }
                        });
                } else {
                    dismissResultView();
                }
                // The adapter is made on the first successful load and reused after, so the
                // ListView stays bound to one adapter.
                if (adapter == null) {
                    adapter = new RetouchTaskListAdapter(activity, items, false);
                    listView.setAdapter(adapter);
                } else {
                    adapter.refreshList(items);
                    adapter.notifyDataSetChanged();
                }

                // The count label shows for a non-empty list, e.g. three tasks give 共3个, and is
                // hidden when the list is empty.
                if (items.size() != 0) {
                    textViewCount.setVisibility(View.VISIBLE);
                    textViewCount.setText(Html.fromHtml("共" + items.size() + "个"));
                } else {
                    textViewCount.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (requestType == 3)
                    showErrorView(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadData(0);
                        }
                    });
            }

            @Override
            protected void onFinally() throws RuntimeException {
                UIUtil.dismissLoadingDialog();
                dismissLoadingView();
                // After the first local load the remote sync follows; if nothing was stored
                // locally, the loading view stays up with a sync message until the broadcast
                // dismisses it.
                if (requestType == 0) {
                    loadData(3);
                    if (items == null || items.size() == 0) showLoadingView("本地数据为空，从服务器同步中");
                }
            }
        };
        return showDataAsyncTask;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("futureTaskListFragment"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("futureTaskListFragment");
        jumpWeek = 0;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Counts the calendar rows a month spans: the first day's weekday number is added as leading
     * cells unless it is 7, then the total is divided by 7, rounding up. For 31 days starting on
     * weekday 3, 34 cells give 34 / 7 + 1 = 5 weeks; for 28 days starting on weekday 7, 28 / 7 =
     * 4. Also overwrites the static weeksOfMonth.
     */
    public static int getWeeksOfMonth(int year, int month) {

        int preMonthRelax = 0;
        int dayFirst = getWhichDayOfWeek(year, month);
        int days = sc.getDaysOfMonth(sc.isLeapYear(year), month);
        if (dayFirst != 7) {
            preMonthRelax = dayFirst;
        }
        if ((days + preMonthRelax) % 7 == 0) {
            weeksOfMonth = (days + preMonthRelax) / 7;
        } else {
            weeksOfMonth = (days + preMonthRelax) / 7 + 1;
        }

        return weeksOfMonth;
    }

    public static int getWhichDayOfWeek(int year, int month) {

        return sc.getWeekdayOfMonth(year, month);
    }


    /**
     * 获取当月最后一天的周号
     */
    public static int getLastDayOfWeek(int year, int month) {

        // The month's length is passed so the helper returns the weekday number of its last day;
        // getCurrent compares that result with 6.
        return sc.getWeekDayOfLastMonth(year, month, sc.getDaysOfMonth(sc.isLeapYear(year), month));
    }

    /**
     * Loads the month's facts into the statics that the no-argument getWeeksOfMonth reads; it has
     * to run first whenever the month changes.
     */
    public static void getCalendar(int year, int month) {

        isLeapyear = sc.isLeapYear(year); // 是否为闰年
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, month); // 某月的总天数
        dayOfWeek = sc.getWeekdayOfMonth(year, month); // 某月第一天为星期几
    }

    /**
     * Same row count as getWeeksOfMonth(year, month), but taken from the statics set by
     * getCalendar.
     */
    public static int getWeeksOfMonth() {

        int preMonthRelax = 0;
        if (dayOfWeek != 7) {
            preMonthRelax = dayOfWeek;
        }
        if ((daysOfMonth + preMonthRelax) % 7 == 0) {
            weeksOfMonth = (daysOfMonth + preMonthRelax) / 7;
        } else {
            weeksOfMonth = (daysOfMonth + preMonthRelax) / 7 + 1;
        }

        return weeksOfMonth;
    }

    /**
     * Called from LoadCallback's worker thread; posting to the main looper keeps every write to
     * items on the UI thread.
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
     * Creates a fresh seven-column grid and stores it in the static gridView; callers set its
     * adapter and add it to flipper2. Its touches go to gestureDetector, so swipes on the grid
     * become week changes.
     */
    private void addGridView() {

        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        gridView = new GridView(getActivity());
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);

        gridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return gestureDetector.onTouchEvent(event);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Log.i(TAG, "day:" + dayNumbers[position]);

                // The weekday label changes before the date check: the start date's label is
                // highlighted only while the start week of the start month is shown, otherwise
                // none is.
                if (weekPostion == currentWeek && month_c == dateAdapter.getCurrentMonth(selectPostion)) {

                    setSeclection(currentWeekPostion);
                } else {
                    setSeclection(7);
                }

                String str = dateAdapter.getCurrentYear(position) + "-" + dateAdapter.getCurrentMonth(position) + "-"
                        + dayNumbers[position];
                Date transferDate = DateUtil.StrToDate(str);

                XLog.d("zzzzzzzzzzzzzzzzzzzzzzzzzzzz  " + str + "  Long  " + transferDate.getTime());
                // Days before todayZero are refused, leaving the selection, the label and the list
                // as they were.
                if (transferDate.before(todayZero)) {
                    UIUtil.toastLong("不能选择今日之前的日期！");
                } else {

                    selectPostion = position;
                    dateAdapter.setSeclection(position);
                    dateAdapter.notifyDataSetChanged();
                    tvDate.setText(dateAdapter.getCurrentYear(selectPostion) + "年"
                            + dateAdapter.getCurrentMonth(selectPostion) + "月" + dayNumbers[position] + "日");

                    // A valid pick at once asks the server for that day.
                    syncData();
                }
            }
        });

        gridView.setLayoutParams(params);
    }

    /**
     * Handles the remote reply for one loadData call and keeps its type, so a failure can reload
     * the local list the same way.
     */
    class LoadCallback extends AsyncCallBack<Response<String>> {

        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Lowered so parsing and database writes compete less with the UI thread.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                    try {
                        // Runs on a plain background thread because it parses and writes the
                        // database. Results go back to the main thread through a posted assignment
                        // and the refresh broadcast that uiRefreshReceiver handles.
                        Page<RetouchTaskDTO> page = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<Page<RetouchTaskDTO>>() {
                        }.getType());

                        List<RetouchTask> itemsNew = new ArrayList<RetouchTask>();
                        if (page != null && page.getData() != null && page.getData().size() > 0) {

                            List<Customer> customerNewList = new ArrayList<Customer>();
                            Map<String, Customer> customerNewMap = new HashMap<String, Customer>();
                            for (RetouchTaskDTO finishTaskDTO : page.getData()) {
                                // Tasks whose DTO has no customer or an empty customer id never
                                // reach itemsNew, so the replace below drops them from the local
                                // store.
                                if (finishTaskDTO.getCustomer() != null && finishTaskDTO.getCustomer().getId() != null
                                        && !"".equals(finishTaskDTO.getCustomer().getId())) {
                                    RetouchTask finishTask = finishTaskDTO.toRetouchTask();
                                    itemsNew.add(finishTask);
                                    // Lookup order: an existing local customer by remote id and
                                    // sale event, then one already created from this same reply,
                                    // then a new one from the DTO; a customer repeated across
                                    // several tasks in one reply is thus created once.
                                    Customer customer = CustomerService.getInstance()
                                            .getByRemoteIdOwn(finishTaskDTO.getCustomer().getId(), finishTaskDTO.getCustomer().getSaleEventId());

                                    if (customer == null)
                                        customer = customerNewMap.get(finishTask.getRemoteCustomerId());
                                    if (customer == null) {
                                        customer = finishTaskDTO.getCustomer().toCustomer();
                                        // A new customer without a consultant is given the user
                                        // from App.getUser_2().
                                        if (StringUtil.isEmpty(customer.getConsultantId())) {
                                            customer.setConsultantId(App.getUser_2().getId());
                                            customer.setConsultant(App.getUser_2().getName());
                                        }
                                        customerNewList.add(customer);
                                        customerNewMap.put(customer.getRemoteId(), customer);
                                    }
                                    finishTask.setCustomer(customer);
                                }
                            }
                            // New customers are saved in one batch before the tasks; tasks whose
                            // getCustomerId() is still null are then linked again to their map
                            // entry.
                            if (customerNewList != null && customerNewList.size() > 0)
                                CustomerService.getInstance().saveLists(customerNewList);
                            for (RetouchTask finishTask : itemsNew) {
                                if (finishTask.getCustomerId() == null)
                                    finishTask.setCustomer(customerNewMap.get(finishTask.getRemoteCustomerId()));
                            }
                            //刷新列表（总数以及界面）
                            RetouchTaskService.getInstance().deleteOwn();
                            // Saved right after deleteOwn, so the local store holds exactly the
                            // tasks of this reply.
                            RetouchTaskService.getInstance().saveLists(itemsNew);
                            setItemsOnMainThread(itemsNew);
                        } else {
                            // An empty reply also clears the local own tasks; the following
                            // listOwn then reads what the store still holds.
                            RetouchTaskService.getInstance().deleteOwn();
                            setItemsOnMainThread(RetouchTaskService.getInstance().listOwn(0, PAGE_SIZE).getData());
                        }

                        // The broadcast goes out on success and, with the error extra, from the
                        // catch, so uiRefreshReceiver ends the loading state on both paths.
                        Intent intentRefresh = new Intent();
                        intentRefresh.setAction(FITURE_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentRefresh);
                    } catch (Exception e) {
                        XLog.d("已完成任务刷新同步失败" + e.getMessage());
                        Intent intentRefresh = new Intent();
                        intentRefresh.putExtra("key_state", "value_state_error");
                        intentRefresh.setAction(FITURE_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentRefresh);
                    }
                }
            }).start();

        }

        /**
         * On a request failure the message is toasted, the local list is reloaded with the same
         * type and the indicators stop; for type 0 that reload starts another loadData(3) from its
         * onFinally.
         */
        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();
            UIUtil.toastLong(strMsg);
            showDataAsyncTask(type).execute();
            onRefreshComplete();
        }
    }

    /**
     * 选择高亮对应的星期的标签
     */
    public void setSeclection(int position) {

        // Positions 0 to 6 highlight the Sunday, Monday and onward to Saturday label with
        // R.color.main and set the rest to finish_week_color; 7 clears every highlight, and any
        // other value changes nothing.
        switch (position) {
            case 0:
                textViewSunday.setTextColor(getResources().getColor(R.color.main));
                textViewMonday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewTuesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewWednesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewThursday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewFriday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewSaturday.setTextColor(getResources().getColor(R.color.finish_week_color));
                break;
            case 1:
                textViewSunday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewMonday.setTextColor(getResources().getColor(R.color.main));
                textViewTuesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewWednesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewThursday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewFriday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewSaturday.setTextColor(getResources().getColor(R.color.finish_week_color));
                break;
            case 2:
                textViewSunday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewMonday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewTuesday.setTextColor(getResources().getColor(R.color.main));
                textViewWednesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewThursday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewFriday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewSaturday.setTextColor(getResources().getColor(R.color.finish_week_color));
                break;
            case 3:
                textViewSunday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewMonday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewTuesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewWednesday.setTextColor(getResources().getColor(R.color.main));
                textViewThursday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewFriday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewSaturday.setTextColor(getResources().getColor(R.color.finish_week_color));
                break;
            case 4:
                textViewSunday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewMonday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewTuesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewWednesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewThursday.setTextColor(getResources().getColor(R.color.main));
                textViewFriday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewSaturday.setTextColor(getResources().getColor(R.color.finish_week_color));
                break;
            case 5:
                textViewSunday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewMonday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewTuesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewWednesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewThursday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewFriday.setTextColor(getResources().getColor(R.color.main));
                textViewSaturday.setTextColor(getResources().getColor(R.color.finish_week_color));
                break;
            case 6:
                textViewSunday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewMonday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewTuesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewWednesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewThursday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewFriday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewSaturday.setTextColor(getResources().getColor(R.color.main));
                break;
            case 7:
                textViewSunday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewMonday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewTuesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewWednesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewThursday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewFriday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewSaturday.setTextColor(getResources().getColor(R.color.finish_week_color));
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onDown(MotionEvent e) {

        // Only onFling acts; these gesture callbacks report the event as not consumed.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * 根据当前周号调整年、月以及当月的周数
     */
    public static void getCurrent() {
        // Past the month's last week: move to week 1 of the next month, wrapping December to
        // January of the next year, and recount its weeks.
        if (currentWeek > currentNum) {
            if (currentMonth + 1 <= 12) {
                currentMonth = currentMonth + 1;
            } else {
                currentMonth = 1;
                currentYear = currentYear + 1;
            }
            currentWeek = 1;
            currentNum = getWeeksOfMonth(currentYear, currentMonth);

        } else if (currentWeek == currentNum) {
            // On the last week, a last day other than weekday 6 also moves the view to week 1 of
            // the next month; with 6 the view stays.
            if (getLastDayOfWeek(currentYear, currentMonth) != 6) {
                if (currentMonth + 1 <= 12) {
                    currentMonth = currentMonth + 1;
                } else {
                    currentMonth = 1;
                    currentYear = currentYear + 1;
                }
                currentWeek = 1;
                currentNum = getWeeksOfMonth(currentYear, currentMonth);
            }
        } else if (currentWeek < 1) {
            // Below week 1: step back one month, wrapping January to December of the previous
            // year.
            if (currentMonth - 1 >= 1) {
                currentMonth = currentMonth - 1;
            } else {
                currentMonth = 12;
                currentYear = currentYear - 1;
            }

            // January wraps to December of the previous year. Its last week is week 1 of this
            // month unless the month ends on a Saturday.
            currentNum = getWeeksOfMonth(currentYear, currentMonth);
            // For example, a previous month of 5 weeks whose last day is not weekday 6 resumes at
            // week 5 - 1 = 4.
            currentWeek = getLastDayOfWeek(currentYear, currentMonth) == 6 ? currentNum : currentNum - 1;
        }
    }

    /**
     * Turns a horizontal fling of more than 80 pixels into a week change, but only while the
     * isFling field is set and MainScreen.flag is -1. Left swipes go forward; right swipes go back
     * unless the selected date lies before todayZero. Returns true only when the week changed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Local result flag, separate from the isFling field that gates swiping.
        boolean isFling = false;
        int gvFlag = 0;         // 每次添加gridview到viewflipper中时给的标记
        XLog.d("NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN  "+this.isFling);

        if (e1.getX() - e2.getX() > 80.0F && this.isFling && MainScreen.flag == -1) {
            // 向左滑动，显示下一周
            addGridView();
            // The week moves forward, then getCurrent rolls it into the next month once it passes
            // currentNum.
            currentWeek++;
            getCurrent();
            if (weekPostion == currentWeek && month_c == dateAdapter.getCurrentMonth(selectPostion)) {
                setSeclection(currentWeekPostion);
            } else {
                setSeclection(7);
            }

            // Left swipes keep selectPostion, so the same weekday column stays selected in the new
            // week.
            dateAdapter = new FutureDateAdapter(activity, activity.getResources(), currentYear, currentMonth,
                    currentWeek, currentNum, selectPostion, currentWeek == 1,
                    String.valueOf(year_c) + String.valueOf(month_c) + String.valueOf(day_c));

            dayNumbers = dateAdapter.getDayNumbers();
            gridView.setAdapter(dateAdapter);

            tvDate.setText(dateAdapter.getCurrentYear(selectPostion) + "年"
                    + dateAdapter.getCurrentMonth(selectPostion) + "月" + dayNumbers[selectPostion] + "日");

            // gvFlag starts at 0 on every call, so the new grid goes in at index 1 behind the
            // shown one before showNext and the removal of index 0.
            gvFlag++;
            flipper2.addView(gridView, gvFlag);
            dateAdapter.setSeclection(selectPostion);

            this.flipper2.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_in));
            this.flipper2.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_out));
            this.flipper2.showNext();
            flipper2.removeViewAt(0);

            // The selected column now names a day in the new week, so the list is fetched for that
            // day.
            syncData();

            isFling = true;

        } else if (e1.getX() - e2.getX() < -80.0F && this.isFling && MainScreen.flag == -1) {

            //不能向前滑动时，让其不向前滑动
            String str =
                    dateAdapter.getCurrentYear(selectPostion) + "-" + dateAdapter.getCurrentMonth(selectPostion) + "-"
                            + dayNumbers[selectPostion];

            todayZero.setTime(todayZero.getTime());

            // The check uses the date at the selected column through DateUtil.StrToDelayponeDate;
            // before todayZero the swipe returns false with nothing changed.
            Date transferDate = DateUtil.StrToDelayponeDate(str);
            if (transferDate.before(todayZero)) {
                return false;
            }

            // 向右滑动，显示上一周
            addGridView();
            currentWeek--;
            getCurrent();
            if (weekPostion == currentWeek && month_c == dateAdapter.getCurrentMonth(selectPostion)) {
                setSeclection(currentWeekPostion);
            } else {
                setSeclection(7);
            }

            // The earlier week is built with selection 0, then its selection moves to
            // currentWeekPostion, the start date's column, which also feeds the date label.
            dateAdapter = new FutureDateAdapter(activity, activity.getResources(), currentYear, currentMonth,
                    currentWeek, currentNum, 0, currentWeek == 1,
                    String.valueOf(year_c) + String.valueOf(month_c) + String.valueOf(day_c));

            dayNumbers = dateAdapter.getDayNumbers();
            gridView.setAdapter(dateAdapter);

            tvDate.setText(dateAdapter.getCurrentYear(selectPostion) + "年"
                    + dateAdapter.getCurrentMonth(selectPostion) + "月" + dayNumbers[currentWeekPostion] + "日");

            XLog.d("aaaaa" + dateAdapter.getCurrentYear(selectPostion) + "年"
                    + dateAdapter.getCurrentMonth(selectPostion) + "月" + dayNumbers[currentWeekPostion] + "日");

            gvFlag++;
            flipper2.addView(gridView, gvFlag);
            dateAdapter.setSeclection(currentWeekPostion);

            this.flipper2.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_right_in));
            this.flipper2.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_right_out));
            this.flipper2.showPrevious();
            flipper2.removeViewAt(0);

            // Syncs the selection with the adapter, so the following syncData fetches the day at
            // the start date's column.
            selectPostion = currentWeekPostion;
            syncData();
            isFling = true;

        }
        return isFling;
    }

}
