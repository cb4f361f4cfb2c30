/*
 * Collects a phone number and a four-element image code before moving to the SMS step. When the
 * number field loses focus, validatePhone asks the server whether the number belongs to a user and
 * stores the bound phone in toPhone, and any edit clears toPhone again. Submit runs local checks
 * on the number and the code, re-queries when toPhone is missing, and only then passes the typed
 * number and toPhone to FoundBriefNameSMSSrceen. While the screen is resumed, a background thread
 * sends UPDATA_CHECKNUM to myHandler every 1200 ms, and each message makes the check view call
 * invaliChenkNum.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.ui.view.CheckAction;
import cn.obrotec.sa.ui.view.CheckView;
import cn.obrotec.sa.util.CheckGetUtil;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

/**
 * 找回经销商简称
 *
 */
public class FoundBriefNameSrceen extends Screen{

	@InjectView(R.id.edit_text_found_screen_brief_name)
	private EditText editTextName;
	@InjectView(R.id.edit_text_found_screen_brief_name_checkTest)
	private EditText editTextCheckTest;
	private String phone;
	
	/** 刷新验证码的消息 */
	protected static final int UPDATA_CHECKNUM = 0x101;

	/**
	 * Holds the code from CheckGetUtil.getCheckNum; submit compares the typed text against it with
	 * CheckGetUtil.checkNum.
	 */
	int[] checkNum = new int[4];
	CheckAction mCheckView;
	 @Override
	 protected void initView() {
	  super.initView();
	  PushAgent.getInstance(this).onAppStart();
	  setContentView(R.layout.found_brief_name_screen);
	  mCheckView = (CheckView) this.findViewById(R.id.checkView);
	  setScreenTitle("获取经销商简称");
	  registerTitleBack();
	  initCheckNum();
	  // 11 matches the exact length that onClick requires.
	  editTextName.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(11)});//手机号不能超过11位
	  editTextCheckTest.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(4)});//验证码不能超过4位
	  //接收到的手机号码
	  phone=getIntent().getStringExtra("key_customer_phone");
	  if(phone!=null&&!"".equals(phone)){
	   editTextName.setText(phone);
	  }
	  
	  editTextName.addTextChangedListener(new TextWatcher() {
	   @Override
	   public void beforeTextChanged(CharSequence s, int start, int count,
	     int after) {
	   }
	   @Override
	   public void onTextChanged(CharSequence s, int start, int before,
	     int count) {
	   }
	   @Override
	   public void afterTextChanged(Editable s) {
	    // Any edit discards the previous server lookup, so submit must query again before it can
	    // navigate.
	    toPhone = null;
	    editTextName.setBackgroundResource(R.drawable.common_content_bg);
	   }
	  });
		
	  editTextName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {//失去焦点的时候判断
					if (!hasFocus) {
						// The check is posted to the main looper instead of running inline, and it
						// is skipped if the screen is finishing or the field is blank.
						final Handler handler = new Handler();
						Runnable r = new Runnable() {
							public void run() {
								try {
									if(!FoundBriefNameSrceen.this.isFinishing() && !"".equals(editTextName.getText().toString().trim())) {
									if (!NetUtil.goodNet()) {//没有网络
										UIUtil.toastLong("暂无网络连接，不能获取经销商简称");	
									}else{
										validatePhone();
									}
								}
								}catch (Exception e)
								{
									// Any exception thrown by the check is only logged.
									e.printStackTrace();
								}
							}
						};
						handler.postDelayed(r, 1);
					}
				}
			});
	 
	 }
	 
	 /**
	  * 验证电话号码
	  */
	 private void validatePhone() {
	  String toastMsg=null;
	  
	  String phone=editTextName.getText().toString().trim();
	  // Length is judged on the result of both StringUtil calls, not the raw text; under 11
	  // characters turns the field red and keeps focus on it.
	  phone=StringUtil.stringFilter(phone);
	  phone=StringUtil.phoneNumber(phone);
	  if(phone.length()<11){
	   toastMsg="号码至少11位";
	   UIUtil.toastCenter(toastMsg);
	   editTextName.setBackgroundColor(Color.RED);
	   editTextName.requestFocus();
	  }else{
	   editTextName.setBackgroundColor(Color.WHITE);
	   CustomerRemoteService.getInstance().queryUserName(phone,new AsyncCallBack<Response<JsonObject>>(){
	    @Override
	    public void onSuccess(Response<JsonObject> response) {
	     super.onSuccess(response);
	     String toastMsg = null;
	     String checkModel = null;
	     try{
	      // If reading isExistsUser throws, checkModel stays null and the block below still
	      // reports the number as unregistered.
	      checkModel = response.getData().get("isExistsUser").getAsString();
	      toPhone = response.getData().get("toPhone").getAsString();
	     }catch (Exception e) {
	      UIUtil.toastCenter("该用户未绑定手机号码");
	     }
	     // Only the exact string "true" keeps toPhone; any other value clears it.
	     if(!"true".equals(checkModel)){
	      toPhone = null;
	      toastMsg="号码未在系统中注册";
	      editTextName.requestFocus();
	      editTextName.setBackgroundColor(Color.RED);
	      UIUtil.toastCenter(toastMsg);
	     }
	    }
	    @Override
	    public void onFailure(Throwable t, int errorNo, String strMsg) {
	     // Failure only calls the base handler, so toPhone keeps whatever value it had.
	     super.onFailure(t, errorNo, strMsg);
	    }
	   });
	  }
	 }

	 @Override
	 public void onResume() {
	  // isInit becomes false only after a successful submit, so coming back from the SMS screen
	  // gives a fresh code and empty fields.
	  if(!isInit){
	   initCheckNum();
	   editTextName.setText("");
	   editTextCheckTest.setText("");
	  }
	  
	  // A new refresh thread starts on every resume; onPause interrupts it so only one runs at a
	  // time.
	  checkThread = new Thread(new myThread());
	  checkThread.start();
	  
	  super.onResume();
	 }
	 
	 private Thread checkThread;
	 
	 @Override
	 public void onPause() {
	  if(checkThread!=null){
	   checkThread.interrupt();
	   checkThread=null;
	  }
	  super.onPause();
	 }
	 
	 boolean isInit=true;
	 
	 // 初始化验证码
	 public void initCheckNum() {
	  // mCheckView must already be found, so this works only after setContentView in initView.
	  checkNum = CheckGetUtil.getCheckNum();
	  mCheckView.setCheckNum(checkNum);
	  mCheckView.invaliChenkNum();
	 }
	 /**
	  * Bound phone reported by the server for the current number; null until validatePhone
	  * succeeds and again after any edit.
	  */
	 String toPhone=null;
	 long lastClick;
	 public void onClick(View v) {
	  switch (v.getId()) {
	  case R.id.ref:
	   initCheckNum();
	   break;
	  case R.id.button_found_screen_submit_next:
	   String phone=editTextName.getText().toString();
	   String checkTest=editTextCheckTest.getText().toString();
	   // lastClick is set before validation, so rejected attempts also start the 5000 ms wait.
	   if(System.currentTimeMillis()-lastClick<=5*1000){
	    UIUtil.toastCenter("点那么快干什么!!!");
	    return;
	   }
	   lastClick = System.currentTimeMillis();
	   // Checks run in order (empty, exactly 11 characters, prefix pattern, code not empty,
	   // network, server lookup, code match), and the first that fails shows its toast and stops.
	   if(phone.equals("")){
	    UIUtil.toastLong("请输入用户名");
	    return;
	   }
	   if(phone.length()!=11){
	    UIUtil.toastLong("手机号码位数不正确");
	    return;
	   }
	   if(!isMobileNO(phone)){
	    UIUtil.toastLong("手机号码不正常");
	    return;
	   }
	   if(checkTest.equals("")  ){
	    UIUtil.toastLong("请确认验证码");
	    return;
	   }
	   if(!NetUtil.goodNet()){
	    UIUtil.toastLong("暂无网络连接，不能获取经销商简称");
	    return;
	   }if(toPhone==null){
	    UIUtil.toastLong("服务器返回错误，请检查网络连接");
	    if(!NetUtil.goodNet()){
	     UIUtil.toastLong("暂无网络连接，不能找回密码");
	      return;
	    }
	    validatePhone();
	    return;
	   }
	   // On a matching code the typed number goes out as key_customer_name and the looked-up
	   // toPhone as key_customer_phone, which the SMS screen masks.
	   if (CheckGetUtil.checkNum(checkTest, checkNum) ) {  
	    isInit=false;
	    Intent iSubmitNext=new Intent(this,FoundBriefNameSMSSrceen.class);//短信找回

	    iSubmitNext.putExtra("key_customer_name", phone);
	    iSubmitNext.putExtra("key_customer_phone", toPhone);
	    
	    startActivity(iSubmitNext);
	   } else {
	    UIUtil.toastShort(this, "验证未通过");
	   }
	   
	   break;
	   
	  }
	 }
	 
	 
	 public boolean isMobileNO(String mobiles) {
	  // Accepts 11 digits starting with 13x, 18x or 15x where x is not 4: "15012345678" passes,
	  // while "15412345678" and "17012345678" fail.
	  String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
	  Pattern p = Pattern.compile(telRegex);
	  Matcher m = p.matcher(mobiles);
	  return m.matches();
	 }
	 
	 // 更新验证码的线程
	 class myThread implements Runnable {
	  public void run() {
	   while (!Thread.currentThread().isInterrupted()) {
	    Message message = new Message();
	    message.what = UPDATA_CHECKNUM;
	    myHandler.sendMessage(message);
	    try {
	     Thread.sleep(1200);
	    } catch (InterruptedException e) {
	     // Thread.sleep clears the interrupt flag when it throws, so setting it again lets the
	     // while condition end the loop.
	     Thread.currentThread().interrupt();
	    }
	   }
	  }
	 }
	 
	 /**
	  * The no-argument Handler binds to the looper of the thread that builds the activity, so
	  * invaliChenkNum runs there, not on the refresh thread.
	  */
	 Handler myHandler = new Handler() {
	  public void handleMessage(Message msg) {
	   switch (msg.what) {
	   case UPDATA_CHECKNUM:
	    mCheckView.invaliChenkNum();
	    break;
	   }
	   super.handleMessage(msg);
	  }
	 };

	}
