/*
 * Shows one announcement in a popup window, chosen by the id extra, with a message count passed
 * alongside. A stored message is shown directly. A missing one is fetched from the server, shown,
 * and saved marked as read. Either way, the server is told the message was read. Closing through
 * finish, whether from the cancel button, a failed fetch or a bad id, opens the announcement list
 * when the count is above one.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.PubMsg;
import cn.obrotec.sa.dto.support.PubMsgDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.PubMsgRemoteService;
import cn.obrotec.sa.service.support.PubMsgService;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;

import roboguice.inject.InjectView;

/**
 * <ul>
 * 公告弹出窗口
 * </ul>
 */
@SuppressWarnings("deprecation")
public class PubMsgPopWindow extends Screen implements View.OnClickListener {

    @InjectView(R.id.text_view_pub_msg_popwindow_title)
    private TextView title;

    @InjectView(R.id.text_view_pub_msg_popwindow_time)
    private TextView time;

    @InjectView(R.id.text_view_pub_msg_popwindow_content)
    private TextView content;

    @InjectView(R.id.text_view_pub_msg_popwindow_sign)
    private TextView sign;

    @InjectView(R.id.text_view_pub_msg_popwindow_cancel)
    private TextView cancel;

    private PubMsg pubMsg;

    private String pubMsgId;

    // 公告条数，大于1时关闭后跳转到公告列表页
    private long msgCount;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.pub_msg_popwindow);
        // The cancel text is the window's close control; onClick sends it to finish.
        cancel.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        pubMsgId = getIntent().getStringExtra("key_pubmsg_id");
        // A missing count extra defaults to 0, so closing will not open the list.
        msgCount = getIntent().getLongExtra("key_pubmsg_count", 0L);
        // "".equals(null) is false, so an absent id reaches the null check without throwing.
        if ("".equals(pubMsgId) || pubMsgId == null) {
            UIUtil.toastLong("数据传输失败");
            this.finish();
        } else {
            initAllData();
        }
    }

    @SuppressWarnings("unused")
    private void initAllData() {
        // 若此消息是第一次点开看，则需要调用标记为“已读”
        pubMsg = PubMsgService.getInstance().load(pubMsgId);
        PubMsgService.getInstance().loadAll();

        // A null local result selects the remote fetch; the other branch fills the views from the
        // stored copy.
        if (pubMsg == null) {
            // A message fetched here is saved marked as read. On a
            // failed fetch the window closes.
            PubMsgRemoteService.getInstance().view(pubMsgId,
                    new AsyncCallBack<Response<PubMsgDTO>>() {
                        @Override
                        public void onSuccess(Response<PubMsgDTO> response) {
                            super.onSuccess(response);
                            if (response != null && response.getData() != null) {
                                pubMsg = response.getData().toPubMsg();
                                title.setText(pubMsg.getTitle());
                                time.setText(Constants.SDF_YMD.format(
                                        pubMsg.getPublishOn()));
                                content.setText(Html.fromHtml(pubMsg.getContent()));
                                sign.setText(pubMsg.getSignature());
                                pubMsg.setHasRead(true);
                                PubMsgService.getInstance().save(pubMsg);
                            } else {
                                UIUtil.toastCenter("获取公告内容错误");
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            // Goes through the overridden finish, so a failed fetch can still open
                            // the list when the count is above one.
                            finish();
                        }
                    });
        } else {
            title.setText(pubMsg.getTitle());
            time.setText(Constants.SDF_YMD.format(pubMsg.getPublishOn()));
            content.setText(Html.fromHtml(pubMsg.getContent()));
            sign.setText(pubMsg.getSignature());
        }
        // Runs right after the fetch is started, so the server is notified whether or not the
        // message was stored locally.
        readPubMsg();
    }

    private void readPubMsg() {
        PubMsgRemoteService.getInstance().hasRead(pubMsgId,
                new AsyncCallBack<Response<String>>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
        // 本地无此公告时，内容仍在远程加载中
        if (pubMsg != null) {
            pubMsg.setHasRead(true);
            PubMsgService.getInstance().save(pubMsg);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports every touch on this window as unhandled.
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // For example, a count of 3 opens the list after closing, while a count of 1 or 0 only
        // closes the popup.
        if (msgCount > 1) {
            // 跳转到公告列表页
            Intent intent = new Intent(PubMsgPopWindow.this,
                    PubMsgListScreen.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_view_pub_msg_popwindow_cancel:
                this.finish();
                break;
        }
    }
}
