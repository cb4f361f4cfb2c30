/*
 * Shows the "more" screen: the installed version, update checks, a dot for unread feedback
 * replies, and links to other screens. At start the screen reads its own versionName from the
 * package manager and runs an update check whose listener only changes the version label. Tapping
 * the version row registers another listener in its place, which shows dialogs and then runs the
 * check again. countDot asks FeedbackRemoteService for a reply count and toggles the dot. It runs
 * at start and again on each onResume.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.FeedbackRemoteService;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import roboguice.inject.InjectView;

/**
 * @ClassName MoreScreen
 * @Description 更多信息
 */
public class MoreScreen extends Screen {

    @InjectView(R.id.text_view_more_screen_feedback_dot)
    private TextView textViewDot;
    @InjectView(R.id.image_view_more_screen_version_arrow)
    private ImageView imageViewVersionArrow;
    @InjectView(R.id.text_view_more_screen_version)
    private TextView textViewVersion;
    @InjectView(R.id.text_view_more_screen_version_text)
    private TextView textViewVersionText;
    @InjectView(R.id.linear_layout_more_screen_Opinion)
    private LinearLayout linearlayoutOpinion;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.more_screen);

        // Umeng push's per-start hook, called when this screen is built.
        PushAgent.getInstance(this).onAppStart();
        setScreenTitle("更多");
        registerTitleBack();

        // 获取当前的版本号
        PackageManager packageManager = getPackageManager();
        // Looks up this app's own package to read the versionName shown in the version row.
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        textViewVersion.setText(packInfo.versionName);

        // Status 0 and 3 show the arrow, because tapping the row then leads somewhere. Status 1
        // hides it, and any other status leaves the label unchanged.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // 有更新
                        textViewVersionText.setText("点击更新版本");
                        imageViewVersionArrow.setVisibility(View.VISIBLE);
                        break;
                    case 1: // 无更新
                        textViewVersionText.setText("已是最新版本");
                        imageViewVersionArrow.setVisibility(View.GONE);
                        break;
                    case 3: // 超时
                        textViewVersionText.setText("点击查看新版本");
                        imageViewVersionArrow.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // Starts the check whose result reaches the listener set just above.
        UmengUpdateAgent.forceUpdate(this);

        countDot();
    }

    /**
     * Dispatches on the clicked view's id. The version row runs an interactive update check, and
     * the other ids open their screens.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_layout_more_screen_version: // 版本更新
                UIUtil.showLoadingDialog(this);
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        // The dialog is dismissed before the isFinishing test, so it closes even
                        // when the screen is going away.
                        UIUtil.dismissLoadingDialog();
                        // Skips the dialogs while the activity is finishing, since there would be
                        // no window to show them on.
                        if (!isFinishing()) {
                            switch (updateStatus) {
                                case 0: // has update
                                    UmengUpdateAgent.showUpdateDialog(MoreScreen.this, updateInfo);
                                    break;
                                case 1: // has no update
                                    UIUtil.alert(MoreScreen.this, "版本更新", "当前已是最新版.");
                                    break;
                                case 2: // none wifi
                                    UIUtil.alert(MoreScreen.this, "版本更新", "没有wifi连接， 只在wifi下更新");
                                    break;
                                case 3: // time out
                                    UIUtil.alert(MoreScreen.this, "版本更新", "连接超时，请稍候重试");
                                    break;
                            }
                        }
                    }
                });
                UmengUpdateAgent.forceUpdate(this);
                break;

            case R.id.text_view_more_screen_manual: // 使用手册
                Intent intent = new Intent();
                intent.setClass(this, ManualScreen.class);
                startActivity(intent);
                break;
            case R.id.text_view_more_screen_About: // 关于
                Intent intent1 = new Intent();
                intent1.setClass(this, AboutScreen.class);
                startActivity(intent1);
                break;
            // The feedback row and its label both open the same feedback list.
            case R.id.linear_layout_more_screen_Opinion: // 意见反馈
                Intent intent2 = new Intent();
                intent2.setClass(this, FeedbackListScreen.class);
                startActivity(intent2);
                break;
            case R.id.text_view_more_screen_Opinion: // 意见反馈
                Intent intent3 = new Intent();
                intent3.setClass(this, FeedbackListScreen.class);
                startActivity(intent3);
                break;
            case R.id.text_view_more_screen_changepassword: // 修改密码
                Intent intent4 = new Intent();
                intent4.setClass(this, ChangePasswordSrceen.class);
                startActivity(intent4);
                break;


        }
    }

    /**
     * 获取新的回复消息
     */
    private void countDot() {
        // The server sends the count as a string. A positive number shows the dot; zero or a
        // negative number hides it.
        FeedbackRemoteService.getInstance().count(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                String data = response.getData();
                Integer count = Integer.parseInt(data);
                if (count != null) {
                    if (count > 0) {
                        textViewDot.setVisibility(View.VISIBLE);
                    } else {
                        textViewDot.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Hides the dot on failure, shows the server message, and clears any loading
                // dialog still open.
                super.onFailure(t, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
                UIUtil.toastLong(strMsg);
                textViewDot.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so Umeng analytics can track time spent on this
        // screen.
        MobclickAgent.onResume(this);
        // 获取新的回复消息数量
        countDot();
        XLog.d("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
