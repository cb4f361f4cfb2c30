package cn.obrotec.sa.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obrotec.sa.ui.Screen;
import cn.obrotec.sa.ui.dialog.HistoryImageDeleteDialog;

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

	public void onClick(View view) {
		if (view.getId() != R.id.button_history_stages_image_detail_pager_delete) {
			return;
		}
		new HistoryImageDeleteDialog(this, null, "确定删除这张图片吗？")
				.setOnConfirmButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent data = new Intent();
						data.putExtra("key_remote_history_image_id", String.valueOf(viewPager.getCurrentItem()));
						setResult(6, data);
						finish();
					}
				})
				.setOnCancelButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.createA().show();
	}
}
