/*
 * Binds sale-lead records into list rows and handles the actions on each row. The constructor
 * orders the items by the given sort key, reads the minimum text size and builds one confirmation
 * dialog that all rows share. onBindViewHolder fills each row, shows or hides the optional rows
 * field by field, and wires the detail, call, cancel and convert buttons. A cancel goes through
 * either the shared dialog or a reason picker into cancel, which calls the remote service. On
 * success it deletes the local record, removes it from items, and refreshes the list and the
 * fragment's counter.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.SaleLeadRemoteService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.ui.CustomerFormNewScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.ui.SaleLeadInfoNewScreen;
import cn.obrotec.sa.ui.dialog.DisableReasonDialog;
import cn.obrotec.sa.ui.dialog.MyDialog;
import cn.obrotec.sa.ui.fragment.SaleLeadListFragment;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 潜在客户Adapter
 *
 */
@SuppressLint("SimpleDateFormat")
public class SaleLeadListAdapter extends HolderAdapter<SaleLead, SaleLeadListAdapter.Holder> {

    /**
     * Sort key: only "是否联系" (by contact count) and "创建时间" (by creation date) reorder the items.
     * Null or any other value keeps the order the items arrived in.
     */
    protected String sort;
    /**
     * Last reason picked in the reason dialog; cancel receives it as the cancel reason.
     */
    private String disableReasonChoose;
    /**
     * Choices offered by DisableReasonDialog; the constructor fills them before any row can open
     * the dialog.
     */
    private String[] disableReasonNames = {};
    /**
     * A single dialog shared by every row. Its button listeners are replaced on each cancel tap,
     * so confirming acts on the row tapped most recently.
     */
    private MyDialog delDialog;
    /**
     * Raw pixel size from the min_text_size dimension. It is applied with COMPLEX_UNIT_PX so that
     * it is not scaled a second time.
     */
    private float size;

    /**
     * 构造函数
     */
    public SaleLeadListAdapter(Context context, List<SaleLead> items, String sort) {
        super(context, items);

        this.disableReasonNames = new String[]{"号码错误", "未接听", "无意向", "外地客户", "关机", "促销不够", "选购他牌", "预算不足", "其它"};
        this.sort = sort;
        size = context.getResources().getDimensionPixelSize(R.dimen.min_text_size);
        // sort() reads the sort field, so it must run after the assignment above; otherwise the
        // first order would be ignored.
        sort();
        iniDelDialog();
    }

    /**
     * Replaces the items and re-sorts them with the new key. The key is assigned before sort() so
     * that the new ordering takes effect.
     */
    public void refreshList(List<SaleLead> items, String sort) {
        super.refreshList(items);
        this.sort = sort;
        sort();
    }

    /**
     * Unlike the two-argument version, this one does not re-sort. cancel calls it after removing a
     * lead, so the remaining rows keep their current order.
     */
    @Override
    public void refreshList(List<SaleLead> items) {
        super.refreshList(items);
    }

    /**
     * 排序
     */
    private void sort() {
        // The null check guards the equals call. Keys that match neither literal leave the items
        // untouched.
        if (sort != null && sort.equals("是否联系")) {
            sortHistoryCount();
        } else if (sort != null && sort.equals("创建时间")) {
            sortCreateDate();
        }
    }

    /**
     * 按日期排序
     */
    private void sortCreateDate() {
        if (items != null && items.size() > 0) {
            // Sorts the shared items list in place, so getItem(position) and items.get(position)
            // both follow the new order.
            Collections.sort(items, new CreateDateComparator());
        }
    }

    /**
     * 按联系次数排序
     */
    private void sortHistoryCount() {
        if (items != null && items.size() > 0) {
            Collections.sort(items, new HistoryCountComparator());
        }
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.salelead_task_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        final SaleLead item = getItem(position);

        // Tapping the info block opens the detail screen with request code 5. The context must be
        // a FragmentActivity, or the cast throws when the row is tapped.
        holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent intentW = new Intent(context, SaleLeadInfoNewScreen.class);
                intentW.putExtra("key_customer_id", item.getId());
                intentW.putExtra("key_sale_lead_createsource", item.getCreateSource());
                ((FragmentActivity) context).startActivityForResult(intentW, 5);
            }
        });


        // A null or empty name shows the "未知" placeholder instead of a blank.
        if (item.getName() == null || "".equals(item.getName())) {
            holder.textViewName.setText("未知");
        } else {
            holder.textViewName.setText(item.getName());
        }

        if (item.getPhone() != null) {
            holder.textViewPhone.setText(item.getPhone());
        } else {
            holder.textViewPhone.setText("");
        }

        holder.textViewCreateDateTitle.setText(StringUtil.stringFill2("创建时间:", 6, "\t", false));
        holder.textViewCarTypeTitle.setText(StringUtil.stringFill2("意向车型:", 6, "\t", false));
        holder.textViewSourceTitle.setText(StringUtil.stringFill2("来        源:", 12, "\t", false));
        holder.textViewRemarkTitle.setText(StringUtil.stringFill2("说        明:", 12, "\t", false));
        holder.textViewBespeakDateTitle.setText(StringUtil.stringFill2("预约时间:", 6, "\t", false));

        // The car type is a JSON array of strings, and only its last element is shown. For
        // example, ["A","B"] shows "B"; an array ending in "未知" hides the row.
        if (item.getCarType() != null) {
            try {
                String[] carTypes = new Gson().fromJson(item.getCarType(), String[].class);
                holder.textViewCarType.setText(carTypes[carTypes.length - 1]);

                if (carTypes[carTypes.length - 1].equals("未知")) {
                    holder.textViewCarType.setText("");
                    holder.linearLayoutCarType.setVisibility(View.GONE);
                } else {
                    holder.linearLayoutCarType.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                XLog.d("意向车型解析失败" + e.getMessage());
                holder.textViewCarType.setText("");
                holder.linearLayoutCarType.setVisibility(View.GONE);
            }
        } else {
            holder.textViewCarType.setText("");
            holder.linearLayoutCarType.setVisibility(View.GONE);
        }

        if (item.getCreatedOn() != null) {
            holder.textViewCreateDate.setText(Constants.SDF_YMD_HM.format(item.getCreatedOn()));
        } else {
            holder.textViewCreateDate.setText("");
        }

        // Rows are recycled, so each optional block is set explicitly to VISIBLE or GONE;
        // otherwise a previous lead's visibility would remain.
        if (item.getSource() != null) {
            holder.linearLayoutSource.setVisibility(View.VISIBLE);
            holder.textViewSource.setVisibility(View.VISIBLE);
            holder.textViewSource.setText(item.getSource());
        } else {
            holder.linearLayoutSource.setVisibility(View.GONE);
            holder.textViewSource.setVisibility(View.GONE);
        }

        if (item.getRemark() != null) {
            holder.linearLayoutRemark.setVisibility(View.VISIBLE);
            holder.textViewRemark.setVisibility(View.VISIBLE);
            holder.textViewRemark.setText(item.getRemark());
        } else {
            holder.linearLayoutRemark.setVisibility(View.GONE);
            holder.textViewRemark.setVisibility(View.GONE);
        }

        // Shown only when the count is non-null and non-zero. For example, a count of 3 renders
        // "已联系3次" with the number coloured.
        if (item.getHistoryCount() != null && item.getHistoryCount() != 0) {
            holder.linearLayoutHistoryCount.setVisibility(View.VISIBLE);
            holder.textViewHistoryCount.setVisibility(View.VISIBLE);
            holder.textViewHistoryCount.setText(Html.fromHtml("已联系<font color=\"#33b5e5\">" + item.getHistoryCount() + "</font>次"));
        } else {
            holder.linearLayoutHistoryCount.setVisibility(View.GONE);
            holder.textViewHistoryCount.setVisibility(View.GONE);
        }

        holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Disables the button for 3000 ms against repeated taps. The Handler is created on
                // the UI thread inside onClick, so the re-enable runs on the main looper.
                view.setEnabled(false);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 3000);


                // A null IP-phone flag counts as off and falls through to a direct call through
                // UIUtil.call.
                if (App.getUser_2().getUseIpPhone() != null && App.getUser_2().getUseIpPhone()) {

                    Intent intent = new Intent(context, PhoneCallModeScreen.class);

                    intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM,
                            PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_SALELEAD);
                    // Passes the phone number, 0 as the customer remote id, and the lead's remote
                    // id to the call-mode screen.
                    intent.putExtra("key_customer_phone", item.getPhone());
                    intent.putExtra("key_customer_remote_id", 0);
                    intent.putExtra("key_sale_lead_id", item.getRemoteId());
                    context.startActivity(intent);
                } else {
                    UIUtil.call(context, item.getPhone(), null);
                }
            }
        });

        // Label chosen by create source. The same test in the click handler decides which dialog
        // opens.
        if (item.getCreateSource() != null && item.getCreateSource().equals("IDCC分配")) {
            holder.buttonCancel.setText("未到店");
        } else {
            holder.buttonCancel.setText("战 败");
        }
        holder.buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                view.setEnabled(false);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 3000);

                if (item.getCreateSource() != null && item.getCreateSource().equals("IDCC分配")) {

                    // Listeners are reassigned on every tap because delDialog is shared. The right
                    // button therefore captures this row's position and create source.
                    delDialog.setLeftOnclick(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            delDialog.dismiss();
                        }
                    });
                    delDialog.setRightOnclick(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Cancels with the fixed reason "未到店" and then closes the dialog; the
                            // list updates only after the remote call succeeds.
                            cancel(items.get(position), "未到店", item.getCreateSource());
                            delDialog.dismiss();
                        }
                    });
                    delDialog.show();
                } else {
                    // Every other create source, including null, goes through the reason picker.
                    showDisableReasonDialog(position, item.getCreateSource());
                }

            }
        });


        holder.buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                view.setEnabled(false);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 3000);

                // Opens the customer form, keyed by the lead's remote id rather than its local id.
                Intent intent = new Intent(context, CustomerFormNewScreen.class);
                intent.putExtra("key_sale_lead_id", item.getRemoteId());
                context.startActivity(intent);


            }
        });

        if (item.getBespeakOn() != null) {

            holder.textViewBespeakDate.setVisibility(View.VISIBLE);
            holder.textViewBespeakDateTitle.setVisibility(View.VISIBLE);
            holder.textViewBespeakDate.setText(Constants.SDF_YMD_HM.format(item.getBespeakOn()));
        } else {

            holder.textViewBespeakDate.setText("");
            holder.textViewBespeakDate.setVisibility(View.GONE);
            holder.textViewBespeakDateTitle.setVisibility(View.GONE);

        }

        // Badge styling is reapplied on every bind, so recycled views always carry the same look
        // and pixel text size.
        holder.textViewCreateSource.setBackgroundResource(R.drawable.common_tip_bg);
        holder.textViewCreateSource.setTextColor(context.getResources().getColor(R.color.main));
        holder.textViewCreateSource.setPadding(5, 3, 10, 3);
        holder.textViewCreateSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        if (item.getCreateSource() != null) {
            holder.textViewCreateSource.setVisibility(View.VISIBLE);
            // Maps known create-source codes to display labels. "invoke" and "active" share one
            // label, and unknown codes are shown verbatim.
            if (item.getCreateSource().equals("import")) {
                holder.textViewCreateSource.setText("推送");
            } else if (item.getCreateSource().equals("customerHistory")) {
                holder.textViewCreateSource.setText("自建");
            } else if (item.getCreateSource().equals("DCC")) {
                holder.textViewCreateSource.setText("DCC分配");
            } else if (item.getCreateSource().equals("invoke")) {
                holder.textViewCreateSource.setText("激活");
            } else if (item.getCreateSource().equals("allot")) {
                holder.textViewCreateSource.setText("重新分配");
            } else if (item.getCreateSource().equals("active")) {
                holder.textViewCreateSource.setText("激活");
            } else {
                holder.textViewCreateSource.setText(item.getCreateSource());
            }
        } else {
            holder.textViewCreateSource.setText("");
            holder.textViewCreateSource.setVisibility(View.GONE);
        }
    }

    /**
     * 删除 潜在客户
     */
    private void cancel(final SaleLead saleLead, String cancelReason, String createSource) {


        // Cancels the lead remotely by its remote id. Local state changes only in the success
        // callback, so a failed request leaves the row in place.
        SaleLeadRemoteService.getInstance().cancel(saleLead.getRemoteId(), cancelReason, createSource, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);

                // Deletes the local record first, then removes the same object from items. The
                // one-argument refreshList redraws without re-sorting, and the fragment's counter
                // is updated to the new size.
                SaleLeadService.getInstance().delete(saleLead);
                items.remove(saleLead);

                refreshList(items);

                SaleLeadListFragment.setTextViewCount(items.size());
                UIUtil.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On failure the server message is shown and the loading dialog is closed. Items
                // and the local record remain unchanged.
                super.onFailure(t, errorNo, strMsg);
                UIUtil.toastLong(strMsg);
                UIUtil.dismissLoadingDialog();
            }
        });
    }

    /**
     * 放弃理由对话框
     */
    private void showDisableReasonDialog(final int position, final String createSource) {
        new DisableReasonDialog(context, disableReasonNames, new DisableReasonDialog.DisableReasonSaveListener() {
            @Override
            public boolean save(String chooseString) {

                // The return value tells the dialog whether the choice was accepted. It is false
                // with a prompt when nothing is chosen, and true once cancel has been started.
                boolean isSave = false;

                if (chooseString == null || "".equals(chooseString)) {
                    UIUtil.toastLong("请选择战败原因");
                    isSave = false;
                } else {
                    disableReasonChoose = chooseString;

                    if (disableReasonChoose != null && !disableReasonChoose.equals("")) {

                        // Uses items.get(position) as it stands when the user saves, with the
                        // chosen reason and the row's create source.
                        cancel(items.get(position), disableReasonChoose, createSource);
                    }

                    isSave = true;
                }

                return isSave;
            }
        });
    }

    /**
     * 未到店的对话框
     */
    private void iniDelDialog() {

        // Sets only the texts once. The button listeners are attached per tap in onBindViewHolder.
        delDialog = new MyDialog(context);
        TextView titile = delDialog.getTitle();
        TextView content = delDialog.getContent();
        Button left = delDialog.getLeft();
        Button right = delDialog.getRight();

        titile.setText("未到店");
        content.setText("确定此客户未到店吗？\n确定后，该线索将返回给分配人继续跟进");
        left.setText("取消");
        right.setText("确定");
    }


    /**
     * 按创建日期排序
     */
    public class CreateDateComparator implements Comparator<SaleLead> {
        @Override
        public int compare(SaleLead lhs, SaleLead rhs) {
            // Places null dates after all others and orders the rest newest first by negating
            // compareTo. For example, the 2nd sorts before the 1st because compareTo gives a
            // positive value, which is negated.
            return lhs.getCreatedOn() == null ? (rhs.getCreatedOn() == null ? 0 : 1) : rhs.getCreatedOn() == null ? -1 : -lhs.getCreatedOn().compareTo(rhs.getCreatedOn());
        }
    }

    /**
     * 按是否联系排序
     */
    public class HistoryCountComparator implements Comparator<SaleLead> {
        @Override
        public int compare(SaleLead lhs, SaleLead rhs) {
            // Places the highest contact count first and null counts last. For example, counts 1,
            // null and 3 sort as 3, 1, null.
            return lhs.getHistoryCount() == null ? (rhs.getHistoryCount() == null ? 0 : 1) : rhs.getHistoryCount() == null ? -1 : -lhs.getHistoryCount().compareTo(rhs.getHistoryCount());
        }
    }

    /**
     * Caches the row's child views once per inflated layout, so binding avoids repeated
     * findViewById calls.
     */
    static class Holder extends ViewHolder {

        public TextView textViewName;
        public TextView textViewPhone;
        public LinearLayout linearLayoutCreateDate;
        public TextView textViewCreateDate;
        public LinearLayout linearLayoutCarType;
        public TextView textViewCarType;
        public LinearLayout linearLayoutSource;
        public TextView textViewSource;
        public LinearLayout linearLayoutRemark;
        public TextView textViewRemark;
        public LinearLayout linearLayoutHistoryCount;
        public TextView textViewHistoryCount;
        public Button buttonCancel;
        public Button buttonOk;
        public ImageButton imageButtonPhone;
        public TextView textViewCreateDateTitle;
        public TextView textViewCarTypeTitle;
        public TextView textViewSourceTitle;
        public TextView textViewRemarkTitle;
        public LinearLayout linearLayoutBespeakDate;
        public TextView textViewBespeakDate;
        public TextView textViewBespeakDateTitle;
        public TextView textViewCreateSource;
        public LinearLayout linearLayoutInfo;


        public Holder(View itemView) {
            super(itemView);

            textViewName = (TextView) itemView.findViewById(R.id.text_view_salelead_task_list_item_name);
            textViewPhone = (TextView) itemView.findViewById(R.id.text_view_salelead_task_list_item_phone);
            linearLayoutCreateDate = (LinearLayout) itemView.findViewById(R.id.linear_layout_salelead_task_list_item_create_date_title);
            textViewCreateDate = (TextView) itemView.findViewById(R.id.text_view_salelead_task_list_item_create_date);
            linearLayoutCarType = (LinearLayout) itemView.findViewById(R.id.linear_layout_salelead_task_list_item_car_type_title);
            textViewCarType = (TextView) itemView.findViewById(R.id.text_view_salelead_task_list_item_car_type);
            linearLayoutSource = (LinearLayout) itemView.findViewById(R.id.linear_layout_salelead_task_list_item_source_title);
            textViewSource = (TextView) itemView.findViewById(R.id.text_view_salelead_task_list_item_source);
            linearLayoutRemark = (LinearLayout) itemView.findViewById(R.id.linear_layout_salelead_task_list_item_remark_title);
            textViewRemark = (TextView) itemView.findViewById(R.id.text_view_salelead_task_list_item_remark);
            linearLayoutHistoryCount = (LinearLayout) itemView.findViewById(R.id.linear_layout_salelead_task_list_item_historyCount_title);
            textViewHistoryCount = (TextView) itemView.findViewById(R.id.text_view_salelead_task_list_item_historyCount);
            buttonCancel = (Button) itemView.findViewById(R.id.button_salelead_task_list_item_cancel);
            buttonOk = (Button) itemView.findViewById(R.id.button_salelead_task_list_item_ok);
            imageButtonPhone = (ImageButton) itemView.findViewById(R.id.image_button_salelead_task_list_item_phone);
            textViewCreateDateTitle = (TextView) itemView.findViewById(R.id.text_view_salelead_task_list_item_create_date_title);
            textViewCarTypeTitle = (TextView) itemView.findViewById(R.id.text_view_salelead_task_list_item_car_type_title);
            textViewSourceTitle = (TextView) itemView.findViewById(R.id.text_view_salelead_task_list_item_source_title);
            textViewRemarkTitle = (TextView) itemView.findViewById(R.id.text_view_salelead_task_list_remark_title);
            linearLayoutBespeakDate = (LinearLayout) itemView.findViewById(R.id.linear_layout_salelead_task_list_item_bespeak_title);
            textViewBespeakDate = (TextView) itemView.findViewById(R.id.text_view_salelead_task_list_item_bespeak);
            textViewBespeakDateTitle = (TextView) itemView.findViewById(R.id.text_view_salelead_task_list_item_bespeak_title);
            textViewCreateSource = (TextView) itemView.findViewById(R.id.text_view_salelead_task_list_item_create_source);
            linearLayoutInfo = (LinearLayout) itemView.findViewById(R.id.linear_layout_salelead_task_list_item_info);

        }
    }

}
