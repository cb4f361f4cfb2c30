/*
 * Hosts five task lists (sale lead, retouch, finish, future, arrive) behind one RadioGroup of tabs
 * and keeps their count badges in step with the checked tab. initView binds the badge TextViews,
 * hands each list fragment its own badge, passes the lists and the group to a FragmentTabAdapter,
 * and checks the retouch tab. A global layout listener then calls refreshTextViewCount, which
 * shows and places the checked tab's badge and sets MainScreen.flag. selectTaskFragment switches
 * tabs through static RadioButton references, so an initView must have run first.
 */
package cn.obrotec.sa.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.adapter.FragmentTabAdapter;
import cn.obrotec.sa.util.XLog;

import com.example.myphone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务
 */
public class TaskFragment extends StateFragment {


    private RadioGroup radioGroup;
    private RadioGroup observedRadioGroup;
    private TextView textViewRetouchTaskCount;    //回访任务
    private TextView textViewArriveTaskCount;
    private TextView textViewSaleLeadCount;
    private TextView textViewSaleLeadCount_;
    private TextView textViewFinishCount_;
    private TextView textViewFutureCount_;

    private FinishTaskListFragment finishTaskListFragment;
    private FutureTaskListFragment futureTaskListFragment;
    private ArriveTaskListFragment arriveTaskListFragment; //到访任务
    private RetouchTaskListFragment retouchTaskListFragment;//跟进任务
    /**
     * Static, like the two RadioButtons below, so getSaleLeadListFragment and selectTaskFragment
     * see what the latest initView of any TaskFragment assigned.
     */
    private static SaleLeadListFragment saleLeadListFragment;//销售机会(销售线索)

    private FragmentActivity fragmentActivity;


    private FragmentTabAdapter fragmentTabAdapter;

    static RadioButton leadRadioButton;
    static RadioButton retouchRadioButton;

    /**
     * The activity is kept in a field, not in arguments; an instance built any other way, such as
     * by the no-argument constructor the framework uses when it recreates fragments, has a null
     * activity, and initView then finishes the host.
     */
    public static TaskFragment newInstance(FragmentActivity fragmentActivity) {
        TaskFragment taskFragment = new TaskFragment();
        taskFragment.setFragmentActivity(fragmentActivity);
        return taskFragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.task_fragment;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        //导航按钮
        radioGroup = (RadioGroup) root.findViewById(R.id.radio_group_task_fragment);

        textViewRetouchTaskCount = (TextView) root.findViewById(R.id.text_view_retouch_task_fragment_count_); //回访任务数量
        textViewArriveTaskCount = (TextView) root.findViewById(R.id.text_view_arrive_task_fragment_count_);  //到访任务数量
        textViewSaleLeadCount = (TextView) root.findViewById(R.id.text_view_salelead_task_fragment_count); //销售机会(销售线索)数量

        textViewSaleLeadCount_ = (TextView) root.findViewById(R.id.text_view_salelead_task_fragment_count_);
        textViewFinishCount_ = (TextView) root.findViewById(R.id.text_view_finish_task_fragment_count_);
        textViewFutureCount_ = (TextView) root.findViewById(R.id.text_view_future_task_fragment_count_);

        // refreshTextViewCount places the badges from radioGroup.getWidth(), which stays 0 until
        // the group has been laid out, so it runs again on a layout pass that changed the tab or a width
        // (its setLayoutParams asks for another pass, which would otherwise never end).
        if (observedRadioGroup != radioGroup) {
        // Recording the group adds the listener once per RadioGroup instance: a repeated initView
        // over the same views does not stack listeners, while a freshly inflated group gets its
        // own.
        observedRadioGroup = radioGroup;
        radioGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private String placed;

            @Override
            public void onGlobalLayout() {
                // placed starts null, so the first pass always refreshes. Example: a 1080 px group
                // with retouch checked gives "1080,<id>,<badge width>"; the refresh's
                // setLayoutParams brings a pass with the same string, so it stops there.
                String state = radioGroup.getWidth() + "," + radioGroup.getCheckedRadioButtonId() + "," + textViewArriveTaskCount.getWidth();
                if (!state.equals(placed)) {
                    placed = state;
                    refreshTextViewCount();
                }
            }
        });
        }

        //Fragment
        List<Fragment> fragments = new ArrayList<Fragment>();

        // Each list gets the badge it updates; the sale-lead list gets textViewSaleLeadCount_,
        // while textViewSaleLeadCount is bound but handed to no list.
        arriveTaskListFragment = ArriveTaskListFragment.newInstance(textViewArriveTaskCount);
        retouchTaskListFragment = RetouchTaskListFragment.newInstance(textViewRetouchTaskCount);
        saleLeadListFragment = SaleLeadListFragment.newInstance(textViewSaleLeadCount_);
        finishTaskListFragment = FinishTaskListFragment.newInstance(textViewFinishCount_);
        futureTaskListFragment = FutureTaskListFragment.newInstance(textViewFutureCount_);

        fragments.add(saleLeadListFragment);
        fragments.add(retouchTaskListFragment);
        fragments.add(finishTaskListFragment);
        fragments.add(futureTaskListFragment);
        fragments.add(arriveTaskListFragment);

        // Without an activity the host is finished and fragmentTabAdapter stays null, so
        // getFragmentTabAdapter then returns null; the rest of initView still runs.
        if (null == fragmentActivity) {
            XLog.d("【" + "TaskFragment.getActivity().finish()" + "】");
            getActivity().finish();
        } else {
            fragmentTabAdapter = new FragmentTabAdapter(getResources().getDimensionPixelSize(R.dimen.middle_text_size), fragmentActivity, fragments, R.id
                    .frame_layout_task_fragment, radioGroup);
        }

        retouchRadioButton = (RadioButton) root.findViewById(R.id.radio_button_task_fragment_retouch);
        // Retouch is the starting tab, so the first layout pass places the retouch badge at one
        // third of the group width.
        retouchRadioButton.setChecked(true);

        leadRadioButton = (RadioButton) root.findViewById(R.id.radio_button_task_fragment_salelead);
    }

    public static SaleLeadListFragment getSaleLeadListFragment() {
        return saleLeadListFragment;
    }

    public ArriveTaskListFragment getArriveTaskListFragment() {
        return arriveTaskListFragment;
    }

    public RetouchTaskListFragment getRetouchTaskListFragment() {
        return retouchTaskListFragment;
    }

    public FinishTaskListFragment getFinishTaskListFragment() {
        return finishTaskListFragment;
    }

    public FutureTaskListFragment getFutureTaskListFragment() {
        return futureTaskListFragment;
    }

    public FragmentTabAdapter getFragmentTabAdapter() {
        return fragmentTabAdapter;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    public FragmentActivity getFragmentActivity() {
        return fragmentActivity;
    }

    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }

    /**
     * Needs the views and lists set up by initView. It first hides the three underscored badges,
     * then shows the checked tab's badge and hides the others; each known tab sets MainScreen.flag
     * to -1. With no known tab checked (id -1), only those three are hidden and the flag is left
     * unchanged.
     */
    public void refreshTextViewCount() {
        // A fresh WRAP_CONTENT object on each call, given to at most one badge, so the arrive and
        // retouch badges never share margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        textViewSaleLeadCount_.setVisibility(View.GONE);
        textViewFinishCount_.setVisibility(View.GONE);
        textViewFutureCount_.setVisibility(View.GONE);

        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radio_button_task_fragment_arrive:
                //到访
                params.leftMargin = radioGroup.getWidth() - radioGroup.getWidth() / 5 + textViewArriveTaskCount.getWidth() * 3;

                // Example: a 1000 px group and a 40 px badge give 1000 - 200 + 120 = 920 px. The
                // badge width is 0 until it is laid out, which is why the layout listener also
                // watches it.
                textViewArriveTaskCount.setLayoutParams(params);
                textViewArriveTaskCount.setVisibility(View.VISIBLE);

                //出发标志位
                MainScreen.flag = -1;

                textViewRetouchTaskCount.setVisibility(View.GONE);
                finishTaskListFragment.setIsFling(false);

                textViewFutureCount_.setVisibility(View.GONE);
                futureTaskListFragment.setIsFling(false);
                break;
            case R.id.radio_button_task_fragment_retouch:
                //回访
                params.leftMargin = radioGroup.getWidth() / 3;
                //出发标志位
                MainScreen.flag = -1;

                // Integer division: a 1000 px group gives 333 px.
                textViewRetouchTaskCount.setLayoutParams(params);
                textViewRetouchTaskCount.setVisibility(View.VISIBLE);
                textViewArriveTaskCount.setVisibility(View.GONE);
                finishTaskListFragment.setIsFling(false);

                textViewFutureCount_.setVisibility(View.GONE);
                futureTaskListFragment.setIsFling(false);
                break;
            case R.id.radio_button_task_fragment_future:
                //未来
                textViewSaleLeadCount_.setVisibility(View.GONE);
                textViewArriveTaskCount.setVisibility(View.GONE);
                textViewRetouchTaskCount.setVisibility(View.GONE);

                //出发标志位
                MainScreen.flag = -1;

                textViewFinishCount_.setVisibility(View.GONE);
                finishTaskListFragment.setIsFling(false);

                textViewFutureCount_.setVisibility(View.VISIBLE);
                // Only the checked tab's list gets setIsFling(true): the future list here and the
                // finish list in the finish case; the other tabs set both to false.
                futureTaskListFragment.setIsFling(true);

                break;

            case R.id.radio_button_task_fragment_finish:
                //历史
                textViewSaleLeadCount_.setVisibility(View.GONE);
                textViewArriveTaskCount.setVisibility(View.GONE);
                textViewRetouchTaskCount.setVisibility(View.GONE);

                //出发标志位
                MainScreen.flag = -1;

                textViewFinishCount_.setVisibility(View.VISIBLE);
                finishTaskListFragment.setIsFling(true);

                textViewFutureCount_.setVisibility(View.GONE);
                futureTaskListFragment.setIsFling(false);
                break;
            case R.id.radio_button_task_fragment_salelead:
                //销售机会(销售线索)
                textViewSaleLeadCount_.setVisibility(View.VISIBLE);
                textViewArriveTaskCount.setVisibility(View.GONE);
                textViewRetouchTaskCount.setVisibility(View.GONE);

                //出发标志位
                MainScreen.flag = -1;

                textViewFinishCount_.setVisibility(View.GONE);
                finishTaskListFragment.setIsFling(false);

                textViewFutureCount_.setVisibility(View.GONE);
                futureTaskListFragment.setIsFling(false);
                break;
        }
    }

    /**
     * 通过推送跳转
     */
    public void selectTaskFragment(int position) {

        // Positions 3, 4 and 5 are handled and any other value does nothing. Each branch checks a
        // tab through the static buttons, which are null before any initView, then tells the
        // matching list what to show.
        if (position == 3) { //销售机会
            leadRadioButton.setChecked(true);
            getSaleLeadListFragment().reloadDataWithSort();
        } else if (position == 4) { //回访任务
            retouchRadioButton.setChecked(true);
            getRetouchTaskListFragment().selectToday();
        } else if (position == 5) { //超期任务
            retouchRadioButton.setChecked(true);
            getRetouchTaskListFragment().selectOutDay();
        }

    }
}
