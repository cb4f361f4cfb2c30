/*
 * Shows wallet detail records as rows of content, creation time and amount. The listType given at
 * construction decides the amount style for every row. Type "1" draws amounts in the income color
 * with a leading plus sign, and any other type uses the outgoing color with no sign. Both colors
 * are resolved once in the constructor, and getCount and getItem read the list reference kept
 * here.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.support.LuckMoneyDetailDTO;
import cn.obrotec.sa.util.StringUtil;

import com.example.myphone.R;

import java.text.DecimalFormat;
import java.util.List;

public class MyWalletDetailListAdapter extends HolderAdapter<LuckMoneyDetailDTO, MyWalletDetailListAdapter.Holder> {
    private List<LuckMoneyDetailDTO> list;
    /**
     * Color values are resolved once, so binding does not look up resources for each row.
     */
    private int amountIn;
    private int amountOut;
    /**
     * Compared with "1" on each bind, so it must not be null when a row has an amount.
     */
    private String listType;

    public MyWalletDetailListAdapter(Context context, List<LuckMoneyDetailDTO> list, String listType) {
        super(context, list);
        this.list = list;
        amountIn = context.getResources().getColor(R.color.amountIn);
        amountOut = context.getResources().getColor(R.color.amountOut);
        this.listType = listType;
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
    public LuckMoneyDetailDTO getItem(int position) {
        return list.get(position);
    }

    @Override
    public void refreshList(List<LuckMoneyDetailDTO> list) {
        super.refreshList(list);
    }

    @Override
    protected MyWalletDetailListAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.my_wallet_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        final LuckMoneyDetailDTO dto = getItem(position);

        holder.textViewName.setText(dto.getContent());
        holder.textViewName.setOnClickListener(getClickListenerToInfo(dto.getContent()));

        // A missing time shows as "-". A present time is formatted with the shared date-time
        // formatter from Constants.
        if (dto.getCreatedOn() != null && StringUtil.isNotEmpty(String.valueOf(dto.getCreatedOn()))) {
            holder.textViewDate.setText(Constants.SDF_YMD_HMS.format(dto.getCreatedOn()));
        } else {
            holder.textViewDate.setText("-");
        }

        if (dto.getAmount() != null) {
            if (listType.equals("1")) {
                holder.textViewAmount.setTextColor(amountIn);
                // The pattern #0.## keeps at least one integer digit and at most two decimals. For
                // example, 12.5 gives "+12.5元", 3 gives "+3元" and 0.456 gives "+0.46元", each
                // followed by padding spaces.
                holder.textViewAmount.setText("+" + new DecimalFormat("#0.##").format(dto.getAmount()) + "元      ");
            } else {
                holder.textViewAmount.setTextColor(amountOut);
                holder.textViewAmount.setText(new DecimalFormat("#0.##").format(dto.getAmount()) + "元      ");
            }
        } else {
            // This branch does not set the color, so the view keeps whatever color it already had.
            holder.textViewAmount.setText("-");
        }


    }

    /**
     * Returns a new listener for the row's content text. The parameter is captured by the
     * anonymous class.
     */
    public View.OnClickListener getClickListenerToInfo(final String customerId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    static class Holder extends ViewHolder {
        public TextView textViewName;
        public TextView textViewDate;
        public TextView textViewAmount;

        public Holder(View view) {
            super(view);

            this.textViewName = (TextView) view.findViewById(R.id.text_view_my_wallet_list_item_name);
            this.textViewDate = (TextView) view.findViewById(R.id.text_view_my_wallet_list_item_date);
            this.textViewAmount = (TextView) view.findViewById(R.id.text_view_my_wallet_list_item_amount);

        }
    }

}
