/*
 * Runs the app's main tabbed screen. It first checks the login state. When a user is logged in, it
 * builds the task, customer, dashboard and profile fragments into a tab adapter bound to the radio
 * group, starts the background services and requests public messages and the authenticated user. A
 * MAIN_SCREEN_ACTION_UI_REFRESH broadcast, or a child screen returning result 5, runs
 * syncCustomerAndTask, which resyncs each attached task and customer list. Notification actions on
 * the launch intent or on a new intent jump to the retouch or arrive task list. The static
 * fragment and radio-button fields let selectCustomerFragment and selectTaskFragment switch tabs
 * from elsewhere, but they are set only in initData's logged-in branch.
 */
package cn.obrotec.sa.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.app.service.contact.PhoneFirstAppService;
import cn.obrotec.sa.app.service.contact.PhoneServiceState;
import cn.obrotec.sa.app.service.lead.CustomerAppService;
import cn.obrotec.sa.app.service.lead.HistoryImageAppService;
import cn.obrotec.sa.app.service.lead.VoiceRecordAppService;
import cn.obrotec.sa.dao.PubMsg;
import cn.obrotec.sa.dao.User;
import cn.obrotec.sa.dto.base.UserDTO;
import cn.obrotec.sa.dto.support.PubMsgDTO;
import cn.obrotec.sa.receiver.BootCompletedBroadcastReceiver;
import cn.obrotec.sa.receiver.ScreenListener;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.remote.service.support.FeedbackRemoteService;
import cn.obrotec.sa.remote.service.support.PubMsgRemoteService;
import cn.obrotec.sa.service.base.UserService;
import cn.obrotec.sa.service.support.PubMsgService;
import cn.obrotec.sa.ui.adapter.FragmentTabAdapter;
import cn.obrotec.sa.ui.fragment.ArriveTaskListFragment;
import cn.obrotec.sa.ui.fragment.CustomerFragment;
import cn.obrotec.sa.ui.fragment.CustomerListFragment;
import cn.obrotec.sa.ui.fragment.DashBoardFragment;
import cn.obrotec.sa.ui.fragment.FinishTaskListFragment;
import cn.obrotec.sa.ui.fragment.FutureTaskListFragment;
import cn.obrotec.sa.ui.fragment.MeFragment;
import cn.obrotec.sa.ui.fragment.MeFragmentSecond;
import cn.obrotec.sa.ui.fragment.RetouchTaskListFragment;
import cn.obrotec.sa.ui.fragment.SaleLeadListFragment;
import cn.obrotec.sa.ui.fragment.TaskFragment;
import cn.obrotec.sa.util.FaceConversionUtil;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主界面包括：客户，任务，首页某动，我
 * 
 */
public class MainScreen extends Screen {

	/**
	 * These codes serve as request codes for startActivityForResult and as result codes.
	 * onActivityResult switches on resultCode only, so a child screen triggers an action by
	 * returning 3 or 5 as its result.
	 */
	public static final int RESULT_CODE_ADD_CUSTOMER = 1;
	public static final int RESULT_CODE_EDIT_CUSTOMER = 2;
	public static final int RESULT_CODE_UPLOAD_AVATAR = 3;
	public static final int RESULT_CODE_SYNC_CUSTOMER_AND_TASK = 5;
	public static final int RESULT_CODE_SYNC_SALELEAD_AND_TASK = 6;

	// 选中的页面类型
	public static final int TYPE_FRAGMENT_SELECTED_BOOK_CUSTOMER = 1;
	/**
	 * These values are passed to selectCustomerFragment and selectTaskFragment. The two groups
	 * overlap numerically: 3 and 4 each appear twice. A value therefore has meaning only together
	 * with the method it is passed to.
	 */
	public static final int TYPE_FRAGMENT_SELECTED_VALID_CUSTOMER = 2;
	public static final int TYPE_FRAGMENT_SELECTED_DEAL_CUSTOMER = 3;
	public static final int TYPE_FRAGMENT_SELECTED_LEAD = 3;
	public static final int TYPE_FRAGMENT_SELECTED_LOSE_CUSTOMER = 4;
	public static final int TYPE_FRAGMENT_SELECTED_RETOUCH = 4;

	public static final int TYPE_FRAGMENT_SELECTED_RETOUCH_OUT_DATE = 5;
	

	// 广播
	public static String MAIN_SCREEN_ACTION_UI_REFRESH = "main_screen_action_ui_refresh";

	private RadioGroup radioGroup;
	/**
	 * Static so the static select methods can reach them without an instance. They hold the views
	 * of the MainScreen whose initView ran most recently.
	 */
	public static RadioButton radioButtonCustomer, radioButtonTask;

	/**
	 * Feedback dot, which countDot shows when the server count is above zero and hides otherwise.
	 */
	private TextView textViewDot;

	private DashBoardFragment boardFragment;

	private MeFragment meFragment;
	private MeFragmentSecond meFragmentSecond;

	/**
	 * Null until initData reaches the logged-in branch. dealIntent, syncCustomerAndTask and
	 * selectTaskFragment all dereference it.
	 */
	private static TaskFragment taskFragment;

	private static CustomerFragment customerFragment;

	/**
	 * Stays null when the user is not logged in or when construction throws, which is why
	 * onDestroy wraps its unregister call in a try.
	 */
	private ScreenListener screenListener;

	/**
	 * Registered in initData and unregistered in onDestroy, so a refresh broadcast is handled only
	 * while this activity exists.
	 */
	private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			syncCustomerAndTask();
		}
	};
	
	public static int flag = 1;

	@Override
	protected void initView() {
		setContentView(R.layout.main_screen);
		
		PushAgent.getInstance(MainScreen.this).onAppStart();

		radioGroup = (RadioGroup) findViewById(R.id.main_tab);
		textViewDot = (TextView) findViewById(R.id.image_view_main_screen_logo_dot);
		radioButtonCustomer = (RadioButton) findViewById(R.id.radio_button_main_screen_customer);
		radioButtonTask = (RadioButton) findViewById(R.id.radio_button_main_screen_task);
		
		// Reads FaceConversionUtil's file text on a background thread, so the main thread is not
		// held up during initView.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				FaceConversionUtil.getInstace().getFileText(MainScreen.this);
			}
		}).start();
	}

	@Override
	protected void initData() {
		// Init UI refresh filter.
		IntentFilter uiRefreshIntent = new IntentFilter();
		uiRefreshIntent.addAction(MAIN_SCREEN_ACTION_UI_REFRESH);
		// Registered before the login check so it is registered on every path. onDestroy
		// unregisters it unconditionally, and that call would fail if registration had been
		// skipped.
		registerReceiver(uiRefreshReceiver, uiRefreshIntent);

		// An empty token sends the user to LoginScreen. This activity stays underneath with no
		// fragments created.
		if ("".equals(App.getToken())) {
			startActivity(new Intent(MainScreen.this, LoginScreen.class));
		} else if (App.getUser_2() == null) {
			// A token without a cached user is treated as an invalid session.
			App.logout(false, "用户为空");
		} else {
			umengUpdate();
			taskFragment = TaskFragment.newInstance(this);
			customerFragment = CustomerFragment.newInstance(this);
			meFragment = new MeFragment();
			meFragmentSecond = new MeFragmentSecond();
			boardFragment = new DashBoardFragment();
			// meFragment is constructed but kept out of this list; only onActivityResult uses it.
			// The tabs receive task, customer, dashboard and meFragmentSecond in that order.
			List<Fragment> fragments = new ArrayList<Fragment>();

			fragments.add(taskFragment);
			fragments.add(customerFragment);
			fragments.add(boardFragment);
			fragments.add(meFragmentSecond);

			BootCompletedBroadcastReceiver.initSyncTask(this);
			// The first of several calls to startPhoneAppService; repeat calls start nothing while
			// either phone service is already working.
			startPhoneAppService();
			// 开始同步客户信息
			Intent customerSyncIntent = new Intent(MainScreen.this, CustomerAppService.class);
			customerSyncIntent.setAction("action_main_screen_sync");
			startService(customerSyncIntent);

			// Not stored in a field. Only what its constructor sets up with the fragment list,
			// container id and radio group is used.
			new FragmentTabAdapter(getResources().getDimensionPixelSize(R.dimen.middle_text_size), this, fragments, R.id.frame_layout_main_screen,
					radioGroup);
			// Called after the tab adapter is built, because the runnables it posts check
			// radioGroup and use taskFragment.
			dealIntent();
			
			// Any failure setting up screen-state monitoring is swallowed; the screen keeps
			// working without it.
			try{
				screenListener = new ScreenListener(this);
				// Every screen event (unlock, on, off) re-runs startPhoneAppService, so the phone
				// service is restarted whenever it has stopped.
				screenListener.begin(new ScreenListener.ScreenStateListener() {

					@Override
					public void onUserPresent() {
						startPhoneAppService();
					}

					@Override
					public void onScreenOn() {
						startPhoneAppService();
					}

					@Override
					public void onScreenOff() {
						startPhoneAppService();
					}
				});
			} catch(Exception e){
			}

			// Both requests are asynchronous and are not ordered relative to each other.
			requestPubMsg();
			getAuthUser();
		}
	}

	public void umengUpdate() {
		// Checks run only on Wi-Fi and download full packages rather than deltas.
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.silentUpdate(this);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Only status 0 shows the update dialog; statuses 1 to 3 are ignored.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(MainScreen.this, updateInfo);
					break;
				case 1: // has no update
					break;
				case 2: // none wifi
					break;
				case 3: // time out
					break;
				}
			}

		});
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

			@Override
			public void OnDownloadStart() {

			}

			@Override
			public void OnDownloadUpdate(int progress) {

			}

			@Override
			public void OnDownloadEnd(int result, String file) {
				// Installs from the downloaded file path without checking result.
				UmengUpdateAgent.startInstall(MainScreen.this, new File(file));
			}
		});
	}

	private void startPhoneAppService() {
		// Starts PhoneFirstAppService only when neither the first nor the second phone service
		// reports itself working, so repeated calls do not start duplicates.
		if (!PhoneServiceState.firstPhoneAppServiceIsWorked(this) && !PhoneServiceState.secondPhoneAppServiceIsWorked(this)) {
			Intent phoneFirstIntent = new Intent(this, PhoneFirstAppService.class);
			startService(phoneFirstIntent);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Unregistered unconditionally; see where it is registered in initData.
		unregisterReceiver(uiRefreshReceiver);
		try{
			// screenListener is null if setup failed or the user was not logged in; the resulting
			// exception is caught and ignored.
			screenListener.unregisterListener();
		} catch(Exception e){
			
		}
	}

	/**
	 * Called from initData after the tabs are built and from onNewIntent.
	 */
	private void dealIntent() {
		// onNewIntent calls setIntent first, so this reads the newest intent rather than the one
		// that launched the activity.
		String notifyAction = getIntent().getAction();
		if (notifyAction != null) {
			if (notifyAction.equals("action_notify_retouch")) {
				// The posted runnable runs on a later pass of the main looper, after initData or
				// onNewIntent has returned.
				Handler handler = new Handler();
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Switches the bottom tab to tasks first, then the inner task tab, then
						// reloads the retouch list.
						if (radioGroup.getCheckedRadioButtonId() != R.id.radio_button_main_screen_task) {
							radioGroup.check(R.id.radio_button_main_screen_task);
							((RadioButton) radioGroup.findViewById(R.id.radio_button_main_screen_task)).setChecked(true);
						}
						if (taskFragment.getRadioGroup().getCheckedRadioButtonId() != R.id.radio_button_task_fragment_retouch) {
							((RadioButton) taskFragment.getRadioGroup().findViewById(R.id.radio_button_task_fragment_retouch)).setChecked(true);
						}
						taskFragment.getRetouchTaskListFragment().refreshLocal();
					}
				});
			} else if (notifyAction.equals("action_notify_arrive")) {
				Handler handler = new Handler();
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Same sequence as the retouch branch, but it selects and reloads the
						// arrive list.
						if (radioGroup.getCheckedRadioButtonId() != R.id.radio_button_main_screen_task) {
							radioGroup.check(R.id.radio_button_main_screen_task);
							((RadioButton) radioGroup.findViewById(R.id.radio_button_main_screen_task)).setChecked(true);
						}
						if (taskFragment.getRadioGroup().getCheckedRadioButtonId() != R.id.radio_button_task_fragment_arrive) {
							((RadioButton) taskFragment.getRadioGroup().findViewById(R.id.radio_button_task_fragment_arrive)).setChecked(true);
						}
						taskFragment.getArriveTaskListFragment().refreshLocal();
					}
				});
			}
		}
	}

    /**
     * True during the two-second window after a first back press.
     */
    private boolean isExit;
    @SuppressLint("HandlerLeak")
	Handler exitHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The delayed message 0 closes the double-press window.
			case 0:
				isExit = false;
				break;
			}
		};
	};
	
	@Override
	public void onBackPressed() {
		// The first press shows a toast and schedules a reset after 2000 ms. For example, a second
		// press at 1.5 s goes to the home screen and ends the process, while a press at 2.5 s only
		// shows the toast again.
		if (!isExit) {
			isExit = true;
			UIUtil.toastLong("再按一次退出程序");
			exitHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			// Ends the whole process right after launching the home screen, so any other
			// activities and in-process work stop as well.
			System.exit(0);
		}
	}

	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.image_view_main_screen_logo:
			// Sign-in opens only with a usable connection; otherwise a centered toast explains
			// why.
			if (NetUtil.goodNet()) {
				intent = new Intent(MainScreen.this, SignInRedPacketScreen.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			} else {
				UIUtil.toastCenter("暂无网络连接，不能签到");
			}
			break;
		case R.id.image_button_main_screen_add:
			intent = new Intent(MainScreen.this, CustomerCreateModeScreen.class);
			startActivityForResult(intent, RESULT_CODE_ADD_CUSTOMER);
			break;
		case R.id.image_button_main_screen_search:
			intent = new Intent(MainScreen.this, CustomerSearchListScreen.class);
			// Uses the same request code as add; the request code is not read in onActivityResult
			// anyway.
			startActivityForResult(intent, RESULT_CODE_ADD_CUSTOMER);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode alone. avatarPath stays null when no data intent comes back,
		// and is passed to refreshAvatar as is.
		switch (resultCode) {
		case RESULT_CODE_UPLOAD_AVATAR:
			String avatarPath = null;
			if (data != null) {
				avatarPath = data.getStringExtra("key_image_path");
			}
			meFragment.refreshAvatar(avatarPath);
			break;
		case RESULT_CODE_SYNC_CUSTOMER_AND_TASK:
			// Runs the same resync as a UI-refresh broadcast; execution then falls into the empty
			// default.
			syncCustomerAndTask();
		default:
			;
		}
	}

	/**
	 * 同步任务列表和客户列表
	 */
	private void syncCustomerAndTask() {
		// Each list syncs only if its fragment exists and isAdded, so lists not yet attached are
		// skipped. The loading dialog opened here is not dismissed in this method.
		UIUtil.showLoadingDialog(MainScreen.this);
		// 到店任务列表
		ArriveTaskListFragment arriveTaskListFragment = taskFragment.getArriveTaskListFragment();
		if (arriveTaskListFragment != null && arriveTaskListFragment.isAdded()) {
			arriveTaskListFragment.syncData();
		}
		// 信息任务列表
		SaleLeadListFragment saleLeadListFragment = TaskFragment.getSaleLeadListFragment();
		// Unlike the other task lists, the lead list comes from a static accessor on TaskFragment.
		if (saleLeadListFragment != null && saleLeadListFragment.isAdded()) {
			saleLeadListFragment.syncData();
		}
		// 回访任务列表
		RetouchTaskListFragment retouchTaskListFragment = taskFragment.getRetouchTaskListFragment();
		if (retouchTaskListFragment != null && retouchTaskListFragment.isAdded()) {
			retouchTaskListFragment.syncData();
		}
		// 已完成任务列表
		FinishTaskListFragment finishTaskListFragment = taskFragment.getFinishTaskListFragment();
		if (finishTaskListFragment != null && finishTaskListFragment.isAdded()) {
			finishTaskListFragment.syncData();
		}
		// 未来任务列表
		FutureTaskListFragment futureTaskListFragment = taskFragment.getFutureTaskListFragment();
		if (futureTaskListFragment != null && futureTaskListFragment.isAdded()) {
			futureTaskListFragment.syncData();
		}

		// 有意向
		CustomerListFragment customerListFragmentWilling = customerFragment.getCustomerListFragmentWilling();
		if (customerListFragmentWilling != null && customerListFragmentWilling.isAdded()) {
			customerListFragmentWilling.syncData();
		}
		// Booking customer list, synced under the same attached-only check.
		CustomerListFragment customerListFragmentBooking = customerFragment.getCustomerListFragmentBooking();
		if (customerListFragmentBooking != null && customerListFragmentBooking.isAdded()) {
			customerListFragmentBooking.syncData();
		}

		// 已成交
		CustomerListFragment customerListFragmentDeal = customerFragment.getCustomerListFragmentDeal();
		if (customerListFragmentDeal != null && customerListFragmentDeal.isAdded()) {
			customerListFragmentDeal.syncData();
		}

		// 已流失
		CustomerListFragment customerListFragmentLose = customerFragment.getCustomerListFragmentLose();
		if (customerListFragmentLose != null && customerListFragmentLose.isAdded()) {
			customerListFragmentLose.syncData();
		}

		// Retain customer list, the last one synced.
		CustomerListFragment customerListFragmentRetain = customerFragment.getCustomerListFragmentRetain();
		if (customerListFragmentRetain != null && customerListFragmentRetain.isAdded()) {
			customerListFragmentRetain.syncData();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that dealIntent acts on this new notification.
		setIntent(intent);
		dealIntent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so analytics sessions match the activity's foreground
		// time.
		MobclickAgent.onResume(this);
		XLog.d("onResume");
		// On each resume over Wi-Fi, starts the voice-record and history-image services.
		if (NetUtil.isWifi()) {
			startService(new Intent(this, VoiceRecordAppService.class));
			startService(new Intent(this, HistoryImageAppService.class));
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void requestPubMsg() {
		// On success, every returned message is converted and saved.
		PubMsgRemoteService.getInstance().listNR(0, 0, new AsyncCallBack<Response<Page<PubMsgDTO>>>() {
			@Override
			public void onSuccess(Response<Page<PubMsgDTO>> response) {
				super.onSuccess(response);
				Page<PubMsgDTO> page = response.getData();
				List<PubMsg> items = new ArrayList<PubMsg>();
				for (PubMsgDTO pubMsgDTO : page.getData()) {
					items.add(pubMsgDTO.toPubMsg());
				}
				// Saves all the fetched messages before deciding on the popup.
				PubMsgService.getInstance().saveLists(items);
				long count = page.getTotal();
				// 没有消息时不弹窗
				if (!page.getData().isEmpty()) {
					// Opens the popup only for a non-empty page, passing the first message's id
					// and the page's total count.
					Intent intent = new Intent(MainScreen.this, PubMsgPopWindow.class);
					intent.putExtra("key_pubmsg_id", page.getData().get(0).get_id());
					intent.putExtra("key_pubmsg_count", page.getTotal());
					startActivity(intent);
				}
			};

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Failure only delegates to the base callback; no popup or UI change follows.
				super.onFailure(t, errorNo, strMsg);
			};
		});
	}

	/**
	 * Parses the feedback count string from the server as an integer; a value above zero shows the
	 * dot, and zero or below hides it.
	 */
	private void countDot() {
		FeedbackRemoteService.getInstance().count(new AsyncCallBack<Response<String>>() {
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				String data = response.getData();
				Integer count = Integer.parseInt(data);
				if (count != null) {
					if (count > 0) {
						textViewDot.setVisibility(View.VISIBLE);
					} else {
						textViewDot.setVisibility(View.GONE);
					}
				}
			};

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On failure, closes any loading dialog, toasts the message and hides the dot.
				UIUtil.dismissLoadingDialog();
				UIUtil.toastLong(strMsg);
				textViewDot.setVisibility(View.GONE);
			};
		});
	}

	private void getAuthUser() {
		// State 200 stores the returned user. Any other state logs out and shows the server
		// message. A transport failure logs out without an alert.
		UserRemoteService.getInstance().authUser(new AsyncCallBack<Response<UserDTO>>() {
			@Override
			public void onSuccess(Response<UserDTO> response) {
				super.onSuccess(response);
				UIUtil.dismissLoadingDialog();
				XLog.d("authUser->" + response);
				UserDTO userDTO = response.getData();
				if (response.getState() == 200) {
					setUser(userDTO);
				} else {
					App.logout(false, response.getMessage());
					UIUtil.alert(MainScreen.this, response.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String message) {
				super.onFailure(t, errorNo, message);
				UIUtil.dismissLoadingDialog();
				App.logout(false, message);
			}

		});
	}

	/**
	 * Persists the converted user through UserService, then sets it as App's current user.
	 */
	private void setUser(UserDTO userDTO) {
		User user = userDTO.toUser();
		UserService.getInstance().save(user);
		App.setUser(user);
	}

	public interface MyTouchListener {
		public void onTouchEvent(MotionEvent event);
	}

	/**
	 * dispatchTouchEvent iterates this list directly, so listeners must not register or unregister
	 * from inside onTouchEvent.
	 */
	private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

	/**
	 * Needs customerFragment and radioButtonCustomer to be set. It picks the inner list before
	 * checking the customer tab.
	 */
	public static void selectCustomerFragment(int type) {
		customerFragment.selectCustomerFragment(type);
		radioButtonCustomer.setChecked(true);
	}

	/**
	 * Checks the task tab before selecting the inner task list, the reverse of the customer order.
	 */
	public static void selectTaskFragment(int type) {
		radioButtonTask.setChecked(true);
		taskFragment.selectTaskFragment(type);
	}

	/**
	 * Method to register a onTouchEvent listener
	 * 
	 * @param listener
	 */
	public void registerMyTouchListener(MyTouchListener listener) {
		myTouchListeners.add(listener);
	}

	/**
	 * Method to unregister a onTouchEvent listener
	 * 
	 * @param listener
	 */
	public void unRegisterMyTouchListener(MyTouchListener listener) {
		myTouchListeners.remove(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each registered listener sees every touch event before normal dispatch; their handling
		// cannot consume it, because super's result is returned.
		for (MyTouchListener listener : myTouchListeners) {
			listener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

}
