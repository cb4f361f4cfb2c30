/*
 * Shows the user's red-packet wallet: money totals, a detail list switchable between two list
 * types, and a button that withdraws the balance as a red packet. initView wires the tab group and
 * the pull-to-refresh list, then initData calls initAllData, whose callback stores the response in
 * luckMoneyDTO, merges its rows into items, starts a user validation and hands the display to
 * order() and setInfo(). Tab switches, pull-refresh and load-more all reuse initAllData and share
 * the nextPage counter and listType. setInfo chooses which panel to show from luckMoneyDTO and the
 * valUser flag, which the validation callbacks overwrite before calling setInfo again.
 */
package cn.obrotec.sa.ui;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.User;
import cn.obrotec.sa.dto.base.UserDTO;
import cn.obrotec.sa.dto.support.LuckMoneyDTO;
import cn.obrotec.sa.dto.support.LuckMoneyDetailDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.remote.service.support.LuckMoneyRemoteService;
import cn.obrotec.sa.service.base.UserService;
import cn.obrotec.sa.ui.adapter.MyWalletDetailListAdapter;
import cn.obrotec.sa.ui.dialog.LuckMoneyRulesDialog;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.umeng.message.PushAgent;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 我的钱包
 */
public class MyWalletScreen extends Screen implements RadioGroup.OnCheckedChangeListener, XListView.IXListViewListener {

    /**
     * Latest server response; amounts read from it are whole cents. It stays null until the first
     * load succeeds, and the withdraw button does nothing while it is null.
     */
    private LuckMoneyDTO luckMoneyDTO;
    /**
     * Rows shown in the list. A reload replaces it with the response's own list, and load-more
     * appends later pages to that same list object.
     */
    private List<LuckMoneyDetailDTO> items;

    @InjectView(R.id.linear_layout_my_wallet_screen_bind)
    private LinearLayout linearLayoutLuckMoneyBind;

    @InjectView(R.id.linear_layout_my_wallet_screen_empty)
    private LinearLayout linearLayoutLuckMoneyEmpty;

    /**
     * Whether the user passed validation. setInfo hides the bind panel only when this is true and
     * a positive balance remains.
     */
    private boolean valUser = false;

    @InjectView(R.id.state_layout)
    private RelativeLayout relativeLayoutStateLayout;

    private MyWalletDetailListAdapter adapter;

    /**
     * Page to request on the next load-more. Each successful response increments it, and a reload
     * resets it first, so after a reload it is 2.
     */
    private int nextPage = 1;

    @InjectView(R.id.my_wallet_screen_listview)
    private XListView listView;

    @InjectView(R.id.text_view_my_wallet_screen_total)
    private TextView textViewLuckMoneyTotal;

    @InjectView(R.id.text_view_my_wallet_screen_empty)
    private TextView textViewLuckMoneyEmptyLabel;

    @InjectView(R.id.text_view_my_wallet_screen_out)
    private TextView textViewLuckMoneyPayOut;

    @InjectView(R.id.text_view_my_wallet_screen_left)
    private TextView textViewLuckMoneyLeft;

    @InjectView(R.id.radio_group_my_wallet_screen)
    private RadioGroup radioGroup;

    @InjectView(R.id.radio_buttonmy_wallet_screen_expend)
    private RadioButton expendRadioButton;

    @InjectView(R.id.radio_button_my_wallet_screen_income)
    private RadioButton incomeRadioButton;

    /**
     * The load modes for initAllData: TYPE_RELOAD always fetches page 1 and replaces items, while
     * TYPE_NEXT fetches nextPage and appends.
     */
    public final int TYPE_NEXT = 2, TYPE_RELOAD = 1;

    /**
     * Rows requested per page.
     */
    private int PAGE_SIZE = 5;
    // 默认是1
    String listType = "1";

    private Button button;

    @Override
    protected void initView() {
        setContentView(R.layout.my_wallet_screen);
        registerTitleBack();
        // Notifies the push SDK that the app has started.
        PushAgent.getInstance(this).onAppStart();
        setScreenTitle("钱包");
        registerTitleBack();
        button = (Button) findViewById(R.id.button_my_wallet_screen_get);
        // Enlarges the income tab by 3 px at startup, the same amount onCheckedChanged adds to
        // whichever tab is checked.
        incomeRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.large_text_size) + 3);
        radioGroup.setOnCheckedChangeListener(this);

        // Load-more stays off until a response with at least one row arrives.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        // The loading dialog is dismissed in initAllData's success callback or by
        // onRefreshComplete.
        UIUtil.showLoadingDialog(this);
        initAllData(TYPE_RELOAD, listType);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Walks every child so that the checked tab is enlarged and all the others return to the
        // base size.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            if (radioGroup.getChildAt(i).getId() == checkedId) {
                try {
                    // Any cast or resource error is caught per child, so one bad child does not
                    // stop the loop over the rest.
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                    rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.large_text_size) + 3);
                    //切换的时候，先把adpter置为null 然后在返回成功之后在进行赋值。
                    adapter = null;
                    XLog.d("DGGGGGGGGGGGGGGGGGKKKKKKKKKKKKK  " + i);
                    // Child index 1 selects list type "1", and every other index selects "2".
                    if (i == 1) {
                        listType = "1";
                    } else {
                        listType = "2";
                    }

                    initAllData(TYPE_RELOAD, listType);

                } catch (Exception e) {
                    XLog.d("切换异常");
                }
            } else {
                try {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                    rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.large_text_size));
                } catch (Exception e) {
                    XLog.d("切换异常");
                }
            }
        }
    }

    /**
     * 设置信息
     */
    private void setInfo() {
        if (luckMoneyDTO != null) {
            // Amounts are in cents: a total of 1205 gives a = 5, which is padded to "05", so the
            // text is "12.05". A zero total shows "0.00", while zero pay or balance below shows
            // just "0".
            if (luckMoneyDTO.getTotal() == 0) {
                textViewLuckMoneyTotal.setText(luckMoneyDTO.getTotal() + ".00");
            } else {
                int a = luckMoneyDTO.getTotal() % 100;
                textViewLuckMoneyTotal.setText(luckMoneyDTO.getTotal() / 100 + "." + (a < 10 ? "0" + a : a));
            }
            if (luckMoneyDTO.getPay() == 0) {
                textViewLuckMoneyPayOut.setText(luckMoneyDTO.getPay() + "");
            } else {
                int a = luckMoneyDTO.getPay() % 100;
                textViewLuckMoneyPayOut.setText(luckMoneyDTO.getPay() / 100 + "." + (a < 10 ? "0" + a : a));
            }
            if (luckMoneyDTO.getAccount() == 0) {
                textViewLuckMoneyLeft.setText(luckMoneyDTO.getAccount() + "");
            } else {
                int a = luckMoneyDTO.getAccount() % 100;
                textViewLuckMoneyLeft.setText(luckMoneyDTO.getAccount() / 100 + "." + (a < 10 ? "0" + a : a));
            }
            // The panel is chosen in this order: nothing ever earned, then everything withdrawn,
            // then a validated user with a balance (both panels hidden), and otherwise the bind
            // panel.
            if (luckMoneyDTO.getTotal() <= 0) {
                textViewLuckMoneyEmptyLabel.setText("空空如也，赶紧去赚钱吧！");
                linearLayoutLuckMoneyBind.setVisibility(View.GONE);
                linearLayoutLuckMoneyEmpty.setVisibility(View.VISIBLE);
                relativeLayoutStateLayout.setVisibility(View.GONE);
                // Copies the empty panel's layout params, centres them and applies them to the
                // label, with a top margin of 200 pixels.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) linearLayoutLuckMoneyEmpty.getLayoutParams());
                lp.gravity = Gravity.CENTER;
                lp.topMargin = 200;
                textViewLuckMoneyEmptyLabel.setLayoutParams(lp);
            } else if (luckMoneyDTO.getTotal() > 0 && luckMoneyDTO.getAccount() <= 0) {
                textViewLuckMoneyEmptyLabel.setText("全部提光了，只能默默的去赚钱了！");
                linearLayoutLuckMoneyBind.setVisibility(View.GONE);
                linearLayoutLuckMoneyEmpty.setVisibility(View.VISIBLE);
            } else if (luckMoneyDTO.getTotal() > 0 && luckMoneyDTO.getAccount() > 0 && valUser) {
                linearLayoutLuckMoneyBind.setVisibility(View.GONE);
                linearLayoutLuckMoneyEmpty.setVisibility(View.GONE);
            } else {
                linearLayoutLuckMoneyBind.setVisibility(View.VISIBLE);
                linearLayoutLuckMoneyEmpty.setVisibility(View.GONE);
            }
        }
    }

    private void initAllData(final int type, String listType) {
        // Reloads always start at page 1, and only load-more uses nextPage.
        int page = 1;
        if (type == TYPE_NEXT) {
            page = nextPage;
        }
        LuckMoneyRemoteService.getInstance().view(page, PAGE_SIZE, listType,
                new AsyncCallBack<Response<LuckMoneyDTO>>() {
                    @Override
                    public void onSuccess(Response<LuckMoneyDTO> response) {
                        super.onSuccess(response);
                        // Resetting to 1 before the increment below leaves nextPage at 2 after a
                        // reload.
                        if (type == TYPE_RELOAD) {
                            nextPage = 1;
                        }
                        nextPage++;
                        luckMoneyDTO = response.getData();
                        //如果是0 把按钮的背景换掉
                        if (luckMoneyDTO.getAccount() == 0) {
                            button.setBackgroundResource(R.drawable.common_content_bg_enabled_get);
                        }
                        UIUtil.dismissLoadingDialog();
                        App.getUser_2().getOpenid();
                        // The validation request is asynchronous. The flag is set to true right
                        // away, so setInfo at the end of this callback treats the user as
                        // validated until valUser's callback overwrites the flag and redraws.
                        valUser();
                        valUser = true;
                        List<LuckMoneyDetailDTO> list = luckMoneyDTO.getData();
                        if (list != null) {
                            // Sorts only the rows of this response. Pages appended later keep
                            // their own order and are not merged with the earlier rows.
                            Collections.sort(list, new MyComparator());
                        }
                        if (type == TYPE_NEXT) {//如果是加载更多的返回处理

                            if (items == null) { //第一条为空，直接赋值
                                items = list;
                            } else { //否则把next加载的数据追加到首次加载的后面
                                if (list != null) {
                                    items.addAll(list);
                                }
                            }
                        } else {
                            items = list;
                        }
                        //如果items的值大于零 那么就order显示适配器
                        if (items != null && items.size() > 0) {

                            // order() builds or refreshes the adapter, and its onFinally ends the
                            // refresh indicators, which is why onRefreshComplete is not called on
                            // this path.
                            order();
                            //设置可以加载
                            listView.setPullLoadEnable(true);
                        } else {
                            // With no rows, an adapter is created only if none exists, possibly
                            // over a null items list. An existing adapter is left showing its old
                            // rows.
                            if (adapter == null) {
                                adapter = new MyWalletDetailListAdapter(MyWalletScreen.this, items, listType);
                                listView.setAdapter(adapter);
                                //设置不能加载更多
                                listView.setPullLoadEnable(false);
                            }
                            onRefreshComplete();
                        }
                        setInfo();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        onRefreshComplete();
                        try {
                            // If the centred toast throws, falls back to a plain long toast.
                            UIUtil.toastCenter("联网获取红包钱数失败");
                        } catch (Exception e) {
                            UIUtil.toastLong("联网获取红包钱数失败");
                        }
                    }
                });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_button_my_wallet_screen_help:
                LuckMoneyRulesDialog luckMoneyRulesDialog = new LuckMoneyRulesDialog(
                        this, R.style.myDialogTheme);
                luckMoneyRulesDialog.show();
                break;
            // Withdraw button: it is disabled while a request is pending and re-enabled on every
            // exit path below.
            case R.id.button_my_wallet_screen_get:
                if (luckMoneyDTO == null) {
                    break;
                }
                UIUtil.showLoadingDialog(this);
                button.setEnabled(false);
                Calendar end = Calendar.getInstance();
                // end is 08:00 today and start is midnight today. Hour, minute and millisecond are
                // set, but the seconds field keeps its current value.
                end.set(Calendar.HOUR_OF_DAY, 8);
                end.set(Calendar.MINUTE, 0);
                end.set(Calendar.MILLISECOND, 0);
                Date endDate = end.getTime();
                long endTime = endDate.getTime();
                Calendar start = Calendar.getInstance();
                start.set(Calendar.HOUR_OF_DAY, 0);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.MILLISECOND, 0);
                Date startDate = start.getTime();
                long startTime = startDate.getTime();
                long nowTime = System.currentTimeMillis();
                // Withdrawal is allowed only outside the midnight-to-8:00 window. For example, at
                // 07:30 nowTime lies between startTime and endTime, so the toast is shown instead.
                if (nowTime < startTime || nowTime > endTime) {
                    // A balance under 100 cents is not sent. An alert appears only if something is
                    // left, and a zero balance just re-enables the button silently.
                    if (luckMoneyDTO.getAccount() < 100) {
                        button.setEnabled(true);
                        UIUtil.dismissLoadingDialog();
                        if (luckMoneyDTO.getAccount() > 0) {
                            UIUtil.alert(this, "受微信额度限制每次只能领取1至200元哟，多攒一点吧");
                        }
                    } else {
                        sendRedPack();
                    }
                } else {
                    button.setEnabled(true);
                    UIUtil.dismissLoadingDialog();
                    UIUtil.toastCenter("受微信的限制，亲只能在早上8点到晚上24点之间领取红包哟！！！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发红包
     */
    private void sendRedPack() {
        // 每次最多领取200元
        int account = 0;
        // Caps a single withdrawal at 20000 cents. For example, a balance of 35000 sends 20000,
        // and 9000 is sent in full.
        if (luckMoneyDTO.getAccount() <= 20000) {
            account = luckMoneyDTO.getAccount();
        } else {
            account = 20000;
        }
        LuckMoneyRemoteService.getInstance().send(account, new AsyncCallBack<Response<String>>() {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                UIUtil.dismissLoadingDialog();
                button.setEnabled(true);
                // 提示是否正确
                if (luckMoneyDTO.getAccount() > 20000) {
                    UIUtil.alert(MyWalletScreen.this, "受微信额度限制每次只能领取1至200元哟，动动手指，多领几次嘛，全部领光光");
                } else {
                    UIUtil.alert(MyWalletScreen.this, response.getData());
                }
                // Reloads page 1 so that the totals and the list reflect the withdrawal.
                initAllData(TYPE_RELOAD, listType);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                button.setEnabled(true);
                UIUtil.dismissLoadingDialog();
                try {
                    // If showing the alert throws, falls back to a long toast.
                    UIUtil.alert(MyWalletScreen.this, "领取失败！");
                } catch (Exception e) {
                    UIUtil.toastLong("领取失败！");
                }
            }
        });
    }

    /**
     * 验证用户
     */
    private void valUser() {
        LuckMoneyRemoteService.getInstance().valUser(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // State 1 marks the user as not validated and state 0 as validated. Any other
                // state leaves the flag unchanged, but the view is still redrawn.
                int status = response.getState();
                if (status == 1) {
                    valUser = false;
                    String str = response.getData();
                } else if (status == 0) {
                    valUser = true;
                }
                setInfo();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Failure counts as not validated, so setInfo shows the bind panel whenever a
                // positive balance remains.
                valUser = false;
                setInfo();
            }
        });
    }

    /**
     * 更新用户的信息
     */
    private void updateUserInfo() {
        UserRemoteService.getInstance().authUser(new AsyncCallBack<Response<UserDTO>>() {
            @Override
            public void onSuccess(Response<UserDTO> response) {
                super.onSuccess(response);
                UIUtil.dismissLoadingDialog();
                XLog.d("authUser->" + response);
                UserDTO userDTO = response.getData();
                // Only state 200 updates anything. The user is converted, saved locally and set as
                // the app user, and a non-empty openid decides the flag.
                if (response.getState() == 200) {
                    User user = userDTO.toUser();
                    UserService.getInstance().save(user);
                    App.setUser(user);
                    String oid = user.getOpenid();
                    if (oid != null && !oid.equals("")) {
                        valUser = true;
                        setInfo();
                    } else {
                        valUser = false;
                        setInfo();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String message) {
                super.onFailure(t, errorNo, message);
                valUser = false;
                setInfo();
            }
        });
    }

    /**
     * Sorts by creation date, newest first. A row with a null date goes after a dated one. Any
     * exception while comparing returns 1.
     */
    public class MyComparator implements Comparator<LuckMoneyDetailDTO> {

        @Override
        public int compare(LuckMoneyDetailDTO o1, LuckMoneyDetailDTO o2) {
            try {
                if (o1.getCreatedOn() == null) {
                    return o2.getCreatedOn() == null ? 0 : 1;
                } else {
                    if (o2.getCreatedOn() == null) {
                        return -1;
                    } else {
                        // Negating the natural comparison reverses it, so the later creation date
                        // sorts first.
                        return -o1.getCreatedOn().compareTo(o2.getCreatedOn());
                    }
                }
            } catch (Exception e) {
                return 1;
            }
        }

    }

    @Override
    public void onRefresh() {
        // Pull-down refresh reloads the current tab from page 1.
        initAllData(TYPE_RELOAD, listType);

    }

    @Override
    public void onLoadMore() {
        // Fetches nextPage of the current tab and appends its rows to items.
        initAllData(TYPE_NEXT, listType);
    }

    private void onRefreshComplete() {
        // Stops both the refresh and the load-more indicators, since this is called after either
        // kind of load.
        listView.stopRefresh();
        listView.stopLoadMore();
        UIUtil.dismissLoadingDialog();
    }

    private void order() {
        // Shows a loading dialog that onFinally's call to onRefreshComplete dismisses.
        UIUtil.showLoadingDialog(this);
        new SafeAsyncTask<String>() {

            @Override
            public String call() throws Exception {
                // The background step does no work, so the real work is the adapter update in
                // onSuccess.
                return "";
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
                // A null adapter means either the first load or a tab switch, so the new adapter
                // takes the current listType. Otherwise the existing adapter is given the updated
                // items.
                if (null == adapter) {
                    adapter = new MyWalletDetailListAdapter(MyWalletScreen.this, items, listType);
                    listView.setAdapter(adapter);
                } else {
                    adapter.refreshList(items);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs after onSuccess or onException and ends the refresh and load-more
                // indicators for the load that called order().
                onRefreshComplete();
            }
        }.execute();
    }
}
