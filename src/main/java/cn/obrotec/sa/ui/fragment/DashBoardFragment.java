/*
 * Shows a sales dashboard of monthly and daily counts and rates, with a short list of notices.
 * Each resume runs a background task that reads cached dashboard JSON from preferences and the
 * undeleted notices from the local store, then paints both. With type 0, that task's onFinally
 * starts remote loads for fresh figures and notices. Fresh notices are synced into the local
 * store, and the local task is rerun with type 1, so the list always shows the store's contents.
 * Tiles either switch tabs in MainScreen or open detail screens. Notice rows can delete a notice
 * or start a birthday SMS flow.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.DashboardNotice;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.dto.report.DashboardDTO;
import cn.obrotec.sa.dto.report.DashboardNoticeDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.CreateReasonRemoteService;
import cn.obrotec.sa.remote.service.report.DashboardRemoteService;
import cn.obrotec.sa.service.dashboard.DashboardNoticeService;
import cn.obrotec.sa.ui.DashboardContactLeadScreen;
import cn.obrotec.sa.ui.DashboardCustomerDealScreen;
import cn.obrotec.sa.ui.DashboardCustomerHistoryScreen;
import cn.obrotec.sa.ui.DashboardCustomerPoolScreen;
import cn.obrotec.sa.ui.DashboardCustomerUserMessagesScreen;
import cn.obrotec.sa.ui.DashboardRateScreen;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.SMSSendScreen;
import cn.obrotec.sa.ui.adapter.DashboardNoticeListAdapter;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class DashBoardFragment extends StateFragment implements View.OnClickListener {

    public static String DASHBOARD_FRAGMENT_ACTION_UI_REFRESH = "dashboard_fragment_action_ui_refresh";

    @InjectView(R.id.text_view_dashboard_fragment_month_order_count)
    private TextView textViewMonthOrderCount;
    @InjectView(R.id.text_view_dashboard_fragment_month_deal_count)
    private TextView textViewMonthDealCount;
    @InjectView(R.id.text_view_dashboard_fragment_month_lead_count)
    private TextView textViewMonthLeadCount;
    @InjectView(R.id.text_view_dashboard_fragment_month_customer_count)
    private TextView textViewMonthCustomerCount;

    @InjectView(R.id.text_view_dashboard_fragment_month_task_done_rate)
    private TextView textViewMonthTaskDoneRate;
    @InjectView(R.id.text_view_dashboard_fragment_month_arrive_rate)
    private TextView textViewMonthArriveRate;
    @InjectView(R.id.text_view_dashboard_fragment_month_deal_rate)
    private TextView textViewMonthDealRate;

    @InjectView(R.id.text_view_dashboard_fragment_day_lead_count)
    private TextView textViewDayLeadCount;
    @InjectView(R.id.text_view_dashboard_fragment_day_contact_lead_count)
    private TextView textViewDayContactLeadCount;
    @InjectView(R.id.text_view_dashboard_fragment_day_new_customer_count)
    private TextView textViewDayNewCustomerCount;
    @InjectView(R.id.text_view_dashboard_fragment_day_history_count)
    private TextView textViewDayHistoryCount;
    @InjectView(R.id.text_view_dashboard_fragment_day_retouch_count)
    private TextView textViewDayRetouchCount;
    @InjectView(R.id.text_view_dashboard_fragment_day_retouch_history_count)
    private TextView textViewDayRetouchHisCount;

    @InjectView(R.id.text_view_dashboard_fragment_notice_more)
    private TextView textViewMore;
    @InjectView(R.id.text_view_dashboard_fragment_notice_more_topline)
    private TextView textViewMoreLine;

    @InjectView(R.id.linear_layout_dashboard_fragment_user_message)
    private LinearLayout linearLayoutUserMessage;
    @InjectView(R.id.linear_layout_dashboard_fragment_no_message)
    private LinearLayout linearLayoutNoMessage;

    @InjectView(R.id.list_view_dashboard_fragment_notice)
    private XListView listView;

    /**
     * Built lazily by whichever path first needs it, either the local task or the remote notice
     * callback. It is then reused, and later lists reach it through refreshList.
     */
    private DashboardNoticeListAdapter adapter;
    /**
     * List last handed to the adapter. The local task trims it to at most three notices, while the
     * remote callback briefly stores the full synced list before the local rerun replaces it.
     */
    private List<DashboardNotice> items;

    @Override
    protected int getContentView() {
        return R.layout.dashboard_fragment;
    }

    /**
     * Every dashboard tile and the more link share onClick, which dispatches on view id. Pull
     * refresh and pull loading are turned off because setPullLvHeight sizes the list to fit all of
     * its rows.
     */
    @Override
    protected void initView(View view) {
        view.findViewById(R.id.linear_layout_dashboard_fragment_month_order_count).setOnClickListener(this);
        view.findViewById(R.id.linear_layout_dashboard_fragment_month_deal_count).setOnClickListener(this);

        view.findViewById(R.id.linear_layout_dashboard_fragment_month_lead_count).setOnClickListener(this);
        view.findViewById(R.id.linear_layout_dashboard_fragment_month_customer_count).setOnClickListener(this);

        view.findViewById(R.id.linear_layout_dashboard_fragment_month_retouch_rate).setOnClickListener(this);
        view.findViewById(R.id.linear_layout_dashboard_fragment_month_arrive_rate).setOnClickListener(this);
        view.findViewById(R.id.linear_layout_dashboard_fragment_month_deal_rate).setOnClickListener(this);

        view.findViewById(R.id.linear_layout_dashboard_fragment_day_new_lead_count).setOnClickListener(this);
        view.findViewById(R.id.linear_layout_dashboard_fragment_day_contact_lead_count).setOnClickListener(this);
        view.findViewById(R.id.linear_layout_dashboard_fragment_day_new_customer_count).setOnClickListener(this);
        view.findViewById(R.id.linear_layout_dashboard_fragment_day_new_history_count).setOnClickListener(this);
        view.findViewById(R.id.linear_layout_dashboard_fragment_day_retouch_count).setOnClickListener(this);
        view.findViewById(R.id.linear_layout_dashboard_fragment_day_retouch_history_count).setOnClickListener(this);

        view.findViewById(R.id.text_view_dashboard_fragment_notice_more).setOnClickListener(this);

        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        super.initView(view);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // The dialog shown here is closed in the resume task's onFinally. Posting
        // dismissResultView to a Handler delays it until the current lifecycle step has returned.
        UIUtil.showLoadingDialog(getActivity());
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Type 0 reads local data first, then in onFinally starts both remote loads with type 3.
        showDataAsyncTask(0).execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * call reads the cached JSON and stored notices into fields in the background, and onSuccess
     * applies them to the views. The type argument controls only the follow-ups: 0 chains the
     * remote loads, 3 shows a retry view on failure, and 1 does neither.
     */
    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
        SafeAsyncTask<String> showDataAsyncTask;
        showDataAsyncTask = new SafeAsyncTask<String>() {

            private String localDashboard;
            private List<DashboardNotice> noticeItems;
            @Override
            public String call() throws Exception {
                localDashboard = PreferencesUtil.getString("dashboard_data");
                noticeItems = DashboardNoticeService.getInstance().listUnDelete();
                return "";
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                // Gson returns null for a null or empty string, so a missing cache entry skips
                // setData instead of failing.
                DashboardDTO dashboardDTO = Constants.GSON_SDF.fromJson(localDashboard, DashboardDTO.class);
                // Nothing is cached until the first figures arrive, which may be after the notices.
                if (dashboardDTO != null) {
                    setData(dashboardDTO);
                }

                // The card shows at most three notices. Longer lists are cut to a view of their
                // first three. Shorter lists are shown whole.
                if (noticeItems != null && noticeItems.size() > 3) {
                    items = noticeItems.subList(0, 3);
                } else {
                    items = noticeItems;
                }
                // Listeners are bound only when the adapter is first built. Later runs replace its
                // rows through refreshList below.
                if (adapter == null) {
                    adapter = new DashboardNoticeListAdapter(getActivity(), items
                            , new DashboardNoticeListAdapter.DeleteListener() {
                        @Override
                        public void delete(DashboardNotice dashboardNotice) {
                            deleteNotice(dashboardNotice);
                        }
                    }, new DashboardNoticeListAdapter.BirthdayListener() {
                        @Override
                        public void birthday(String mid) {
                            getBirthday(mid);
                        }
                    });
                }

                // Three or fewer notices all fit in the card, so the link is blanked and made
                // unclickable. For example, with five notices three rows show and the link opens
                // the full message screen.
                if (noticeItems.size() < 4) {
                    textViewMore.setText("");
                    textViewMore.setOnClickListener(null);
                } else {
                    textViewMore.setText("更多");
                    textViewMore.setOnClickListener(DashBoardFragment.this);
                }

                // An empty store swaps in the no-message layout in place of the list.
                if (noticeItems.size() > 0) {
                    linearLayoutUserMessage.setVisibility(View.VISIBLE);
                    linearLayoutNoMessage.setVisibility(View.GONE);
                } else {
                    linearLayoutUserMessage.setVisibility(View.GONE);
                    linearLayoutNoMessage.setVisibility(View.VISIBLE);
                }

                listView.setAdapter(adapter);
                adapter.refreshList(items);
                // This must run after refreshList, because the height is summed over the adapter's
                // current rows.
                setPullLvHeight(listView);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Only the broadcast path uses type 3. Its retry reloads with type 0, which also
                // posts a dismissal of the loading dialog.
                if (type == 3) {
                    showErrorView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData(0);
                            loadNoticeData(0);
                        }
                    });
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                UIUtil.dismissLoadingDialog();
                // Only type 0 chains the remote loads. The type 1 rerun started by loadNoticeData
                // stops here, which keeps a notice load from triggering another notice load.
                if (type == 0) {
                    loadData(3);
                    loadNoticeData(3);
                }
            }
        };
        return showDataAsyncTask;
    }

    /**
     * The remote figures are painted straight through setData without passing through the local
     * task. A failure only reaches the base callback, so the cached figures stay on screen.
     */
    private void loadData(final int type) {
        if (type == 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    UIUtil.dismissLoadingDialog();
                }
            });
        }

        DashboardRemoteService.getInstance().dashboard(new AsyncCallBack<Response<DashboardDTO>>() {

            @Override
            public void onSuccess(Response<DashboardDTO> response) {
                super.onSuccess(response);
                setData(response.getData());
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });

    }

    /**
     * The synced list is not displayed directly. Instead the local task is rerun, so the trimming,
     * the more link and the empty state are all decided in one place.
     */
    private void loadNoticeData(final int tpye) {
        DashboardRemoteService.getInstance().dashboardNoticeMessage(new AsyncCallBack<Response<Page<DashboardNoticeDTO>>>() {
            @Override
            public void onSuccess(Response<Page<DashboardNoticeDTO>> response) {
                super.onSuccess(response);
                // The outer getData unwraps the response and the inner one the page's rows. sync
                // merges these rows into the local store and returns a list.
                items = DashboardNoticeService.getInstance().sync(response.getData().getData());

                if (adapter == null) {
                    adapter = new DashboardNoticeListAdapter(getActivity(), items
                            , new DashboardNoticeListAdapter.DeleteListener() {
                        @Override
                        public void delete(DashboardNotice dashboardNotice) {
                            deleteNotice(dashboardNotice);
                        }
                    }, new DashboardNoticeListAdapter.BirthdayListener() {
                        @Override
                        public void birthday(String mid) {
                            getBirthday(mid);
                        }
                    });
                }

                showDataAsyncTask(1).execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A failure shows the server message, and the notices already on screen stay.
                UIUtil.toastCenter(strMsg);
            }

        });
    }

    /**
     * Some tiles switch a MainScreen tab by index, and the rest fire isToken and then start a
     * detail screen. The activity starts right away without waiting for isToken's request, and the
     * three rate tiles all open the same rate screen with no extras.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_layout_dashboard_fragment_month_order_count:
                MainScreen.selectCustomerFragment(1);
                break;
            case R.id.linear_layout_dashboard_fragment_month_deal_count:
                isToken();
                startActivity(new Intent(getActivity(), DashboardCustomerDealScreen.class));
                break;

            case R.id.linear_layout_dashboard_fragment_month_lead_count:
                MainScreen.selectTaskFragment(3);
                break;
            case R.id.linear_layout_dashboard_fragment_month_customer_count:
                isToken();
                startActivity(new Intent(getActivity(), DashboardCustomerPoolScreen.class));
                break;

            case R.id.linear_layout_dashboard_fragment_month_retouch_rate:
                isToken();
                startActivity(new Intent(getActivity(), DashboardRateScreen.class));
                break;
            case R.id.linear_layout_dashboard_fragment_month_arrive_rate:
                isToken();
                startActivity(new Intent(getActivity(), DashboardRateScreen.class));
                break;
            case R.id.linear_layout_dashboard_fragment_month_deal_rate:
                isToken();
                startActivity(new Intent(getActivity(), DashboardRateScreen.class));
                break;

            case R.id.linear_layout_dashboard_fragment_day_new_lead_count:
                MainScreen.selectTaskFragment(3);
                break;
            case R.id.linear_layout_dashboard_fragment_day_contact_lead_count:
                isToken();
                startActivity(new Intent(getActivity(), DashboardContactLeadScreen.class));
                break;
            case R.id.linear_layout_dashboard_fragment_day_new_customer_count:
                MainScreen.selectCustomerFragment(2);
                break;
            case R.id.linear_layout_dashboard_fragment_day_new_history_count:
                isToken();
                startActivity(new Intent(getActivity(), DashboardCustomerHistoryScreen.class));
                break;
            case R.id.linear_layout_dashboard_fragment_day_retouch_count:
                MainScreen.selectTaskFragment(4);
                break;
            case R.id.linear_layout_dashboard_fragment_day_retouch_history_count:
                MainScreen.selectTaskFragment(5);
                break;

            case R.id.text_view_dashboard_fragment_notice_more:
                isToken();
                startActivity(new Intent(getActivity(), DashboardCustomerUserMessagesScreen.class));
                break;
            default:
                break;
        }
    }

    /**
     * Paired values are written as actual/plan. For example, a month deal count of 4 against a
     * plan of 10 gives "4/10", and 3 new leads out of 20 valid gives "+3/20".
     */
    private void setData(DashboardDTO dashboardDTO) {
        textViewMonthOrderCount.setText(dashboardDTO.getMonthOrderCount() + "");
        textViewMonthDealCount.setText(dashboardDTO.getMonthDealCount() + "/" + dashboardDTO.getDealPlanCount());
        textViewMonthLeadCount.setText("+" + dashboardDTO.getMonthNewLeadCount() + "/" + dashboardDTO.getValidLeadCount());
        textViewMonthCustomerCount.setText("+" + dashboardDTO.getMonthNewCustomerCount() + "/" + dashboardDTO.getValidCustomerCount());

        // 百分率各取0位小数，四舍五入
        textViewMonthTaskDoneRate.setText(new BigDecimal(dashboardDTO.getMonthRetouchRealRate().floatValue() * 100).setScale(0, BigDecimal.ROUND_HALF_UP) + "%");
        // Each rate is a fraction that is scaled by 100 in float and then rounded half up. For
        // example, 0.125 becomes 12.5, which shows as "13%".
        textViewMonthArriveRate.setText(new BigDecimal(dashboardDTO.getMonthArriveRate().floatValue() * 100).setScale(0, BigDecimal.ROUND_HALF_UP) + "%");
        textViewMonthDealRate.setText(new BigDecimal(dashboardDTO.getMonthDealRate().floatValue() * 100).setScale(0, BigDecimal.ROUND_HALF_UP) + "%");

        textViewDayLeadCount.setText(dashboardDTO.getDayNewLeadCount() + "");
        textViewDayContactLeadCount.setText(dashboardDTO.getDayContactLeadCount() + "");
        textViewDayNewCustomerCount.setText(dashboardDTO.getDayNewCustomerCount() + "");
        textViewDayHistoryCount.setText(dashboardDTO.getDayHistoryCount() + "");
        // The day retouch tiles pair real counts with plan counts, in the same way as the monthly
        // deal tile.
        textViewDayRetouchCount.setText(dashboardDTO.getDayRetouchRealCount() + "/" + dashboardDTO.getDayRetouchPlanCount());
        textViewDayRetouchHisCount.setText(dashboardDTO.getDayRetouchHisRealCount() + "/" + dashboardDTO.getDayRetouchHisPlanCount());
    }


    /**
     * When a broadcast arrives, the loading view is hidden, and a network toast is shown if
     * key_state carries the error value. The local task is then rerun with type 3, so a failure
     * there offers a retry view.
     */
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissLoadingView();
            if ("value_state_error".equals(intent.getStringExtra("key_state"))) {
                UIUtil.toastLong("请检查网络连接");
            }
            showDataAsyncTask(3).execute();
        }
    };

    /**
     * Each row is inflated through the adapter and measured with zero specs, which means
     * unspecified, and the row heights are summed. The dividers between rows are then added. For
     * example, three rows of 80px with a 2px divider give 2 × 2 + 240 = 244px.
     */
    private void setPullLvHeight(XListView pull) {
        int totalHeight = 0;
        int len = adapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = adapter.getView(i, null, pull);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = pull.getLayoutParams();
        params.height = pull.getDividerHeight() * (pull.getCount() - 1) + totalHeight;
        pull.setLayoutParams(params);
    }

    /**
     * The remote delete goes first, and the local copy is removed only on success, so after a
     * failure the notice reappears. Both outcomes rerun the type 0 task, which repaints from the
     * store and refreshes from the server again.
     */
    private void deleteNotice(final DashboardNotice dashboardNotice) {
        DashboardRemoteService.getInstance().delete(dashboardNotice.getId(), new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);

                DashboardNoticeService.getInstance().delete(dashboardNotice);
                UIUtil.dismissLoadingDialog();
                showDataAsyncTask(0).execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UIUtil.toastLong(strMsg);
                UIUtil.dismissLoadingDialog();

                showDataAsyncTask(0).execute();
            }

        });
    }

    private void getBirthday(final String id) {
        DashboardRemoteService.getInstance().birthday(id, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                ArrayList<String> name = new ArrayList<>();
                ArrayList<String> phone = new ArrayList<>();
                // The response payload is itself JSON, and the TypeToken keeps the generic page
                // type so the rows parse as CustomerDTO.
                Page<CustomerDTO> page = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<Page<CustomerDTO>>() {
                }.getType());

                // Names and phones are added in pairs, so the same index in both lists refers to
                // the same customer.
                if (page.getData() != null && page.getData().size() > 0) {
                    for (CustomerDTO customerDTO : page.getData()) {
                        name.add(customerDTO.getName());
                        phone.add(customerDTO.getPhone());
                    }
                }

                // The SMS screen opens even when no customers came back, and it then gets two
                // empty lists.
                Intent smsIntent = new Intent(getActivity(), SMSSendScreen.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("key_customer_name_list", name);
                bundle.putStringArrayList("key_customer_phone_list", phone);
                smsIntent.putExtras(bundle);
                startActivity(smsIntent);
            }


            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

        });
    }

    /**
     * This only fires a queryAll request, and neither callback does more than its base. Callers
     * continue without waiting for the result.
     */
    private void isToken() {
        CreateReasonRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {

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
}
