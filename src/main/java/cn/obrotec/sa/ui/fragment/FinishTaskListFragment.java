/*
 * Shows the user's finished tasks for one chosen day, with a one-week date strip above the list.
 * newInstance must run first: it fills the static calendar state (today's year, month, day, week
 * of month and the SpecialCalendar helper) that the strip adapter and the static week helpers
 * read. Picking a day or swiping to another week calls syncData, which asks the remote service for
 * that day's tasks. LoadCallback parses the reply on a worker thread, replaces the stored tasks,
 * saves any new customers and broadcasts an action that the fragment's own receiver answers by
 * re-reading local storage. The list adapter is only fed from local storage, through
 * showDataAsyncTask.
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
import cn.obrotec.sa.dao.FinishTask;
import cn.obrotec.sa.dto.contact.FinishTaskDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.RetouchTaskRemoteService;
import cn.obrotec.sa.service.contact.FinishTaskService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.adapter.FinishDateAdapter;
import cn.obrotec.sa.ui.adapter.FinishTaskListAdapter;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * The fragment itself is the pull-to-refresh listener, the gesture listener and, with an empty
 * body, the click listener. Swipes reach it both from the host activity's touch hook and from the
 * grid's own touch listener.
 */
public class FinishTaskListFragment extends StateFragment implements XListView.IXListViewListener,View.OnClickListener,GestureDetector.OnGestureListener{
   /**
    * Action of the broadcast that LoadCallback sends after each sync attempt, whether it succeeded
    * or failed; the receiver registered in initData answers it by reloading the list from local
    * storage.
    */
   public static String FINISH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH = "finish_task_list_fragment_action_ui_refresh";
	private XListView listView;
	private TextView textViewCount;
	private List<FinishTask>items;
	private FinishTaskListAdapter adapter;
	Activity activity;
	/**
	 * Midnight of the day the class was initialised. Being static, it is computed once and does
	 * not advance while the process lives, yet picked dates are checked against it.
	 */
	private static Date todayZero = DateUtil.getTodayZero();
	
	/**
	 * Every request and every local read asks for page 0 with this many rows, so no further pages
	 * are ever requested.
	 */
	private int PAGE_SIZE=2000;
	
	/**
	 * Swipes only change the week while this flag is true; it starts false, so the host has to set
	 * it before week swiping works.
	 */
	public void setIsFling(boolean isFling) {
		FinishTaskListFragment.this.isFling = isFling;
	}
	
	// adapter 
	private FinishDateAdapter dateAdapter;
	/** 当前年 */
	private static int currentYear;
	/** 当前月 */
	private static int currentMonth;
	/** 当前日 */
	private static int currentDay;
	/** 当前是月的第几周 */
	private static int currentWeek;
	/** 当前月的总周数 **/
	private static int currentNum;
	private static boolean isStart;
	
	/**
	 * Today's week of month after newInstance normalised it; compared with currentWeek to decide
	 * whether today's weekday header is highlighted.
	 */
	private static int weekPostion = 0;
	
	private static String TAG = "ZzL";
	
	/**
	 * Grid column of today, stored in initView; a left swipe preselects this same column in the
	 * new week.
	 */
	private int currentWeekPostion = 0;
	
	/** 当前的年,月,周,日 **/
	private static int year_c = 0;
	private static int month_c = 0;
	private static int day_c = 0;
	private static int week_c = 0;
	private static int week_num = 0;
	/** 当前日期的字符串格式 */
	private static String currentDate = "";
	/** 当前是月的第几周 */
	private static int jumpWeek = 0;
	/** 当前月 */
	private static int jumpMonth =0;
	/** 当前年 */
	private static int jumpYear = 0;
	/** 31， 30 or 28,29 */
	private static int daysOfMonth = 0;
	/** 1 - 7 */
	private static int dayOfWeek = 0;
	/** 当前月有几周 */
	private static int weeksOfMonth = 0;
	
	/**
	 * Created in newInstance; every static week helper below dereferences it, so they all need
	 * newInstance to have run first.
	 */
	private static SpecialCalendar sc = null;
	
	private static boolean isLeapyear = false;
	
	/** GridView引用*/
	private ViewFlipper flipper1 = null;
	private GridView gridView = null;
	private GestureDetector gestureDetector = null;
	
	/**
	 * Column selected in the shown week. loadData reads year and month from the adapter at this
	 * position and the day from dayNumbers at it, so both must come from the same adapter.
	 */
	private static int selectPostion = 0;
	
	// 日期数组
	private static String[] dayNumbers=new String[7];
	
	@InjectView(R.id.text_view_finish_task_list_fragment_sun)
	private TextView textViewSunday;

	@InjectView(R.id.text_view_finish_task_list_fragment_mon)
	private TextView textViewMonday;

	@InjectView(R.id.text_view_finish_task_list_fragment_tues)
	private TextView textViewTuesday;

	@InjectView(R.id.text_view_finish_task_list_fragment_wed)
	private TextView textViewWednesday;

	@InjectView(R.id.text_view_finish_task_list_fragment_thur)
	private TextView textViewThursday;

	@InjectView(R.id.text_view_finish_task_list_fragment_fri)
	private TextView textViewFriday;

	@InjectView(R.id.text_view_finish_task_list_fragment_sat)
	private TextView textViewSaturday;
	
	/**
	 * Static, so it refers to the date label of whichever fragment last ran initView.
	 */
	private static TextView tvDate;
	
	
	
	/**
	 * Creates the fragment and recomputes the shared static calendar state from todayZero; every
	 * instance shares these fields, so another call overwrites them for any fragment still alive.
	 */
	public static FinishTaskListFragment newInstance(TextView textViewCount) {
		FinishTaskListFragment fragment = new FinishTaskListFragment();
		fragment.setTextViewCount(textViewCount);
		// The SDF_YMD output is split on "-" and parts 0, 1 and 2 are read as year, month and day.
		currentDate = Constants.SDF_YMD.format(todayZero);
			year_c = Integer.parseInt(currentDate.split("-")[0]);
			month_c = Integer.parseInt(currentDate.split("-")[1]);
			day_c = Integer.parseInt(currentDate.split("-")[2]);
			currentYear = year_c;
			currentMonth = month_c;
			currentDay = day_c;
			sc = new SpecialCalendar();
			// getCalendar must come before the no-argument getWeeksOfMonth, which reads the
			// daysOfMonth and dayOfWeek it sets.
			getCalendar(year_c, month_c);
			week_num = getWeeksOfMonth();
			currentNum = week_num;
			// Week of month for today, with weeks running Sunday to Saturday. When dayOfWeek is 7
			// the first week starts on day 1; otherwise it holds 7 - dayOfWeek days and the rest
			// are counted in full weeks after it. With dayOfWeek 3, days 1 to 4 are week 1; day 11
			// gives (11 - 4) % 7 == 0, so 7 / 7 + 1 = 2; day 12 gives 8 / 7 + 2 = 3.
			if(dayOfWeek == 7){
				week_c = (day_c - 1) / 7  + 1;
			}else{
				if(day_c <= 7 - dayOfWeek){
					week_c = 1;
				}else{
					if((day_c - (7 - dayOfWeek)) % 7 == 0){
						week_c = (day_c - (7 - dayOfWeek)) / 7 + 1;
					}else{
						week_c = (day_c - (7 - dayOfWeek)) / 7 + 2;
					}
				}
			}
			currentWeek = week_c;
			// If today lies in a last week and the month does not end on a Saturday, getCurrent
			// moves currentWeek to week 1 of the next month, where that partial week is shown.
			getCurrent();
			// weekPostion keeps today's normalised week; later swipes change only currentWeek.
			weekPostion=currentWeek; 
			return fragment;
	}

	/**
	 * GridView飞（左，右）的监听
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// activity is kept for the adapters, the fling handler and unregistering the receiver in
		// onDestroy; the host must be a MainScreen because of the cast below.
		activity = getActivity();
		gestureDetector = new GestureDetector(activity, this);
		 
		// Forwards every touch the host activity reports to the gesture detector, so a fling
		// anywhere it reports can change the week, not only one on the grid.
		listener = new MainScreen.MyTouchListener() {
			
			@Override
			public void onTouchEvent(MotionEvent event) {
				gestureDetector.onTouchEvent(event);
			}

		};
        
        ((MainScreen) activity).registerMyTouchListener(listener);
		super.onActivityCreated(savedInstanceState);
	}
	
	public List<FinishTask> getItems() {
		return items;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getContentView() {
		return R.layout.finish_task_list_fragment;
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		listView = (XListView) view.findViewById(R.id.list_view_finish_task_list_fragment);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		textViewCount = (TextView) view.findViewById(R.id.text_view_finish_task_fragment_count_);
		 //当前日期
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvDate.setText(year_c + "年"  + month_c + "月"  + day_c + "日");
        
        flipper1 = (ViewFlipper) view.findViewById(R.id.flipper1);
        // Built from the static state that newInstance set, so newInstance must have run before
        // the view is created.
        dateAdapter = new FinishDateAdapter(getActivity(),
                    getActivity().getResources(), currentYear, currentMonth,currentWeek,currentNum,selectPostion,currentWeek == 1,
                    String.valueOf(year_c) + String.valueOf(month_c) + String.valueOf(day_c));
      
        // addGridView must run before the adapter is attached, since it creates the gridView used
        // on the next lines.
        addGridView();
        // dayNumbers must be read again whenever dateAdapter is replaced, because the day part of
        // every requested date comes from this array.
        dayNumbers = dateAdapter.getDayNumbers();
       
        gridView.setAdapter(dateAdapter);
		// The first selection is today's position in the strip; it is also stored as
		// currentWeekPostion for later swipes.
		selectPostion = dateAdapter.getTodayPosition();
        gridView.setSelection(selectPostion);
        flipper1.addView(gridView, 0);
		
		// Highlights the weekday header that matches today's column.
		setSeclection(selectPostion);
		currentWeekPostion = selectPostion;
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// Posting defers the switch to the loading view to a later pass of the message loop
		// instead of doing it inside initData.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				dismissResultView();
				showLoadingView();
			}
		});
		// State 0 reads local storage first and, from onFinally, starts a server sync for the
		// selected day.
		showDataAsyncTask(0).execute();
		
		IntentFilter uiRefreshIntent = new IntentFilter();
		uiRefreshIntent.addAction(FINISH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
		// Registered on the activity and unregistered in onDestroy through the activity field;
		// LoadCallback sends the broadcast through the application context.
		getActivity().registerReceiver(uiRefreshReceiver, uiRefreshIntent);
	}
	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		activity.unregisterReceiver(uiRefreshReceiver);
	}

	/**
	 * Requests finished tasks for the selected day. type is 0 for the first load or a retry button
	 * (which shows the loading view first), 1 for pull-to-refresh, 2 for load-more and 3 for a
	 * sync after a date change; on failure LoadCallback reuses it as the state of the local
	 * reload.
	 */
	private void loadData(int type) {
		if(type==0)
		{
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					dismissResultView();
					showLoadingView();
					UIUtil.dismissLoadingDialog();
				}
			});
		}
		// The date is year, month and day joined by "-" with no zero padding, taken from the
		// adapter at selectPostion and from dayNumbers at the same index.
		RetouchTaskRemoteService.getInstance().finishTasks(0,  PAGE_SIZE, 3, String.valueOf(dateAdapter.getCurrentYear(selectPostion)) + "-" + String.valueOf(dateAdapter.getCurrentMonth(selectPostion))+"-" + String.valueOf(dayNumbers[selectPostion]), new LoadCallback(type));
		XLog.d("jdoe  "+String.valueOf(dateAdapter.getCurrentYear(selectPostion)) + "-" + String.valueOf(dateAdapter.getCurrentMonth(selectPostion))+"-" + String.valueOf(dayNumbers[selectPostion]));
	}
	
	/**
	 * Used after each date change; type 3 shows no loading view first, but lets an empty or failed
	 * reload show the retry views.
	 */
	public void syncData() {
		loadData(3);
	}
	
	/**
	 * Reloads from local storage only; state 5 matches none of the special cases, so no empty or
	 * error view appears and no server request follows.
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
		// Pull-to-refresh fetches the selected day from the server again.
		loadData(1);
	}
	

	@Override
	public void onLoadMore() {
		loadData(2);

	}
	
	/**
	 * Ends the loading dialog and both list indicators once a load path finishes.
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
	 * Builds a task that reads the user's own finished tasks from local storage and shows them.
	 * state chooses the extras: 3 shows the no-data or error view with a retry that calls
	 * loadData(0), 0 chains a server sync in onFinally, and other values only refresh the list and
	 * count.
	 */
	private SafeAsyncTask<String> showDataAsyncTask(final int state){
		SafeAsyncTask<String>showDataAsyncTask = new SafeAsyncTask<String>() {
			
			private List<FinishTask> loaded;
			
			@Override
			public String call() throws Exception {
					// The rows reach onSuccess through the loaded field; the returned string is
					// not used.
					loaded = FinishTaskService.getInstance().listOwn(0, PAGE_SIZE).getData();
					return "";
			}
			
			@Override
			protected void onSuccess(final String t) throws Exception {
				super.onSuccess(t);
				items = loaded;
			
				// An empty result shows the no-data view only for state 3; in other states the
				// current result view is left as it is.
				if(items == null || items.size() == 0){
					if(state == 3){
						showNoDataView(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								loadData(0);
							}
						});
					}
				}else {
					dismissResultView();
				}
				
				// The adapter is created on the first successful load and only refreshed after
				// that.
				if(adapter == null){
					adapter = new FinishTaskListAdapter(activity, items);
					listView.setAdapter(adapter);
				}else {
					adapter.refreshList(items);
					adapter.notifyDataSetChanged();
				}
				// The count label reads, for 12 tasks, "共12个"; it is hidden when the list is
				// empty.
				if(items.size()!= 0){
					textViewCount.setVisibility(View.VISIBLE);
					textViewCount.setText(Html.fromHtml("共" + items.size() + "个"));
				}else {
					textViewCount.setVisibility(View.GONE);
				}
				
			}
			
			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				
					if(state == 3){
						showErrorView(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								loadData(0);
							}
						});
					}
			}
			
			// Runs after success or failure. For state 0 it starts the server sync; the notice
			// that local data is empty and a server sync is running is shown after
			// dismissLoadingView, so it stays up while the request runs.
			@Override
			protected void onFinally() throws RuntimeException {
				UIUtil.dismissLoadingDialog();
				dismissLoadingView();
				
				if(state == 0){
					loadData(3);				
					if(items == null || items.size() == 0)
					{
						showLoadingView("本地数据为空，从服务器同步中");
					}
				} 
			}
		};
		return showDataAsyncTask;
	}
	
	/**
	 * Handles the finished-task request. On success the JSON and storage work runs on a new
	 * background-priority thread, and the UI only learns the outcome through the refresh
	 * broadcast.
	 */
	class LoadCallback extends AsyncCallBack<Response<String>>{
		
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
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					try{
						Type listType = new TypeToken<Page<FinishTaskDTO>>(){}.getType();
						// response.getData() is a JSON string parsed with the shared Gson into a
						// Page of DTOs; a null page or empty data list takes the else branch.
						Page<FinishTaskDTO> page = Constants.GSON_SDF.fromJson(response.getData(), listType);
						List<FinishTask> itemsNew = new ArrayList<FinishTask>();
						if(page != null && page.getData() != null && page.getData().size() > 0){
							List<Customer >customerNewList = new ArrayList<Customer>();
							Map<String, Customer>customerNewMap = new HashMap<String, Customer>();
							for (FinishTaskDTO finishTaskDTO : page.getData()) {
								// Tasks whose customer is missing or has an empty id are dropped
								// and never stored.
								if(finishTaskDTO.getCustomer() != null && finishTaskDTO.getCustomer().getId() != null
										&& !"".equals(finishTaskDTO.getCustomer().getId())){
									FinishTask finishTask = finishTaskDTO.toFinishTask();
									itemsNew.add(finishTask);
									
									// The customer is looked up first in local storage by remote
									// id and sale event, then among customers already created from
									// this page, so a customer shared by several tasks is created
									// only once.
									Customer customer = CustomerService.getInstance().getByRemoteIdOwn(finishTaskDTO.getCustomer().getId(), finishTaskDTO.getCustomer().getSaleEventId());
									if(customer == null){
										customer = customerNewMap.get(finishTask.getRemoteCustomerId());
									}
									if(customer == null){
										customer = finishTaskDTO.getCustomer().toCustomer();
										// A new customer with no consultant is assigned to the
										// current user.
										if(StringUtil.isEmpty(customer.getConsultantId())){
											customer.setConsultantId(App.getUser_2().getId());
											customer.setConsultant(App.getUser_2().getName());
										}
										customerNewList.add(customer);
										customerNewMap.put(customer.getRemoteId(), customer);
									}
									finishTask.setCustomer(customer);
								}
							}
							
							// New customers are saved in one batch before any task is stored.
							if(customerNewList != null && customerNewList.size() > 0){
								CustomerService.getInstance().saveLists(customerNewList);
							}
							
							// Tasks whose customer id is still null get their customer set again
							// from the batch map, now that the new customers have been saved.
							for(FinishTask finishTask : itemsNew){
								if(finishTask.getCustomerId() == null){
								finishTask.setCustomer(customerNewMap.get(finishTask.getRemoteCustomerId()));
								}
							}
							
							// deleteOwn runs before the save, so the stored tasks are replaced by
							// this response instead of being added to.
							FinishTaskService.getInstance().deleteOwn();
							FinishTaskService.getInstance().saveLists(itemsNew);
							setItemsOnMainThread(itemsNew);
							
						}else{
							// With no data for the day, the stored tasks are cleared and whatever
							// listOwn then returns becomes items.
							FinishTaskService.getInstance().deleteOwn();
							setItemsOnMainThread(FinishTaskService.getInstance().listOwn(0, PAGE_SIZE).getData());
						}
						// Sent in both branches; the catch block sends the same action with
						// key_state set to value_state_error, so the receiver can end the loading
						// state on an exception too.
						Intent intentRefresh = new Intent();
						intentRefresh.setAction(FINISH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
						App.getApp().sendBroadcast(intentRefresh);
					}catch(Exception e){
						XLog.d("已完成任务刷新同步失败"+ e.getMessage());
						Intent intentRefresh = new Intent();
						intentRefresh.putExtra("key_state", "value_state_error");
						intentRefresh.setAction(FINISH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
						App.getApp().sendBroadcast(intentRefresh);
					}
				}
			}).start();
			
		}
		
		/**
		 * On a request failure the message is shown and local data is reloaded with the original
		 * type; for type 0 that reload starts one more sync, of type 3, from onFinally.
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
	 * Runs on the main thread for each refresh broadcast: shows a network toast when the error
	 * flag is set, then reloads from local storage with state 3 so an empty day shows the no-data
	 * view.
	 */
	private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dismissLoadingView();
			if("value_state_error".equals(intent.getStringExtra("key_state"))){
				UIUtil.toastLong("请检查网络连接");
			}
			showDataAsyncTask(3).execute();
			onRefreshComplete();
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("finishTaskListFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("finishTaskListFragment");
		// jumpWeek is reset to 0 each time the fragment pauses.
		jumpWeek=0;
	}

	@Override
	public void onClick(View v) {

	}
	
	/**
	 * Weeks a month spans in a Sunday-first grid: the cells before the 1st (dayFirst, or none when
	 * it is 7) are added to the day count and the total is rounded up to whole weeks. A 31-day
	 * month with dayFirst 3 needs 34 cells; 34 / 7 = 4 with a remainder, so 5 weeks. It also
	 * overwrites the static weeksOfMonth.
	 */
	public static int getWeeksOfMonth(int year, int month){
		/** 上月占位多少 天 **/
		int preMonthRelax = 0;
		/** 每月1号周几 */
		int dayFirst = getWhichDayOfWeek(year,month);
		/** 当月多少天 31， 30 or 28,29 */
		int days = sc.getDaysOfMonth(sc.isLeapYear(year), month);
		
		if(dayFirst != 7){//1号不是周日
			preMonthRelax = dayFirst;
		}
		
		if((days + preMonthRelax) % 7 == 0){
			weeksOfMonth = (days + preMonthRelax) / 7;
		}else{
			weeksOfMonth = (days + preMonthRelax) / 7 + 1;
		}
		
		return weeksOfMonth;
	}
	
	public static int getWhichDayOfWeek(int year, int month){
		return sc.getWeekdayOfMonth(year,month);
	}
	
	/**
	 * Passes the month's length so the calendar returns the weekday of the last day; getCurrent
	 * treats 6 as a month ending on a Saturday.
	 */
	public static int getLastDayOfWeek(int year,int month){
		return sc.getWeekDayOfLastMonth(year,month,sc.getDaysOfMonth(sc.isLeapYear(year), month));
	}
	
	/**
	 * Fills isLeapyear, daysOfMonth and dayOfWeek for one month; the no-argument getWeeksOfMonth
	 * relies on them.
	 */
	public static void getCalendar(int year,int month){
		isLeapyear = sc.isLeapYear(year);
		daysOfMonth = sc.getDaysOfMonth(isLeapyear, month);
		dayOfWeek = sc.getWeekdayOfMonth(year,month);
	}
	
	/**
	 * Same rounding as the two-argument version, but from the fields getCalendar set: a 28-day
	 * month whose dayOfWeek is 7 gives 28 % 7 == 0, so 4 weeks.
	 */
	public static int getWeeksOfMonth(){
		/** 上月占位多少 天 **/
		int preMonthRelax = 0;
		if(dayOfWeek != 7){//1号不是周日
			preMonthRelax = dayOfWeek;
		}
		if((daysOfMonth + preMonthRelax) % 7 == 0){
			weeksOfMonth = (daysOfMonth + preMonthRelax) / 7;
		}else{
			weeksOfMonth = (daysOfMonth + preMonthRelax) / 7 + 1;
		}
		return weeksOfMonth;
	}
	
	
	/**
	 * items is only replaced on the main thread; the worker thread in LoadCallback hands its list
	 * over through this post.
	 */
	private void setItemsOnMainThread(final List<FinishTask> newItems) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				items = newItems;
			}
		});
	}
	
	/**
	 * 创建显示一周日期的GridView
	 */
	private void addGridView() {
		// Creates a fresh seven-column grid for one week and stores it in gridView, dropping the
		// reference to the previous one; callers then attach an adapter and add it to the flipper.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView = new GridView(getActivity());
		gridView.setNumColumns(7);
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(1);
		gridView.setHorizontalSpacing(1);
		// The grid passes its touches to the gesture detector and consumes one only when the
		// detector reports it handled, which in this class only onFling can do.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// A tap first updates the header highlight: today's column if the shown week is
				// today's week in today's month, otherwise no header at all. A date after today is
				// refused with a toast and the selection stays; any other date becomes the
				// selection, updates the label and syncs that day.
				Log.i(TAG, "day:" + dayNumbers[position]);
				
				// 选择跳转页面下显示当周，其余显示，其余显示7
				if(weekPostion == currentWeek && month_c == dateAdapter.getCurrentMonth(selectPostion)){
					setSeclection(currentWeekPostion);
				} else{
					setSeclection(7);
				}
				
				// Same hyphen format that loadData sends; DateUtil.StrToDate turns it into a Date
				// to compare with todayZero.
				String dateString=String.valueOf(dateAdapter.getCurrentYear(position))+"-"+ String.valueOf(dateAdapter.getCurrentMonth(position))+"-"+ String.valueOf(dayNumbers[position]);
				Date transferDate = DateUtil.StrToDate(dateString);
				XLog.d("zzzzzzzzzzzzzzzzzzzzzzzzzzzz  "+dateString + "  Long  " + transferDate.getTime());
				if(transferDate.after(todayZero)){
					UIUtil.toastLong("不能选择今日之后的日期！");
				}else{
					
					selectPostion=position;
					dateAdapter.setSeclection(position);
					dateAdapter.notifyDataSetChanged();
					tvDate.setText(String.valueOf(dateAdapter.getCurrentYear(selectPostion)) + "年"  + String.valueOf(dateAdapter.getCurrentMonth(selectPostion)) + "月"  + String.valueOf(dayNumbers[position]) + "日");
					syncData();
				}
			}
		});
		gridView.setLayoutParams(params);
	}
	
	/**
	 * 选中某个位置的要换颜色等操作
	 * @param position
	 */
	public void setSeclection(int position){
		// Positions 0 to 6 show the header from Sunday to Saturday in the main color and reset the
		// other six; 7 resets all seven; any other value changes nothing.
		switch(position){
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
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	
	/**
	 * Normalises currentWeek after a step of one week. Past the month it moves to week 1 of the
	 * next month; on the last week it does the same unless the month ends on a Saturday, because
	 * that partial week is shown as the next month's week 1; below 1 it moves to the previous
	 * month. The year wraps at months 12 and 1, and currentNum is recomputed whenever the month
	 * changes.
	 */
	public static void getCurrent(){
		if(currentWeek > currentNum){// 跳到下一月
			if(currentMonth + 1 <= 12){
				currentMonth++;
			}else{
				currentMonth = 1;
				currentYear++;
			}
			currentWeek = 1;
			currentNum = getWeeksOfMonth(currentYear, currentMonth);
		}else if(currentWeek == currentNum){
			if(getLastDayOfWeek(currentYear,currentMonth) != 6){// 最后一天不是周六
				if(currentMonth + 1 <= 12){
					currentMonth++;
				}else{
					currentMonth = 1;
					currentYear++;
				}
				currentWeek = 1;
				currentNum = getWeeksOfMonth(currentYear, currentMonth);
			}
		}else if(currentWeek < 1){// 跳到上一月
			if(currentMonth - 1 >= 1){
				currentMonth--;
			}else{
				currentMonth = 12;
				currentYear--;
			}
			currentNum = getWeeksOfMonth(currentYear, currentMonth);
			// The last week is week 1 of this month unless the month ends on a Saturday.
			currentWeek = getLastDayOfWeek(currentYear, currentMonth) == 6 ? currentNum : currentNum - 1;
		}
	}
	
	/**
	 * Set through setIsFling; onFling ignores swipes while it is false.
	 */
	private boolean isFling = false;
	/**
	 * Registered with MainScreen in onActivityCreated to receive the activity's touch events.
	 */
	MainScreen.MyTouchListener listener;
	/**
	 * 
	 * 飞
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// gvFlag starts at 0 on each call, so the new grid is always added at index 1, after the
		// shown grid at index 0.
		int gvFlag = 0;
		XLog.d("NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN  "+isFling);
		boolean flag=true;
		// A left swipe of more than 80 pixels moves to the next week, but only while isFling is
		// true and MainScreen.flag is -1; the right swipe below uses the same gates.
		if (e1.getX() - e2.getX() > 80 && isFling &&  MainScreen.flag==-1) {
            //向左手势  
            addGridView();
            // The week state is saved before stepping so that a refused week can be put back.
            int prevYear = currentYear, prevMonth = currentMonth, prevWeek = currentWeek, prevNum = currentNum;
            currentWeek++;
            getCurrent();
            //日期合法效验
            String dateString=String.valueOf(dateAdapter.getCurrentYear(selectPostion))+"-"+ String.valueOf(dateAdapter.getCurrentMonth(selectPostion))+"-"+ String.valueOf(dayNumbers[currentWeekPostion]);
            // A week whose selected day would fall after today is refused. The week, month and
            // year are restored and nothing else changes.
            Date transferDate = DateUtil.StrToPostponeDate(dateString);
			if(transferDate.after(todayZero)){
				currentYear = prevYear;
				currentMonth = prevMonth;
				currentWeek = prevWeek;
				currentNum = prevNum;
				flag=false;
			} else{
				// 选择跳转页面下显示当周，其余显示，其余显示7
				if(weekPostion == currentWeek && month_c == dateAdapter.getCurrentMonth(selectPostion)){
					// The header check reads the previous week's adapter, because dateAdapter is
					// only replaced a few lines below.
					setSeclection(currentWeekPostion);
				} else{
					setSeclection(7);
				}
				// The new week opens on the same weekday column as today.
				selectPostion = currentWeekPostion;
				dateAdapter = new FinishDateAdapter(activity,
						activity.getResources(), currentYear, currentMonth,currentWeek,currentNum,selectPostion,currentWeek == 1,
						String.valueOf(year_c) + String.valueOf(month_c) + String.valueOf(day_c));
				dayNumbers = dateAdapter.getDayNumbers();
				gridView.setAdapter(dateAdapter);
				tvDate.setText(String.valueOf(dateAdapter.getCurrentYear(selectPostion)) + "年"  + String.valueOf(dateAdapter.getCurrentMonth(selectPostion)) + "月"  + String.valueOf(dayNumbers[currentWeekPostion]) + "日");
				gvFlag++;
				// The new grid is placed after the shown one, showNext animates to it, and
				// removing index 0 leaves the flipper holding a single grid again.
				flipper1.addView(gridView, gvFlag);
				dateAdapter.setSeclection(currentWeekPostion);
				flipper1.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_in));
				flipper1.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_out));
				flipper1.showNext();
				flipper1.removeViewAt(0);
				// Loads the finished tasks for the newly selected day.
				syncData();
			}
        } else if (e1.getX() - e2.getX() < -80 && isFling &&  MainScreen.flag==-1) {
        	//向右手势  
            addGridView();
            // No future-date check is made on this path before the week is stepped back.
            currentWeek--;
            getCurrent();
            // 选择跳转页面下显示当周，其余显示，其余显示7
			if(weekPostion == currentWeek && month_c == dateAdapter.getCurrentMonth(selectPostion)){
				setSeclection(currentWeekPostion);
			} else{
				setSeclection(7);
			}
            // A swipe to an earlier week always selects that week's Sunday (position 0), which
            // the sync then loads.
            dateAdapter = new FinishDateAdapter(activity,
            		activity.getResources(), currentYear, currentMonth,currentWeek,currentNum,0,currentWeek == 1,
                    String.valueOf(year_c) + String.valueOf(month_c) + String.valueOf(day_c));
            
            dayNumbers = dateAdapter.getDayNumbers();
            gridView.setAdapter(dateAdapter);
            tvDate.setText(String.valueOf(dateAdapter.getCurrentYear(0)) + "年"  + String.valueOf(dateAdapter.getCurrentMonth(0)) + "月"  + String.valueOf(dayNumbers[0]) + "日");
            gvFlag++;
            flipper1.addView(gridView, gvFlag);
            dateAdapter.setSeclection(0);
            flipper1.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_right_in));
            flipper1.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_right_out));
            flipper1.showPrevious();
            flipper1.removeViewAt(0);
            // selectPostion changes only after the header check above, which still read the
            // previous adapter and selection.
            selectPostion = 0;
            syncData();
        } else {
           flag=false;
        }
		// True only when the week changed; the grid's touch listener passes this back as whether
		// the touch was consumed.
		return flag;
	}

	
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
}
