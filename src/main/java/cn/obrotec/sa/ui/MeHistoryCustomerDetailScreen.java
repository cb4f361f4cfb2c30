/*
 * Shows a customer history report as a pull-to-refresh list, sortable by tapping one of four
 * column headers. The header views double as sort buttons: onClick picks the column and direction,
 * resetOrderImage recolours the headers, and order() sorts items with MyComparator and binds the
 * adapter. The fields currentOrderColumn and isAsc are shared state: MyComparator reads them on
 * every comparison, so they must be set before order() runs. Each load through loadData replaces
 * items and then forces the date column before sorting.
 */
package cn.obrotec.sa.ui;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.dto.report.MeCustomerHistoryReportDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.ReportRemoteService;
import cn.obrotec.sa.ui.adapter.ReportMeHistoryCustomerListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.example.myphone.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * @ClassName MeHistoryCustomerDetailScreen
 * @Description 我的历史客户-->详情
 */
public class MeHistoryCustomerDetailScreen extends StateScreen implements View.OnClickListener,
        XListView.IXListViewListener {
    /**
     * The four header TextViews are both column labels and click targets for sorting; only the
     * highlighted one shows a direction arrow.
     */
    @InjectView(R.id.text_view_customer_new_list_fragment_customer_name)
    private TextView                      textViewCustomerName;
    @InjectView(R.id.text_view_customer_new_list_fragment_date)
    private TextView                      textViewDate;
    @InjectView(R.id.text_view_customer_new_list_fragment_reason)
    private TextView                      textViewReason;
    @InjectView(R.id.text_view_customer_new_list_fragment_willing_car_type)
    private TextView                      textViewWillingCarType;

    @InjectView(R.id.list_view_customer_history_list_fragment)
    private XListView                     listView;

    /**
     * Replaced as a whole on each successful load and sorted in place by order(); it may be null
     * or empty when the server returns no rows.
     */
    private List<MeCustomerHistoryReportDTO> items;

    /**
     * Created on the first completed sort; later sorts reuse it and hand it the current items
     * list.
     */
    private ReportMeHistoryCustomerListAdapter adapter;

    /**
     * Read in initData; resetOrderImage depends on both colours, blue marking the active sort
     * column and black the others.
     */
    private int                           colorBlue;
    private int                           colorBlack;

    /**
     * Holds one of the ORDER_COLUMN_* values; MyComparator switches on it.
     */
    private int                           currentOrderColumn;
    private boolean                       isAsc;                 // true:升序;false-->降序

    /**
     * Being final with constant initializers, these are constant variables, which lets
     * MyComparator use them as switch case labels.
     */
    public final int                      ORDER_COLUMN_CUSTOMER_NAME      = 0;
    public final int                      ORDER_COLUMN_DATE               = 1;
    public final int                      ORDER_COLUMN_REASON             = 2;
    public final int                      ORDER_COLUMN_WILLING_CAR_TYPE   = 3;

    @Override
    protected void initView() {
        // Sets the layout before the header and list fields are used, because the injected views
        // are only available once the content view is set.
        setContentView(R.layout.report_me_customer_history_list_screen);
        textViewCustomerName.setOnClickListener(this);
        textViewDate.setOnClickListener(this);
        textViewReason.setOnClickListener(this);
        textViewWillingCarType.setOnClickListener(this);
        // The whole list arrives in one request, so only pull-to-refresh is enabled and onLoadMore
        // is left empty.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        registerTitleBack();
        // This willing-car-type ascending state only lasts until the first load succeeds, because
        // the success callback switches the column to date.
        currentOrderColumn = ORDER_COLUMN_WILLING_CAR_TYPE;
        isAsc = true;
        colorBlue = getResources().getColor(R.color.main);
        colorBlack = getResources().getColor(R.color.black);
        textViewWillingCarType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_order_asc, 0);
        textViewWillingCarType.setTextColor(colorBlue);
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Tapping a different header selects it in ascending order; tapping the active header
        // flips the direction. For example, tapping the name header twice gives ascending, then
        // descending.
        switch (v.getId()) {
            case R.id.text_view_customer_new_list_fragment_customer_name:
                if (currentOrderColumn != ORDER_COLUMN_CUSTOMER_NAME) {
                    currentOrderColumn = ORDER_COLUMN_CUSTOMER_NAME;
                    isAsc = true;
                } else {
                    isAsc = isAsc ? false : true;
                }
                resetOrderImage(v.getId());
                order();
                break;
            case R.id.text_view_customer_new_list_fragment_date:
                if (currentOrderColumn != ORDER_COLUMN_DATE) {
                    currentOrderColumn = ORDER_COLUMN_DATE;
                    isAsc = true;
                } else {
                    isAsc = isAsc ? false : true;
                }
                resetOrderImage(v.getId());
                order();
                break;
            case R.id.text_view_customer_new_list_fragment_reason:
                if (currentOrderColumn != ORDER_COLUMN_REASON) {
                    currentOrderColumn = ORDER_COLUMN_REASON;
                    isAsc = true;
                } else {
                    isAsc = isAsc ? false : true;
                }
                // The order of these two calls differs from the cases above, but both read only
                // the isAsc value already set, so the header and the sort agree either way.
                order();
                resetOrderImage(v.getId());
                break;
            case R.id.text_view_customer_new_list_fragment_willing_car_type:
                if (currentOrderColumn != ORDER_COLUMN_WILLING_CAR_TYPE) {
                    currentOrderColumn = ORDER_COLUMN_WILLING_CAR_TYPE;
                    isAsc = true;
                } else {
                    isAsc = isAsc ? false : true;
                }
                order();
                resetOrderImage(v.getId());
                break;
            default:
                break;
        }
    }

    /**
     * First resets all four headers to the neutral icon and black text, then marks the tapped
     * header in blue with an ascending or descending arrow. If the id does not resolve to a view,
     * every header stays neutral.
     */
    private void resetOrderImage(int orderViewId) {
        // 重置当前的图片显示
        textViewCustomerName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_order, 0);
        textViewDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_order, 0);
        textViewReason.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_order, 0);
        textViewWillingCarType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_order, 0);

        textViewCustomerName.setTextColor(colorBlack);
        textViewDate.setTextColor(colorBlack);
        textViewReason.setTextColor(colorBlack);
        textViewWillingCarType.setTextColor(colorBlack);

        // 设置新的排序图片
        TextView textView = (TextView) findViewById(orderViewId);
        if (textView != null) {
            textView.setTextColor(colorBlue);
            if (isAsc) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_order_asc, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_order_desc, 0);
            }
        }
    }

    /**
     * Posts to the calling thread's Handler, so the result view is dismissed and the loading view
     * shown after the current callback returns. The remote call starts right away.
     */
    private void loadData() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });

        ReportRemoteService.getInstance().allothistories(
                                                         new AsyncCallBack<Response<Page<MeCustomerHistoryReportDTO>>>() {
                                                             @Override
                                                             public void onSuccess(Response<Page<MeCustomerHistoryReportDTO>> response) {
                                                                 super.onSuccess(response);
                                                                 onRefreshComplete();

                                                                 // The list comes from the Page inside the response;
                                                                 // the previous items are discarded.
                                                                 items = response.getData().getData();
                                                                 // For an empty result, the no-data view offers a
                                                                 // retry that reloads. Execution still falls through
                                                                 // to the sort, so the adapter is bound to the empty
                                                                 // or null list.
                                                                 if (items == null || items.size() == 0) {
                                                                     showNoDataView(new View.OnClickListener() {
                                                                         @Override
                                                                         public void onClick(View v) {
                                                                             loadData();
                                                                         }
                                                                     });
                                                                 }

                                                                 // 按转入时间排序并重置图片显示
                                                                 if (currentOrderColumn != ORDER_COLUMN_DATE) {
                                                                     // On the first load the column changes from car type
                                                                     // to date, in ascending order. On a later refresh
                                                                     // the column is already date, so isAsc flips and the
                                                                     // date header arrow alternates. The date order
                                                                     // itself stays newest-first, as the comparator
                                                                     // shows.
                                                                     currentOrderColumn = ORDER_COLUMN_DATE;
                                                                     isAsc = true;
                                                                 } else {
                                                                     isAsc = isAsc ? false : true;
                                                                 }
                                                                 resetOrderImage(textViewDate.getId());
                                                                 order();
                                                             }

                                                             @Override
                                                             public void onFailure(Throwable t, int errorNo, String strMsg) {
                                                                 super.onFailure(t, errorNo, strMsg);
                                                                 onRefreshComplete();
                                                                 UIUtil.toastLong(strMsg);
                                                                 showErrorView(new View.OnClickListener() {
                                                                     @Override
                                                                     public void onClick(View v) {
                                                                         loadData();
                                                                     }
                                                                 });
                                                             }
                                                         });

    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
    }


    /**
     * Called both when the network call ends and when a sort ends. It stops the list's refresh and
     * load-more indicators, hides the loading view, and dismisses the dialog that order() shows.
     */
    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
        dismissLoadingView();
        UIUtil.dismissLoadingDialog();
    }

    /**
     * 按当前排序列排序并刷新列表
     */
    private void order() {
        // The dialog opened here is closed by onRefreshComplete in onFinally.
        UIUtil.showLoadingDialog(this);
        new SafeAsyncTask<String>() {

            @Override
            public String call() throws Exception {
                if (items != null) {
                    // Sorts the shared list in place with a fresh comparator; a null list is left
                    // unsorted.
                    Collections.sort(items,new MyComparator());
                }
                // The result string is ignored by onSuccess; only the side effect on items
                // matters.
                return "";
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
                // Builds the adapter on the first sort and refreshes it with the current list
                // afterwards; items may be a new list reference after each reload.
                if (adapter == null) {
                    adapter = new ReportMeHistoryCustomerListAdapter(MeHistoryCustomerDetailScreen.this, items);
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
                onRefreshComplete();
            }
        }.execute();

    }

    /**
     * Reads the enclosing screen's currentOrderColumn and isAsc at each call. The computed ret is
     * negated at the end when isAsc is false; only the date branch returns early and skips that
     * step.
     */
    public class MyComparator implements Comparator<MeCustomerHistoryReportDTO> {
        @Override
        public int compare(MeCustomerHistoryReportDTO o1, MeCustomerHistoryReportDTO o2) {
            int ret = 0;
            switch (currentOrderColumn) {
                case ORDER_COLUMN_CUSTOMER_NAME: // 客户姓名
                    // If the pinyin lookup throws, this -1 is what remains in ret before the
                    // direction step.
                    ret = -1;
                    try {
                        // 首字母为"@"的排在后面，为"#"的排在前面
                        String p1FirstLetter;
                        String p2FirstLetter;
                        p1FirstLetter = StringUtil.getFirstPinYinOrNumber(o1.getCustomerName());
                        p2FirstLetter = StringUtil.getFirstPinYinOrNumber(o2.getCustomerName());
                        // For example, "#" against "B" gives -1 and "@" against "A" gives 1. "@"
                        // against "#" matches the first test and gives 1. Other letters use
                        // String.compareTo.
                        if (p1FirstLetter.equals(p2FirstLetter)) {
                            ret = 0;
                        } else if (p1FirstLetter.equals("@") || p2FirstLetter.equals("#")) {
                            ret = 1;
                        } else if (p1FirstLetter.equals("#") || p2FirstLetter.equals("@")) {
                            ret = -1;
                        } else {
                            ret = p1FirstLetter.compareTo(p2FirstLetter);
                        }
                    } catch (Exception e) {}
                    break;
                case ORDER_COLUMN_DATE: // 转入时间
                    ret = -1;
                    try {
                        // 按时间倒序，不受升降序影响
                        int dateRet = o2.getCreatedOn() == null ? 0 : 1;
                        // When only o1 has no createdOn, it goes after o2. When only o2 lacks one, o1
                        // goes first. Two non-null dates compare newest first.
                        if (o1.getCreatedOn() != null) {
                            dateRet = o2.getCreatedOn() == null ? -1 : -o1.getCreatedOn().compareTo(o2.getCreatedOn());
                        }
                        // Returning here skips the isAsc negation at the end of compare.
                        return dateRet;
                    } catch (Exception e) {}
                    // Reached only when the date comparison throws, leaving ret at -1.
                    break;
                case ORDER_COLUMN_REASON: // 转入原因
                	// Both reasons null gives 0. Only o2 null gives 1 and only o1 null gives -1,
                	// so null reasons sort first when ascending and last when descending. Two
                	// non-null reasons use their natural compareTo.
                	if (o2.getAssignReason() == null) ret = o1.getAssignReason() == null ? 0 : 1;
					else if (o1.getAssignReason() == null) ret = -1;
					else ret = o1.getAssignReason().compareTo(o2.getAssignReason());
                    break;
                case ORDER_COLUMN_WILLING_CAR_TYPE: // 意向车型
                    ret = -1;
                    // A car type counts only with at least two entries, because index 1 is read
                    // below.
                    boolean p1HasType = o1.getCarType() != null && o1.getCarType().length > 1;
                    boolean p2HasType = o2.getCarType() != null && o2.getCarType().length > 1;
                    if (!p1HasType || !p2HasType) {
                        // Rows with a type come before rows without one, and two rows without a
                        // type are equal. The break skips the pinyin comparison, but the isAsc
                        // step still applies.
                        ret = p1HasType ? -1 : (p2HasType ? 1 : 0);
                        break;
                    }
                    try {
                        String p1FirstLetter;
                        String p2FirstLetter;
                        // 客户的意向车型只展示二级车型品牌,如别克-英朗GT,需要排序就以英朗进行排序
                        p1FirstLetter = StringUtil.getFirstPinYinOrNumber(o1.getCarType()[1]);
                        p2FirstLetter = StringUtil.getFirstPinYinOrNumber(o2.getCarType()[1]);
                        if (p1FirstLetter.equals(p2FirstLetter)) {
                            ret = 0;
                        } else if (p1FirstLetter.equals("@") || p2FirstLetter.equals("#")) {
                            ret = 1;
                        } else if (p1FirstLetter.equals("#") || p2FirstLetter.equals("@")) {
                            ret = -1;
                        } else {
                            ret = p1FirstLetter.compareTo(p2FirstLetter);
                        }
                    } catch (Exception e) {}
                    break;

            }

            // With isAsc false, for example, a ret of 1 becomes -1, which reverses the order for
            // every column except date.
            return isAsc ? ret : ret * -1;
        }
    }

}
