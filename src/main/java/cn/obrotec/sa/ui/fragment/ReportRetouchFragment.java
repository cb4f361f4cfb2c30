/*
 * Loads a task report from a remote service and draws it as a two-bar chart, with a
 * completion-rate line below it. initData styles the chart and then calls showChart, which shows a
 * loading dialog and requests the report. The success callback turns the report into bar entries
 * and the rate text; the failure callback shows the empty-state text. Tapping that text hides it
 * and calls showChart again, so a failed load can be retried. Both callbacks dismiss the loading
 * dialog that showChart opened.
 */
package cn.obrotec.sa.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.dto.report.RetouchReportDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.ReportRemoteService;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.XLabels;

import java.text.DecimalFormat;
import java.util.ArrayList;

import roboguice.inject.InjectView;

public class ReportRetouchFragment extends StateFragment implements View.OnClickListener {
    @InjectView(R.id.bar_chart_report)
    private BarChart barChart;
    @InjectView(R.id.text_view_report_fragment_description)
    private TextView textViewDescription;
    @InjectView(R.id.text_view_report_fragment_title)
    private TextView textViewTitle;
    /**
     * Shown only after a failed load, where it also acts as the retry control handled in onClick.
     */
    @InjectView(R.id.text_view_report_fragment_empty)
    private TextView textViewEmpty;

    @Override
    protected int getContentView() {
        return R.layout.report_fragment;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        textViewEmpty.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle mySavedInstanceState) {
        super.initData(mySavedInstanceState);
        textViewTitle.setText("电话任务记录数量");
        textViewTitle.setVisibility(View.GONE);
        barChart.animateXY(1500, 1500);
        barChart.setDrawVerticalGrid(false);
        barChart.setDrawGridBackground(false);
        barChart.setDrawBarShadow(false);
        barChart.setDrawYValues(true);
        barChart.setDescriptionTextSize(20);
        barChart.getXLabels().setCenterXLabelText(true);
        barChart.getXLabels().setPosition(XLabels.XLabelPosition.BOTTOM);
        barChart.setDescription("");
        // Click, drag, focus and zoom are switched off, so the chart only displays data.
        barChart.setClickable(false);
        barChart.setDragEnabled(false);
        barChart.setFocusable(false);
        barChart.setScaleEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);
        // An empty no-data text keeps the chart blank while the request is pending or after it
        // fails.
        barChart.setNoDataText("");
        // Installed before any data arrives, so the value labels enabled by setDrawYValues show
        // whole numbers.
        barChart.setValueFormatter(new MyFormatter());
        showChart();
    }

    /**
     * One color per bar, applied in entry order: the first goes to the plan count, the second to
     * the completed count.
     */
    public static final int[] COLORS = { Color.rgb(249, 178, 50), Color.rgb(55, 196, 248) };

    public void showChart() {
        UIUtil.showLoadingDialog(getActivity());
        ReportRemoteService.getInstance().retouch(new AsyncCallBack<Response<RetouchReportDTO>>() {
            @Override
            public void onSuccess(Response<RetouchReportDTO> response) {
                super.onSuccess(response);
                RetouchReportDTO dto = response.getData();
                float retouchPlanCount = 0;
                float retouchNotCount = 0;
                float retouchRate = 0;
                // A missing plan count stays at zero, and intValue drops any fractional part
                // before the value is widened back to float.
                if (dto.getRetouchPlanCount() != null) {
                    retouchPlanCount = dto.getRetouchPlanCount().intValue();
                }
                // The second bar prefers the real count. If both the real and the not counts are
                // absent, it copies the plan count; if only the not count is present, it stays at
                // zero.
                if (dto.getRetouchRealCount() != null) {
                    retouchNotCount = dto.getRetouchRealCount();
                } else if (dto.getRetouchNotCount() == null) {
                    retouchNotCount = retouchPlanCount;
                }

                // A rate sent by the server wins, so a not rate of 0.25 gives 0.75. Otherwise the
                // rate is the second count over the plan count, so 7 of 10 gives 0.7. A zero plan
                // leaves the rate at 0 instead of dividing.
                if (dto.getRetouchNotRate() != null) {
                    retouchRate = 1 - dto.getRetouchNotRate();
                } else {
                    if (retouchPlanCount != 0)
                        retouchRate = retouchNotCount / retouchPlanCount;
                }

                ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
                // Each count is truncated to an int, so 7.9 becomes a bar of 7. The second
                // argument is the bar's x index, which matches its label's position in xVals.
                yVals1.add(new BarEntry(new Float(retouchPlanCount).intValue(), 0));
                yVals1.add(new BarEntry(new Float(retouchNotCount).intValue(), 1));
                BarDataSet set1 = new BarDataSet(yVals1, "");
                set1.setColors(COLORS);
                set1.setStackLabels(new String[] { "计划任务", "实际完成" });
                set1.setBarSpacePercent(75f);
                ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
                dataSets.add(set1);
                ArrayList<String> xVals = new ArrayList<String>();
                xVals.add("计划任务");
                xVals.add("实际完成");
                BarData data = new BarData(xVals, dataSets);
                barChart.setData(data);
                Legend legend = barChart.getLegend();
                legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
                legend.setXEntrySpace(7f);
                legend.setYEntrySpace(5f);
                legend.setLegendLabels(new String[] { "计划任务", "实际完成" });
                // Forces a redraw so the new data appears.
                barChart.invalidate();
                // The 0.0% pattern multiplies by 100 and keeps one decimal, so 0.7 prints as
                // 70.0%.
                DecimalFormat format = new DecimalFormat("0.0%");
                textViewDescription.setText("您现在的任务完成率为" + format.format(retouchRate));
                // Hides the retry text in case an earlier attempt had shown it.
                textViewEmpty.setVisibility(View.GONE);
                UIUtil.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
                UIUtil.toastLong(strMsg);
                // From here the visible text works as a retry button through onClick.
                textViewEmpty.setVisibility(View.VISIBLE);
                textViewEmpty.setText("数据异常");
            }
        });
    }

    public class MyFormatter implements ValueFormatter {
        DecimalFormat mFormat;

        public MyFormatter() {
            // Pattern 0 rounds to a whole number with half-even rounding, so 2.5 shows as 2 and
            // 3.5 as 4.
            mFormat = new DecimalFormat("0");
        }

        @Override
        public String getFormattedValue(float value) {
            return mFormat.format(value);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_report_fragment_empty:
                // Hidden before reloading; it becomes visible again only if this attempt also
                // fails.
                textViewEmpty.setVisibility(View.GONE);
                showChart();
                break;
            default:
                break;
        }
    }
}
