/*
 * Binds a list of comment records to child comment rows that show the text, time, author name and
 * avatar. Tapping a row's text or its reply icon goes one of two ways. If the current user's id
 * equals the item's id, it opens one shared confirm dialog that deletes the comment remotely and,
 * on success, reloads the comment screen from page 0. Otherwise it stamps the item with the
 * history id and the first row's id, then hands it on through the CommentListView callback. The
 * text tap calls it directly, while the icon first shows a popup whose discuss entry forwards the
 * tagged item through onClick. refreshList appends a locally built row for the current user.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dto.lead.CommentDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CommentRemoteService;
import cn.obrotec.sa.ui.CommentListScreen;
import cn.obrotec.sa.ui.bean.Reply;
import cn.obrotec.sa.ui.dialog.MyDialog;
import cn.obrotec.sa.ui.view.CircleTransform;
import cn.obrotec.sa.ui.view.CommentAutoHeightTextView;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The lint warning about a SimpleDateFormat without an explicit locale is silenced for the whole
 * class, so sdfTime formats with the device default locale.
 */
@SuppressLint("SimpleDateFormat")
public class CommentChildListAdapter extends HolderAdapter<CommentDTO, CommentChildListAdapter.Holder> implements
        View.OnClickListener {

    /**
     * The pattern has no year, so a comment created on March 5 at 14:07 shows as "03-05 14:07".
     * One instance is reused for every row.
     */
    private SimpleDateFormat sdfTime = new SimpleDateFormat("MM-dd HH:mm");

    private PopupWindow editWindow;

    /**
     * The popup shown beside the reply icon by showDialog. Its content view is expected to hold a
     * view with id discuss.
     */
    private PopupWindow window;

    private EditText replyEdit;

    private Button sendBtn;

    /**
     * The history id stamped onto an item before it is passed on for a reply.
     */
    private String id;

    /**
     * The callback the host implements. This adapter itself calls only showDiscussDialog and
     * showCancle.
     */
    public interface CommentListView {

        void getViewPosition(int position);

        void handReply(Reply reply);

        void saveReply(Reply mrep);

        void flush();

        void showCancle(CommentDTO item);

        void showDiscussDialog(View view);

        void addTrendParise(String historyId);

        void showDel(TextView item, String view);

        void getReplyByTrendId(Object object);

        void delTrendById(String item);

        void delParise(String userId);
    }

    /**
     * Host callback that receives the tagged item view when a reply starts.
     */
    private CommentListView flush;

    private MyDialog delDialog;

    /**
     * The edit popup's content view is searched for the reply and send_msg views at construction
     * time.
     */
    public CommentChildListAdapter(Context context, List<CommentDTO> items, PopupWindow window,
            PopupWindow editWindow, CommentListView flush, String id) {
        super(context, items);
        this.window = window;
        this.flush = flush;
        this.editWindow = editWindow;
        this.replyEdit = (EditText) editWindow.getContentView().findViewById(R.id.reply);
        this.sendBtn = (Button) editWindow.getContentView().findViewById(R.id.send_msg);
        // Runs after super(context, items), so the dialog is built with the context the superclass
        // stored. It is created once and reused for every row.
        this.iniDelDialog();
        this.id = id;
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // Inflating with a null parent means layout_* attributes on the layout's root element are
        // not applied.
        return new Holder(inflater.inflate(R.layout.comment_list_item_child, null));
    }

    @Override
    protected void onBindViewHolder(final Holder holder, int position) {

        final CommentDTO item = getItem(position);

        // Every row records the id of the item at position 0 as the creator, so binding needs a
        // non-empty list, which holds whenever a position is being bound.
        final String createdById = getItem(0).getId();
        // This local copy is read when the reply-icon listener fires. The comment-row branch reads
        // the field at click time instead.
        final String id = this.id;
        holder.textViewComment.setText(item.getComment());
        final Holder hd = holder;
        holder.linearLayoutcomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A current-user id equal to this item's id counts as the user's own
                // comment and opens the delete dialog. Any other comment opens the reply flow
                // instead.
                if (App.getUser_2().getId() != null && App.getUser_2().getId().equals(item.getId())) {
                    // 删除自己的评论
                    delDialog.setLeftOnclick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delDialog.dismiss();
                        }
                    });
                    // Confirming deletes by the item's commentId, not by its id. The listener is
                    // replaced on each tap, so the dialog always acts on the most recently tapped
                    // item.
                    delDialog.setRightOnclick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtil.showLoadingDialog(context);
                            CommentRemoteService.getInstance().delete(item.getCommentId(), new AsyncCallBack<Response<String>>() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    super.onSuccess(response);
                                    delDialog.dismiss();
                                    // The screen's static instance may be null. When it exists,
                                    // reloading from page 0 rebuilds the list without the deleted
                                    // comment.
                                    if (CommentListScreen.instance != null) {
                                        CommentListScreen.instance.loadData(0);
                                    }
                                    // The loading dialog is dismissed on both the success path and
                                    // the failure path, so it never stays up after the call
                                    // returns.
                                    UIUtil.dismissLoadingDialog();
                                }

                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                    super.onFailure(t, errorNo, strMsg);
                                    UIUtil.toastLong(strMsg);
                                    UIUtil.dismissLoadingDialog();
                                }
                            });
                        }
                    });
                    delDialog.show();
                } else {
                    XLog.d(CommentChildListAdapter.this.id);
                    item.setHistoryId(CommentChildListAdapter.this.id);
                    item.setCreatedById(createdById);
                    // The tag is how the item reaches showDiscussDialog, which receives only the
                    // view.
                    view.setTag(item);
                    flush.showDiscussDialog(view);
                    // Highlights the tapped row with replyColor. Nothing in this adapter resets
                    // that color.
                    hd.getView().setBackgroundColor(context.getResources().getColor(R.color.replyColor));
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard using the tapped view's window token.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // The time is set only when createdOn is non-null. Otherwise the view keeps whatever text
        // it already shows.
        if (item.getCreatedOn() != null && !"".equals(sdfTime.format(item.getCreatedOn()))) {
            holder.textViewCreatedOn.setText(sdfTime.format(item.getCreatedOn()));
        }
        if (item.getName() != null && !"".equals(item.getName())) {
            holder.textViewName.setText(item.getName());
        }
        if (item.getNameTo() != null && !"".equals(item.getNameTo()) && (position != 0)) {
            holder.textViewName.setText(holder.textViewName.getText().toString() + " 回复 " + item.getNameTo());
        }
        // The avatar is loaded asynchronously and cropped to a circle, with a placeholder while it
        // loads. With no icon, the image view is left as it was.
        if (item.getIcon() != null && !"".equals(item.getIcon())) {
            Picasso.with(context)
                    .load(item.getIcon())
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.comment_list_item_superior_avatar)
                    .into(holder.imageViewSuperior);
        }
        
        holder.replyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same ownership test and delete flow as the comment-row tap above.
                if (App.getUser_2().getId() != null && App.getUser_2().getId().equals(item.getId())) {
                    // 删除自己的评论
                    delDialog.setLeftOnclick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delDialog.dismiss();
                        }
                    });
                    delDialog.setRightOnclick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtil.showLoadingDialog(context);
                            CommentRemoteService.getInstance().delete(item.getCommentId(), new AsyncCallBack<Response<String>>() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    super.onSuccess(response);
                                    delDialog.dismiss();
                                    if (CommentListScreen.instance != null) {
                                        CommentListScreen.instance.loadData(0);
                                    }
                                    UIUtil.dismissLoadingDialog();
                                }

                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                    super.onFailure(t, errorNo, strMsg);
                                    UIUtil.toastLong(strMsg);
                                    UIUtil.dismissLoadingDialog();
                                }
                            });
                        }
                    });
                    delDialog.show();
                } else {
                    // the popup's entry hands this tag on to showDiscussDialog
                    item.setHistoryId(id);
                    item.setCreatedById(createdById);
                    view.setTag(item);
                    showDialog(view, item);
                }
            }
        });
        
    }

    /**
     * Looks up each child view once, when the row is inflated, so binding does no further
     * findViewById calls.
     */
    class Holder extends ViewHolder {

        public CommentAutoHeightTextView textViewComment;
        public TextView textViewCreatedOn;
        public ImageView imageViewSuperior;
        public TextView textViewName;
        public ImageButton replyIcon;
        public LinearLayout linearLayoutcomment;
        public Holder(View view) {
            super(view);
            this.textViewComment = (CommentAutoHeightTextView) view.findViewById(R.id.text_view_comment_list_item_child_comment);
            this.textViewCreatedOn = (TextView) view.findViewById(R.id.text_view_comment_list_item_child_create_on);
            this.imageViewSuperior = (ImageView) view.findViewById(R.id.image_view_comment_list_item_child_superior_avatar);
            this.textViewName = (TextView) view.findViewById(R.id.text_view_comment_list_item_child_name);
            this.replyIcon = (ImageButton) view.findViewById(R.id.reply_icon);
            this.linearLayoutcomment = (LinearLayout) view.findViewById(R.id.linear_layout_comment_list_item_child_comment);
        }
    }

    /**
     * Builds a row for the current user from the reply's content with the current time as
     * createdOn. The name is set only when non-null. The row is appended to items, and the whole
     * list is handed to the superclass refresh.
     */
    public void refreshList(Reply reply) {
        CommentDTO commentDTO = new CommentDTO();
        if (App.getUser_2().getName() != null) {
            commentDTO.setName(App.getUser_2().getName());
        }
        commentDTO.setId(App.getUser_2().getId());
        commentDTO.setIcon(App.getUser_2().getImage());
        commentDTO.setCreatedOn(new Date());
        commentDTO.setComment(reply.getContent());
        items.add(commentDTO);
        super.refreshList(items);
    }
    

    private void comment(final Reply reply) {
        UIUtil.showLoadingDialog(context);
        CommentRemoteService.getInstance().comment(reply, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (CommentListScreen.instance != null) {
                    CommentListScreen.instance.loadData(0);
                }
                UIUtil.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UIUtil.toastLong(strMsg);
                UIUtil.dismissLoadingDialog();
            }
        });
    }

    /**
     * showCancle is notified with the item before the popup is placed at the view's window
     * position.
     */
    private void showDialog(final View view, CommentDTO item) {
        int width = view.getWidth();
        flush.showCancle(item);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        
        // Places the popup to the left of and slightly above the icon. With width 100px, density 2
        // and location[0] 500, dip2px gives 200, so x = 500 - 200 - 100 - 80 = 120.
        int x = location[0] - dip2px(context, width) - width - 80;
        int y = location[1] - 20;
        
        TextView discuss = (TextView) window.getContentView().findViewById(R.id.discuss);
        discuss.setOnClickListener(this);
        // Copies the item tag from the icon onto the discuss entry, so onClick passes the same
        // item to showDiscussDialog.
        discuss.setTag(view.getTag());
        
        // With NO_GRAVITY, x and y are offsets from the window's top-left corner.
        window.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Multiplies by screen density, and the added 0.5 rounds positive results to the nearest
     * pixel. For example, 10dp at density 1.5 gives 15.5, which truncates to 15.
     */
    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * The inverse of dip2px. For example, 45px at density 3 gives 15.5, which truncates to 15.
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        // Only the popup's discuss entry is handled here. Clicks from any other view id are
        // ignored.
        switch (v.getId()) {
        case R.id.discuss:
            flush.showDiscussDialog(v);
            break;
        }
    }
    
    /**
     * Sets fixed labels for the title, the question and the two buttons, with cancel on the left
     * and confirm on the right. Button listeners are attached per tap in onBindViewHolder.
     */
    private void iniDelDialog() {
        delDialog = new MyDialog(context);
        TextView titile = delDialog.getTitle();
        TextView content = delDialog.getContent();
        Button left = delDialog.getLeft();
        Button right = delDialog.getRight();
        titile.setText("提示");
        content.setText("确定删除吗?");
        left.setText("取消");
        right.setText("确定");
    }
    
}
