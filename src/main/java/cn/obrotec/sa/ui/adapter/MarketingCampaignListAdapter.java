/*
 * Binds marketing campaigns into list rows and marks one campaign as the selected one. During
 * binding, the campaign id given at construction is compared with each row's id. A matching row
 * gets the main text color and a visible marker image. Any other row gets the info color and a
 * hidden marker. Rows are inflated from one layout, and the holder looks up their child views
 * once.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.dao.MarketingCampaign;

import com.example.myphone.R;

import java.util.List;

public class MarketingCampaignListAdapter extends HolderAdapter<MarketingCampaign, MarketingCampaignListAdapter.Holder> {
    /**
     * Used only to resolve color resources while binding.
     */
    private Context context;
    /**
     * Id of the campaign to highlight. When it is null, binding leaves the text color and marker
     * visibility as the layout or an earlier binding left them.
     */
    private String campaignId;

    public MarketingCampaignListAdapter(Context context, List<MarketingCampaign> list, String campaignId) {
        super(context, list);
        this.context = context;
        this.campaignId = campaignId;
    }

    @Override
    public void refreshList(List<MarketingCampaign> list) {
        super.refreshList(list);
    }

    @Override
    protected MarketingCampaignListAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // Inflated with a null parent, so the root is not attached here and no layout parameters
        // from a parent are applied at inflation.
        return new Holder(inflater.inflate(R.layout.marketing_campaign_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        MarketingCampaign dto = getItem(position);

        // A null name is written as an empty string, so a holder bound again never keeps the text
        // of an earlier row.
        if (dto.getName() != null) {
            holder.textViewCampaign.setText(dto.getName());
        } else {
            holder.textViewCampaign.setText("");
        }

        if (campaignId != null) {
            // Example: with campaignId "42", the row whose id is "42" gets the main color and
            // shows the marker. Every other row gets the info color and hides the marker.
            if (dto.getId().equals(campaignId)) {
                holder.textViewCampaign.setTextColor(context.getResources().getColor(R.color.main));
                holder.imageViewDefault.setVisibility(View.VISIBLE);
            } else {
                holder.textViewCampaign.setTextColor(context.getResources().getColor(R.color.report_item_info));
                holder.imageViewDefault.setVisibility(View.GONE);
            }
        }
    }

    static class Holder extends ViewHolder {
        public TextView textViewLetter;
        public TextView textViewCampaign;
        public ImageView imageViewDefault;

        public Holder(View view) {
            super(view);

            this.textViewLetter = (TextView) view.findViewById(R.id.text_view_marketing_campaign_list_item_letter);
            this.textViewCampaign = (TextView) view.findViewById(R.id.text_view_marketing_campaign_list_item_campaign);
            this.imageViewDefault = (ImageView) view.findViewById(R.id.image_view_brand_list_item_default);

        }
    }

}
