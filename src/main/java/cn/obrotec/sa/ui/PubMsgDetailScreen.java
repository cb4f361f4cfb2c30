/*
 * Shows one announcement's title, publish date, HTML content and signature. initData reads the id
 * extra and picks one of three paths. An empty or missing id closes the screen. The marker value
 * DASHBOARD_DATA_PUBMSG_ID fetches the message from the dashboard service by mid. Any other id
 * loads the message locally, falls back to a remote fetch, and also tells the server it was read.
 * Both remote paths share LocalCallback, which converts the DTO and calls setViewData. setViewData
 * marks the message read and saves it locally.
 */
package cn.obrotec.sa.ui;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.PubMsg;
import cn.obrotec.sa.dto.support.PubMsgDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.DashboardRemoteService;
import cn.obrotec.sa.remote.service.support.PubMsgRemoteService;
import cn.obrotec.sa.service.support.PubMsgService;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.umeng.message.PushAgent;

import roboguice.inject.InjectView;

/**
 * <ul>
 * 公告详情
 * <p/>
 * </ul>
 */

public class PubMsgDetailScreen extends StateScreen {

    @InjectView(R.id.text_view_pub_msg_detail_title)
    private TextView title;

    @InjectView(R.id.text_view_pub_msg_detail_time)
    private TextView time;

    @InjectView(R.id.text_view_pub_msg_detail_content)
    private TextView content;

    @InjectView(R.id.text_view_pub_msg_detail_sign)
    private TextView sign;

    private PubMsg pubMsg;

    private String pubMsgId;

    private String mid;

    /**
     * 从仪表盘中获取公告id
     */
    private static final String DASHBOARD_DATA_PUBMSG_ID = "dashboard_data_pubmsg_id";

    @Override
    protected void initView() {
        setContentView(R.layout.pub_msg_detail_screen);
        PushAgent.getInstance(this).onAppStart();
        setScreenTitle("详情");
        registerTitleBack();
    }

    @Override
    protected void initData() {
        pubMsgId = getIntent().getStringExtra("key_pubmsg_id");
        // "".equals(null) is false, so the empty check cannot throw, and the null check stops the
        // equals call in the next branch from throwing.
        if ("".equals(pubMsgId) || pubMsgId == null) {
            UIUtil.toastLong("数据传输失败");
            this.finish();
        } else if (pubMsgId.equals(DASHBOARD_DATA_PUBMSG_ID)) {
            // On this path the real message key is carried in a second extra, mid, because the id
            // extra holds only the marker.
            mid = getIntent().getStringExtra("key_dashboard_data_pubmsg_mid");
            initDataFromDashboard();
        } else {
            initAllData();
            readPubMsg(pubMsgId);
        }
    }

    @SuppressWarnings("unused")
    private void initAllData() {
        // 若此消息是第一次点开看  则需要调用标记为“已读”
        pubMsg = PubMsgService.getInstance().load(pubMsgId);
        // 本地数据为空
        if (pubMsg == null) {
            PubMsgRemoteService.getInstance().view(pubMsgId,
                    new LocalCallback());

        }
        // 本地数据不为空
        else {
            setViewData(pubMsg);
        }
    }

    @SuppressWarnings("unused")
    private void initDataFromDashboard() {
        // 若此消息是第一次点开看  则需要调用标记为“已读”
        DashboardRemoteService.getInstance().dashboardPubMessage(mid,
                new LocalCallback());
    }

    public void setViewData(PubMsg pubMsg) {
        title.setText(pubMsg.getTitle());
        // The publish date is formatted with the shared year-month-day formatter from Constants.
        time.setText(Constants.SDF_YMD.format(pubMsg.getPublishOn()));
        // The content is stored as HTML, so it is rendered as styled text rather than shown raw.
        content.setText(Html.fromHtml(pubMsg.getContent()));
        sign.setText(pubMsg.getSignature());
        // Saving with the read flag set moves the message into the read group the list screen
        // loads.
        pubMsg.setHasRead(true);
        PubMsgService.getInstance().save(pubMsg);

    }

    private void readPubMsg(String pubMsgId) {
        // Both callbacks only defer to the base class, so a failed read report is not retried or
        // shown.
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
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                this.onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The list screen reloads its local data on any activity result, so returning here
        // refreshes read state there.
        setResult(PubMsgListScreen.PUBMSG_LIST_SCREEN_REQUEST_CODE_DETAIL);
        this.finish();
    }

    /**
     * Shared by the local-miss and dashboard paths so both render and persist the fetched message
     * the same way.
     */
    class LocalCallback extends
            AsyncCallBack<Response<PubMsgDTO>> {
        @Override
        public void onSuccess(Response<PubMsgDTO> response) {
            super.onSuccess(response);
            // A null response or null data leaves the views empty and only shows a toast.
            if (response != null && response.getData() != null) {
                pubMsg = response.getData().toPubMsg();
                setViewData(pubMsg);
            } else {
                UIUtil.toastCenter("获取公告内容错误");
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            UIUtil.toastCenter("获取公告内容失败");
        }
    }
}
