/*
 * Pairs a ViewPager with a RadioGroup of dots: initViews gives the pages to a PageViewAdapter,
 * builds one dot per page and checks the first, and onPageSelected checks the dot for the new
 * page.
 */
package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.obrotec.sa.ui.adapter.PageViewAdapter;

import com.example.myphone.R;

import java.util.ArrayList;

public class PageView extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    private RadioGroup mDotLayout;
    private ArrayList<RadioButton> mDots;
    private PageViewAdapter mAdapter;
    private ArrayList<View> mViewList;

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.page_view, this);

        mPager = (ViewPager) findViewById(R.id.view_pager);
        mDotLayout = (RadioGroup) findViewById(R.id.pager_dots);

        mDots = new ArrayList<RadioButton>();
    }

    public void initViews(ArrayList<View> views) {
        // Both mDots and the dot row are rebuilt, so after a repeated call index i still means
        // page i.
        mDots = new ArrayList<RadioButton>();
        mViewList = views;
        mAdapter = new PageViewAdapter(mViewList);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
        mDotLayout.removeAllViews();
        int size = mViewList.size();
        for (int i = 0; i < size; i++) {
            CenterRadioButton image = new CenterRadioButton(getContext(), getResources().getDrawable(R.drawable.common_dot_selector));
            image.setTag(i);
            image.setClickable(false);
            mDots.add(image);

            // A single page keeps its dot in mDots but not in the layout, so no indicator shows
            // while index 0 still works.
            if (size == 1 && i == 0) {
                continue;
            } else {
                mDotLayout.addView(image);
            }
        }
        // views must hold at least one page; an empty list leaves mDots empty and get(0) throws
        // IndexOutOfBoundsException.
        mDots.get(0).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // The page index maps straight onto mDots, one dot per page in page order.
        mDots.get(position).setChecked(true);
    }
}
