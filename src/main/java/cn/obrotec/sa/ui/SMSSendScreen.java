/*
 * Composes an SMS to one or more customers, sends it through SmsManager, writes each sent copy
 * into the system SMS store and then posts a record to the server. initView wires the widgets and
 * the sent and delivered broadcast receivers, and initData fills the parallel names and phones
 * arrays from the intent extras. The customer and template picker screens report back through
 * onActivityResult, which rebuilds those arrays or replaces the message text. On send, onClick
 * matches the comma-joined names in the recipient field back to phones by position, then calls
 * sendSMS and saveSms; the screen finishes once the server call returns.
 */
package cn.obrotec.sa.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.obrotec.sa.dao.Sms;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.SmsRemoteService;
import cn.obrotec.sa.service.contact.SMSService;
import cn.obrotec.sa.ui.dialog.SmsTemplatesDialog;
import cn.obrotec.sa.util.Threads;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import roboguice.inject.InjectView;

public class SMSSendScreen extends Screen {
	

	@InjectView(R.id.edit_text_sms_send_screen_send_object)//发送对象
	private EditText editTextSendObject;
	@InjectView(R.id.edit_text_sms_send_screen_content)//发送内容
	private EditText editTextContent;

    @InjectView(R.id.text_view_sms_send_screen_count)
	private TextView textViewCount;
	@InjectView(R.id.text_view_sms_send_screen_add)
	private TextView textViewAdd;
	@InjectView(R.id.text_view_sms_send_screen_templates)
	private TextView textViewTemplates;

	@InjectView(R.id.button_sms_send_screen_send)
	private Button buttonSave;
	
	/**
	 * Parallel arrays: index i in names and index i in phones are the same customer, and the send
	 * step relies on that pairing. Both grow one element at a time through insert, and null means
	 * no recipients yet.
	 */
	private String[]names=null;
	private String[]phones=null;
	
	final String uploadErrorToast = "保存成功，暂存在手机，稍后自动尝试再次上传";
	
	//---------短信模版
	int numLimit = 300;// 允许输入短信字数
	/**
	 * Holds the characters still left, numLimit minus the current length, so numLimit - number
	 * gives back the typed count.
	 */
	int number = 0;// 当前输入字数
	
	private String smsTemplateChoose;
	/**
	 * Starts as an empty array rather than null, so the template list is never null when no
	 * templates are stored.
	 */
	private String[] smsTemplateNames = new String[0];
	
	/**
	 * Request codes passed to startActivityForResult and matched by the switch in
	 * onActivityResult.
	 */
	private final int RESULT_CODE_CUSTOMERS = 1000;
	public final int RESULT_CODE_SMS_TEMPLATES = 2000;
	
	/**
	 * The same action strings name the PendingIntents in sendSMS and the filters registered in
	 * initView, so a broadcast reaches its receiver only while the two stay equal.
	 */
	String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	
	String name;
	String phone;
	String isOwner;
	/**
	 * Extras read in initBase, where the name and phone at the same index are paired.
	 */
	ArrayList<String> noticeNameList;
	ArrayList<String> noticePhoneList;
	ArrayList<String> phoneExtras;
	

    
    @Override
    protected void initView() {
        setContentView(R.layout.sms_send_screen);

        PushAgent.getInstance(this).onAppStart();
        //发送对象不可编辑
        editTextSendObject.setEnabled(false);
        
        //短信标签
        textViewTemplates.setText("选择模板");
        
        
        //限制短信输入内容
        editTextContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(301)});
        // The filter admits 301 characters, one more than numLimit, so a 301st character still
        // reaches afterTextChanged, which deletes it and shows the limit toast.
        editTextContent.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;
            private CharSequence temp;

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                temp = s;
            }

            public void afterTextChanged(Editable s) {
            	editTextContent.setBackgroundColor(Color.WHITE);
                // Example: 120 characters gives number = 180, and the label shows 300 - 180 = 120.
                number = numLimit - s.length();
                // 实时更新已输入字数
                textViewCount.setText("已输入"+(numLimit-number)+"字");
                editStart = editTextContent.getSelectionStart();
                editEnd = editTextContent.getSelectionEnd();
                XLog.d("DD   "+temp);
                XLog.d("DD   "+temp.length());
                XLog.d("aaa  "+numLimit);
                XLog.d("aaa  "+editStart);
                XLog.d("aaa  "+editEnd);
                // When the text is over the limit, the character just before the cursor (or the
                // selected range) is deleted. setText then runs this watcher again on the
                // shortened text, which is within the limit, so the watcher stops there.
                if (temp.length() > numLimit) {
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editEnd;
                    editTextContent.setText(s);
                    editTextContent.setSelection(tempSelection);
                    UIUtil.toastCenter("短信内容及签名最多只能输入300个字");
                }
            }
        });
        //添加客户
        textViewAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Passes the current recipients' phones to the import screen under
            	// key_customer_phone; no list is attached while phones is null.
            	phoneExtras = new ArrayList<String>();
            	Intent intent =new Intent(SMSSendScreen.this, SmsCustomerImportScreen.class);
            	//传递集合
            	if (phones != null) {
            		for (int i = 0; i < phones.length; i++) {
            			phoneExtras.add(phones[i]);
            		}
            		Bundle bundle = new Bundle();
            		bundle.putStringArrayList("key_customer_phone", phoneExtras);
            		
            		intent.putExtras(bundle);
				}
            	startActivityForResult(intent, RESULT_CODE_CUSTOMERS);
            }
        });
        //短信模版
        textViewTemplates.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent =new Intent(SMSSendScreen.this, SMSTemplateListScreen.class);
            	startActivityForResult(intent, RESULT_CODE_SMS_TEMPLATES);
            }
        });
        
        //发送成功和被接收
        this.registerReceiver(sendMessage, new IntentFilter(SENT_SMS_ACTION));
        // Both receivers are registered as soon as the view is built, so toasts appear for any
        // send started from this screen.
        this.registerReceiver(receiver, new IntentFilter(DELIVERED_SMS_ACTION));

        // 数据都填好后，自动获取焦点
        editTextContent.requestFocus();
        
    }
	
	public static final Uri SMS_URI = Uri.parse("content://sms/");
	/**
	 * 发送短信，并写入系统短信库
	 * @param phone	接收号码
	 * @param body	短信内容
	 * @param threadId	会话id
	 */
    public void sendSMS(Set<String> phone, String body, long threadId) {
    	//发送方
    	SmsManager msg=SmsManager.getDefault();
    	//SMS_SENT_ACTION标识符
    	//短信发送成功即向广播发送信息SENT_SMS_ACTION
    	//第二个参数为请求码，第四个参数为标志位，均设为0
    	Intent send = new Intent(SENT_SMS_ACTION);
    	// Both PendingIntents use request code 0, but their actions differ, so they stay two
    	// separate intents.
    	PendingIntent sendPI=PendingIntent.getBroadcast(SMSSendScreen.this, 0, send, 0); 
    	//SMS_DELIVERED_ACTION标识符
    	//让广播知道短信是否成功被接收
    	Intent delive = new Intent(DELIVERED_SMS_ACTION);
    	PendingIntent deliverPI=PendingIntent.getBroadcast(SMSSendScreen.this, 0, delive, 0);
    	
    	ContentValues cv = new ContentValues(); //封装要保存的数据  
    	for (String pno : phone) {
    		//如果字数超过70则拆分发送
        	if (body.length()>70) {
        		//divideMessage（）拆分短信
        		//但是需要注意的是：当内容长度小于70时，调用将整条短信以ArrayList的方式存储
        		ArrayList<String> msgs = msg.divideMessage(body);
        		// Each part of a split message reuses the same sent intent, so the sent receiver
        		// can fire once per part. Multipart sends pass no delivery intents, so the
        		// delivery toast can come only from single-part messages.
        		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
				for(int i=0;i<msgs.size();i++){
					sentIntents.add(sendPI);
				}
        		//拆分后的短信分段发送
        		msg.sendMultipartTextMessage(pno, null, msgs, sentIntents, null);
			}else {
				//不超过70个字则直接发送
				msg.sendTextMessage(pno, null, body, sendPI, deliverPI);
			}
        	
        	// The one ContentValues is reused, and every key is overwritten on each pass, so each
        	// insert stores the current number. In the Android SMS provider, type 2 marks a sent
        	// message.
        	cv.put("thread_id", threadId);  
        	cv.put("date", System.currentTimeMillis());  
        	cv.put("body", body);
        	cv.put("read", 0);
        	cv.put("type", 2);  
        	cv.put("address", pno);

        	getContentResolver().insert(Uri.parse("content://sms/"), cv); 
		}
    }
    /**
     * 发送成功
     */
    private BroadcastReceiver sendMessage=new BroadcastReceiver(){//发送广播接收器
		@Override
		public void onReceive(Context context, Intent intent) {
			// The result code comes from SmsManager: RESULT_OK means sent, and every error code
			// falls to the failure toast.
			switch(getResultCode()){
			
			case Activity.RESULT_OK:
				UIUtil.toastCenter("短信发送成功");
				break;
			default:
				UIUtil.toastCenter("发送失败");
				break;
			}
		}
    	
    };
    /**
     * 被对方收到
     */
    private BroadcastReceiver receiver=new BroadcastReceiver(){//接收广播接收器
		@Override
		public void onReceive(Context context, Intent intent) {
			UIUtil.toastCenter("对方接收成功");
		}
    };
    
    
    @Override
    protected void initData() {
        setScreenTitle("发送短信");
        initBase();
    }
    
    /**
     * 读取传入的客户姓名和电话
     */
    private void initBase(){
    	// Requires the launching intent to carry an extras bundle.
    	name = getIntent().getExtras().getString("key_customer_name");
    	phone = getIntent().getExtras().getString("key_customer_phone");
    	isOwner = getIntent().getExtras().getString("key_customer_isowner");
    	noticeNameList = getIntent().getExtras().getStringArrayList("key_customer_name_list");
    	noticePhoneList = getIntent().getExtras().getStringArrayList("key_customer_phone_list");
    	
    	names = null;
    	phones = null;
    	// Pairs noticeNameList.get(i) with the phone at index i, so the name list must be at least
    	// as long as the phone list.
    	if (noticePhoneList!=null) {
    		for (int i = 0; i < noticePhoneList.size(); i++) {
				phones = insert(phones, noticePhoneList.get(i));
				names = insert(names, noticeNameList.get(i));
			}
    	}
    	
    	// Joins the names with commas, for example ["A","B"] becomes "A,B". The send step splits
    	// the field on the same comma.
    	if (names!=null) {
    		StringBuffer sendName = new StringBuffer();
        	for (int i = 0; i < names.length; i++) {
				if (i==names.length-1) {
					sendName.append(names[i]);
				}else {
					sendName.append(names[i]);
	        		sendName.append(",");
				}
			}
        	editTextSendObject.setText(sendName.toString());
		}
    	
    	// A single customer is appended after any list entries, and the field then shows only that
    	// name.
    	if (name != null && !"".equals(name)) {
    		names = insert(names, name);
			editTextSendObject.setText(name);
		}
    	if (phone != null && !"".equals(phone)) {
    		phones = insert(phones, phone);
		}
    	
        //短信模版
		List<Sms> list = SMSService.getInstance().loadAll();
		
		// Each template is shown as its content followed by its signature.
		if(list != null && list.size() > 0) {
			List<String> smsList = new ArrayList<String>();
			for(Sms sms : list) {
				smsList.add(sms.getContent() + sms.getSignature());
			}
			smsTemplateNames = smsList.toArray(new String[list.size()]);
		}
	}

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_button_sms_send_screen_cancel:
    			finish();
                break;
            case R.id.button_sms_send_screen_send:
            	// Checks the recipient field first, then the content. Each failure highlights the
            	// field in red, focuses it and returns before anything is sent.
            	if (editTextSendObject.getText().toString().trim().equals("")) {
    				UIUtil.toastCenter("发送对象不能为空，请输入");
    				editTextSendObject.setBackgroundColor(Color.RED);
    				//自动获取光标
    				editTextSendObject.requestFocus();
    				buttonSave.setEnabled(true);
    				return ;
    			}else {
    				editTextSendObject.setBackgroundColor(Color.WHITE);
    			}
            	//判断短信内容是否为空
        		if (editTextContent.getText().toString().equals("")) {
        			UIUtil.toastCenter("请输入短信内容 ，请确认");
        			editTextContent.setBackgroundColor(Color.RED);
        			editTextContent.requestFocus();
        			//隐藏键盘
        			UIUtil.hideKeypad(SMSSendScreen.this);
        			buttonSave.setEnabled(true);
        			return ;
    			}else {
    				editTextContent.setBackgroundColor(Color.WHITE);
    				String body = editTextContent.getText().toString();//短信内容名称
        			// Splits the field back into names and keeps phones[i] only where names[i]
        			// still equals the i-th piece. Example: names ["A","B"] with field "A,B" gives
        			// both phones and remotePhone "p1,p2," with a trailing comma.
        			String[] address = editTextSendObject.getText().toString().split(",");
        			Set<String> addr = new HashSet<String>();
        			StringBuffer remotePhone = new StringBuffer();
        			for (int i = 0; i < names.length; i++) {
        				if (names[i].equals(address[i])) {
        					addr.add(phones[i]);
        					remotePhone.append(phones[i]);
        					remotePhone.append(",");
        				}
        			}
        			if (addr!=null) {
        				try {
        					// Looks up one thread id for the whole recipient set, so every
        					// inserted copy lands in the same conversation. An exception from any
        					// step shows the failure toast and closes the screen.
        					long id = Threads.getOrCreateThreadId(SMSSendScreen.this, addr);     
        					XLog.d("ASSSSSSSSSSSSSSSSSSSSSS"+body);
        					XLog.d("ASSSSSSSSSSSSSSSSSSSSSS"+addr.toArray());
        					XLog.d("ASSSSSSSSSSSSSSSSSSSSSS"+addr.toString());
        					sendSMS(addr, body, id);
        					// Clears the fields before the server save; saveSms closes the screen
        					// whatever the outcome.
        					editTextSendObject.setText("");
        					editTextContent.setText("");
        					saveSms(remotePhone,body);
						} catch (Exception e) {
							e.printStackTrace();
							UIUtil.toastCenter("发送失败");
							finish();
						}
        				
        			}
    			}
            	break;
        }
    }
    
    
    /**
     * 保存短信发送记录到服务器
     * @param phone
     * @param body
     */
    private void saveSms(StringBuffer phone,String body){
		Date createdOn = new Date();
		// Shows the loading dialog only while the activity is not already finishing.
		if(!isFinishing()){
			UIUtil.showLoadingDialog(this);
			UIUtil.hideKeypad(this);
		}
		
		SmsRemoteService.getInstance().addHistoryMsg(phone, body, createdOn, isOwner, new AsyncCallBack<Response<JsonObject>>(){
			@Override
			public void onSuccess(Response<JsonObject> response) {
				super.onSuccess(response);
				XLog.d("+++++++++++++++++++++++++++++++++++++++++");
				XLog.d(response.getData().toString());
				XLog.d("+++++++++++++++++++++++++++++++++++++++++");
				UIUtil.dismissLoadingDialog();
				// Both branches return result code 5, so the caller learns only that a send was
				// attempted and the screen closed.
				setResult(5);
				SMSSendScreen.this.finish();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				setResult(5);
				UIUtil.dismissLoadingDialog();
				SMSSendScreen.this.finish();
			}
		});
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart("SMSSendScreen"); 
		MobclickAgent.onResume(this);
    };
    
    @Override
    protected void  onPause(){
    	super.onPause();
    	MobclickAgent.onPageEnd("SMSSendScreen"); 
		MobclickAgent.onPause(this);
    };
    
    
    private void showSmsTemplatesDialog() {
    	
    	SmsTemplatesDialog dialog = new SmsTemplatesDialog(this, smsTemplateNames, new SmsTemplatesDialog.SmsTemplatesSaveListener() {
			@Override
			public boolean save(String smsTemplates) {
				// An empty choice shows a toast and returns false; otherwise the chosen text
				// replaces the message content and the listener returns true.
				if(smsTemplates == null || "".equals(smsTemplates)) {
					UIUtil.toastLong("请选择短信模版");
					return false;
				} else {
					smsTemplateChoose = smsTemplates;
				}
				if (smsTemplateChoose != null && !smsTemplateChoose.equals("")) {
					editTextContent.setText(smsTemplateChoose);
				}
				return true;
			}
		});
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A picker that returns no data leaves names, phones and the content unchanged.
    	if(data == null){
    		return;
    	}
    	switch (requestCode) {
		case RESULT_CODE_CUSTOMERS:
			UIUtil.dismissLoadingDialog();
	    	
	    	List<String> consumerList=new ArrayList<String>();
	    	List<String> consumerList2=new ArrayList<String>();
	    	Bundle bundle =data.getExtras(); 	
	    	
	    	if (data != null) {
	    		Bundle mBundle = data.getExtras();
	    		if (mBundle != null) {
	    			UIUtil.dismissLoadingDialog();
	        		// A returned name list resets both arrays. Phones are then rebuilt from the
	        		// phone list, and the two lists are paired by index.
	        		if (bundle.getStringArrayList("key_customer_name")!=null) {
	        			ArrayList<String> name=bundle.getStringArrayList("key_customer_name");
	        			names = null;
	        			phones = null;
	        			if (name!= null) {
	        				for (int i = 0; i < name.size(); i++) {
	        					names = insert(names, name.get(i));
	        				}
	    				}
	    			}
	        		if (bundle.getStringArrayList("key_customer_phone")!=null) {
	        			ArrayList<String> phone=bundle.getStringArrayList("key_customer_phone");
	        			if (phone!= null) {
	        				for (int i = 0; i < phone.size(); i++) {
	        					phones = insert(phones, phone.get(i));
	        				}
	    				}
	    			}
	        		
	        		// Rebuilds the comma-joined recipient text the same way initBase does, so the
	        		// send step can split it again.
	        		StringBuffer sendName = new StringBuffer();
	    			for (int i = 0; i < names.length; i++) {
						if (i==names.length-1) {
							sendName.append(names[i]);
						}else {
							sendName.append(names[i]);
			        		sendName.append(",");
						}
					}
	    			editTextSendObject.setText(sendName.toString());
				}
			}
			break;

		case RESULT_CODE_SMS_TEMPLATES:
			// 0 is the default of getLongExtra, so it is read as no template chosen.
			Long smsId = data.getLongExtra("key_sms_id", 0L);
			if(smsId == 0) {
				UIUtil.toastLong("模版选择失败");
				return;
			}
			Sms sms = SMSService.getInstance().load(smsId);
			if(sms == null) {
				UIUtil.toastLong("模版选择失败!");
				return;
			}
			// A null signature adds nothing, so only the content is used.
			smsTemplateChoose = sms.getContent() + (sms.getSignature() == null ? "" : sms.getSignature());
			if (smsTemplateChoose != null && !smsTemplateChoose.equals("")) {
				editTextContent.setText(smsTemplateChoose);
			}
			break;

		default:
			break;
		}
		
    }
    
    /**
     * 在数组末尾追加一个元素，返回新数组
     */
    public String[] insert(String[] arr, String str) {
        // Copies into an array one element longer, so building n entries costs O(n²) copying in
        // total. Example: ["a"] plus "b" gives ["a","b"], and null plus "b" gives ["b"].
        String[] tmp;
        if (arr != null) {
	        int size = arr.length;// 原数组长度
	        tmp = new String[size + 1];// 新建临时字符串数组，长度比原数组多1
	        System.arraycopy(arr, 0, tmp, 0, size);// 将原字符串数组的内容拷贝到临时字符串数组中
	        tmp[size] = str;// 添加新的内容到临时字符串数组
        }else {
        	tmp = new String[]{str};
		}
        return tmp;// 返回新数组
    }

  
}
