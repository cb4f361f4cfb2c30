/*
 * Shows one store's conversation thread and lets the user send a reply. initData reads storeId,
 * storeName and hasNoRead from the launching Intent, requests the thread through loadData, and
 * marks the thread read when hasNoRead is set. LoadCallback reverses the returned list into items,
 * rebuilds the adapter, scrolls to the bottom and sets notConnetedHours48 from the last non-user
 * message. The text watcher reads that flag, together with whether the box is empty, to grey out
 * the submit button. A successful send clears the box and reloads with type 0.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.dto.store.WechatStoreDialogMsgDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.store.BranchWechatStoreRemoteService;
import cn.obrotec.sa.ui.adapter.WechatStoreDialogListAdapter;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

public class WechatStoreDialogListScreen extends StateScreen implements XListView.IXListViewListener {

    @InjectView(R.id.list_view_wechatstore_dialog_list_screen)
    private XListView listView;
    @InjectView(R.id.edit_text_wechatstore_dialog_list_screen_content)
    private EditText editTextContent;
    @InjectView(R.id.text_view_wechatstore_dialog_list_screen_submit)
    private TextView textViewSubmit;
    @InjectView(R.id.linear_layout_wechatstore_dialog_list_msg_notice)
    private LinearLayout linear_msg_notice;

    private WechatStoreDialogListAdapter adapter;
    private List<WechatStoreDialogMsgDTO> items;
    private Context context;
    /**
     * A single request starting at 1 with this size fetches up to 2000 messages; both pull
     * gestures are disabled in initView, so the list is never paged.
     */
    private int PAGE_SIZE = 2000;
    private String storeId, storeName;
    private int initCnt = 0;

    private Boolean hasNoRead = false;
    /**
     * Written by LoadCallback after each successful load and read by afterTextChanged; while true,
     * typing leaves the submit button unclickable and grey.
     */
    private boolean notConnetedHours48 = false;

    @Override
    protected void initView() {
        context = this;
        setContentView(R.layout.wechatstore_dialog_list);
        PushAgent.getInstance(this).onAppStart();

        registerTitleBack();
        listView.setXListViewListener(this);
        // With pull-load and pull-refresh both off, the list reloads through loadData calls from
        // initData, after a send and from the retry views.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        // Hides the soft keyboard when the user touches the message list.
        listView.setOnTouchListener(scollTouchListener);
        // Lets a long reply wrap and grow to at most five visible lines.
        editTextContent.setSingleLine(false);
        editTextContent.setMaxLines(5);

        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        storeId = getIntent().getStringExtra("storeId");
        storeName = getIntent().getStringExtra("storeName");
        // getBooleanExtra falls back to false, so a caller that omits the extra never triggers
        // setMessageHavRead.
        hasNoRead = getIntent().getBooleanExtra("hasNoRead", false);
        if (StringUtil.isNotEmpty(storeName)) {
            setScreenTitle("与" + storeName + "的对话");
        } else {
            setScreenTitle("对话");
        }
        // Type 0 is the full-screen load: it shows the loading view and, on an empty or failed
        // result, the no-data or error view with retry.
        loadData(0);
        // The limit is 501, one past the 500 the watcher enforces, so an overflowing keystroke
        // reaches afterTextChanged and gets a toast. Example: a 501st character typed at the end
        // gives selection 501/501, delete(500, 501) removes it and the caret goes to min(501, 500)
        // = 500.
        editTextContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(501)});

        // 当输入字符个数超过限制的大小时，进行截断操作
        editTextContent.addTextChangedListener(new TextWatcher() {
            // Holds the text passed to onTextChanged, which runs before afterTextChanged, so the
            // length check sees the post-edit text.
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                temp = arg0;
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                editTextContent.setBackgroundColor(Color.WHITE);
                selectionStart = editTextContent.getSelectionStart();
                selectionEnd = editTextContent.getSelectionEnd();
                if (temp.length() > 500) {
                    arg0.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    // setText fires this watcher again; that second pass sees at most 500
                    // characters, so it only updates the button state and does not recurse
                    // further.
                    editTextContent.setText(arg0);
                    editTextContent.setSelection(Math.min(tempSelection, editTextContent.getText().length()));
                    UIUtil.toastCenter("输入内容不超过500字");
                }
                // Emptiness is tested on the untrimmed text, so a box holding only spaces still
                // enables the button; onClick trims and rejects that case.
                if (arg0.toString().equals("")) {
                    textViewSubmit.setClickable(false);
                    textViewSubmit.setTextColor(getResources().getColor(
                            R.color.dark_gray));
                } else if (notConnetedHours48) {
                    textViewSubmit.setClickable(false);
                    textViewSubmit.setTextColor(getResources().getColor(
                            R.color.dark_gray));
                } else {
                    textViewSubmit.setClickable(true);
                    textViewSubmit.setTextColor(getResources().getColor(
                            R.color.white));
                }
            }
        });
        // Marks the thread read only when a store id is present and the caller reported unread
        // messages.
        if(StringUtil.isNotBlank(storeId) && hasNoRead){
            setMessageHavRead(storeId);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Umeng page tracking: the name must match the onPageEnd call in onPause for the page time
        // to be recorded.
        MobclickAgent.onPageStart("WechatStoreDialogListScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WechatStoreDialogListScreen");
        MobclickAgent.onPause(this);
    }

    /**
     * Refresh (1) and load-more (2) issue the same request as type 0 but skip the loading view and
     * the empty/error views.
     */
    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        loadData(2);
    }

    private void loadData(int type) {
        if (type == 0) {
            // Posted through a Handler on the main thread, so the result view is swapped for the
            // loading view on a later pass of the message loop, not during the current callback.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                }
            });
        }

        int start = 1;
        BranchWechatStoreRemoteService.getInstance()
                .listAllWechatStoreDialogMsg(start, PAGE_SIZE, storeId,
                        new LoadCallback(type));
    }

    /**
     * Both callbacks only delegate to the base class, so the outcome of marking read does not
     * change this screen.
     */
    public void setMessageHavRead(String storeId) {
        BranchWechatStoreRemoteService.getInstance().setMessageHavRead(storeId, new AsyncCallBack<Response<String>>(){

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * Ends every kind of load: removes the full-screen loading view, stops the list's refresh and
     * load-more indicators and closes the dialog opened by a send.
     */
    private void onRefreshComplete() {
        dismissLoadingView();

        listView.stopRefresh();
        listView.stopLoadMore();
        UIUtil.dismissLoadingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Submit is disabled first to block a second send. It is re-enabled on a validation failure,
     * on a send failure, or by LoadCallback after the reload that follows a successful send.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_wechatstore_dialog_list_screen_submit:
                textViewSubmit.setEnabled(false);
                UIUtil.hideKeypad(this);
                String content = editTextContent.getText().toString().trim();
                if (StringUtil.isEmpty(content)) {
                    UIUtil.toastLong("请输入要发送的内容");
                    textViewSubmit.setEnabled(true);
                    return;
                } else if (content.length() > 500) {
                    textViewSubmit.setEnabled(true);
                    UIUtil.toastLong("输入内容不超过500字");
                    return;
                }
                // The dialog is closed in onFailure below or, on success, by the LoadCallback of
                // the reload.
                UIUtil.showLoadingDialog(this);
                BranchWechatStoreRemoteService.getInstance().addWechatStoreDialogMsg(
                        storeId,
                        content,
                        new Date(),
                        new AsyncCallBack<Response<String>>() {
                            public void onSuccess(Response<String> api) {
                                super.onSuccess(api);
                                // Clearing the box fires the text watcher, which greys out the
                                // submit button again.
                                editTextContent.setText("");
                                loadData(0);
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo,
                                                  String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                UIUtil.toastLong("发送失败");
                                textViewSubmit.setEnabled(true);
                                UIUtil.dismissLoadingDialog();
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Remembers the load type so that only a type-0 load replaces the screen with the no-data or
     * error view.
     */
    class LoadCallback extends AsyncCallBack<Response<Page<WechatStoreDialogMsgDTO>>> {
        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        public void onSuccess(Response<Page<WechatStoreDialogMsgDTO>> api) {
            super.onSuccess(api);

            dismissLoadingView();
            UIUtil.dismissLoadingDialog();
            try {
                if (api.getData() != null && api.getData().getData() != null && api.getData().getData().size() > 0) {
                    List<WechatStoreDialogMsgDTO> list = api.getData().getData();
                    // A new list and a new adapter are built on each load instead of updating the
                    // old ones; setAdapter then redraws the whole thread.
                    items = new ArrayList<WechatStoreDialogMsgDTO>();
                    if (list != null && list.size() > 0) {
                        for (int i = list.size() - 1; i >= 0; i--) {
                            items.add(list.get(i));
                        }
                        WechatStoreDialogMsgDTO dto = items.get(items.size() - 1);
                    }
                    adapter = new WechatStoreDialogListAdapter(WechatStoreDialogListScreen.this,
                            items
                    );
                    listView.setAdapter(adapter);
                    if (items != null && items.size() > 0) {
                        // Jumps to the end of the reversed list so the last message in display
                        // order is visible.
                        listView.setSelection(items.size());
                        // 消息较多时再向下多滚动一点
                        if (items.size() > 200) {
                            listView.scrollBy(0, 100);
                        }
                        int len = items.size();
                        // Walks back from the end: user messages keep the notice hidden and the
                        // loop continues, and the first message not from the user decides the
                        // state and stops it. Example: if that message gives daysBetween = 3, the
                        // notice shows and the flag is true; if every message is from the user,
                        // both stay off.
                        for (int i = len - 1; i >= 0; i--) {
                            XLog.d("isFromUser" + items.get(i).isFromUser() + ",createOn=" + items.get(i).getCreatedOn());
                            if (!items.get(i).isFromUser()) {
                                long hours48 = DateUtil.daysBetween(items.get(i).getCreatedOn(), new Date());
                                if (hours48 >= 2) {
                                    linear_msg_notice.setVisibility(View.VISIBLE);
                                    notConnetedHours48 = true;
                                } else {
                                    linear_msg_notice.setVisibility(View.GONE);
                                    notConnetedHours48 = false;
                                }
                                break;

                            } else {
                                linear_msg_notice.setVisibility(View.GONE);
                                notConnetedHours48 = false;
                            }
                        }
                    } else {
                        linear_msg_notice.setVisibility(View.GONE);
                        notConnetedHours48 = false;
                    }
                } else {
                    // An empty result only clears the screen on the initial load; refresh and
                    // load-more leave the current thread shown.
                    if (type == 0) {
                        linear_msg_notice.setVisibility(View.GONE);
                        showNoDataView(new View.OnClickListener() {
                            public void onClick(View v) {
                                loadData(0);
                            }
                        });
                    }
                }
                // setEnabled is separate from the clickable state and colour set by the text
                // watcher; the flag set above only affects the button at the next text change.
                textViewSubmit.setEnabled(true);
            } catch (Exception e) {
                // Any exception while binding the result is reported as a connection problem;
                // onRefreshComplete still runs after it.
                UIUtil.toastLong("请检查网络连接");
            }
            onRefreshComplete();
        }

        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();
            UIUtil.dismissLoadingDialog();
            try {
                // The error body is parsed as a Response so that its server message can be shown;
                // if parsing throws, a generic connection toast is shown instead.
                Response<?> response = new Gson().fromJson(strMsg, Response.class);
                UIUtil.toastLong(response.getMessage());
            } catch (Exception e) {
                UIUtil.toastLong("请检查网络连接");
            }

            if (type == 0) {
                showErrorView(new View.OnClickListener() {
                    public void onClick(View v) {
                        loadData(0);
                    }
                });
            }
            textViewSubmit.setEnabled(true);
            onRefreshComplete();
        }
    }

    /**
     * 滑动屏幕隐藏键盘
     */
    private View.OnTouchListener scollTouchListener = new View.OnTouchListener() {
        // Returning true on ACTION_DOWN consumes that touch, so the list does not receive it when
        // a focused view's keyboard was asked to hide.
        public boolean onTouch(View v, MotionEvent event) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
            }
            return false;
        }

    };
}
