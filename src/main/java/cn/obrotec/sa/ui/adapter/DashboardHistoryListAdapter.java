/*
 * Binds customer contact-history entries to list rows, filling each row with the entry's name,
 * reason, car type and description. Each row also gets a voice-record button with a formatted
 * duration, a comment list whose height is measured by hand, the names of those who gave bravos, a
 * multi-line summary of changes, phase and tag labels, and a photo grid that opens an image pager.
 * Play state is shared across rows through imageViewCurrent and currentUrl, while each record
 * layout's tag holds a Boolean playing flag. Play and pause requests go out through PlayListener.
 * getClickListenerToInfo separately builds a listener that opens the customer detail screen.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.contact.history.HistoryPhaseTagDTO;
import cn.obrotec.sa.dto.contact.history.HistoryPhotoDTO;
import cn.obrotec.sa.dto.lead.CommentDTO;
import cn.obrotec.sa.dto.report.DashboardCustomerHistoryDTO;
import cn.obrotec.sa.ui.CustomerInfoNewScreen;
import cn.obrotec.sa.ui.fragment.HistoryFormImagePagerFragment;
import cn.obrotec.sa.ui.view.CommentAutoHeightTextView;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import com.example.myphone.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows are inflated in onCreateViewHolder and filled in onBindViewHolder, which runs again
 * whenever a row view is recycled for another position.
 */
public class DashboardHistoryListAdapter extends HolderAdapter<DashboardCustomerHistoryDTO, DashboardHistoryListAdapter.Holder> {
    /**
     * 播放按钮
     */
    private LinearLayout imageViewCurrent;
    /**
     * Both grid adapters are replaced on every bind, so these fields only ever hold the adapter of
     * the row bound last.
     */
    private DashboardHistoryListItemImageGridAdapter gridAdapterImage;
    private DashboardHistoryListItemLabelGridAdapter gridAdapterLabel;
    /**
     * Collects the record icon of every row bound with a voice URL; refreshList starts a new list.
     */
    private List<ImageView> imageViewList = new ArrayList<ImageView>();

    private PlayListener playListener;
    private String userPlayedData = null;
    /**
     * URL of the entry whose record button was tapped last; together with imageViewCurrent it
     * tells a recycled row whether it still shows that entry.
     */
    private String currentUrl = null;

    public DashboardHistoryListAdapter(Context context, List<DashboardCustomerHistoryDTO> items, PlayListener playListener){
        super(context,items);
        this.playListener = playListener;
    }

    public LinearLayout getImageViewCurrent() {
        return imageViewCurrent;
    }

    /**
     * Lets the owner replace the shared playing row; passing null makes every row reset its tag to
     * false on its next bind.
     */
    public void setImageViewCurrent(LinearLayout imageViewCurrent) {
        this.imageViewCurrent = imageViewCurrent;
    }

    public void setUserPlayedData(String userPlayedData) {
        this.userPlayedData = userPlayedData;
    }

    @Override
    public void refreshList(List<DashboardCustomerHistoryDTO> items) {
        // The item list is swapped first, then the icon list is renewed so icons gathered from the
        // old rows are not kept.
        super.refreshList(items);
        imageViewList = new ArrayList<>();
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root element's layout_* attributes from the item
        // layout are not applied.
        return new Holder(inflater.inflate(R.layout.user_history_list_item,null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {

        final DashboardCustomerHistoryDTO item = getItem(position);

        //name
        holder.textViewName.setText(item.getName());
        //reason
        holder.textViewReason.setText(item.getReason());
        //car_type
        holder.textViewCarType.setText(item.getCarType());
        //description
        if (item.getDescription() != null && !"".equals(item.getDescription())) {
            holder.textViewDescription.setVisibility(View.VISIBLE);
            holder.textViewDescription.setText(item.getDescription());
        } else {
            holder.textViewDescription.setVisibility(View.GONE);
            holder.textViewDescription.setText("");
        }

        /**
         * 录音
         */
        // A recycled row keeps its play state only while it still shows the entry tapped last.
        if (holder.linearLayoutRecord == imageViewCurrent && (currentUrl == null || !currentUrl.equals(item.getVoiceRecordUrl()))) {
            imageViewCurrent = null;
        }
        // A false tag means the next tap calls play; only the row still pointed to by
        // imageViewCurrent keeps a true tag.
        if (holder.linearLayoutRecord != imageViewCurrent) {
            holder.linearLayoutRecord.setTag(false);
        }
        // The click listener captures this bind's item, so each rebind replaces it and a tap
        // always acts on the entry the row shows now.
        if(item.getVoiceRecordUrl() != null && !"".equals(item.getVoiceRecordUrl())){
            imageViewList.add(holder.imageViewRecord);
            holder.imageViewRecord.setVisibility(View.VISIBLE);
            holder.textViewRecordDuration.setVisibility(View.VISIBLE);
            //按钮添加点击事件
            holder.linearLayoutRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a different row marks the previous row as not playing, so a later
                    // tap there starts playback instead of pausing.
                    if(imageViewCurrent != null && imageViewCurrent != v){
                        imageViewCurrent.setTag(false);
                    }
                    imageViewCurrent = (LinearLayout) v;
                    currentUrl = item.getVoiceRecordUrl();
                    // A missing tag counts as not playing.
                    Boolean isPlay = (Boolean) v.getTag();
                    if(isPlay!=null && isPlay){
                        playListener.pause();
                        v.setTag(false);
                    }else{
                        // The second argument is the entry's name and phone joined by one space.
                        playListener.play(item.getVoiceRecordUrl(),item.getName()+" "+item.getPhone());
                        v.setTag(true);
                    }
                }
            });
        }else{
            holder.imageViewRecord.setVisibility(View.GONE);
            holder.textViewRecordDuration.setVisibility(View.GONE);
            // Removing the listener stops a recycled row from playing the recording of an entry it
            // showed before.
            holder.linearLayoutRecord.setOnClickListener(null);
        }
        //record_duration
        if(item.getDuration()!=null&&item.getDuration()>0){
            holder.textViewRecordDuration.setVisibility(View.VISIBLE);
            String duration = "";
            //分钟
            if(item.getDuration()/60>0 && (item.getDuration()/60)>=10){
                duration += item.getDuration()/60+"'";
            }else if(item.getDuration()/60>0 && (item.getDuration()/60)>0 &&(item.getDuration()/60)<10){
                duration += "0"+(item.getDuration()/60)+"'";
            }else{
                duration += "00'";
            }
            //秒
            if(item.getDuration()%60>0&&item.getDuration()%60>=10){
                duration += item.getDuration()%60+"''";
            }else if(item.getDuration()%60>0&&(item.getDuration()%60)>0&&(item.getDuration()%60)<10){
                duration += "0"+item.getDuration()%60+"''";
            }else{
                duration += "00''";
            }
            holder.textViewRecordDuration.setText(duration);
        }else{
            // INVISIBLE keeps the duration's space in the row even when nothing is shown.
            holder.textViewRecordDuration.setVisibility(View.INVISIBLE);
        }

        String ip = item.getVoiceRecordCat();
        // Only the category "IP" gets the main color. The manual-entry check at the end of the
        // bind can still override the color set here.
        if(ip!=null && !"".equals(ip) && "IP".equals(ip)){
            holder.textViewRecordDuration.setTextColor(context.getResources().getColor(R.color.main));
        }else{
            holder.textViewRecordDuration.setTextColor(context.getResources().getColor(R.color.report_item_info));
        }

        /**
         * 评论
         */
        List<CommentDTO> comments = item.getComments();
        // A null list is treated as empty so the adapter and the size checks below work unchanged.
        if(comments == null){
            comments = new ArrayList<CommentDTO>();
        }
        DashboardHistoryCommentListAdapter commentListAdapter = new DashboardHistoryCommentListAdapter(context, comments);
        holder.listViewComment.setAdapter(commentListAdapter);
        if(comments.size()>0){
            holder.listViewComment.setVisibility(View.VISIBLE);
            // The ListView's height is set by hand. Each comment view is built, only its comment
            // text view is measured with measure(0, 0), which means unspecified size in both
            // directions, and the heights are summed before 20 pixels are added. For example,
            // measured heights of 40, 60 and 40 give 180.
            int totalHeight = 0;
            for (int i = 0; i < comments.size(); i++) {
                View listItem = commentListAdapter.getView(i, null, holder.listViewComment);
                CommentAutoHeightTextView commentTv=(CommentAutoHeightTextView)listItem.findViewById(R.id.text_view_user_history_comment_list_item_comment);
                commentTv.measure(0, 0);
                int textHeight=commentTv.getMeasuredHeight();
                totalHeight+=textHeight;
            }
            ViewGroup.LayoutParams params = holder.listViewComment.getLayoutParams();
            params.height = totalHeight + (20);
            holder.listViewComment.setLayoutParams(params);
        }else{
            holder.listViewComment.setVisibility(View.GONE);
        }

        /**
         * 点赞
         */
        boolean hasBravo = false;
        if(item.getBravo() != null && item.getBravo().length>0){
            hasBravo = true;
            holder.linearLayoutBravo.setVisibility(View.VISIBLE);
            String bravos = "";
            // Names are joined with " , ", so three names A, B and C become "A , B , C".
            for(int i=0; i<item.getBravo().length; i++){
                if(i == 0){
                    bravos = item.getBravo()[i];
                }else{
                    bravos += " , "+item.getBravo()[i];
                }
            }
            holder.textViewBravoArray.setText(bravos);
        }else{
            holder.linearLayoutBravo.setVisibility(View.GONE);
        }

        // The split line is hidden only when there are no comments and no bravos.
        if(comments.size() == 0 && !hasBravo){
            holder.textViewSplit.setVisibility(View.GONE);
        }else{
            holder.textViewSplit.setVisibility(View.VISIBLE);
        }

        /**
         * 变更信息
         */
        String changes = "";
        if(item.getChanges() != null && !"".equals(item.getChanges())){
            // The willing level needs at least two values and shows the first and second as
            // "first→second". Each part below starts on a new line only when text is already
            // present, and most parts end with six spaces.
            if(item.getChanges().getWillingLevel() != null && item.getChanges().getWillingLevel().length > 1){
                try{
                    changes += item.getChanges().getWillingLevel()[0]+"→"+item.getChanges().getWillingLevel()[1] + "      ";
                }catch(Exception e){
                }
            }
            if(item.getChanges().getDrovenCarType() != null && item.getChanges().getDrovenCarType().length > 1){
                try{
                    if(!"".equals(changes)){
                        changes += "\n";
                    }
                    // Only the last element of the driven car type array is shown.
                    changes += "试驾车型:"+item.getChanges().getDrovenCarType()[item.getChanges().getDrovenCarType().length-1];
                }catch(Exception e){

                }
            }
            if(item.getChanges().getLoseReason() != null && StringUtil.isNotEmpty(item.getChanges().getLoseReason())){
                if(!"".equals(changes)){
                    changes += "\n";
                }
                // A lose remark, when present, is added in parentheses after the reason.
                if(item.getChanges().getLoseRemark() == null){
                    changes += "战败原因:"+item.getChanges().getLoseReason() + "      ";
                }else{
                    changes += "战败原因:"+item.getChanges().getLoseReason() + "("+item.getChanges().getLoseRemark()+")      ";
                }
            }
            // Order details sit in one try block, so an exception in any part drops the remaining
            // order parts, which are then only logged.
            if(item.getChanges().getIsOrder() != null && item.getChanges().getIsOrder()){
                try{
                    if(item.getChanges().getDeposit() != null){
                        if(!"".equals(changes)){
                            changes += "\n";
                        }
                        DecimalFormat df = new DecimalFormat("##0.##");
                        // The deposit is multiplied by 10000 and printed with at most two
                        // decimals. For example, 0.5 gives "5000元" and 1.23456 gives "12345.6元".
                        changes += "订金:"+df.format(item.getChanges().getDeposit().doubleValue()*10000.0) + "元      ";
                    }
                    if(item.getChanges().getDealCarType() != null && item.getChanges().getDealCarType().length > 1){
                        if(!"".equals(changes)){
                            changes += "\n";
                        }
                        // Only the text before the first space of the last deal car type element
                        // is shown.
                        changes += "预订车型:"+item.getChanges().getDealCarType()[item.getChanges().getDealCarType().length-1].split(" ")[0] + "      ";
                    }
                    if(item.getChanges().getScheduleDeliveryOn() != null){
                        if(!"".equals(changes)){
                            changes += "\n";
                        }
                        changes += "预订交车:"+ Constants.SDF_YMD.format(item.getChanges().getScheduleDeliveryOn()) + "      ";
                    }
                }catch(Exception e){
                    XLog.d("【订车信息解析错误】");
                }
            }
            // The deal car type is shown only when the entry is marked as a deal and has at least
            // two car type values, using the same last-element, first-word rule as the order
            // block.
            if(item.getChanges().getIsDeal() != null && item.getChanges().getIsDeal() &&
                    item.getChanges().getDealCarType() != null && item.getChanges().getDealCarType().length > 1){
                try{
                    if(!"".equals(changes)){
                        changes += "\n";
                    }
                    changes += "成交车型:"+item.getChanges().getDealCarType()[item.getChanges().getDealCarType().length-1].split(" ")[0] + "      ";
                }catch(Exception e){
                }
            }
            // Changes that exist but produce no text still hide the view.
            if(changes.equals("")){
                holder.textViewChanges.setVisibility(View.GONE);
            }else{
                holder.textViewChanges.setVisibility(View.VISIBLE);
                holder.textViewChanges.setText(changes);
            }
        }else{
            holder.textViewChanges.setVisibility(View.GONE);
        }

        /**
         * 联系分类
         */
        HistoryPhaseTagDTO phaseTag = items.get(position).getPhaseTag();
        if(phaseTag !=null){
            // The stage shows as "阶段-" followed by the phase, and an empty phase hides it.
            if(phaseTag.getPhase()!=null && !"".equals(phaseTag.getPhase())){
                holder.textViewStage.setVisibility(View.VISIBLE);
                holder.textViewStage.setText("阶段-"+phaseTag.getPhase());
            }else{
                holder.textViewStage.setVisibility(View.GONE);
            }

            List<String> labels = new ArrayList<String>();
            String[] mLabels = phaseTag.getTag();
            if(mLabels != null && mLabels.length > 0){
                // A new adapter is set for each label over the growing list, so the last one set
                // holds every label.
                for(String label : mLabels){
                    labels.add(label);
                    holder.gridViewLabel.setVisibility(View.VISIBLE);
                    gridAdapterLabel = new DashboardHistoryListItemLabelGridAdapter(context, labels);
                    holder.gridViewLabel.setAdapter(gridAdapterLabel);
                }
            }else{
                holder.gridViewLabel.setVisibility(View.GONE);
            }
        }else{
            holder.textViewStage.setVisibility(View.GONE);
            holder.gridViewLabel.setVisibility(View.GONE);
        }

        /**
         * 图片
         */

        HistoryPhotoDTO [] HistoryPhotoDTOs = items.get(position).getPhoto();
        // Small URLs fill the grid and big URLs go to the pager. An empty photo array produces no
        // URLs and hides the grid.
        if(HistoryPhotoDTOs != null){
            List<String> urlsSmallArray = new ArrayList<String>();
            List<String> urlsBigArray = new ArrayList<String>();
            for(HistoryPhotoDTO historyPhotoDTO : HistoryPhotoDTOs){
                urlsSmallArray.add(historyPhotoDTO.getSmall());
                urlsBigArray.add(historyPhotoDTO.getBig());
            }
            final String[] urlsSmall = urlsSmallArray.toArray(new String[urlsSmallArray.size()]);
            final String[] urlsBig = urlsBigArray.toArray(new String[urlsBigArray.size()]);
            if(urlsSmall != null && urlsSmall.length > 0){
                holder.gridViewImages.setVisibility(View.VISIBLE);
                gridAdapterImage = new DashboardHistoryListItemImageGridAdapter(context, urlsSmall);
                holder.gridViewImages.setAdapter(gridAdapterImage);
                holder.gridViewImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Here position is the tapped cell's index, not the row's, and it picks
                        // the starting big image.
                        imageBrower(position, urlsBig, urlsSmall);
                    }
                });
            }else{
                holder.gridViewImages.setVisibility(View.GONE);
            }
        }else{
            holder.gridViewImages.setVisibility(View.GONE);
        }


        // The description label is hidden only when description, changes, phase tag and photos are
        // all absent. An empty photo array still counts as present.
        if(("".equals(item.getDescription()) || item.getDescription() == null) &&
                ("".equals(item.getChanges()) || item.getChanges() == null) &&
                item.getPhaseTag() == null &&
                item.getPhoto() == null){
            holder.textViewDescriptionLabel.setVisibility(View.GONE);
        }else{
            holder.textViewDescriptionLabel.setVisibility(View.VISIBLE);
        }

        // Manual entries override whichever duration color was chosen above.
        if(item.getIsManual() != null && item.getIsManual()){
            holder.textViewRecordDuration.setTextColor(Color.parseColor("#ea4d16"));
        }

    }

    /**
     * Starts the pager with the big URLs and the tapped index. Any failure to start it is printed
     * rather than thrown, so the list keeps working.
     */
    private void imageBrower(int position, String[] urls, String[] urlsSmall) {
        Intent intent = new Intent(context, HistoryFormImagePagerFragment.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * play receives the recording URL and a "name phone" label; pause is called when the playing
     * row is tapped again.
     */
    public interface PlayListener{
        void play(String path,String context);
        void pause();
    }

    public interface CommentListener {
        void addComment(String commentString);
    }

    public interface BravoListener {
        void addBravo(String commentString);
    }

    /**
     * Looks up every row view once per inflated row, so binding does not repeat the lookups.
     */
    static class Holder extends ViewHolder{
        public TextView textViewName;
        public TextView textViewReason;
        public TextView textViewCarType;
        public TextView textViewDescription;
        public TextView textViewRecordDuration;
        public LinearLayout linearLayoutRecord;
        public ImageView imageViewRecord;
        public ListView listViewComment;
        public TextView textViewBravoArray;
        public LinearLayout linearLayoutBravo;
        public TextView textViewSplit;
        public TextView textViewStage;
        public NoScrollGridView gridViewLabel;
        public NoScrollGridView gridViewImages;
        public TextView textViewChanges;
        public TextView textViewDescriptionLabel;

        public Holder(View itemView) {
            super(itemView);
            textViewName = (TextView) itemView.findViewById(R.id.text_view_user_history_list_item_name);
            textViewReason = (TextView) itemView.findViewById(R.id.text_view_user_history_list_item_reason);
            textViewCarType = (TextView) itemView.findViewById(R.id.text_view_user_history_list_item_car_type);
            textViewDescription = (TextView) itemView.findViewById(R.id.text_view_user_history_list_item_description);
            textViewRecordDuration = (TextView) itemView.findViewById(R.id.text_view_user_history_list_item_record_duration);
            linearLayoutRecord = (LinearLayout) itemView.findViewById(R.id.linear_layout_user_history_list_item_record);
            imageViewRecord = (ImageView) itemView.findViewById(R.id.image_view_user_history_list_item_record);
            listViewComment = (ListView) itemView.findViewById(R.id.list_view_user_history_list_item_comment);
            textViewBravoArray = (TextView) itemView.findViewById(R.id.text_view_user_history_list_item_bravo_array);
            linearLayoutBravo = (LinearLayout) itemView.findViewById(R.id.linear_layout_user_history_list_item_bravo);
            textViewSplit = (TextView) itemView.findViewById(R.id.text_view_user_history_list_item_split);
            textViewStage = (TextView) itemView.findViewById(R.id.text_view_user_history_list_item_stages);
            gridViewLabel = (NoScrollGridView) itemView.findViewById(R.id.grid_view_user_history_list_item_lable);
            gridViewImages = (NoScrollGridView) itemView.findViewById(R.id.grid_view_user_history_list_item_img);
            textViewChanges = (TextView) itemView.findViewById(R.id.text_view_user_history_list_item_changes);
            textViewDescriptionLabel = (TextView) itemView.findViewById(R.id.text_view_user_history_list_item_description_label);
        }
    }

    /**
     * The customer id is captured when the listener is built, and each click opens the customer
     * info screen with it under "key_customer_id".
     */
    public View.OnClickListener getClickListenerToInfo(final String customerId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,CustomerInfoNewScreen.class);
                intent.putExtra("key_customer_id", customerId);
                context.startActivity(intent);
            }
        };
    }

}
