/*
 * Shows a sale lead's details in a ViewPager with an info page and, only when the create source
 * equals "IDCC分配", a history page. initView wires things in a fixed order: initControl finds the
 * pager, InitTextView finds the two tab labels, and initViewPager reads the intent extras, builds
 * the fragment list and picks the starting page. Because initViewPager colors the labels, they
 * must exist before it runs. Tapping a label moves the pager, and the page listener recolors the
 * labels. A static instance refers to the live screen until it is destroyed.
 */
package cn.obrotec.sa.ui;

import android.content.res.Resources;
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

import cn.obrotec.sa.ui.fragment.SaleLeadInfoFragment;
import cn.obrotec.sa.ui.fragment.SaleLeadInfoHistoryFragment;
import cn.obrotec.sa.util.UIUtil;

import com.example.myphone.R;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 线索客户信息界面
 */
public class SaleLeadInfoNewScreen extends Screen implements View.OnClickListener {
    /**
     * Filled by RoboGuice view injection once the content view is set, which is why it is used
     * only after setContentView.
     */
    @InjectView(R.id.button_customer_info_new_screen_save)
    public Button buttonSave;
    private TextView textViewInfo;
    private TextView textViewHistory;
    private LinearLayout linearLayoutInfo;

    /**
     * Set in initView and cleared in onDestroy only while it still refers to this screen, so an
     * older screen being destroyed cannot clear a newer one.
     */
    public static SaleLeadInfoNewScreen instance = null;
    private SaleLeadInfoFragment customerFormFragment;
    private SaleLeadInfoHistoryFragment customerInfoHistoryFragment;
    ViewPager mViewPager;

    private List<Fragment> listViews;
    private int white;
    private int black;
    private Resources resources;
    /**
     * Last selected page, used as the start offset of the tab animation.
     */
    private int currIndex = 0;//当前页卡编号
    /**
     * Measured on the first page change rather than at setup, because a view's width is 0 before
     * layout.
     */
    private int textViewW = 0;//标题宽度
    /**
     * 0L stands for a missing customer id. initViewPager closes the screen in that case.
     */
    Long customerId = 0L;

    /**
     * Left drawables belong to the info label and right ones to the history label; the Null
     * variants are the unselected looks.
     */
    private int colorLeft = R.drawable.customer_info_bg_left;
    private int colorRight = R.drawable.customer_history_bg_right;
    private int colorLeftNull = R.drawable.customer_info_bg_null_left;
    private int colorRightNull = R.drawable.customer_history_bg_null_right;
    Long saleleadId = null;
    String currentViewPager = null;
    String createSource = null;

    @Override
    protected void initView() {
        setContentView(R.layout.customer_info_new_screen);
        PushAgent.getInstance(this).onAppStart();
        buttonSave.setVisibility(View.GONE);
        registerTitleBack();
        white = getResources().getColor(R.color.white);
        black = getResources().getColor(R.color.black);
        resources = getResources();
        instance = this;
        initControl();
        InitTextView();
        initViewPager();
    }

    /**
     * 初始化按钮等控件
     */
    private void initControl() {
        linearLayoutInfo = (LinearLayout) findViewById(R.id.linear_layout_customer_info_new_screen_info);
        mViewPager = (ViewPager) findViewById(R.id.view_pages_customer_form);
        // A limit of 2 keeps both fragments alive while switching pages.
        mViewPager.setOffscreenPageLimit(2);
    }

    private void initViewPager() {
        // A missing "key_customer_id" extra yields the default 0L, which leads to the toast and
        // finish below.
        customerId = getIntent().getLongExtra("key_customer_id", 0L);
        createSource = getIntent().getStringExtra("key_sale_lead_createsource");
        currentViewPager = getIntent().getStringExtra("key_viewpager_id");


        customerFormFragment = new SaleLeadInfoFragment();
        listViews = new ArrayList<Fragment>();
        listViews.add(customerFormFragment);
        //仅IDCC分配的线索显示历史信息
        if ("IDCC分配".equals(createSource)) {
            customerInfoHistoryFragment = new SaleLeadInfoHistoryFragment();
            listViews.add(customerInfoHistoryFragment);
            customerInfoHistoryFragment.setCustomerId(customerId);
        } else {
            linearLayoutInfo.setVisibility(View.GONE);
        }
        // customerId is a Long, but comparing it with the long literal unboxes it, so this is a
        // numeric test.
        if (customerId == 0L) {
            UIUtil.toastLong("数据传输失败");
            // finish() does not end this method. The else branch is what keeps the adapter from
            // being set up.
            finish();
        } else {
            setScreenTitle("线索客户信息");
            customerFormFragment.setCustomerId(customerId);

            customerFormFragment.setCreateSource(createSource);

            FragmentAdapter mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), listViews);
            mViewPager.setAdapter(mFragmentAdapter);
            // Any non-null "key_viewpager_id" value selects page 1 and colors the labels for the
            // history page.
            if (currentViewPager != null) {
                mViewPager.setCurrentItem(1);
                textViewInfo.setTextColor(black);
                textViewInfo.setBackgroundResource(colorLeftNull);
                textViewHistory.setTextColor(white);
                textViewHistory.setBackgroundResource(colorRight);
            } else {
                mViewPager.setCurrentItem(0);
                textViewInfo.setTextColor(white);
                textViewInfo.setBackgroundResource(colorLeft);
                textViewHistory.setTextColor(black);
                textViewHistory.setBackgroundResource(colorRightNull);
            }
            // Attached after the initial setCurrentItem, so the starting selection does not reach
            // the listener; the labels were colored by hand above.
            mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        }
    }

    private void InitTextView() {
        textViewInfo = (TextView) findViewById(R.id.text_view_customer_info_new_screen_info);
        textViewHistory = (TextView) findViewById(R.id.text_view_customer_info_new_screen_history);

        // Starts with the info label highlighted. The history label keeps its layout look until
        // initViewPager colors it.
        textViewInfo.setTextColor(white);
        textViewInfo.setBackgroundResource(colorLeft);

        // Indices 0 and 1 match the fragment order in listViews.
        textViewInfo.setOnClickListener(new MyOnClickListener(0));
        textViewHistory.setOnClickListener(new MyOnClickListener(1));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }


    /**
     * Serves the given fragments in list order. Its page count is the list size, either 1 or 2
     * here.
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

    @Override
    public void onClick(View view) {
        // Only the cancel button id closes the screen; every other id is ignored.
        switch (view.getId()) {
            case R.id.image_button_customer_info_new_screen_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int position) {
            index = position;
        }

        public void onClick(View v) {
            mViewPager.setCurrentItem(index);

        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override

        public void onPageSelected(int position) {
            // For example, with a label width of 200, moving from page 0 to 1 gives an animation
            // from x 0 to x 200. currIndex is updated afterwards so the next move starts from 200.
            if (textViewW == 0) {
                textViewW = textViewInfo.getWidth();
            }
            Animation animation = new TranslateAnimation(textViewW * currIndex, textViewW
                    * position, 0, 0);
            currIndex = position;
            animation.setFillAfter(true);
            animation.setDuration(300);
            setTextTitleSelectedColor(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    private void setTextTitleSelectedColor(int position) {
        // Page 0 highlights the info label; any other position highlights the history label.
        if (position == 0) {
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
}
