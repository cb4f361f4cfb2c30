/*
 * Binds completed follow-up tasks into list rows. Each row shows the customer's name, phone,
 * willing level, last intended car model, planned and finished times, a source badge and an
 * attention marker. Each bind reads the FinishTask and its customer, then shows or hides parts of
 * the row depending on which values are present. It installs two click handlers. The info block
 * opens one of three customer screens, chosen by status, with request code 5. The phone button
 * stores the task id in preferences and then dials through PhoneCallModeScreen or UIUtil.call.
 * Because one source value restyles the badge, the badge style is reset on every bind.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.FinishTask;
import cn.obrotec.sa.ui.CustomerInfoBookingNewScreen;
import cn.obrotec.sa.ui.CustomerInfoDealNewScreen;
import cn.obrotec.sa.ui.CustomerInfoNewScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.example.myphone.R;
import com.google.gson.Gson;

import java.util.List;

@SuppressLint("SimpleDateFormat")
public class FinishTaskListAdapter extends HolderAdapter<FinishTask, FinishTaskListAdapter.Holder> {
    /**
     * Holds the pixel size of the min_text_size dimension, read once in the constructor. The badge
     * uses it unchanged, or plus 3 px for the day-list text.
     */
    private float size;

    /**
     * ***********************************************************************************
     * <p/>
     * Holder
     * <p/>
     * ***********************************************************************************
     */
    static class Holder extends ViewHolder {
        /**
         * linearLayoutInfo is the tappable area that opens the customer screen. Each date has a
         * value view and a title view, and the two are shown or hidden together.
         */
        public LinearLayout linearLayoutInfo;
        public TextView textViewName;
        public TextView textViewPhone;
        public TextView textViewWillingLevel;
        public TextView textViewCarType;
        public ImageButton imageButtonPhone;
        public TextView textViewScheduleDate;
        public TextView textViewScheduleDateTitle;
        public TextView textViewFinishDate;
        public TextView textViewFinishDateTitle;
        public TextView textViewSource;
        public LinearLayout linearLayoutWillingCarType;
        public ImageView imageViewAttention;

        public Holder(View view) {
            super(view);
            linearLayoutInfo = (LinearLayout) view.findViewById(R.id.linear_layout_finish_task_list_item_info);
            textViewName = (TextView) view.findViewById(R.id.text_view_finish_task_list_item_name);
            textViewPhone = (TextView) view.findViewById(R.id.text_view_finish_task_list_item_phone);
            textViewWillingLevel = (TextView) view.findViewById(R.id.text_view_finish_task_list_item_willing_level);
            textViewCarType = (TextView) view.findViewById(R.id.text_view_finish_task_list_item_car_type);
            imageButtonPhone = (ImageButton) view.findViewById(R.id.image_button_finish_task_list_item_phone);
            textViewScheduleDate = (TextView) view.findViewById(R.id.text_view_finish_task_list_item_schedule_date);
            textViewScheduleDateTitle = (TextView) view.findViewById(R.id.text_view_finish_task_list_item_schedule_date_title);
            textViewFinishDate = (TextView) view.findViewById(R.id.text_view_finish_task_list_item_finish_date);
            textViewFinishDateTitle = (TextView) view.findViewById(R.id.text_view_finish_task_list_item_finish_date_title);
            textViewSource = (TextView) view.findViewById(R.id.text_view_finish_task_list_item_source);
            linearLayoutWillingCarType = (LinearLayout) view.findViewById(R.id.linear_layout_finish_task_list_item_willing_car_type);
            imageViewAttention = (ImageView) view.findViewById(R.id.image_view_finish_task_list_item_attention);
        }
    }

    public FinishTaskListAdapter(Context context, List<FinishTask> list) {
        super(context, list);
        // getDimensionPixelSize returns whole pixels. Later setTextSize calls pass COMPLEX_UNIT_PX
        // so this value is not scaled a second time.
        size = (context.getResources().getDimensionPixelSize(R.dimen.min_text_size));
    }

    @Override
    public void refreshList(List<FinishTask> list) {
        super.refreshList(list);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // Inflated with a null root, and the viewtype is ignored because every row uses the same
        // layout.
        return new Holder(inflater.inflate(R.layout.finish_task_list_item, null));
    }

    @Override
    protected void onBindViewHolder(final Holder holder, int position) {
        final FinishTask item = getItem(position);
        // A customer with status "成交客户" hides the willing-level and car-type row. A null customer
        // or null status leaves the row visible.
        if (item.getCustomer() != null && item.getCustomer().getStatus() != null && "成交客户".equals(item.getCustomer().getStatus())) {
            holder.linearLayoutWillingCarType.setVisibility(View.GONE);
        } else {
            holder.linearLayoutWillingCarType.setVisibility(View.VISIBLE);
        }
        // The context must be a FragmentActivity, because the click casts it in order to start a
        // screen for a result. Statuses 有效客户, 申请战败 and 战败客户 open CustomerInfoNewScreen with the
        // task's getCustomerId. Statuses 订车客户 and 订车申请战败 open the booking screen with the
        // customer's getId. Every other status, including null, opens the deal screen. A task
        // without a customer ignores the tap.
        holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getCustomer() == null) return;
                if ("有效客户".equals(item.getCustomer().getStatus()) || "申请战败".equals(item.getCustomer().getStatus()) || "战败客户".equals(item.getCustomer().getStatus())) {
                    Intent intent = new Intent(context, CustomerInfoNewScreen.class);
                    intent.putExtra("key_customer_id", item.getCustomerId());
                    ((FragmentActivity) context).startActivityForResult(intent, 5);
                } else if ("订车客户".equals(item.getCustomer().getStatus()) || "订车申请战败".equals(item.getCustomer().getStatus())) {
                    Intent intent = new Intent(context, CustomerInfoBookingNewScreen.class);
                    intent.putExtra("key_customer_id", item.getCustomer().getId());
                    ((FragmentActivity) context).startActivityForResult(intent, 5);
                } else {
                    Intent intent = new Intent(context, CustomerInfoDealNewScreen.class);
                    intent.putExtra("key_customer_id", item.getCustomer().getId());
                    ((FragmentActivity) context).startActivityForResult(intent, 5);
                }
            }
        });
        if (item.getCustomer() != null) {
            holder.textViewName.setText(item.getCustomer().getName());
            holder.textViewPhone.setText(item.getCustomer().getPhone());
            // A null or "未知" level shows "-". Any other level is passed through
            // StringUtil.stringFill with width 6 and a tab filler.
            if (item.getCustomer().getWillingLevel() != null && !item.getCustomer().getWillingLevel().equals("未知"))
                holder.textViewWillingLevel.setText(StringUtil.stringFill(item.getCustomer().getWillingLevel(), 6, "\t", false));
            else holder.textViewWillingLevel.setText("-");
            if (item.getCustomer().getCarType() != null) {
                try {
                    // carType holds a JSON string array and only its last entry is shown, so
                    // ["A","B"] shows "B". A parse error, a null result or an empty array throws
                    // into the catch, which logs the failure and blanks the text.
                    String[] carTypes = new Gson().fromJson(item.getCustomer().getCarType(), String[].class);
                    holder.textViewCarType.setText(carTypes[carTypes.length - 1]);
                } catch (Exception e) {
                    XLog.d("意向车型解析失败" + e.getMessage());
                    holder.textViewCarType.setText("");
                }
            } else {
                holder.textViewCarType.setText("");
            }
        } else {
            // With no customer, every text field is blanked so nothing from an earlier binding of
            // this holder remains.
            holder.textViewName.setText("");
            holder.textViewPhone.setText("");
            holder.textViewWillingLevel.setText("");
            holder.textViewCarType.setText("");
        }
        // Title and value are toggled as a pair, and the title is passed through stringFill2 with
        // width 6 and a tab filler. The planned date uses SDF_YMD and the finish time uses
        // SDF_YMD_HM.
        if (item.getScheduleDate() != null) {
            holder.textViewScheduleDate.setVisibility(View.VISIBLE);
            holder.textViewScheduleDateTitle.setVisibility(View.VISIBLE);
            holder.textViewScheduleDateTitle.setText(StringUtil.stringFill2("计划时间:", 6, "\t", false));
            holder.textViewScheduleDate.setText(Constants.SDF_YMD.format(item.getScheduleDate()));
        } else {
            holder.textViewScheduleDate.setVisibility(View.GONE);
            holder.textViewScheduleDateTitle.setVisibility(View.GONE);
        }
        if (item.getStatusOn() != null) {
            holder.textViewFinishDate.setVisibility(View.VISIBLE);
            holder.textViewFinishDateTitle.setVisibility(View.VISIBLE);
            holder.textViewFinishDateTitle.setText(StringUtil.stringFill2("完成时间:", 6, "\t", false));
            holder.textViewFinishDate.setText(Constants.SDF_YMD_HM.format(item.getStatusOn()));
        } else {
            holder.textViewFinishDate.setVisibility(View.GONE);
            holder.textViewFinishDateTitle.setVisibility(View.GONE);
        }
        holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The button is disabled for 3000 ms to absorb repeated taps. The re-enable is
                // posted before the null-customer check, so the button comes back even when
                // nothing is dialled. new Handler() attaches to the looper of the thread running
                // the click, which is the UI thread.
                view.setEnabled(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 3000);
                if (item.getCustomer() == null) return;
                //回访任务 电话
                PreferencesUtil.putString("sp_retouch_task_id", item.getId());
                // A null useIpPhone counts as false and dials through UIUtil.call with the phone
                // and sale event id. True opens PhoneCallModeScreen with the phone, remote id and
                // sale event id as extras.
                if (App.getUser_2().getUseIpPhone() != null && App.getUser_2().getUseIpPhone()) {
                    Intent intent = new Intent(context, PhoneCallModeScreen.class);
                    intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
                    intent.putExtra("key_customer_phone", item.getCustomer().getPhone());
                    intent.putExtra("key_customer_remote_id", item.getCustomer().getRemoteId());
                    intent.putExtra("key_customer_saleevent_id", item.getCustomer().getSaleEventId());
                    context.startActivity(intent);
                } else {
                    UIUtil.call(context, item.getCustomer().getPhone(), item.getCustomer().getSaleEventId());
                }
            }
        });
        // The default badge style is applied first on every bind. The willingLevel branch replaces
        // the background, colour, padding and size, and without this reset those changes would
        // stay on the holder for later rows.
        holder.textViewSource.setBackgroundResource(R.drawable.common_tip_bg);
        holder.textViewSource.setTextColor(context.getResources().getColor(R.color.main));
        holder.textViewSource.setPadding(5, 3, 10, 3);
        holder.textViewSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        // Known source codes map to fixed labels. Any other non-null code is shown unchanged, and
        // a null source shows empty text.
        if (item.getSource() != null) {
            if (item.getSource().equals("import")) {
                holder.textViewSource.setText("推送");
            } else if (item.getSource().equals("willingLevel")) {
                try {
                    // Builds HTML from taskConfig, a JSON string array. Entries are joined by "、"
                    // between "第" and "天推送任务", with every ".0" removed, and the entry at taskIndex
                    // is wrapped in a blue font tag. For ["1.0","3.0","7.0"] and index 1 the
                    // result is 第1、<font color="#33b5e5">3</font>、7天推送任务. An index outside the
                    // array highlights nothing.
                    String task_tips = "第";
                    int task_index = item.getTaskIndex();
                    String[] taskConfig = new Gson().fromJson(item.getTaskConfig(), String[].class);
                    for (int i = 0; i < taskConfig.length; i ++) {
                        if (task_index == i) {
                            task_tips += "<font color=\"#33b5e5\">" + taskConfig[i].replace(".0", "") + "</font>";
                        } else {
                            task_tips += taskConfig[i].replace(".0", "");
                        }
                        if (i != (taskConfig.length - 1)) {
                            task_tips += "、";
                        }
                    }
                    task_tips += "天推送任务";
                    holder.textViewSource.setText(Html.fromHtml(task_tips));
                    // On success the badge becomes plain coloured text: transparent background,
                    // the tips colour, narrower padding and a size 3 px larger.
                    holder.textViewSource.setBackgroundColor(0);
                    holder.textViewSource.setTextColor(context.getResources().getColor(R.color.customer_tips_color));
                    holder.textViewSource.setPadding(0, 3, 5, 3);
                    holder.textViewSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, size + 3);
                } catch (Exception e) {
                    // Any failure, such as config that cannot be parsed, falls back to the "按等级"
                    // label with the full default badge style applied again.
                    holder.textViewSource.setText("按等级");
                    holder.textViewSource.setBackgroundResource(R.drawable.common_tip_bg);
                    holder.textViewSource.setTextColor(context.getResources().getColor(R.color.main));
                    holder.textViewSource.setPadding(5, 3, 10, 3);
                    holder.textViewSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
            } else if (item.getSource().equals("customerHistory")) {
                holder.textViewSource.setText("自建");
            } else if (item.getSource().equals("DCC")) {
                holder.textViewSource.setText("DCC分配");
            } else if (item.getSource().equals("invoke")) {
                holder.textViewSource.setText("激活");
            } else if (item.getSource().equals("allot")) {
                holder.textViewSource.setText("重新分配");
            } else {
                holder.textViewSource.setText(item.getSource());
            }
        } else {
            holder.textViewSource.setText("");
        }

        try {
            // Because && binds tighter than ||, the marker can appear for 有效客户, for 申请战败, or for
            // 战败客户 only when loseSource is 意向客户. Even then it shows only when attention is true,
            // and a null attention hides it.
            if (item.getCustomer() != null && ("有效客户".equals(item.getCustomer().getStatus()) || "申请战败".equals(item.getCustomer().getStatus()) || "战败客户".equals(item.getCustomer().getStatus()) && "意向客户".equals(item.getCustomer().getLoseSource()))) {
                if (item.getCustomer().getAttention() != null && item.getCustomer().getAttention()) {
                    holder.imageViewAttention.setVisibility(View.VISIBLE);
                } else {
                    holder.imageViewAttention.setVisibility(View.GONE);
                }
            } else {
                holder.imageViewAttention.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception is only printed, which leaves the marker's visibility as the previous
            // binding set it.
            e.printStackTrace();
        }
    }
}
