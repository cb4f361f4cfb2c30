package cn.obrotec.sa.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.FeedbackRemoteService;
import cn.obrotec.sa.service.support.PubMsgService;
import cn.obrotec.sa.ui.AvatarScreen;
import cn.obrotec.sa.ui.CommentListScreen;
import cn.obrotec.sa.ui.FeedbackListScreen;
import cn.obrotec.sa.ui.MeHistoryCustomerDetailScreen;
import cn.obrotec.sa.ui.MoreScreen;
import cn.obrotec.sa.ui.MyPointsScreen;
import cn.obrotec.sa.ui.MyWalletScreen;
import cn.obrotec.sa.ui.PubMsgListScreen;
import cn.obrotec.sa.ui.ReportScreen;
import cn.obrotec.sa.ui.SMSListScreen;
import cn.obrotec.sa.ui.view.CircleTransform;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import roboguice.inject.InjectView;

public class MeFragment extends StateFragment implements View.OnClickListener {

    @InjectView(R.id.text_view_me_fragment_more)
    private TextView textViewMore;

    @InjectView(R.id.text_view_me_fragment_luck_money)
    private TextView textViewLuckMoney;

    @InjectView(R.id.linear_layout_me_fragment_pub_msg)
    private LinearLayout textViewPubMsg;
    @InjectView(R.id.text_view_me_fragment_pub_msg_dot)
    private TextView textViewPubMsgDot;

    @InjectView(R.id.linear_layout_me_fragment_pub_follow)
    private LinearLayout textViewPubFollow;

    @InjectView(R.id.linear_layout_me_fragment_my_points)
    private LinearLayout linearLayoutMyPoints;

    @InjectView(R.id.image_view_me_fragment_avatar)
    private ImageView imageViewAvatar;

    @InjectView(R.id.text_view_me_fragment_user_name)
    private TextView textViewUserName;

    @InjectView(R.id.text_view_me_fragment_company_name)
    private TextView textViewCompanyName;

    @InjectView(R.id.text_view_me_fragment_user_duties)
    private TextView textViewUserDuties;

    @InjectView(R.id.text_view_me_fragment_report)
    private TextView textViewReport;

    @InjectView(R.id.text_view_me_fragment_comment)
    private TextView textViewComment;

    @InjectView(R.id.text_view_me_screen_logout)
    private TextView text_view_me_screen_logout;

    @InjectView(R.id.liner_layout_me_fragment_sms)
    private LinearLayout textViewSms;

    @InjectView(R.id.liner_layout_me_fragment_feedback)
    private LinearLayout linearLayoutFeedback;

    @InjectView(R.id.text_view_me_fragment_feedback_dot)
    private TextView textViewDot;

    private String localAvatarPath = null;

    @Override
    protected int getContentView() {
        return R.layout.me_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        imageViewAvatar.setOnClickListener(this);

        textViewReport.setOnClickListener(this);
        textViewComment.setOnClickListener(this);

        textViewLuckMoney.setOnClickListener(this);
        textViewPubMsg.setOnClickListener(this);
        textViewPubFollow.setOnClickListener(this);
        linearLayoutMyPoints.setOnClickListener(this);

        textViewMore.setOnClickListener(this);
        text_view_me_screen_logout.setOnClickListener(this);
        textViewSms.setOnClickListener(this);

        linearLayoutFeedback.setOnClickListener(this);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        try {
            if (App.getUser_2().getName() != null) {
                textViewUserName.setText(App.getUser_2().getName());
            }

            if (App.getUser_2().getCompanyName() != null) {
                textViewCompanyName.setText(App.getUser_2().getCompanyName());
            }

            if (App.getUser_2().getDuties() != null) {
                textViewUserDuties.setText(App.getUser_2().getDuties());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        showAvatar();

        showPubMsgDot();

        countDot();
    }

    public void refreshAvatar(String sigImage) {
        if (null == sigImage) {
            UIUtil.toastLong("图片显示失败");
            return;
        }

        localAvatarPath = sigImage;
        App.getUser_2().setImage(sigImage);
        App.setUser(App.getUser_2());
        // The main screen keeps this fragment out of its tabs; the shown tab loads the stored
        // avatar when it resumes.
        if (getActivity() == null) {
            return;
        }

        Picasso.with(getActivity()).load(new File(sigImage))
                .placeholder(R.drawable.me_avatar)
                .error(R.drawable.history_list_screen_error_image)
                .transform(new CircleTransform())
                .into(imageViewAvatar);
    }

    private void showAvatar() {
        if (StringUtil.isNotBlank(App.getUser_2().getImage())) {
            File imageFile = new File(App.getUser_2().getImage());
            if (imageFile.exists()) {
                Picasso.with(getActivity()).load(imageFile)
                        .placeholder(R.drawable.me_avatar).transform(new CircleTransform()).
                        into(imageViewAvatar);
            } else {
                Picasso.with(getActivity()).load(App.getUser_2().getImage()).
                        transform(new CircleTransform()).into(imageViewAvatar);
            }
        }
    }

    private void showPubMsgDot() {
        if (PubMsgService.getInstance().countNORead() > 0) {
            textViewPubMsgDot.setVisibility(View.VISIBLE);
        } else {
            textViewPubMsgDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MeFragment");
        showPubMsgDot();

        countDot();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MeFragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_me_fragment_avatar:
                if (NetUtil.goodNet()) {
                    startActivityForResult(new Intent(getActivity(), AvatarScreen.class), 3);
                } else {
                    UIUtil.toastLong("请检查网络连接");
                }
                break;

            case R.id.text_view_me_fragment_report:
                startActivityForResult(new Intent(getActivity(), ReportScreen.class), 0);
                break;

            case R.id.text_view_me_fragment_comment:
                Intent intent = new Intent(getActivity(), CommentListScreen.class);
                if (localAvatarPath != null) {
                    intent.putExtra("key_image_path", localAvatarPath);
                }

                startActivity(intent);
                break;

            case R.id.text_view_me_fragment_luck_money:
                startActivity(new Intent(getActivity(), MyWalletScreen.class));
                break;

            case R.id.linear_layout_me_fragment_my_points:
                startActivity(new Intent(getActivity(), MyPointsScreen.class));
                break;

            case R.id.linear_layout_me_fragment_pub_msg:
                startActivity(new Intent(getActivity(), PubMsgListScreen.class));
                break;

            case R.id.linear_layout_me_fragment_pub_follow:
                startActivity(new Intent(getActivity(), MeHistoryCustomerDetailScreen.class));
                break;

            case R.id.liner_layout_me_fragment_sms:
                startActivity(new Intent(getActivity(), SMSListScreen.class));
                break;

            case R.id.liner_layout_me_fragment_feedback:
                startActivity(new Intent(getActivity(), FeedbackListScreen.class));
                break;

            case R.id.text_view_me_fragment_more:
                startActivity(new Intent(getActivity(), MoreScreen.class));
                break;

            case R.id.text_view_me_screen_logout:
                UIUtil.confirm(getActivity(), "", "确定要退出程序吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.logout(false, "确定要退出程序");
                    }
                });
                break;
        }
    }

    private void countDot() {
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
                super.onFailure(t, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
                UIUtil.toastLong(strMsg);
                textViewDot.setVisibility(View.GONE);
            }
        });
    }

}
