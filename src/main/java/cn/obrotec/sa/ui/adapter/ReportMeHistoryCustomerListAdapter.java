/*
 * Shows a history of customers as striped table rows with name, date, assignment reason and
 * desired car type. The striping colors are resolved once in the constructor and chosen by row
 * position. Text values that are absent are shown as "-". The customer name view carries a
 * listener built with that row's customer id.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.report.MeCustomerHistoryReportDTO;
import cn.obrotec.sa.util.StringUtil;

import com.example.myphone.R;

import java.util.List;

public class ReportMeHistoryCustomerListAdapter extends HolderAdapter<MeCustomerHistoryReportDTO, ReportMeHistoryCustomerListAdapter.Holder> {
    /**
     * Background colors for alternating rows. Even positions take colorOdd and odd positions take
     * colorEven.
     */
    private int colorOdd;
    private int colorEven;

    public ReportMeHistoryCustomerListAdapter(Context context, List<MeCustomerHistoryReportDTO> list) {
        super(context, list);
        colorOdd = context.getResources().getColor(R.color.table_item_odd);
        colorEven = context.getResources().getColor(R.color.table_item_even);
    }

    @Override
    public void refreshList(List<MeCustomerHistoryReportDTO> list) {
        super.refreshList(list);
    }

    @Override
    protected ReportMeHistoryCustomerListAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.report_me_history_customer_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        final MeCustomerHistoryReportDTO dto = getItem(position);

        holder.textViewCustomerName.setText(dto.getCustomerName());
        holder.textViewCustomerName.setOnClickListener(getClickListenerToInfo(dto.getCustomerId()));

        // A null date shows "-". Otherwise the date-only formatter from Constants is used.
        if (dto.getCreatedOn() != null && StringUtil.isNotEmpty(String.valueOf(dto.getCreatedOn()))) {
            holder.textViewDate.setText(Constants.SDF_YMD.format(dto.getCreatedOn()));
        } else {
            holder.textViewDate.setText("-");
        }

        if (StringUtil.isNotEmpty(dto.getAssignReason())) {
            holder.textViewReason.setText(dto.getAssignReason());
        } else {
            holder.textViewReason.setText("-");
        }

        // Only the first entry is tested, but the last entry is displayed. For example, carType
        // ["A", "B"] shows "B" and [""] shows "-". The array must be non-null and hold at least
        // one element.
        if (StringUtil.isNotEmpty(dto.getCarType()[0])) {
            holder.textViewWillingCarType.setText(dto.getCarType()[dto.getCarType().length - 1]);
        } else {
            holder.textViewWillingCarType.setText("-");
        }

        // Example: positions 0 and 2 get colorOdd and positions 1 and 3 get colorEven, so the
        // stripes follow list order.
        if (position % 2 == 0) {
            holder.getView().setBackgroundColor(colorOdd);
        } else {
            holder.getView().setBackgroundColor(colorEven);
        }

    }

    /**
     * Returns a new listener carrying the given customer id, which is captured as a final
     * parameter.
     */
    public View.OnClickListener getClickListenerToInfo(final String customerId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    static class Holder extends ViewHolder {
        public TextView textViewCustomerName;
        public TextView textViewDate;
        public TextView textViewReason;
        public TextView textViewWillingCarType;

        public Holder(View view) {
            super(view);

            this.textViewCustomerName = (TextView) view.findViewById(R.id.text_view_new_customer_list_item_customer_name);
            this.textViewDate = (TextView) view.findViewById(R.id.text_view_new_customer_list_item_date);
            this.textViewReason = (TextView) view.findViewById(R.id.text_view_new_customer_list_item_reason);
            this.textViewWillingCarType = (TextView) view.findViewById(R.id.text_view_new_customer_list_item_willing_car_type);

        }
    }

}
