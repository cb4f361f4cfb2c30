/*
 * Binds sales lead contact history into rows with a date, a time, an optional description and an
 * icon chosen from the contact reason. Each bind first sets the date, description and icon. It
 * then hides the voice, duration, change, stage grid, image grid, phase and name sections,
 * whatever the record holds. The class also offers helpers that read the default display's pixel
 * width and height from a given context.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.contact.SaleLeadHistoryDTO;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.ui.view.TouchInterceptGridView;

import com.example.myphone.R;

import java.util.List;

public class SaleLeadHistoryListAdapter extends HolderAdapter<SaleLeadHistoryDTO, SaleLeadHistoryListAdapter.Holder> {
    /**
     * Context kept by this adapter. The constructor also assigns the inherited context field with
     * the same value.
     */
    private Context mContext;

    public SaleLeadHistoryListAdapter(Context context, List<SaleLeadHistoryDTO> list) {
        super(context, list);
        this.context = context;
        this.mContext = context;
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // Inflated with a null parent, so the row root is not attached here.
        return new Holder(inflater.inflate(R.layout.history_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        final SaleLeadHistoryDTO dto = getItem(position);

        // When a contact time is present, the same time is formatted by two Constants formatters
        // into separate date and time views.
        if (dto.getContactOn() != null) {
            holder.textViewCreateOnDate.setText(Constants.SDF_MD.format(dto.getContactOn()));
            holder.textViewCreateOnTime.setText(Constants.SDF_HM.format(dto.getContactOn()));
        } else {
            // Without a time, both views are cleared and made visible explicitly, so a holder
            // bound again does not keep an earlier row's text or visibility.
            holder.textViewCreateOnDate.setText("");
            holder.textViewCreateOnDate.setVisibility(View.VISIBLE);
            holder.textViewCreateOnTime.setText("");
            holder.textViewCreateOnTime.setVisibility(View.VISIBLE);
        }

        // Whitespace-only descriptions count as empty. For example, "  " hides the view, while "
        // note " is shown untrimmed.
        if (dto.getDescription() != null && !"".equals(dto.getDescription().trim())) {
            holder.textViewDescription.setVisibility(View.VISIBLE);
            holder.textViewDescription.setText(dto.getDescription());
        } else {
            holder.textViewDescription.setVisibility(View.GONE);
        }

        // Seven reason strings are matched exactly, in order. Two of them share the create icon. A
        // null or unmatched reason falls through to the arrive icon.
        if (dto.getReason() != null && dto.getReason().equals("自建")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_create);
        } else if (dto.getReason() != null && dto.getReason().equals("到店")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_arrive);
        } else if (dto.getReason() != null && dto.getReason().equals("来电")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_in);
        } else if (dto.getReason() != null && dto.getReason().equals("去电")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_out);
        } else if (dto.getReason() != null && dto.getReason().equals("备注")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_create);
        } else if (dto.getReason() != null && dto.getReason().equals("短信")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_message);
            // For the last two named reasons, the phase layout is hidden here. It is hidden again
            // at the end of the bind for every reason.
            holder.linerLayoutPhase.setVisibility(View.GONE);
        } else if (dto.getReason() != null && dto.getReason().equals("微信")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_weixin);
            holder.linerLayoutPhase.setVisibility(View.GONE);
        } else {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_arrive);
        }

        // These views are hidden on every bind, whatever the record holds, so these detail
        // sections from the layout never show in this list.
        holder.imageViewVoice.setVisibility(View.GONE);
        holder.textViewDuration.setVisibility(View.GONE);
        holder.textViewChanges.setVisibility(View.GONE);

        holder.gridViewStages.setVisibility(View.GONE);
        holder.gridViewImages.setVisibility(View.GONE);
        holder.textViewPhase.setVisibility(View.GONE);
        holder.linerLayoutName.setVisibility(View.GONE);
        holder.linerLayoutVoiceDuration.setVisibility(View.GONE);

        // A second set of voice and duration views, whose names end in an underscore, hidden in
        // the same way.
        holder.imageViewVoice_.setVisibility(View.GONE);
        holder.textViewDuration_.setVisibility(View.GONE);
        holder.linerLayoutVoiceDuration_.setVisibility(View.GONE);
        holder.linerLayoutPhase.setVisibility(View.GONE);
    }

    /**
     * Reads the default display's metrics from the window service. The width is in pixels and
     * follows the current orientation.
     */
    public int getScreenWidth(Context activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    /**
     * The same lookup as getScreenWidth, but it returns the height in pixels instead.
     */
    public int getScreenHeight(Context activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        int screenHeight = dm.heightPixels;
        return screenHeight;
    }

    /**
     * Holds every child view of the history row layout. Many of them are only hidden by
     * onBindViewHolder and never filled.
     */
    static class Holder extends ViewHolder {
        public TextView textViewName;
        public TextView textViewCreateOnDate;
        public TextView textViewCreateOnTime;
        public ImageView imageViewAct;
        public ImageView imageViewVoice;
        public TextView textViewDuration;
        public TextView textViewDescription;
        public TextView textViewChanges;

        public TouchInterceptGridView gridViewStages;
        public NoScrollGridView gridViewImages;
        public TextView textViewPhase;
        public LinearLayout linerLayoutName;
        public LinearLayout linerLayoutVoiceDuration;

        public ImageView imageViewVoice_;
        public TextView textViewDuration_;
        public LinearLayout linerLayoutVoiceDuration_;
        public LinearLayout linerLayoutPhase;

        public Holder(View view) {
            super(view);

            this.textViewName = (TextView) view.findViewById(R.id.text_view_history_list_item_name);
            this.textViewCreateOnDate = (TextView) view.findViewById(R.id.text_view_history_list_item_create_on_date);
            this.textViewCreateOnTime = (TextView) view.findViewById(R.id.text_view_history_list_item_create_on_time);
            this.imageViewAct = (ImageView) view.findViewById(R.id.image_view_history_list_item_reason);
            this.imageViewVoice = (ImageView) view.findViewById(R.id.image_view_history_list_item_voice);
            this.textViewDuration = (TextView) view.findViewById(R.id.text_view_history_list_item_duration);
            this.textViewDescription = (TextView) view.findViewById(R.id.text_view_history_list_item_description);
            this.textViewChanges = (TextView) view.findViewById(R.id.text_view_history_list_item_changes);

            // Custom grid view types from this app's view package. The casts assume the layout
            // declares these exact classes for these ids.
            this.gridViewStages = (TouchInterceptGridView) view.findViewById(R.id.grid_view_history_stages_stages_list);
            this.gridViewImages = (NoScrollGridView) view.findViewById(R.id.grid_View_customerinfo_history_form_screen_img);
            this.textViewPhase = (TextView) view.findViewById(R.id.text_view_history_list_item_phase);
            this.linerLayoutName = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_name);
            this.linerLayoutVoiceDuration = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_voice_duration);

            this.imageViewVoice_ = (ImageView) view.findViewById(R.id.image_view_history_list_item_voice_);
            this.textViewDuration_ = (TextView) view.findViewById(R.id.text_view_history_list_item_duration_);
            this.linerLayoutVoiceDuration_ = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_voice_duration_);
            this.linerLayoutPhase = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_phase);
        }
    }

}
