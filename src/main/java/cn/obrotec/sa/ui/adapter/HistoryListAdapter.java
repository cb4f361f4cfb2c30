/*
 * Turns each History record into one row of a contact-history list: a stage label, the author's
 * name (shown only when it differs from the user returned by App.getUser_2()), the contact date
 * and time, a voice or call duration, a description, a multi-line summary built from JSON-encoded
 * fields, an action icon, and two grids for stage labels and images. onCreateViewHolder inflates
 * the row and Holder caches its views. onBindViewHolder then sets the visibility and text of those
 * views in a fixed order, and later steps read the visibility that earlier steps chose. Image
 * names that lack "http" are resolved to local URIs through HistoryImageService, and tapping an
 * image opens HistoryFormImagePagerFragment with the whole URL array and the tapped index. The
 * nested HistoryListStagesGridAdapter draws each stage label as a checked, checkbox-styled cell.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.ui.fragment.HistoryFormImagePagerFragment;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.ui.view.TouchInterceptGridView;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import com.example.myphone.R;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HistoryListAdapter extends HolderAdapter<History, HistoryListAdapter.Holder> {

    /**
     * The same Context as the inherited context field; it is used to build the nested grid
     * adapters and to read screen metrics.
     */
    private Context mContext;
    /**
     * Holds the image grid adapter from the most recent bind that had images; each such bind
     * replaces it.
     */
    private HistoryStagesGridViewImgAdapter gridAdapterImg;
    /**
     * Holds the stage-label adapter from the most recent bind that had labels; each such bind
     * replaces it.
     */
    private HistoryListStagesGridAdapter gridAdapter;

    public HistoryListAdapter(Context context, List<History> list) {
        super(context, list);
        // The inherited context field is the one imageBrower uses to start the image viewer.
        this.context = context;
        mContext = context;
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // The row is inflated with a null parent, so the layout_ attributes on the XML root are
        // not resolved against a parent here.
        return new Holder(inflater.inflate(R.layout.history_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        History item = getItem(position);

        // Kept outside the if so that the gravity choice further down can tell whether this record
        // has a stage; for example, stage 3 gives "阶段-3".
        String phase = null;
        if (item.getStages() != null) {
            phase = "阶段-" + item.getStages();
            holder.textViewPhase.setText(phase);
        } else {
            holder.textViewPhase.setText("");
        }

        if (item.getUser() != null) {
            // Any exception here, such as a null name from App.getUser_2() or from the record's
            // user, is printed and swallowed, and the name views keep whatever state they already
            // had.
            try {
                if(!App.getUser_2().getName().equals(item.getUser().getName())){
                    holder.linerLayoutName.setVisibility(View.VISIBLE);
                    holder.textViewName.setVisibility(View.VISIBLE);
                    holder.textViewName.setText(item.getUser().getName());
                }else{
                    holder.linerLayoutName.setVisibility(View.GONE);
                    holder.textViewName.setVisibility(View.GONE);
                    holder.textViewName.setText("");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.linerLayoutName.setVisibility(View.GONE);
            holder.textViewName.setVisibility(View.GONE);
            holder.textViewName.setText("");
        }

        // SDF_MD supplies the date text and SDF_HM the time text. Without a contact time, both
        // texts are cleared but the views stay VISIBLE.
        if (item.getContactOn() != null) {
            holder.textViewCreateOnDate.setText(Constants.SDF_MD.format(item.getContactOn()));
            holder.textViewCreateOnTime.setText(Constants.SDF_HM.format(item.getContactOn()));
        } else {
            holder.textViewCreateOnDate.setText("");
            holder.textViewCreateOnDate.setVisibility(View.VISIBLE);
            holder.textViewCreateOnTime.setText("");
            holder.textViewCreateOnTime.setVisibility(View.VISIBLE);
        }

        // Reset first, because the branches below only hide this row, and later checks read its
        // visibility to decide on the fallback duration, the phase row and the empty-row case.
        holder.linerLayoutVoiceDuration.setVisibility(View.VISIBLE);

        // A voice record counts only when it has both a name and a duration. If it is uploaded and
        // has a play URL, the play icons show. A zero duration hides the whole voice row.
        // Otherwise the duration text stays but the icons are hidden.
        if (item.getVoiceRecord() != null && item.getVoiceRecord().getName() != null && item.getVoiceRecord().getDuration() != null) {
            if (item.getVoiceRecord().getIsUploaded() && StringUtil.isNotEmpty(item.getVoiceRecord().getPlayUrl())) {
                holder.linerLayoutVoiceDuration.setVisibility(View.VISIBLE);
                holder.imageViewVoice.setVisibility(View.VISIBLE);
                holder.imageViewVoice_.setVisibility(View.VISIBLE);
            } else if (item.getVoiceRecord().getDuration() == 0) {
                holder.linerLayoutVoiceDuration.setVisibility(View.GONE);
                holder.imageViewVoice.setVisibility(View.GONE);
                holder.imageViewVoice_.setVisibility(View.GONE);
            } else {
                holder.imageViewVoice.setVisibility(View.GONE);
                holder.imageViewVoice_.setVisibility(View.GONE);
            }

            // Builds minutes and seconds, each zero-padded to two digits. For example, 75 s gives
            // "01'  15''", 45 s gives "00' 45''", 120 s gives "02'  " with no seconds part, and 0
            // gives an empty string.
            String duration = "";

            if (item.getVoiceRecord().getDuration() / 60 > 0) {
                duration = (item.getVoiceRecord().getDuration() / 60 < 10 ? "0" + (item.getVoiceRecord().getDuration() / 60) : Integer.valueOf(item.getVoiceRecord().getDuration() / 60)) + "'  ";
            }
            if (item.getVoiceRecord().getDuration() % 60 > 0) {
                if (duration.equals("")) {
                    duration = "00' ";
                }
                duration += (item.getVoiceRecord().getDuration() % 60 < 10 ? "0" + (item.getVoiceRecord().getDuration() % 60) : Integer.valueOf(item.getVoiceRecord().getDuration() % 60)) + "''";
            }
            holder.textViewDuration.setText(duration);
            holder.textViewDuration_.setText(duration);
        } else {
            holder.linerLayoutVoiceDuration.setVisibility(View.GONE);
            holder.imageViewVoice.setVisibility(View.GONE);
            holder.textViewDuration.setText("");
            holder.imageViewVoice_.setVisibility(View.GONE);
            holder.textViewDuration_.setText("");
        }

        // The default text colour is black. The .wav check and the manual or thread-kill checks
        // further down may replace it.
        holder.textViewDuration.setTextColor(Color.parseColor("#000000"));
        holder.textViewDuration_.setTextColor(Color.parseColor("#000000"));

        // When no voice row survived, a non-zero getNullVoiceDuration is shown instead and the row
        // is made visible again. Here minutes are not padded: 65 s gives "1'  05''" and 605 s
        // gives "10'  05''".
        if (holder.linerLayoutVoiceDuration.getVisibility() == View.GONE) {
            if (item.getNullVoiceDuration() != null && item.getNullVoiceDuration() != 0) {
                String duration = "";
                if (item.getNullVoiceDuration() / 60 > 0) {
                    duration = item.getNullVoiceDuration() / 60 + "'  ";
                }
                if (item.getNullVoiceDuration() % 60 > 0) {
                    if (duration.equals("")) {
                        duration = "00' ";
                    }
                    duration += (item.getNullVoiceDuration() % 60 < 10 ? "0" + (item.getNullVoiceDuration() % 60) : Integer.valueOf(item.getNullVoiceDuration() % 60)) + "''";
                }
                holder.textViewDuration.setText(duration);
                holder.textViewDuration_.setText(duration);
                holder.linerLayoutVoiceDuration.setVisibility(View.VISIBLE);
            }
        } else {
            // The row can only be visible here if the voice-record branch kept it, so
            // getVoiceRecord() and its name are non-null. Record names containing ".wav" get the
            // highlight colour in both duration texts.
            XLog.d(item.getVoiceRecord().getDuration() + "   voicerecordvoicerecord   " + item.getVoiceRecord().getName());
            if(item.getVoiceRecord().getName().indexOf(".wav") != -1){
                holder.textViewDuration.setTextColor(Color.parseColor("#028bbe"));
                holder.textViewDuration_.setTextColor(Color.parseColor("#028bbe"));
            }else{
                holder.textViewDuration.setTextColor(Color.parseColor("#000000"));
                holder.textViewDuration_.setTextColor(Color.parseColor("#000000"));
            }
        }

        // When the author name is shown, the duration moves to the secondary row, whose views
        // already carry the same text. Hiding the primary row here also feeds the later phase-row
        // and empty-row checks.
        if (holder.textViewName.getVisibility() == View.VISIBLE) {
            holder.linerLayoutVoiceDuration_.setVisibility(View.VISIBLE);
            holder.linerLayoutVoiceDuration.setVisibility(View.GONE);
        } else {
            holder.linerLayoutVoiceDuration_.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The voice row's content aligns right when a stage label exists and left otherwise.
        if(phase != null && !"".equals(phase)){
            lp.gravity = Gravity.RIGHT;
            holder.linerLayoutVoiceDuration.setGravity(Gravity.RIGHT);
        }else{
            lp.gravity = Gravity.LEFT;
            holder.linerLayoutVoiceDuration.setGravity(Gravity.LEFT);
        }

        // The description shows only when it is not blank after trimming.
        if (item.getDescription() != null && !"".equals(item.getDescription().trim())) {
            holder.textViewDescription.setVisibility(View.VISIBLE);
            holder.textViewDescription.setText(item.getDescription());
        } else {
            holder.textViewDescription.setVisibility(View.GONE);
        }

        // Collects the summary lines, each ending in six spaces, joined with "\n". The order is
        // willing level, test-drive car, loss reason, deal car, then deposit, booked car and
        // delivery date for orders.
        String changes = "";
        // willingLevel is a JSON string array, shown as first→second; ["A","B"] gives "A→B      ".
        // Bad JSON or an array shorter than two throws inside the try, is logged, and adds
        // nothing.
        if (item.getWillingLevel() != null && item.getWillingLevel().length() > 1) {
            try {
                String[] willingLevels = new Gson().fromJson(item.getWillingLevel(), String[].class);
                changes += willingLevels[0] + "→" + willingLevels[1] + "      ";
            } catch (Exception e) {
                XLog.d("意向等级解析失败" + e.getMessage());
            }
        }

        // The car type is a JSON array and only its last element is shown. The try icon is set
        // even when parsing fails, and an empty array throws on index -1 and is logged.
        if (item.getDrovenCarType() != null && !"".equals(item.getDrovenCarType())) {
            try {
                String[] carTyps = new Gson().fromJson(item.getDrovenCarType(), String[].class);
                if (!"".equals(changes)) {
                    changes += "\n";
                }
                changes += "试驾车型:" + carTyps[carTyps.length - 1] + "      ";
            } catch (Exception e) {
                XLog.d("试驾车型解析失败" + e.getMessage());
            }
            holder.imageViewAct.setImageResource(R.drawable.contact_list_try);
        }

        // The loss reason is added with its remark in parentheses when a non-empty remark exists,
        // and the loss icon is set.
        if (item.getLoseReason() != null && !"".equals(item.getLoseReason())) {
            if(!"".equals(changes)){
                changes += "\n";
            }
            if(item.getLoseReasonRemark() != null && !"".equals(item.getLoseReasonRemark())){
                changes += "战败原因:" + item.getLoseReason()+"(" + item.getLoseReasonRemark() + ")      ";
            }else{
                changes += "战败原因:" + item.getLoseReason() + "      ";
            }
            holder.imageViewAct.setImageResource(R.drawable.contact_list_lose);
        }

        // The deal line needs getIsDeal() to be true as well as a non-empty deal car type; again
        // the last array element is shown.
        if (item.getIsDeal() != null && item.getIsDeal() && item.getDealCarType() != null && !"".equals(item.getDealCarType())) {
            try {
                String[] carTyps = new Gson().fromJson(item.getDealCarType(), String[].class);
                if (!"".equals(changes)) {
                    changes += "\n";
                }
                changes += "成交车型:" + carTyps[carTyps.length - 1] + "      ";
            } catch (Exception e) {
                XLog.d("成交车型解析失败" + e.getMessage());
            }
            holder.imageViewAct.setImageResource(R.drawable.contact_list_deal);
        }

        // Reset on every bind; only the "短信" reason hides the phase row below.
        holder.linerLayoutPhase.setVisibility(View.VISIBLE);

        // The reason picks the base icon and replaces any icon set above. For "到店", "来电" and "去电",
        // try, then lose, then deal override in turn, so the last matching one wins; deal here
        // checks only the car type, not getIsDeal(). With no known reason, a non-null retouchOn
        // picks the out icon and anything else picks the arrive icon.
        if (item.getReason() != null && item.getReason().equals("自建")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_create);
        } else if (item.getReason() != null && item.getReason().equals("到店")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_arrive);
            if (item.getDrovenCarType() != null && !"".equals(item.getDrovenCarType())) {
                holder.imageViewAct.setImageResource(R.drawable.contact_list_try);
            }
            if (item.getLoseReason() != null && !"".equals(item.getLoseReason())) {
                holder.imageViewAct.setImageResource(R.drawable.contact_list_lose);
            }
            if (item.getDealCarType() != null && !"".equals(item.getDealCarType())) {
                holder.imageViewAct.setImageResource(R.drawable.contact_list_deal);
            }
        } else if (item.getReason() != null && item.getReason().equals("来电")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_in);
            if (item.getDrovenCarType() != null && !"".equals(item.getDrovenCarType())) {
                holder.imageViewAct.setImageResource(R.drawable.contact_list_try);
            }
            if (item.getLoseReason() != null && !"".equals(item.getLoseReason())) {
                holder.imageViewAct.setImageResource(R.drawable.contact_list_lose);
            }
            if (item.getDealCarType() != null && !"".equals(item.getDealCarType())) {
                holder.imageViewAct.setImageResource(R.drawable.contact_list_deal);
            }
        } else if (item.getReason() != null && item.getReason().equals("去电")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_out);
            if (item.getDrovenCarType() != null && !"".equals(item.getDrovenCarType())) {
                holder.imageViewAct.setImageResource(R.drawable.contact_list_try);
            }
            if (item.getLoseReason() != null && !"".equals(item.getLoseReason())) {
                holder.imageViewAct.setImageResource(R.drawable.contact_list_lose);
            }
            if (item.getDealCarType() != null && !"".equals(item.getDealCarType())) {
                holder.imageViewAct.setImageResource(R.drawable.contact_list_deal);
            }
        } else if (item.getReason() != null && item.getReason().equals("备注")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_create);
        } else if (item.getReason() != null && item.getReason().equals("短信")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_message);
            holder.linerLayoutPhase.setVisibility(View.GONE);
        } else if (item.getRetouchOn() != null) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_out);
        } else {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_arrive);
        }

        // Order records add booking lines and switch to the booking icon. A non-negative deposit
        // is multiplied by 10000 before formatting, so 0.25 shows as "2500元" and 0 shows as "0元".
        if (item.getIsOrder() != null && item.getIsOrder()) {

            if (item.getDeposit() != null && item.getDeposit() >= 0) {
                if (!"".equals(changes)) changes += "\n";
                changes += "订金:" + new DecimalFormat("##0.##").format(item.getDeposit() * 10000d) + "元      ";
                holder.imageViewAct.setImageResource(R.drawable.contact_list_booking);
            }
            // In order mode the deal car type is listed again as the booked car, so a record that
            // is both a deal and an order shows both lines.
            if (item.getDealCarType() != null && !"".equals(item.getDealCarType())) {
                try {
                    String[] carTyps = new Gson().fromJson(item.getDealCarType(), String[].class);
                    if (!"".equals(changes)) {
                        changes += "\n";
                    }
                    changes += "预订车型:" + carTyps[carTyps.length - 1] + "      ";
                } catch (Exception e) {
                    XLog.d("预订车型解析失败" + e.getMessage());
                }
                holder.imageViewAct.setImageResource(R.drawable.contact_list_booking);
            }
            if (item.getScheduleDeliveryOn() != null) {
                if (!"".equals(changes)) {
                    changes += "\n";
                }
                changes += "预计交车:" + Constants.SDF_YMD.format(item.getScheduleDeliveryOn()) + "      ";
                holder.imageViewAct.setImageResource(R.drawable.contact_list_booking);
            }
        }

        // Applied last, so a loss reason's icon wins over every icon chosen above, including
        // booking.
        if (item.getLoseReason() != null && !"".equals(item.getLoseReason())) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_lose);
        }
        if (changes.equals("")) {
            holder.textViewChanges.setVisibility(View.GONE);
        } else {
            holder.textViewChanges.setVisibility(View.VISIBLE);
            holder.textViewChanges.setText(changes);
        }

        List<String> params = null;
        // Labels come from a comma split; an empty string still yields one empty label, so the
        // grid is shown with a single blank cell.
        if (item.getStageLabels() != null) {
            params = Arrays.asList(item.getStageLabels().split(","));
        }

        String[] urls = null;
        // Image names are comma separated. Entries without "http" are looked up by name in
        // HistoryImageService and replaced with the stored URI when one is found, and are left
        // unchanged otherwise.
        if (item.getImages() != null && !"".equals(item.getImages())) {
            urls = item.getImages().split(",");
        }

        if (urls != null) {
            for (int i = 0; i < urls.length; i++) {
                if (urls[i].indexOf("http") == -1) {
                    HistoryImage hi = HistoryImageService.getInstance().getByName(urls[i]);
                    if(hi!=null){
                        hi.getUri();
                    }
                    if (hi != null) urls[i] = hi.getUri();
                }
            }
        }
        getScreenHeight(mContext);
        getScreenWidth(mContext);

        // 判断停留小标签数量，没有时将其隐藏
        if (params != null) {
            if (params.size() > 0) {
                holder.gridViewStages.setVisibility(View.VISIBLE);
                gridAdapter = new HistoryListStagesGridAdapter(mContext, params);
                holder.gridViewStages.setAdapter(gridAdapter);

                // 测量小标签展示View实际占用的高度
                int totalHeight = 0;
                for (int i = 0; i < holder.gridViewStages.getCount(); i++) {
                    View listItem = gridAdapter.getView(i, null, holder.gridViewStages);
                    listItem.measure(0, 0);
                    if (i % 3 == 0) {
                        totalHeight += listItem.getMeasuredHeight() + 15;
                    }
                }

                // Replaces the grid's layout params with MATCH_PARENT width, zero margins and the
                // explicit computed height, so every row of labels fits inside the list row.
                LinearLayout.LayoutParams paramsA = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsA.setMargins(0, 0, 0, 0);
                paramsA.height = totalHeight;
                holder.gridViewStages.setLayoutParams(paramsA);
            }
        } else {
            holder.gridViewStages.setVisibility(View.GONE);
        }

        if (urls != null && urls.length > 0) {
            // The anonymous click listener needs an effectively final reference, so the array is
            // copied to a final local; it shares the same resolved URLs.
            final String[] finalUrls = urls;
            holder.gridViewImages.setVisibility(View.VISIBLE);
            gridAdapterImg = new HistoryStagesGridViewImgAdapter(urls, mContext, false);
            holder.gridViewImages.setAdapter(gridAdapterImg);

            holder.gridViewImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    imageBrower(position, finalUrls);
                }
            });
        } else {
            holder.gridViewImages.setVisibility(View.GONE);
        }

        // With no stage and no primary voice row, the phase row has nothing to show and is hidden.
        if (item.getStages() == null && holder.linerLayoutVoiceDuration.getVisibility() == View.GONE) {
            holder.linerLayoutPhase.setVisibility(View.GONE);
        }

        // When every section of the row is hidden, the description is made visible with empty
        // text, so it is the row's only body view.
        if (holder.textViewName.getVisibility() == View.GONE &&
                holder.linerLayoutPhase.getVisibility() == View.GONE &&
                holder.imageViewVoice.getVisibility() == View.GONE &&
                holder.textViewDescription.getVisibility() == View.GONE &&
                holder.textViewChanges.getVisibility() == View.GONE &&
                holder.gridViewStages.getVisibility() == View.GONE &&
                holder.gridViewImages.getVisibility() == View.GONE &&
                holder.linerLayoutName.getVisibility() == View.GONE &&
                holder.linerLayoutVoiceDuration.getVisibility() == View.GONE) {
            holder.textViewDescription.setText("");
            holder.textViewDescription.setVisibility(View.VISIBLE);
        }

        // Manual and thread-kill records override every earlier duration colour with the alert
        // colour in both duration texts.
        if(item.getIsManual()!=null && item.getIsManual()){
            holder.textViewDuration.setTextColor(Color.parseColor("#ea4d16"));
            holder.textViewDuration_.setTextColor(Color.parseColor("#ea4d16"));
        }
        if(item.getIsThreadKill()!=null && item.getIsThreadKill()){
            holder.textViewDuration.setTextColor(Color.parseColor("#ea4d16"));
            holder.textViewDuration_.setTextColor(Color.parseColor("#ea4d16"));
        }
    }

    private void imageBrower(int position, String[] urls) {
        // Builds an Intent for HistoryFormImagePagerFragment, passing the URL array as
        // "image_urls" and the tapped position as "image_index".
        Intent intent = new Intent(context, HistoryFormImagePagerFragment.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        try {
            // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a Context that
            // is not an Activity. Any failure to start, such as an unregistered target, is printed
            // and ignored.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取屏幕宽度
    public int getScreenWidth(Context context) {
        // Reads the default display's metrics into a fresh DisplayMetrics and returns widthPixels;
        // getScreenHeight does the same and returns heightPixels.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    //获取屏幕高度
    public int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        return screenHeight;
    }

    /**
     * Caches the row's views once per inflated row. Fields ending in an underscore belong to the
     * secondary voice row, which is used when the author name is visible.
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
            textViewName = (TextView) view.findViewById(R.id.text_view_history_list_item_name);
            textViewCreateOnDate = (TextView) view.findViewById(R.id.text_view_history_list_item_create_on_date);
            textViewCreateOnTime = (TextView) view.findViewById(R.id.text_view_history_list_item_create_on_time);
            imageViewAct = (ImageView) view.findViewById(R.id.image_view_history_list_item_reason);
            imageViewVoice = (ImageView) view.findViewById(R.id.image_view_history_list_item_voice);
            textViewDuration = (TextView) view.findViewById(R.id.text_view_history_list_item_duration);
            textViewDescription = (TextView) view.findViewById(R.id.text_view_history_list_item_description);
            textViewChanges = (TextView) view.findViewById(R.id.text_view_history_list_item_changes);
            gridViewStages = (TouchInterceptGridView) view.findViewById(R.id.grid_view_history_stages_stages_list);
            gridViewImages = (NoScrollGridView) view.findViewById(R.id.grid_View_customerinfo_history_form_screen_img);
            textViewPhase = (TextView) view.findViewById(R.id.text_view_history_list_item_phase);
            linerLayoutName = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_name);
            linerLayoutVoiceDuration = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_voice_duration);
            imageViewVoice_ = (ImageView) view.findViewById(R.id.image_view_history_list_item_voice_);
            textViewDuration_ = (TextView) view.findViewById(R.id.text_view_history_list_item_duration_);
            linerLayoutVoiceDuration_ = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_voice_duration_);
            linerLayoutPhase = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_phase);
        }
    }
    /**
     * 停留阶段小标签GridAdapter
     */
    public class HistoryListStagesGridAdapter extends BaseAdapter {
        /**
         * This adapter gets its own Context and inflater, taken from the constructor argument
         * rather than from the outer adapter.
         */
        private Context mContext;
        private LayoutInflater mInflater;
        /**
         * Every CheckBox handed out by getView is appended here and exposed through
         * getCheckBoxList. The list only grows, so recycled views and the outer height measurement
         * add repeated entries.
         */
        private List<CheckBox> checkBoxList = new ArrayList<>();
        private List<String> stagesCheckBoxList = new ArrayList<>();

        public HistoryListStagesGridAdapter(Context context, List<String> stagesCheckBoxList) {
            mContext = context;
            // Replaces the empty default list with the caller's list; getCount, getItem and
            // getView all read the labels from it.
            this.stagesCheckBoxList = stagesCheckBoxList;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public List<CheckBox> getCheckBoxList() {
            return checkBoxList;
        }

        @Override
        public int getCount() {
            return stagesCheckBoxList.size();
        }

        @Override
        public Object getItem(int position) {
            return stagesCheckBoxList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        String stages = "";

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HistoryListStagesGridHolder holder;
            // Uses the usual convertView pattern: a new cell is inflated and tagged with its
            // holder, and a recycled cell gets its holder back from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.history_stages_container_item, null);
                holder = new HistoryListStagesGridHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box_history_stage_grid_item);
                convertView.setTag(holder);
            } else {
                holder = (HistoryListStagesGridHolder) convertView.getTag();
            }

            // Styling is reapplied on each call. The button drawable is set transparent so only
            // the selector background marks the cell, and the no-op listener replaces any listener
            // left on a recycled view.
            holder.checkBox.setPadding(4, 4, 4, 4);
            holder.checkBox.setBackgroundResource(R.drawable.history_stages_checkbox_selector);
            holder.checkBox.setButtonDrawable(android.R.color.transparent);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                }
            });

            String info = stagesCheckBoxList.get(position);
            // A null label leaves the text a recycled view already had.
            if (info != null) {
                holder.checkBox.setText(info);
            }

            // Every label is shown checked, so the selector background always shows its checked
            // state.
            holder.checkBox.setChecked(true);
            checkBoxList.add(holder.checkBox);

            return convertView;
        }

        private class HistoryListStagesGridHolder {
            public CheckBox checkBox;
        }
    }

}
