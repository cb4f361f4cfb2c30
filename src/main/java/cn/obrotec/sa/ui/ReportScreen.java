/*
 * Hosts five personal report charts as tabs, switched by a radio group into one frame layout
 * through FragmentTabAdapter. The fragments are created once in initView and handed to the adapter
 * in a fixed order. The refresh button asks the adapter for the current tab index and redraws that
 * tab's chart. The list order must therefore match the indices in onClick.
 */
package cn.obrotec.sa.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.obrotec.sa.ui.adapter.FragmentTabAdapter;
import cn.obrotec.sa.ui.fragment.ReportHistoryFragment;
import cn.obrotec.sa.ui.fragment.ReportRetouchFragment;
import cn.obrotec.sa.ui.fragment.ReportSalePhaseFragment;
import cn.obrotec.sa.ui.fragment.ReportWillingFragment;
import cn.obrotec.sa.ui.fragment.ReportWillingLevelFragment;

import com.example.myphone.R;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * <ul>
 * 个人速报
 * </ul>
 */
public class ReportScreen extends Screen implements View.OnClickListener {

    @InjectView(R.id.image_view_report_screen_refresh)
    private ImageView imageViewRefresh;

    @InjectView(R.id.radio_group_report_screen)
    private RadioGroup radioGroup;

    private FragmentTabAdapter fragmentTabAdapter;

    private ReportWillingFragment reportWillingFragment;

    private ReportHistoryFragment reportHistoryFragment;

    private ReportRetouchFragment reportRetouchFragment;

    private ReportWillingLevelFragment reportWillingLevelFragment;

    private ReportSalePhaseFragment reportSalePhaseFragment;

    @Override
    protected void initView() {
        setContentView(R.layout.report_screen);
        PushAgent.getInstance(this).onAppStart();
        setScreenTitle("个人速报");
        registerTitleBack();
        // Each fragment is kept in a field as well as in the list so onClick can call showChart on
        // the one behind the current tab.
        reportWillingFragment = new ReportWillingFragment();
        reportHistoryFragment = new ReportHistoryFragment();
        reportRetouchFragment = new ReportRetouchFragment();
        reportWillingLevelFragment = new ReportWillingLevelFragment();
        reportSalePhaseFragment = new ReportSalePhaseFragment();
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(reportWillingFragment);
        fragments.add(reportHistoryFragment);
        fragments.add(reportRetouchFragment);
        fragments.add(reportWillingLevelFragment);
        fragments.add(reportSalePhaseFragment);
        // The adapter receives the fragments, the container id, the radio group, and a text size
        // converted to pixels from the normal_text_size dimension.
        fragmentTabAdapter = new FragmentTabAdapter(this, fragments,
                R.id.frame_layout_report_screen, radioGroup,
                getResources().getDimensionPixelSize(R.dimen.normal_text_size));
    }

    @Override
    protected void initData() {
        // The refresh listener is set here instead of in initView, after the view setup has
        // created the fragments it relies on.
        imageViewRefresh.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_view_report_screen_refresh:
                // The index follows the add order above, so tab 0 is the willing report and tab 4
                // the sale phase report; any other value redraws nothing.
                switch (fragmentTabAdapter.getCurrentTab()) {
                    case 0:
                        reportWillingFragment.showChart();
                        break;
                    case 1:
                        reportHistoryFragment.showChart();
                        break;
                    case 2:
                        reportRetouchFragment.showChart();
                        break;
                    case 3:
                        reportWillingLevelFragment.showChart();
                        break;
                    case 4:
                        reportSalePhaseFragment.showChart();
                        break;
                }
                break;
        }
    }
}
