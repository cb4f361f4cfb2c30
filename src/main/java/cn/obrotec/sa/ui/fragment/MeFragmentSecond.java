package cn.obrotec.sa.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.FeedbackRemoteService;
import cn.obrotec.sa.remote.store.BranchWechatStoreRemoteService;
import cn.obrotec.sa.service.support.PubMsgService;
import cn.obrotec.sa.ui.BookRecordListScreen;
import cn.obrotec.sa.ui.CarWeStoreScreen;
import cn.obrotec.sa.ui.CommentListScreen;
import cn.obrotec.sa.ui.FeedbackListScreen;
import cn.obrotec.sa.ui.MeHistoryCustomerDetailScreen;
import cn.obrotec.sa.ui.MoreScreen;
import cn.obrotec.sa.ui.MyPointsScreen;
import cn.obrotec.sa.ui.MyWalletScreen;
import cn.obrotec.sa.ui.PersonInfoScreen;
import cn.obrotec.sa.ui.PubMsgListScreen;
import cn.obrotec.sa.ui.ReportScreen;
import cn.obrotec.sa.ui.SMSListScreen;
import cn.obrotec.sa.ui.WechatStoreMessageListScreen;
import cn.obrotec.sa.ui.adapter.ImageAdapter;
import cn.obrotec.sa.ui.view.CircleTransform;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import roboguice.inject.InjectView;

/**
 * Twelve-entry grid. The click position, the index into mImageIds and the badge positions passed
 * to updataView (1, 7, 10) all refer to the same slot, so reordering one means reordering all
 * three.
 */
public class MeFragmentSecond extends StateFragment implements View.OnClickListener {

    @InjectView(R.id.gridview_me)
    private GridView gridviewMe;
    @InjectView(R.id.btn_logout)
    private Button btn_logout;
    @InjectView(R.id.image_view_me_fragment_avatar)
    private ImageView imageViewMeFragmentAvatar;
    @InjectView(R.id.textview_me_name)
    private TextView textviewMeName;
    @InjectView(R.id.textview_me_title)
    private TextView textviewMeTitle;
    @InjectView(R.id.textview_me_company)
    private TextView textviewMeCompany;

    @InjectView(R.id.rl_1)
    private RelativeLayout rl_1;
    @InjectView(R.id.linear_person_detail)
    private LinearLayout linearPersonDetail;

    private Context mContext;

    private int i = 1;


    // 以下数组内容为gridview每个Item的图片id，为了便于修改，显示顺序由以下数组控制
    private ImageAdapter imageAdatper = null;
    /**
     * Each drawable's index is its grid position. onItemClick switches on these indices and the
     * badge updates replace entries 1, 7 and 10.
     */
    private Integer[] mImageIds = {
            R.drawable.me_qicheweidian_selector,//汽车微店0
            R.drawable.me_weidianxiaoxi_selector,//微店消息1
            R.drawable.me_yuyuejilu_selector,//预约记录2
            R.drawable.me_gerensubao_have_selector,//个人速报 3
            R.drawable.me_shangjipingjia_selector,//商及评价 4
            R.drawable.me_qianbao_selector,//钱包5
            R.drawable.me_jifen_selector,//积分 6
            R.drawable.me_gonggao_selector,//公告7
            R.drawable.me_lishikehu_selector,//历史客户 8
            R.drawable.me_duanxinmoban_selector,//短信 9
            R.drawable.me_yijianfankui_selector,//反馈意见 10
            R.drawable.me_more2_selector//更多 11
    };



    private String localAvatarPath = null;

    @Override
    protected int getContentView() {
        return R.layout.me_second_fragment;
    }

    @Override
    protected void initView(View view) {

        // Without the "保有客户营销" module, the first three entries get their invalid icons. This runs
        // before the adapter is built from the array, and mImageIds is a per-instance field, so
        // each new fragment starts from the normal icons.
        if (!App.getUser_2().getOpenModule().contains("保有客户营销")){
            mImageIds[0] = R.drawable.me_qicheweidian_invalid;
            mImageIds[1] = R.drawable.me_weidianxiaoxi_invalid;
            mImageIds[2] = R.drawable.me_yuyuejilu_invalid;

        }

        imageAdatper = new ImageAdapter(mContext, mImageIds, i);
        gridviewMe.setAdapter(imageAdatper);

        // This is read once per initView. Case 4 passes this value, not whatever the user's image
        // is at click time.
        if (App.getUser_2() != null && StringUtil.isNotEmpty(App.getUser_2().getImage())) {
            localAvatarPath = App.getUser_2().getImage();
        }
        gridviewMe.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    case 0:// 汽车微店
                        // The module is checked again at click time, so the greyed-out entries
                        // show a toast instead of opening a screen. Cases 0 to 2 must keep the
                        // same string as the check in initView.
                        if (App.getUser_2().getOpenModule().contains("保有客户营销")){
                            Intent intentCarWeStoreScreen = new Intent(getActivity(), CarWeStoreScreen.class);
                            startActivity(intentCarWeStoreScreen);
                        }else {
                            UIUtil.toastCenter("尚未开通此功能");
                        }


                        break;
                    case 1:// 微店消息
                        if (App.getUser_2().getOpenModule().contains("保有客户营销")){
                            Intent intentWeidian = new Intent(getActivity(), WechatStoreMessageListScreen.class);
                            startActivity(intentWeidian);
                        }else {
                            UIUtil.toastCenter("尚未开通此功能");
                        }


                        break;
                    case 2:// 预约记录
                        if (App.getUser_2().getOpenModule().contains("保有客户营销")){
                            Intent intentRecord = new Intent(getActivity(), BookRecordListScreen.class);
                            startActivity(intentRecord);
                        }else {
                            UIUtil.toastCenter("尚未开通此功能");
                        }

                        break;
                    case 3://个人速报
                        startActivityForResult(new Intent(getActivity(), ReportScreen.class), 0);
                        break;
                    case 4:// 商及评价
                        Intent intent3 = new Intent(getActivity(), CommentListScreen.class);
                        // The extra is attached only if the user had a non-empty image when the
                        // view was built.
                        if (localAvatarPath != null) {
                            intent3.putExtra("key_image_path", localAvatarPath);
                        }
                        startActivity(intent3);
                        break;
                    case 5:
                        startActivity(new Intent(getActivity(), MyWalletScreen.class));
                        break;
                    case 6:// 积分
                        startActivity(new Intent(getActivity(), MyPointsScreen.class));
                        break;
                    case 7:// 公告
                        startActivity(new Intent(getActivity(), PubMsgListScreen.class));
                        break;
                    case 8://历史客户
                        startActivity(new Intent(getActivity(), MeHistoryCustomerDetailScreen.class));
                        break;
                    case 9:// 短信
                        startActivity(new Intent(getActivity(), SMSListScreen.class));
                        break;
                    case 10:// 意见反馈
                        startActivity(new Intent(getActivity(), FeedbackListScreen.class));
                        break;
                    case 11:// 更多
                        startActivity(new Intent(getActivity(), MoreScreen.class));
                        break;
                }
            }
        });
        btn_logout.setOnClickListener(this);
        rl_1.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd in onPause must use the same page name to stay paired.
        MobclickAgent.onPageStart("MeFragmentSecond");

        if (App.getUser_2().getName() != null) {
            textviewMeName.setText(App.getUser_2().getName());
        }

        if (App.getUser_2().getDuties() != null) {
            textviewMeTitle.setText(App.getUser_2().getDuties());
        }
        if (App.getUser_2().getCompanyName() != null) {
            textviewMeCompany.setText(App.getUser_2().getCompanyName());
        }

        showAvatar();
        // the grid's cells exist only once it is laid out
        gridviewMe.post(new Runnable() {
            @Override
            public void run() {
                showPubMsgDot();
            }
        });
        countInfoDot();
        countDot();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MeFragmentSecond");
    }

    @Override
    public void onAttach(Activity activity) {
        // mContext is set here. initView hands it to ImageAdapter, so it must be assigned before
        // the view is built.
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_1:// 个人信息
                startActivity(new Intent(getActivity(), PersonInfoScreen.class));
                break;
            case R.id.btn_logout:// 退出
                // Logout happens only after the user confirms the dialog. Cancelling does nothing.
                UIUtil.confirm(getActivity(), "", "确定要退出程序吗？", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        App.logout(false, "确定要退出程序");
                    }
                });
                break;
        }
    }

    /**
     * 显示头像
     */
    private void showAvatar() {
        // The image string may be a local file path or a remote address. An existing file is
        // loaded directly with a placeholder; otherwise the string goes to Picasso as is. A blank
        // image leaves the current avatar untouched.
        if (StringUtil.isNotBlank(App.getUser_2().getImage())) {
            App.getUser_2().getImage();
            File file = new File(App.getUser_2().getImage());

            if (file.exists()) {
                Picasso.with(getActivity()).load(file).placeholder(R.drawable.me_avatar).transform(new CircleTransform()).into(imageViewMeFragmentAvatar);
            } else {
                Picasso.with(getActivity()).load(App.getUser_2().getImage()).transform(new CircleTransform()).into(imageViewMeFragmentAvatar);
            }
        }
    }

    /**
     * The announcement badge at position 7 comes from the local unread count. Zero or less
     * restores the plain icon.
     */
    private void showPubMsgDot() {
        if (PubMsgService.getInstance().countNORead() > 0) {
            imageAdatper.updataView(7, gridviewMe, R.drawable.me_gonggao_have_selector);
        } else {
            imageAdatper.updataView(7, gridviewMe, R.drawable.me_gonggao_selector);
        }
    }

    /**
     * 反馈
     */
    private void countDot() {
        // The response data is the feedback count as a decimal string. Integer.parseInt throws
        // NumberFormatException on null or non-numeric data. A count above 0 badges position 10,
        // anything else clears it.
        FeedbackRemoteService.getInstance().count(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                String data = response.getData();

                Integer count = Integer.parseInt(data);

                if (count != null) {
                    if (count > 0) {
                        imageAdatper.updataView(10, gridviewMe, R.drawable.me_yijianfankui_have_selector);
                    } else {
                        imageAdatper.updataView(10, gridviewMe, R.drawable.me_yijianfankui_selector);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On failure the badge keeps its current icon and the server message is shown.
                super.onFailure(t, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
                UIUtil.toastLong(strMsg);
            }
        });
    }

    private void countInfoDot(){
        // The response data must be a JSON object holding a boolean "haveNoRead". It drives the
        // store-message badge at position 1.
        BranchWechatStoreRemoteService.getInstance().count(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                String data = response.getData();

                JsonParser parser = new JsonParser();  //创建JsonParser
                // The cast throws ClassCastException if the data parses to anything but a JSON
                // object.
                JsonObject o = (JsonObject) parser.parse(data);  //创建jsonObject
                Boolean haveNoRead = o.get("haveNoRead").getAsBoolean();

                if (haveNoRead != null) {
                    if (haveNoRead) {
                        imageAdatper.updataView(1, gridviewMe, R.drawable.me_weidianxiaoxi_have_selector);
                    } else {
                        imageAdatper.updataView(1, gridviewMe, R.drawable.me_weidianxiaoxi_selector);
                    }
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
                UIUtil.toastLong(strMsg);
            }
        });
    }



}
