/*
 * Shows monthly points records as rows of month, income, level and status. getCount and getItem
 * read the list reference this class keeps from its constructor. Each bind writes every text view
 * and uses an empty string for missing values. The month view also gets a click listener built for
 * that row's month.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrotec.sa.dto.support.MyPointsDetailDTO;

import com.example.myphone.R;

import java.util.List;

public class MyPointsDetailListAdapter extends HolderAdapter<MyPointsDetailDTO, MyPointsDetailListAdapter.Holder> {
    /**
     * The same list that is passed to the base class. Position lookups in this class go through
     * this reference.
     */
    private List<MyPointsDetailDTO> list;

    public MyPointsDetailListAdapter(Context context, List<MyPointsDetailDTO> list) {
        super(context, list);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public MyPointsDetailDTO getItem(int position) {
        return list.get(position);
    }

    @Override
    public void refreshList(List<MyPointsDetailDTO> list) {
        super.refreshList(list);
    }

    @Override
    protected MyPointsDetailListAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.my_points_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        final MyPointsDetailDTO dto = getItem(position);

        if (dto.getMonth() != null) {
            // The month number gets the 月 suffix, so month 3 shows as "3月".
            holder.textViewMonth.setText(dto.getMonth() + "月");
        } else {
            holder.textViewMonth.setText("");
        }

        // A null month is passed to the listener factory as 0, so the factory always receives an
        // int.
        holder.textViewMonth.setOnClickListener(getClickListenerToInfo(dto.getMonth() != null ? dto.getMonth() : 0));


        if (dto.getIncome() != null) {
            // Concatenating with "" turns the value into its string form, so an income of 120
            // shows as "120".
            holder.textViewIncome.setText("" + dto.getIncome());
        } else {
            holder.textViewIncome.setText("");
        }

        if (dto.getLevel() != null) {
            holder.textViewLevel.setText("" + dto.getLevel());
        } else {
            holder.textViewLevel.setText("");
        }

        // The first row, at position 0, never shows a status, even when one is present.
        if (dto.getStatus() != null && position != 0) {
            holder.textViewStatus.setText("" + dto.getStatus());
        } else {
            holder.textViewStatus.setText("");
        }

    }

    /**
     * Returns a new listener on each call. The month is final so the anonymous listener can
     * capture it.
     */
    public View.OnClickListener getClickListenerToInfo(final int month) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    static class Holder extends ViewHolder {
        public TextView textViewMonth;
        public TextView textViewIncome;
        public TextView textViewLevel;
        public TextView textViewStatus;

        public Holder(View view) {
            super(view);

            this.textViewMonth = (TextView) view.findViewById(R.id.text_view_my_points_list_item_month);
            this.textViewIncome = (TextView) view.findViewById(R.id.text_view_my_points_list_item_income);
            this.textViewLevel = (TextView) view.findViewById(R.id.text_view_my_points_list_item_level);
            this.textViewStatus = (TextView) view.findViewById(R.id.text_view_my_points_list_item_status);

        }
    }

}
