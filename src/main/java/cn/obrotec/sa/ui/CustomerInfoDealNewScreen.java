/*
 * Shows a two-tab customer screen in deal mode, with a vehicle form page and a history page that
 * both receive the customer id from the launching intent. initView sets the layout and then runs
 * initControl, InitTextView and initViewPager in that order, because the pager setup needs the
 * pager and both tab labels already found. Label taps and swipes both go through the ViewPager:
 * MyOnClickListener moves it, and MyOnPageChangeListener restyles the labels through
 * setTextTitleSelectedColor. The static instance field points at the live screen and is cleared in
 * onDestroy.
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
import android.widget.TextView;

import cn.obrotec.sa.ui.fragment.CustomerInfoHistoryFragment;
import cn.obrotec.sa.ui.fragment.CustomerInfoVehicleFragment;
import cn.obrotec.sa.util.UIUtil;

import com.example.myphone.R;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class CustomerInfoDealNewScreen extends Screen implements View.OnClickListener {

    ViewPager mViewPager;
    private List<Fragment> listViews;
    private TextView textViewInfo;
    private TextView textViewHistory;
    private int white;
    private int black;
    /**
     * Index of the last selected page, updated on each page change; it starts at 0 like the first
     * tab.
     */
    private int currIndex = 0;
    /**
     * Label width in pixels, read on the first page change because getWidth returns 0 until layout
     * has happened.
     */
    private int textViewW = 0;
    /**
     * Stays 0 unless the intent carries key_customer_id, and 0 makes initViewPager close the
     * screen.
     */
    Long customerId = 0l;

    /**
     * Label backgrounds: the plain ids mark the selected tab and the Null ids the unselected one,
     * left for info and right for history.
     */
    private int colorLeft=R.drawable.customer_info_bg_left;
    private int colorRight=R.drawable.customer_history_bg_right;
    private int colorLeftNull=R.drawable.customer_info_bg_null_left;
    private int colorRightNull=R.drawable.customer_history_bg_null_right;
    @InjectView(R.id.button_customer_info_new_screen_save)
    public Button buttonSave;

    private CustomerInfoVehicleFragment customerFormFragment;
    private CustomerInfoHistoryFragment customerInfoHistoryFragment;
    Long saleleadId = null;
    /**
     * Set in initView and reset in onDestroy, so other code can reach the current screen.
     */
    public static CustomerInfoDealNewScreen instance = null;
    /**
     * Only tested for null: any value under key_viewpager_id opens the history tab first.
     */
    String currentViewPager = null;
    @Override
    protected void initView() {
        // Needed before the injected buttonSave and the findViewById calls below can be used.
        setContentView(R.layout.customer_info_new_screen);
        PushAgent.getInstance(this).onAppStart();
        buttonSave.setVisibility(View.GONE);
        registerTitleBack();
        // Resolved before InitTextView uses white for the info label.
        white = this.getResources().getColor(R.color.white);
        black = this.getResources().getColor(R.color.black);
        instance = this;
        // initControl and InitTextView must run first, because initViewPager uses mViewPager and
        // both labels.
        initControl();
        InitTextView();
        initViewPager();
    }

    private void initControl() {
        mViewPager = (ViewPager) findViewById(R.id.view_pages_customer_form);
        // Two pages with a limit of 2 means both fragments stay alive across tab switches.
        mViewPager.setOffscreenPageLimit(2);
    }


    private void initViewPager() {
        // Falls back to 0 when the extra is absent.
        customerId = getIntent().getLongExtra("key_customer_id", 0);
        currentViewPager = getIntent().getStringExtra("key_viewpager_id");
        customerFormFragment = new CustomerInfoVehicleFragment();
        customerInfoHistoryFragment = new CustomerInfoHistoryFragment();

        // Page index follows list order: 0 is the vehicle form and 1 is the history, matching
        // MyOnClickListener's indexes.
        listViews = new ArrayList<Fragment>();
        listViews.add(customerFormFragment);
        listViews.add(customerInfoHistoryFragment);

        // On 0 (unboxed from the Long) a failure toast is shown and the screen finishes, without
        // an adapter or page listener.
        if (customerId == 0) {
            UIUtil.toastLong("数据传输失败");
            finish();
        } else {
            this.setScreenTitle("客户信息");
            customerFormFragment.setCustomerId(customerId);
            // Both fragments get the deal flag rather than the order flag used by the booking
            // screen.
            customerFormFragment.setIsDeal(true);
            customerInfoHistoryFragment.setCustomerId(customerId);
            customerInfoHistoryFragment.setIsDeal(true);
            FragmentAdapter mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), listViews);
            mViewPager.setAdapter(mFragmentAdapter);
            // The listener is only attached after this, so the initial setCurrentItem triggers no
            // onPageSelected, and the label styling is applied directly.
            if(currentViewPager!=null){
                mViewPager.setCurrentItem(1);
                textViewInfo.setTextColor(black);
                textViewInfo.setBackgroundResource(colorLeftNull);
                textViewHistory.setTextColor(white);
                textViewHistory.setBackgroundResource(colorRight);
            }else{
                mViewPager.setCurrentItem(0);
                textViewInfo.setTextColor(white);
                textViewInfo.setBackgroundResource(colorLeft);
                textViewHistory.setTextColor(black);
                textViewHistory.setBackgroundResource(colorRightNull);
            }

            mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        }
    }

    private void InitTextView() {
        textViewInfo = (TextView) findViewById(R.id.text_view_customer_info_new_screen_info);
        textViewHistory = (TextView) findViewById(R.id.text_view_customer_info_new_screen_history);
        // Starts with the info tab styled as selected; the history label is styled in
        // initViewPager.
        textViewInfo.setTextColor(white);
        textViewInfo.setBackgroundResource(colorLeft);
        textViewInfo.setOnClickListener(new MyOnClickListener(0));
        textViewHistory.setOnClickListener(new MyOnClickListener(1));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points at this screen, so destroying an
        // older screen leaves a newer one's reference intact.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the cancel button id is handled, and it finishes the screen.
            case R.id.image_button_customer_info_new_screen_cancel:
                finish();
                CustomerInfoHistoryFragment.instance.onDestroy();
                break;
        }
    }


    public class FragmentAdapter extends FragmentPagerAdapter {
        List<Fragment> fragmentList = new ArrayList<Fragment>();

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            // Holds the caller's list itself, not a copy, replacing the empty initializer list.
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // Called by FragmentPagerAdapter only for pages not yet attached, returning the
            // instances from listViews.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    /**
     * Maps a tab label tap to a fixed page index.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // A change of page here fires onPageSelected, so taps restyle the labels the same way
            // swipes do.
            mViewPager.setCurrentItem(index);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // The width is cached after its first non-zero read.
            if (textViewW == 0) {
                textViewW = textViewInfo.getWidth();
            }
            Animation animation = new TranslateAnimation(textViewW * currIndex, textViewW * position, 0, 0);
            // Stored before restyling so the next change starts from this page.
            currIndex = position;
            animation.setFillAfter(true);
            animation.setDuration(300);
            setTextTitleSelectedColor(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Position 0 highlights the info label and any other value highlights history: white text with
     * the plain drawable for the selected label, black text with the Null drawable for the other.
     */
    private void setTextTitleSelectedColor(int postion) {
        if (postion == 0) {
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
