/*
 * Edits a customer's form and records a history entry on one screen: a ViewPager holds a form
 * fragment and a history fragment, and two header tabs switch between them and follow swipes.
 * Intent extras configure both fragments before the pager is bound; a zero customer id ends the
 * screen instead. The save button, throttled to one accepted press per five seconds, takes the
 * History built by the history fragment, sets its reason from whether any field is filled, and
 * passes it to the form fragment's updateCustomerSaveHistory.
 */
package cn.obrotec.sa.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.ui.fragment.CustomerFormFragment;
import cn.obrotec.sa.ui.fragment.CustomerFormHistoryFragment;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;

import com.example.myphone.R;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class CustomerFormDealNewScreen extends Screen implements
        View.OnClickListener {
    public static CustomerFormDealNewScreen instance = null;
    @InjectView(R.id.button_customer_form_screen_save)
    public Button buttonSave;
    /**
     * Index of the selected page, 0 for the form and 1 for history; updated in onPageSelected.
     */
    private int currIndex = 0;// 当前页卡编号
    // 动画图片宽度
    private int textViewW = 0;
    private LinearLayout linearLayoutInfo;
    private TextView textViewInfo;
    private TextView textViewHistory;
    private CustomerFormFragment customerFormFragment;
    private CustomerFormHistoryFragment customerFormHistoryFragment;
    /**
     * Resolved color values for selected (white) and unselected (black) header text.
     */
    private int white;
    private int black;
    private List<Fragment> listViews;// Tab页面列表
    ViewPager mViewPager; // 页卡内容
    Long historyId;
    /**
     * Time of the last accepted save press in milliseconds; it starts at 0, so the first press
     * always passes the throttle.
     */
    long lastClick;
    Long customerId = 0l;
    /**
     * Header backgrounds: colorLeft and colorRight for the selected tab, the Null variants for the
     * unselected one.
     */
    private int colorLeft = R.drawable.customer_info_bg_left;
    private int colorRight = R.drawable.customer_history_bg_right;
    private int colorLeftNull = R.drawable.customer_info_bg_null_left;
    private int colorRightNull = R.drawable.customer_history_bg_null_right;
    String saleleadId = null;
    private boolean isDeal = false;
    String conversionId = null;
    String conversionReason = null;
    String conversionContent = null;
    String conversionImages = null;

    @Override
    protected void initView() {
        // initControl must run before initViewPager, which binds the adapter to mViewPager;
        // InitTextView wires headers whose indices match the fragment order in listViews.
        setContentView(R.layout.customer_form_new_screen);
        PushAgent.getInstance(this).onAppStart();
        setScreenTitle("新建客户");
        registerTitleBack();
        white = getResources().getColor(R.color.white);
        black = getResources().getColor(R.color.black);
        instance = this;
        initControl();
        initViewPager();
        InitTextView();
    }

    private void initControl() {
        linearLayoutInfo = (LinearLayout) findViewById(R.id.linear_layout_customer_form_screen_info);
        mViewPager = (ViewPager) findViewById(R.id.view_pages_customer_form); // 页卡内容
        // With two pages, a limit of 2 keeps both fragments' views alive while the other page is
        // shown.
        mViewPager.setOffscreenPageLimit(2); // 设置viewPage缓存
    }

    /**
     * All extras are read in initViewPager during initView, leaving nothing for this step.
     */
    @Override
    protected void initData() {
    }

    /**
     * 初始化分页
     */
    private void initViewPager() {
        // getLongExtra yields 0 when the extra is absent; a customer id of 0 toasts and finishes
        // without binding the pager. String extras are passed on only when present, while
        // historyId defaults to 0 and is always passed.
        customerId = getIntent().getLongExtra("key_customer_id", 0);
        isDeal = getIntent().getBooleanExtra("key_isdeal_id", false);
        historyId = getIntent().getLongExtra("key_id", 0);
        conversionId = getIntent().getStringExtra("key_conversion_id");
        conversionReason = getIntent().getStringExtra(
                "key_conversion_reason");
        conversionContent = getIntent().getStringExtra(
                "key_conversion_content");
        conversionImages = getIntent().getStringExtra(
                "key_conversion_images");
        // List order fixes page indices: 0 form, 1 history, matching the header listeners and
        // setTextTitleSelectedColor.
        customerFormFragment = new CustomerFormFragment();
        customerFormHistoryFragment = new CustomerFormHistoryFragment();
        listViews = new ArrayList<Fragment>();
        listViews.add(customerFormFragment);
        listViews.add(customerFormHistoryFragment);
        if (customerId == 0) {
            UIUtil.toastLong("数据传输失败");
            finish();
        } else {
            customerFormFragment.setCustomerId(customerId);
            customerFormFragment.setIsDeal(isDeal);
            customerFormHistoryFragment.setIsDeal(isDeal);
            if (conversionId != null) {
                customerFormFragment.setConversionId(conversionId);
            }
            if (conversionReason != null) {
                customerFormFragment.setConversionReason(conversionReason);
            }
            if (conversionContent != null) {
                customerFormFragment.setConversionContent(conversionContent);
            }
            if (conversionImages != null) {
                customerFormFragment.setConversionImages(conversionImages);
            }

			customerFormFragment.setConversionHistoryId(historyId);
            FragmentAdapter mFragmentAdapter = new FragmentAdapter(
                    getSupportFragmentManager(), listViews);

            mViewPager.setAdapter(mFragmentAdapter); // 绑定适配器
            mViewPager.setCurrentItem(0); // 设置显示第一个页面
            mViewPager.setOnPageChangeListener(new MyOnPageChangeListener()); // 页面变化时的监听器
        }
    }

    /**
     * 初始化头标
     */
    private void InitTextView() {
        textViewInfo = (TextView) findViewById(R.id.text_view_customer_form_screen_info);
        textViewHistory = (TextView) findViewById(R.id.text_view_customer_form_screen_history);
        // The info header starts selected because the pager opens on page 0 and its listener is
        // attached after setCurrentItem(0), so no page change reports that first page.
        textViewInfo.setTextColor(white);
        textViewInfo.setBackgroundResource(colorLeft);
        textViewInfo.setOnClickListener(new MyOnClickListener(0));
        textViewHistory.setOnClickListener(new MyOnClickListener(1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_button_customer_form_screen_cancel:
                finish();
                break;
            case R.id.button_customer_form_screen_save:
                // Presses within 5000 ms of the last accepted one are rejected without updating
                // lastClick: accepted at t, rejected at t+3000, accepted at t+5001. The time is
                // recorded before saving, so a press whose save yields nothing still starts a new
                // wait.
                if (System.currentTimeMillis() - lastClick <= 5000) {
                    UIUtil.toastCenter("点那么快干什么!!!");
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (customerId != 0) {

                    // A null History from the history fragment means nothing is saved for this
                    // press.
                    History s = customerFormHistoryFragment.save();
                    if (s != null) {
                        // When stages, stage labels, description, images, getTrySerialId and color
                        // are all empty the entry gets no reason; if any one is filled the reason
                        // becomes "到店".
                        if (!StringUtil.isNotEmpty(s.getStages())
                                && !StringUtil.isNotEmpty(s.getStageLabels())
                                && !StringUtil.isNotEmpty(s.getDescription())
                                && !StringUtil.isNotEmpty(s.getImages())
                                && !StringUtil.isNotEmpty(s.getTrySerialId())
                                && !StringUtil.isNotEmpty(s.getColor())) {
                            s.setReason(null);
                        } else {
                            s.setReason("到店");
                        }
                        // 更新客户并保存记录
                        customerFormFragment.updateCustomerSaveHistory(s);
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * 设置标题选中颜色
     */
    private void setTextTitleSelectedColor(int i) {
        // Index 0 highlights the info header and dims history; any other index does the reverse.
        if (i == 0) {
            textViewInfo.setTextColor(white);
            textViewInfo.setBackgroundResource(colorLeft);
            textViewHistory.setTextColor(black);
            textViewHistory.setBackgroundResource(colorRightNull);

        } else {
            textViewInfo.setTextColor(black);
            textViewInfo.setBackgroundResource(colorLeftNull);
            textViewHistory.setTextColor(white);
            textViewHistory.setBackgroundResource(colorRight);
        }
    }

    /**
     * 页卡切换监听
     *
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // 当前页卡页面滑动处理
            if (textViewW == 0) {
                textViewW = textViewInfo.getWidth();
            }

            // 通过向右移动（点击某个Tab时，移动到内容Tab对应的页卡）
            Animation animation = new TranslateAnimation(textViewW * currIndex,
                    textViewW * arg0, 0, 0);
            currIndex = arg0;
            animation.setFillAfter(true); // True:图片停在动画结束位置
            animation.setDuration(300);
            // Headers follow the page whether it changed by swipe or by a header tap, since a tap
            // only calls setCurrentItem and the change arrives here.
            setTextTitleSelectedColor(arg0);
        }
    }

    /**
     * 头标点击监听
     *
     */
    private class MyOnClickListener implements View.OnClickListener {

        /**
         * Page index this header selects.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }

    }

    /**
     * Serves fragments by position from the list passed in; the constructor argument replaces the
     * field's initial empty list.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        List<Fragment> fragmentList = new ArrayList<Fragment>();

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

}
