/*
 * Renders feedback messages as a two-sided conversation list. Each FeedbackDTO whose opinion flag
 * is true goes in the right-hand block, with the signed-in user's avatar and name. Every other
 * item goes in the left-hand block, labelled "客服" and given a fixed avatar. One row layout holds
 * both blocks, and onBindViewHolder hides one block and fills the other. Images load through
 * Picasso from a drawable, a local file or a path string, and tapping an image opens
 * ImageViewScreen.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dto.support.FeedbackDTO;
import cn.obrotec.sa.ui.ImageViewScreen;
import cn.obrotec.sa.ui.view.CircleTransform;
import cn.obrotec.sa.ui.view.FeedbackTransform;
import cn.obrotec.sa.util.StringUtil;

import com.example.myphone.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The lint suppression covers the SimpleDateFormat built from a pattern alone, which formats in
 * the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class FeedbackListAdapter extends HolderAdapter<FeedbackDTO, FeedbackListAdapter.Holder> {
    /**
     * Formats as two-digit month and day, then 24-hour hours and minutes, with no year. Both sides
     * of every row use it for createdOn.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * ***********************************************************************************
     * <p/>
     * Holder
     * <p/>
     * ***********************************************************************************
     */
    static class Holder extends ViewHolder {
        /**
         * The right-side fields serve the user's own messages and the left-side fields serve
         * replies. imageViewAvatar is the right-side avatar and imageViewAvatarLeft is the left
         * one.
         */
        public TextView textViewNameAndCreatedTimeRight;
        public TextView textViewNameAndCreatedTimeLeft;
        public TextView textViewContentRight;
        public TextView textViewContentLeft;
        public ImageView imageViewAvatar;
        public LinearLayout linearLayoutRight;
        public LinearLayout linearLayoutLeft;
        public ImageView imageViewIconRight;
        public ImageView imageViewIconLeft;
        public ImageView imageViewAvatarLeft;

        /**
         * Each view is looked up once from the inflated row. Each of the ten ids must exist in
         * feedback_list_item, or findViewById leaves that field null.
         */
        public Holder(View view) {
            super(view);
            textViewNameAndCreatedTimeRight = (TextView) view.findViewById(R.id.text_view_feedback_list_item_name_and_create_time_right);
            textViewNameAndCreatedTimeLeft = (TextView) view.findViewById(R.id.text_view_feedback_list_item_name_and_create_time_left);
            textViewContentRight = (TextView) view.findViewById(R.id.text_view_feedback_list_item_content_right);
            textViewContentLeft = (TextView) view.findViewById(R.id.text_view_feedback_list_item_content_left);
            imageViewAvatar = (ImageView) view.findViewById(R.id.image_view_feedback_list_item_avatar);
            linearLayoutRight = (LinearLayout) view.findViewById(R.id.linear_layout_feedback_list_item_right);
            linearLayoutLeft = (LinearLayout) view.findViewById(R.id.linear_layout_feedback_list_item_left);
            imageViewIconRight = (ImageView) view.findViewById(R.id.image_view_feedback_list_item_icon_right);
            imageViewIconLeft = (ImageView) view.findViewById(R.id.image_view_feedback_list_item_icon_left);
            imageViewAvatarLeft = (ImageView) view.findViewById(R.id.image_view_feedback_list_item_avatar_left);
        }
    }

    public FeedbackListAdapter(Context context, List<FeedbackDTO> list) {
        super(context, list);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // Inflated with a null root, so the row's own layout parameters are not resolved against
        // the parent. The viewtype is ignored because one layout serves both sides.
        return new Holder(inflater.inflate(R.layout.feedback_list_item, null));
    }

    /**
     * Bind VIews
     */
    @Override
    protected void onBindViewHolder(final Holder holder, int position) {
        final FeedbackDTO item = getItem(position);
        // A null opinion flag is treated as false, so such an item is drawn on the left side.
        if (item.getIsOpinion() != null && item.getIsOpinion()) {
            holder.linearLayoutRight.setVisibility(View.VISIBLE);
            holder.linearLayoutLeft.setVisibility(View.GONE);
            // The right-side avatar is loaded only when the user has an image. Otherwise the
            // ImageView keeps whatever it last showed.
            if (StringUtil.isNotBlank(App.getUser_2().getImage())) {
                Picasso.with(context)
                        .load(App.getUser_2().getImage())
                        .transform(new CircleTransform())
                        .into(holder.imageViewAvatar);
            }
            // On the right, the name comes first, then one space, then the formatted time. With no
            // createdOn, only the name shows.
            if (item.getCreatedOn() != null) {
                holder.textViewNameAndCreatedTimeRight.setText(App.getUser_2().getName() + " " + sdf.format(item.getCreatedOn()));
            } else {
                holder.textViewNameAndCreatedTimeRight.setText(App.getUser_2().getName());
            }
            // Only the type "image" shows the icon view. The type is compared with equals on the
            // value from getType, so it must be non-null here.
            if (item.getType().equals("image")) {
                holder.imageViewIconRight.setVisibility(View.VISIBLE);
                // There are three image sources, checked in order. With no icon path, the error
                // drawable is shown directly. A path that exists as a local file is loaded from
                // disk. Any other path is handed to Picasso as a string, with the error drawable
                // as its fallback. The right side passes false to FeedbackTransform and the left
                // side passes true.
                if (item.getIcon() == null) {
                    Picasso.with(context)
                            .load(R.drawable.feedback_list_screen_error_image)
                            .transform(new FeedbackTransform(false))
                            .into(holder.imageViewIconRight);
                } else {
                    File file = new File(item.getIcon());
                    if (file.exists()) {
                        Picasso.with(context)
                                .load(file)
                                .error(R.drawable.feedback_list_screen_error_image)
                                .transform(new FeedbackTransform(false))
                                .into(holder.imageViewIconRight);
                    } else {
                        Picasso.with(context)
                                .load(item.getIcon())
                                .error(R.drawable.feedback_list_screen_error_image)
                                .transform(new FeedbackTransform(false))
                                .into(holder.imageViewIconRight);
                    }
                }
            } else {
                holder.imageViewIconRight.setVisibility(View.GONE);
            }
            // Text and image can both appear in one message. Empty content hides the text view
            // instead of leaving a blank line.
            if (StringUtil.isNotEmpty(item.getContent())) {
                holder.textViewContentRight.setVisibility(View.VISIBLE);
                holder.textViewContentRight.setText(item.getContent());
            } else {
                holder.textViewContentRight.setVisibility(View.GONE);
            }
            // The listener is attached only when an icon path exists, and the screen receives the
            // item's getImage value under "image_path". Clearing the listener otherwise stops a
            // holder that is bound again from opening an earlier item's image.
            if (item.getIcon() != null) {
                holder.imageViewIconRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ImageViewScreen.class);
                        intent.putExtra("image_path", item.getImage());
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.imageViewIconRight.setOnClickListener(null);
            }
        } else {
            holder.linearLayoutRight.setVisibility(View.GONE);
            holder.linearLayoutLeft.setVisibility(View.VISIBLE);
            // The left label puts the time before the fixed label "客服", the reverse of the right
            // side's order. With no createdOn, only the label remains.
            if (item.getCreatedOn() != null) {
                holder.textViewNameAndCreatedTimeLeft.setText(sdf.format(item.getCreatedOn()) + " 客服");
            } else {
                holder.textViewNameAndCreatedTimeLeft.setText("客服");
            }
            // This mirrors the right side's image handling, but it draws into the left icon view
            // and passes true to FeedbackTransform.
            if (item.getType().equals("image")) {
                holder.imageViewIconLeft.setVisibility(View.VISIBLE);
                if (item.getIcon() == null) {
                    Picasso.with(context)
                            .load(R.drawable.feedback_list_screen_error_image)
                            .transform(new FeedbackTransform(true))
                            .into(holder.imageViewIconLeft);
                } else {
                    File file = new File(item.getIcon());
                    if (file.exists()) {
                        Picasso.with(context)
                                .load(file)
                                .error(R.drawable.feedback_list_screen_error_image)
                                .transform(new FeedbackTransform(true))
                                .into(holder.imageViewIconLeft);
                    } else {
                        Picasso.with(context)
                                .load(item.getIcon())
                                .error(R.drawable.feedback_list_screen_error_image)
                                .transform(new FeedbackTransform(true))
                                .into(holder.imageViewIconLeft);
                    }
                }
            } else {
                holder.imageViewIconLeft.setVisibility(View.GONE);
            }
            if (StringUtil.isNotEmpty(item.getContent())) {
                holder.textViewContentLeft.setVisibility(View.VISIBLE);
                holder.textViewContentLeft.setText(item.getContent());
                // Content that exactly equals either of these two fixed greeting texts gets the
                // me_notify avatar, and any other text gets the regular left avatar. Any change in
                // wording breaks the match. Empty content also gets the regular left avatar.
                if (!item.getContent().equals("您好，欢迎使用吐槽功能。如有问题，可以反馈给我们，我们会及时处理哦！若十分紧急，敬请直接拨打客服热线400-0000-000！")
                        && !item.getContent().equals("您好，欢迎使用吐槽功能。我们的值守时间是周一至周五早9点至晚6点，如您有急需咨询的问题敬请直接拨打我们的客服热线400-0000-000！")) {
                    holder.imageViewAvatarLeft.setImageResource(R.drawable.feedback_list_item_avatar_left);
                } else {
                    holder.imageViewAvatarLeft.setImageResource(R.drawable.me_notify);
                }
            } else {
                holder.textViewContentLeft.setVisibility(View.GONE);
                // The avatar is set explicitly here as well, so an empty message never keeps the
                // me_notify avatar from an earlier bind of this holder.
                holder.imageViewAvatarLeft.setImageResource(R.drawable.feedback_list_item_avatar_left);
            }
            // The left side follows the same rule as the right. An icon path enables opening the
            // item's image, and no path clears the listener.
            if (item.getIcon() != null) {
                holder.imageViewIconLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ImageViewScreen.class);
                        intent.putExtra("image_path", item.getImage());
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.imageViewIconLeft.setOnClickListener(null);
            }
        }
    }
}
