/*
 * Hosts two booking-record list fragments in a ViewPager beneath two clickable tab labels with a
 * sliding underline. initData builds the fragments and the title list. The page-change listener
 * then moves mBottomLine during a swipe and, once the scroll offset reaches zero, highlights the
 * matching tab and calls update() on that page's fragment. Tab clicks set the pager item and
 * recolour the tabs through changeIndex. The underline geometry assumes two tabs, each half the
 * screen width.
 */
package cn.obrotec.sa.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.ui.fragment.BookRecordGameoverListFragment;
import cn.obrotec.sa.ui.fragment.BookRecordInProgressListFragment;
import cn.obrotec.sa.ui.fragment.StateFragment;

import com.example.myphone.R;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 预约记录列表
 * 
 */
public class BookRecordListScreen extends StateScreen implements
		View.OnClickListener {


	@InjectView(R.id.viewPager)
	private ViewPager viewPager;
	@InjectView(R.id.textview_in_progress)
	private TextView textViewInProgress;
	@InjectView(R.id.textview_gameover)
	private TextView textViewGameover;
	




	private MyPagerAdapter myPagerAdapter;
	private List<StateFragment> mFragmentList = new ArrayList<StateFragment>();
	private List<String> mTitleList = new ArrayList<String>();
	private TextView mBottomLine;
	/**
	 * Read in initData; the underline is laid out in halves of this width.
	 */
	private int screenWidth = 0;
	private int currentIndex = 0;
	private int pos = 0;
	Bundle bundle = new Bundle();
	private int index = 0;

	@Override
	protected void initView() {

		setContentView(R.layout.book_record_list_screen);
		final TopTabClickListener topTabClickListener = new TopTabClickListener();
		textViewInProgress.setOnClickListener(topTabClickListener);
		textViewGameover.setOnClickListener(topTabClickListener);
		setScreenTitle("预约记录");
		
		super.initView();
	}

	
	@Override
	protected void initData() {
		super.initData();
		registerTitleBack();
		
		
		mTitleList.add("按顾问排列");
		mTitleList.add("按类型排列");

		mBottomLine = (TextView) findViewById(R.id.bottom_line);
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		
		bookRecordInProgressListFragment = new BookRecordInProgressListFragment();
		bookRecordGameoverListFragment = new BookRecordGameoverListFragment();
		// Each fragment gets its page number in its arguments under a different key: index for the
		// first and index2 for the second.
		Bundle b = new Bundle();
		b.putInt("index", 0);
		bookRecordInProgressListFragment.setArguments(b);
		
		Bundle b1 = new Bundle();
		b1.putInt("index2", 1);
		bookRecordGameoverListFragment.setArguments(b1);
		
		mFragmentList.add(bookRecordInProgressListFragment);
		mFragmentList.add(bookRecordGameoverListFragment);
		

		// The adapter keeps references to these same two lists, so later changes to them are
		// visible to it.
		myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(),
				mFragmentList, mTitleList);
		viewPager.setAdapter(myPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
							
			}

			// 滑动时移动底部指示线, 停止时切换标签并刷新对应页
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {


				// While a page is partly scrolled, the underline follows the swipe. With
				// screenWidth 1080, position 0 and offset 0.5, it spans x 270 to 810.
				if (arg2 != 0) {

					mBottomLine.layout((int) ((arg0 + arg1) * screenWidth / 2),
							0,
							(int) ((arg0 + 1 + arg1) * screenWidth / 2),
							mBottomLine.getHeight());
				}
				
				// A zero pixel offset means the pager rests on page arg0, so that tab is
				// highlighted and its fragment refreshes.
				if(0 == arg2){
					
					currentIndex = arg0;
					changeIndex(currentIndex);
					
					// The fields are typed StateFragment, so they are cast back to their concrete
					// classes to reach update().
					if(currentIndex == 0) {
						
						((BookRecordInProgressListFragment)bookRecordInProgressListFragment).update();
						
					} else if (currentIndex == 1) {
						
						((BookRecordGameoverListFragment)bookRecordGameoverListFragment).update();
					}
					
				}
				System.out.println("the state is : " + arg1 + "   and index is "
						+ arg0);

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}
	/**
	 * Assigned in initData and read by the page-change listener.
	 */
	StateFragment bookRecordInProgressListFragment;
	StateFragment bookRecordGameoverListFragment;
	private class MyPagerAdapter extends FragmentPagerAdapter {
		private List<StateFragment> fragmentList;
		private List<String> titleList;

		public MyPagerAdapter(FragmentManager fm,
				List<StateFragment> mFragmentList, List<String> mTitleList) {
			super(fm);
			this.fragmentList = mFragmentList;
			this.titleList = mTitleList;
		}

		@Override
		public StateFragment getItem(int index) {
			// A null or empty list gives null; otherwise index must be below the list size.
			return (null == fragmentList || fragmentList.size() == 0) ? null
					: fragmentList.get(index);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions beyond the title list get an empty title.
			return (titleList.size() > position) ? titleList.get(position) : "";
		}

		@Override
		public int getCount() {
			return (null == fragmentList) ? 0 : fragmentList.size();
		}
	}
	
	/**
	 * Colours the chosen tab with the main colour and the other black, then snaps the underline to
	 * that half. With index 1 and a width of 1080 it spans 540 to 1080, and indices other than 0
	 * and 1 leave the colours unchanged.
	 */
	private void changeIndex(int index) {

		if(index==0){
			textViewInProgress.setTextColor(getResources().getColor(R.color.main));
			textViewGameover.setTextColor(getResources().getColor(R.color.black));
		} else if(index==1){
			textViewInProgress.setTextColor(getResources().getColor(R.color.black));
			textViewGameover.setTextColor(getResources().getColor(R.color.main));
		}
		mBottomLine.layout(screenWidth * index / 2, 0, (index + 1)
				* screenWidth / 2, mBottomLine.getHeight());		
	}
	
	@Override
	public void onClick(View v) {
		// No ids are handled here; the tab labels use TopTabClickListener instead.
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}
	
private class TopTabClickListener implements View.OnClickListener {


		@Override
		public void onClick(View view) {

			if (view.getId() == textViewInProgress.getId()) {
				viewPager.setCurrentItem(0);
			} else if (view.getId() == textViewGameover.getId()) {
				viewPager.setCurrentItem(1);
			}
			// The current item is read back, so the tab colours match the page the pager actually
			// shows after setCurrentItem.
			changeIndex(viewPager.getCurrentItem());

		}
	}



}
