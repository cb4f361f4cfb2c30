package cn.obrotec.sa.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obrotec.sa.ui.HistoryFormImgDelScreen;
import cn.obrotec.sa.ui.Screen;

import com.example.myphone.R;

import roboguice.inject.InjectView;

/**
 * Pages through a history's images (started as a screen). In edit mode (image_title) the shown
 * image can be deleted: its index goes back as key_remote_history_image_id with result 6.
 */
public class HistoryFormImagePagerFragment extends Screen {

	@InjectView(R.id.view_pager)
	private ViewPager viewPager;
	@InjectView(R.id.text_view_history_stages_image_detail_pager_indicator)
	private TextView textViewIndicator;
	@InjectView(R.id.button_history_stages_image_detail_pager_delete)
	private Button buttonDelete;

	private String[] urls;

	@Override
	protected void initView() {
		setContentView(R.layout.history_stages_image_detail_pager);
	}

	@Override
	protected void initData() {
		urls = getIntent().getStringArrayExtra("image_urls");
		if (urls == null) {
			urls = new String[0];
		}
		buttonDelete.setVisibility(getIntent().getBooleanExtra("image_title", false) ? View.VISIBLE : View.GONE);
		viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return HistoryFormImageDetailFragment.newInstance(urls[position]);
			}

			@Override
			public int getCount() {
				return urls.length;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		int index = getIntent().getIntExtra("image_index", 0);
		viewPager.setCurrentItem(index);
		showIndicator(index);
	}

	private void showIndicator(int position) {
		textViewIndicator.setText((position + 1) + "/" + urls.length);
	}

	/** HistoryFormImgDelScreen confirms; its result 6 carries the index back to the form. */
	public void onClick(View view) {
		if (view.getId() != R.id.button_history_stages_image_detail_pager_delete) {
			return;
		}
		Intent intent = new Intent(this, HistoryFormImgDelScreen.class);
		intent.putExtra("key_remote_history_image_id", String.valueOf(viewPager.getCurrentItem()));
		startActivityForResult(intent, 6);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 6 && data != null) {
			setResult(6, data);
			finish();
		}
	}
}
