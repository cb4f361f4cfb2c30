/*
 * Shows a chat-style feedback conversation and lets the user send text feedback or attach a picked
 * image. loadData asks FeedbackRemoteService for the first page and hands the reply to a
 * LoadCallback. That callback reverses the list into items, may append an automatic reply, and
 * rebuilds the adapter. Sending text disables the submit view, and only the load callbacks or the
 * send failure enable it again. An image returned from FeedbackImageUploadScreen is resized and
 * saved as two files, then appended locally to items with an automatic reply, without any remote
 * call.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.support.FeedbackDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.FeedbackRemoteService;
import cn.obrotec.sa.ui.adapter.FeedbackListAdapter;
import cn.obrotec.sa.ui.view.ImageCacheUtil;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.ImageUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 意见反馈
 */
public class FeedbackListScreen extends StateScreen implements XListView.IXListViewListener {
	@InjectView(R.id.list_view_feedback_list_screen)
	private XListView listView;
	@InjectView(R.id.text_view_feedback_list_screen_submit)
	private TextView textViewSubmit;
	@InjectView(R.id.edit_text_feedback_list_screen_content)
	private EditText editTextContent;
	
	/**
	 * Every request asks for page 1 with this size, so the whole history is fetched in one call
	 * instead of being paged.
	 */
	private int PAGE_SIZE = 2000;
	private FeedbackListAdapter adapter;
	
	/**
	 * Messages in display order, oldest first; it stays null until a load returns data or an image
	 * is added. A successful non-empty load replaces it, and onActivityResult appends to it.
	 */
	private List<FeedbackDTO> items;
	
	@Override
	protected void initView() {
		// The injected views are used only after this call, because they are bound to the inflated
		// layout.
		setContentView(R.layout.feedback_list_screen);
		
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		
		registerTitleBack();
		
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		// Hides the soft keyboard when the user touches the list.
		listView.setOnTouchListener(scollTouchListener);
		editTextContent.setSingleLine(false);
		editTextContent.setMaxLines(5);
		super.initView();
	}
	
	@Override
	protected void initData() {
		super.initData();
		setScreenTitle("意见反馈");
		
		// 先加载信息
		loadData(LoadCallback.LOAD_INIT);
		
		// 字数限制，不能超过500个字
		editTextContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(501) });
		editTextContent.addTextChangedListener(new TextWatcher() {
		    private CharSequence temp; //变化后的文本 
		    private int selectionStart; 
		    private int selectionEnd;
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) { 
		        temp = s; 
		    } 
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, 
		            int after) { 
		    } 
		    @Override
		    public void afterTextChanged(Editable s) {
		    	editTextContent.setBackgroundColor(0xffffffff);
		        selectionStart = editTextContent.getSelectionStart(); 
		        selectionEnd = editTextContent.getSelectionEnd(); 
		        // Past 500 characters, the character before the cursor is removed; for example,
		        // typing a 501st character at the end deletes it again. setText re-enters this
		        // watcher, but the length is then at most 500, so it does not loop.
		        if (temp.length() > 500) { 
		            s.delete(selectionStart - 1, selectionEnd); 
		            int tempSelection = selectionEnd; 
		            editTextContent.setText(s); 
		            editTextContent.setSelection(tempSelection); 
		            UIUtil.toastCenter("反馈内容不能超过500字哦");
		        } 
		        // An empty box makes the submit view unclickable with gray text; any content makes
		        // it clickable and white.
		        if (s.toString().equals("")) {
					textViewSubmit.setClickable(false);
					textViewSubmit.setTextColor(getResources().getColor(R.color.dark_gray));
				} else {
					textViewSubmit.setClickable(true);
					textViewSubmit.setTextColor(getResources().getColor(R.color.white));
				}
		    } 
		}); 
	}
	
	/**
	 * Every load type requests the same first page, so refresh and load-more both reload the full
	 * history.
	 */
	private void loadData(final int type) {
		// Type 0 is LOAD_INIT. The loading view is posted to the handler, so it is shown after the
		// current message has been handled.
		if (type == 0) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					dismissResultView();
					showLoadingView();
				}
			});
		}
		int start = 1;
		FeedbackRemoteService.getInstance().list(start, PAGE_SIZE, new LoadCallback(type));
	}
	
	@Override
	public void onRefresh() {
		loadData(LoadCallback.LOAD_REFRESH);
	}

	@Override
	public void onLoadMore() {
		loadData(LoadCallback.LOAD_MORE);
	}

	/**
	 * Runs at the end of both LoadCallback outcomes. It stops both list indicators and closes the
	 * dialog that a text submit opens.
	 */
	private void onRefreshComplete() {
		listView.stopRefresh();
    	listView.stopLoadMore();
    	UIUtil.dismissLoadingDialog();
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.image_button_feedback_list_screen_upload:
				Intent dynamicUploadShowScreen = new Intent(this, FeedbackImageUploadScreen.class);
				startActivityForResult(dynamicUploadShowScreen, 0);
				break;
			// The submit view is disabled first so repeated taps cannot send twice; every early
			// return below enables it again.
			case R.id.text_view_feedback_list_screen_submit:
				textViewSubmit.setEnabled(false);
				UIUtil.hideKeypad(this);
				String content = editTextContent.getText().toString().trim();
				if (StringUtil.isEmpty(content)) {
					UIUtil.toastLong("请输入要发送的内容");
					textViewSubmit.setEnabled(true);
					return;
				}
				// The check uses the trimmed text, so surrounding spaces do not count toward the
				// 500 limit.
				if (content.length() > 500) {
					textViewSubmit.setEnabled(true);
					UIUtil.toastLong("不能超过500个字符");
					return;
				}
				UIUtil.showLoadingDialog(this);
				// On success the box is cleared and the list reloaded with LOAD_INIT; that load's
				// callback closes the dialog and enables submit again.
				FeedbackRemoteService.getInstance().create("text", content, new AsyncCallBack<Response<String>>() {
					@Override
					public void onSuccess(Response<String> response) {	
						super.onSuccess(response);
						editTextContent.setText("");
						loadData(LoadCallback.LOAD_INIT);
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						UIUtil.toastLong("发送失败");
						textViewSubmit.setEnabled(true);
					}
				});
				break;
			
			case R.id.call:
				UIUtil.call(this, "4000000000", null);
				break;	
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String imagePath = null;
		if (data != null) {
			imagePath = data.getStringExtra("key_image_path");	
		}
		if (imagePath != null) {
			try {
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH) + 1;
				int day = c.get(Calendar.DAY_OF_MONTH);
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);
				int second = c.get(Calendar.SECOND);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				// The fields are joined without zero padding, so 14:05:09 becomes "14:5:9".
				// DateUtil.between then decides whether now lies between 09:00 and 18:00 today,
				// which selects the reply text below.
				String currentDateStr = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
				String startDateStr = year + "-" + month + "-" + day + " " + "09" + ":" + "00" + ":" + "00";
				String endDateStr = year + "-" + month + "-" + day + " " + "18" + ":" + "00" + ":" + "00";
				String createdName= System.currentTimeMillis() + ".jpg";
				// 添加
				FeedbackDTO dto = new FeedbackDTO();
				dto.setIsOpinion(true);
				dto.setType("image");
				dto.setCreatedOn(new Date());
				
				// 创建显示图片
				Bitmap tempBitmap = ImageCacheUtil.getResizedBitmap(null, null, this, imagePath, 720, false);
				Bitmap bitmap = ImageUtil.imageZoom(tempBitmap, 100, 100);
				String outputFileCreated = Constants.BASE_PATH + createdName;
				ImageUtil.saveImage(bitmap, outputFileCreated, 100);
				int width = tempBitmap.getWidth();
				int height = tempBitmap.getHeight();
				// The width is capped to the screen width and the height scaled to keep the ratio;
				// for example, 1080x1440 on a 720-wide screen becomes 720x960.
				if (width > App.getApp().screenWidth) {
					width = App.getApp().screenWidth;
					height = App.getApp().screenWidth * tempBitmap.getHeight() / tempBitmap.getWidth();
				}
				Bitmap bitmapLarge = ImageUtil.imageZoom(tempBitmap, width, height);
				outputFileCreated = Constants.BASE_PATH + "big_" + createdName;
				ImageUtil.saveImage(bitmapLarge, outputFileCreated, 100);
				
				dto.setIcon(Constants.BASE_PATH + createdName);
				dto.setImage(Constants.BASE_PATH + "big_" + createdName);
				// items is still null if no load has returned data yet.
				if (items == null) {
					items = new ArrayList<FeedbackDTO>();
				}
				items.add(dto);
				
				// An automatic reply always follows the locally added image, worded the same way
				// as in LoadCallback.
				FeedbackDTO test = new FeedbackDTO();
				test.setIsOpinion(false);
				test.setType("text");
				test.setCreatedOn(new Date());
				if (DateUtil.between(currentDateStr, startDateStr, endDateStr)) {
					test.setContent("您好，欢迎使用吐槽功能。我们的值守时间是周一至周五早9点至晚6点，如您有急需咨询的问题敬请直接拨打我们的客服热线400-0000-000！");
				} else {
					test.setContent("您好，欢迎使用吐槽功能。如有问题，可以反馈给我们，我们会及时处理哦！若十分紧急，敬请直接拨打客服热线400-0000-000！");
				}
				items.add(test);
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						// Clears any no-data or error view, so the new list is visible.
						dismissResultView();
					}
				});
				// A new adapter is built each time instead of notifying the old one. The selection
				// then jumps to the last item so the new image shows.
				adapter = new FeedbackListAdapter(this, items);
				listView.setAdapter(adapter);
				if (items != null && items.size() > 0) {
					listView.setSelection(items.size() - 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedbackListScreen"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedbackListScreen"); 
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Returning true on ACTION_DOWN after hiding the keyboard consumes that event, so the list
	 * itself does not receive it.
	 */
	private View.OnTouchListener scollTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			  InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			  boolean flag = false;
              if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                   imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);          
                   flag=true;
              }
             return flag;
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		 if(event.getAction()==MotionEvent.ACTION_DOWN){
              System.out.println("down");
              if (getCurrentFocus() != null&&getCurrentFocus().getWindowToken() != null) {
                   imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
              }
         }
         return super.onTouchEvent(event);
	}
	
	
	/**
	 * Handles every list load. The type only decides whether an empty or failed result replaces
	 * the screen with a retry view, and only LOAD_INIT does so.
	 */
	class LoadCallback extends AsyncCallBack<Response<Page<FeedbackDTO>>> {
		public static final int LOAD_INIT = 0; // 首次加载
		public static final int LOAD_REFRESH = 1; // 刷新
		public static final int LOAD_MORE = 2; // 加载更多
		
		private int type;
		
		public LoadCallback(int type) {
			this.type = type;
		}
		
		@Override
		public void onSuccess(Response<Page<FeedbackDTO>> response) {
			super.onSuccess(response);
			dismissLoadingView();
			UIUtil.dismissLoadingDialog();
			//判断当前时间是否在9:00至18:00的值守时间内
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			int second = c.get(Calendar.SECOND);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String currentDateStr = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
			String startDateStr = year + "-" + month + "-" + day + " " + "09" + ":" + "00" + ":" + "00";
			String endDateStr = year + "-" + month + "-" + day + " " + "18" + ":" + "00" + ":" + "00";
			try {
				// Only a non-empty page rebuilds items; otherwise the current list and adapter
				// stay as they are.
				if (response.getData()!= null && response.getData().getData() != null && response.getData().getData().size() > 0) {
					List<FeedbackDTO> list = response.getData().getData();
					items = new ArrayList<FeedbackDTO>();
					if (list != null && list.size() > 0) {
						// 倒序
						for (int i = (list.size() - 1); i >= 0; i--) {
							items.add(list.get(i));
						}
						//如果最近的一条消息是用户今天发出的反馈，追加一条系统回复
						FeedbackDTO min = items.get(items.size() - 1);
						if (min.getIsOpinion()) {
							String date = df.format(c.getTime());
							String createdOn = df.format(min.getCreatedOn());
							if (date.equals(createdOn)) {
								FeedbackDTO test = new FeedbackDTO();
								test.setIsOpinion(false);
								test.setType("text");
								test.setCreatedOn(new Date());
								if (DateUtil.between(currentDateStr, startDateStr, endDateStr)) {
									test.setContent("您好，欢迎使用吐槽功能。我们的值守时间是周一至周五早9点至晚6点，如您有急需咨询的问题敬请直接拨打我们的客服热线400-0000-000！");
								} else {
									test.setContent("您好，欢迎使用吐槽功能。如有问题，可以反馈给我们，我们会及时处理哦！若十分紧急，敬请直接拨打客服热线400-0000-000！");
								}
								items.add(test);
							}
						}
					}
					adapter = new FeedbackListAdapter(FeedbackListScreen.this, items);
					listView.setAdapter(adapter);
					if (items != null && items.size() > 0) {
						// Moves to the end of the list. With more than 200 items it scrolls a
						// further 100 pixels.
						listView.setSelection(items.size());
						if (items.size() > 200) {
							listView.scrollBy(0, 100);
						}
					}
				} else {
					// An empty result on refresh or load-more keeps the current list. Only the
					// initial load shows the no-data view, whose click retries.
					if (type == LOAD_INIT) {
						showNoDataView(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								loadData(LoadCallback.LOAD_INIT);
							}
						});
					}
				}
				// Re-enables submit after any load, which ends the disabled state a successful
				// send started.
				textViewSubmit.setEnabled(true);
			} catch (Exception e) {
				UIUtil.toastLong("请检查网络连接");
			}
			onRefreshComplete();
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			dismissLoadingView();
			UIUtil.dismissLoadingDialog();
			try {
			// The failure message is parsed as a Response JSON to show the server's message. If
			// parsing throws, a generic network toast is shown instead.
			Response<?> response = new Gson().fromJson(strMsg, Response.class);
			UIUtil.toastLong(response.getMessage());
			} catch (Exception e) {
				UIUtil.toastLong("请检查网络连接");
			}
			// As in onSuccess, only the initial load replaces the screen, here with an error view
			// that retries on click.
			if (type == LoadCallback.LOAD_INIT) {
				showErrorView(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						loadData(LoadCallback.LOAD_INIT);
					}
				});
			}
			textViewSubmit.setEnabled(true);
			onRefreshComplete();
		}
	}

}
