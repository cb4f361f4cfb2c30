/*
 * Shows the masked phone number passed in from the previous screen. Its send button requests the
 * dealer short name for that number and starts a 120-second countdown on the button. The countdown
 * runs as a TimerTask on the screen's Timer and posts each tick to the UI thread, sharing the time
 * field with initYzm and onPostExecute. Submit forwards the short name received by querybrief to
 * LoginScreen, but only within 30 minutes of the last send. An SMS content observer is registered
 * in initView and removed, together with the Timer, in onDestroy.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dto.TokenDTO;
import cn.obrotec.sa.observer.GetSmsBriefNameContent;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.umeng.message.PushAgent;

import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

/**
 * 通过短信找回经销商简称
 *
 */
public class FoundBriefNameSMSSrceen extends Screen{
	@InjectView(R.id.text_view_reister_getphone_yzm_lebel)
	private TextView yzmTextView;
	@InjectView(R.id.text_view_reister_getphone_yzm_lebel_name)
	private TextView yzmTextViewName;
	/**
	 * These three views are looked up with findViewById in initView rather than injected, so they
	 * stay null until initView has run.
	 */
	private Button btn_getYzm;
	private Button next_commit;
	private EditText edit_yzm;
	GetSmsBriefNameContent content;
	TimerTask task;
	/**
	 * Stays null until querybrief gets state 200; submit refuses to continue while it is null.
	 */
	String briefName=null;
	private String phone;
	private String name;
	/**
	 * Seconds left in the countdown; reset to 120 before each countdown and decremented once per
	 * tick.
	 */
	private int time = 120;
	/**
	 * One Timer for the screen's lifetime; each send schedules a new task on it, and once
	 * onDestroy cancels it, it cannot schedule again.
	 */
	private Timer timer = new Timer();
	 @Override
	 protected void initView() {
	  super.initView();
	  PushAgent.getInstance(this).onAppStart();
	  setContentView(R.layout.found_brief_name_sms_screen);
	  setScreenTitle("获取经销商简称");
	  registerTitleBack();
	 
	  edit_yzm = (EditText)findViewById(R.id.edit_reister_phone_yzm);
	  btn_getYzm = (Button)findViewById(R.id.btn_reister_getphone_yzm);
	  next_commit=(Button) findViewById(R.id.button_found_screen_submit_next);
	  content = new GetSmsBriefNameContent(this,new Handler(),edit_yzm);
	  // Watches the SMS provider URI and its descendants (the true flag) and is handed edit_yzm;
	  // unregistered in onDestroy.
	  getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
	  //获取上个画面输入的用户名和手机号
	  name= getIntent().getStringExtra("key_customer_name");
	  phone=getIntent().getStringExtra("key_customer_phone");
	  if(name!=null&&!"".equals(name)){
	   yzmTextViewName.setText("系统将向此账户"+name+"绑定的手机号码:");
	  }
	  
	  if(phone!=null&&!"".equals(phone)){
	   // Masks characters 3 to 6, e.g. "13812345678" becomes "138****5678"; both substring calls
	   // need at least seven characters.
	   String mobile=phone.substring(0,3)+"****"+phone.substring(7,phone.length());
	   yzmTextView.setText(mobile+"发送短信验证码");
	  }
	  edit_yzm.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(6)});//验证码不能超过6位
	 }

	 /**
	  * Both start at 0: lastClick feeds the 5-second submit guard, and lastTime, set when a send
	  * finishes, feeds the 30-minute limit.
	  */
	 long lastClick;
	 long lastTime;
	 public void onClick(View v) {
	  switch (v.getId()) {
	  case R.id.button_found_screen_submit_next:
	   // lastClick is updated before the checks below, so a click rejected for any later reason
	   // still blocks another submit for 5000 ms.
	   if(System.currentTimeMillis()-lastClick<=5*1000){
	    UIUtil.toastCenter("点那么快干什么!!!");
	    return;
	   }
	   lastClick = System.currentTimeMillis();
	   if(briefName==null){
	    UIUtil.toastLong("服务器获取经销店简称错误");
	    return;
	   }
	   //短信验证码有效时间
	   if(System.currentTimeMillis()-lastTime>=30*60*1000){
	    UIUtil.toastCenter("经销店简称已失效，请重新获取");
	    return;
	   }
	   // task is non-null here because briefName is only set by the query that onPostExecute
	   // starts, and that same method assigns task.
	   initYzm();
	   Intent iSubmitNext=new Intent(this,LoginScreen.class);//登录页面
	   iSubmitNext.putExtra("key_briefname_id", briefName);
	   iSubmitNext.putExtra("key_customer_name", name);
	   startActivity(iSubmitNext);
	   this.overridePendingTransition(R.anim.slide_left,R.anim.slide_right);
	   break;
	  case R.id.btn_reister_getphone_yzm:
	   // 开始发送验证码
	   new Send_YzmMessage().execute();
	   break;
	  }
	 }
	 
	 /**
	  * Restores the button to its idle look and clears the code field, matching the time<=0 branch
	  * of the tick.
	  */
	 private void initYzm(){
	  time=120;
	  edit_yzm.setText("");
	  btn_getYzm.setEnabled(true);
	  btn_getYzm.setBackgroundResource(R.drawable.btn_yangzhengma_selector);
	  btn_getYzm.setTextColor(Color.parseColor("#454545"));
	  btn_getYzm.setText("获取经销店简称");
	  //清除计时
	  task.cancel();
	 }
	 /**
	  *请求经销商简称并开始倒计时
	  */
	 class Send_YzmMessage extends AsyncTask<Integer, Integer, Integer> {
	  @SuppressWarnings("deprecation")
	  @Override
	  protected Integer doInBackground(Integer... params) {
	   // No background work; the task only serves to run onPostExecute on the UI thread.
	   return 1;
	  }

	  @Override
	  protected void onPostExecute(Integer result) {
	   querybrief();
	   // Duration 0 is Toast.LENGTH_SHORT.
	   Toast.makeText(getApplicationContext(), "我们已发送一条验证短信到您的手机,请注意查收", 0).show();
	   
	   btn_getYzm.setEnabled(false);
	   btn_getYzm.setBackgroundResource(R.drawable.daojishi);
	   lastTime = System.currentTimeMillis();
	   task = new TimerTask() {
	    @Override
	    public void run() {
	     runOnUiThread(new Runnable() {
	      @Override
	      public void run() {
	       // Ticks start at once (delay 0, period 1000 ms): the first shows "120秒后重试", the labels
	       // count down to 1, and the tick that sees 0 restores the button and cancels the task.
	       if(time<=0){
	        btn_getYzm.setEnabled(true);
	        btn_getYzm.setBackgroundResource(R.drawable.btn_yangzhengma_selector);
	        btn_getYzm.setTextColor(Color.parseColor("#454545"));
	        btn_getYzm.setText("获取经销店简称");
	        task.cancel();
	       }else{
	        btn_getYzm.setText(time+"秒后重试");
	        btn_getYzm.setTextColor(Color.rgb(125, 125, 125));
	       }
	       time--;
	      }
	     });
	    }
	   };
	   // Set again after the task is built so every send counts down from 120, whatever value an
	   // earlier countdown left.
	   time=120;
	   timer.schedule(task, 0, 1000);
	  }
	 }
	 
	 /**
	  * 查询经销商简称
	  */
	 private void querybrief() {
	  // Asynchronous: on state 200 it stores the token in App and the short name in briefName; any
	  // other state or a failure dismisses the loading dialog and shows the message in an alert.
	  UserRemoteService.getInstance().querybrief(phone, new AsyncCallBack<Response<TokenDTO>>() {
	   @Override
	   public void onSuccess(Response<TokenDTO> response) {
	    super.onSuccess(response);
	    XLog.d("login->" + response);
	    if (response.getState() == 200) {
	     App.setToken(response.getData().getToken());
	     briefName = response.getData().getBriefName();
	    } else {
	     UIUtil.dismissLoadingDialog();
	     UIUtil.alert(FoundBriefNameSMSSrceen.this, response.getMessage());
	    }
	   }

	   @Override
	   public void onFailure(Throwable t, int errorNo, String strMsg) {
	    super.onFailure(t, errorNo, strMsg);
	    UIUtil.dismissLoadingDialog();
	    UIUtil.alert(FoundBriefNameSMSSrceen.this, strMsg);
	   }
	  });
	 }
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // Back finishes the screen directly and reports the key as consumed; other keys get the
	  // default handling.
	  boolean b = false;
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
	   this.finish();
	   b = true;
	  } else {
	   b = super.onKeyDown(keyCode, event);
	  }
	  return b;
	 }
	 
	 
	 @Override
	 protected void onDestroy() {
	  super.onDestroy();
	  getContentResolver().unregisterContentObserver(content);
	  // Stops any countdown task so no further tick runs after destruction.
	  timer.cancel();
	 }

	}
