/*
 * Fetches a customer report from a remote service and shows it as a grouped bar chart with a
 * written analysis of the monthly figures underneath. The chart compares the shop average, the
 * current user and the shop maximum, each for the month and for today. initData configures the
 * chart and then calls showChart, which shows a loading dialog and sends the request. The success
 * callback builds the chart data and the analysis text. The failure callback turns the empty label
 * into an error message, and tapping that label hides it and calls showChart again, so a failed
 * load can be retried.
 */
package cn.obrotec.sa.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.dto.report.CustomerReportDTO;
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

/**
 * The click listener exists only to handle taps on the empty label, which acts as a retry button
 * after a failed load.
 */
public class ReportWillingFragment extends StateFragment implements View.OnClickListener {

    @InjectView(R.id.bar_chart_report)
    private BarChart barChart;

    @InjectView(R.id.text_view_report_fragment_description)
    private TextView textViewDescription;

    @InjectView(R.id.text_view_report_fragment_empty)
    private TextView textViewEmpty;

    @InjectView(R.id.text_view_report_fragment_title)
    private TextView textViewTitle;

    @Override
    protected int getContentView() {
        // The four injected views are looked up by id in this layout.
        return R.layout.report_fragment;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        // Taps on this label are routed to onClick, which reloads the report.
        textViewEmpty.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // The title text is set but then hidden, so it is not shown.
        textViewTitle.setText("新增客户平均数");
        textViewTitle.setVisibility(View.GONE);


        // Both axes animate over 1500 ms when the chart is drawn.
        barChart.animateXY(1500, 1500);
        barChart.setDrawVerticalGrid(false);
        barChart.setDrawGridBackground(false);
        barChart.setDrawBarShadow(false);
        barChart.setDescriptionTextSize(20f);

        barChart.getXLabels().setCenterXLabelText(true);
        barChart.getXLabels().setPosition(XLabels.XLabelPosition.BOTTOM);

        barChart.setDescription("");

        // The chart is display only: clicks, dragging, scaling and double-tap zoom are all
        // disabled.
        barChart.setClickable(false);
        barChart.setDragEnabled(false);
        barChart.setFocusable(false);
        barChart.setScaleEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);

        // An empty no-data text keeps the chart blank while the request is still running.
        barChart.setNoDataText("");
        // Values drawn on the bars use one decimal place, the same format as the analysis text.
        barChart.setValueFormatter(new MyFormatter());

        showChart();
    }

    /**
     * 显示报表
     */
    public void showChart() {

        // The dialog is dismissed at the end of both callbacks.
        UIUtil.showLoadingDialog(getActivity());
        ReportRemoteService.getInstance().customer(new AsyncCallBack<Response<CustomerReportDTO>>() {
            @Override
            public void onSuccess(Response<CustomerReportDTO> response) {
                super.onSuccess(response);
                CustomerReportDTO reportDTO = response.getData();

                // Index 0 is this month and index 1 is today; the second BarEntry argument selects
                // which of these a bar belongs to.
                ArrayList<String> xVals = new ArrayList<>();
                xVals.add("本月");
                xVals.add("今日");

                ArrayList<BarEntry> yVals1 = new ArrayList<>();
                ArrayList<BarEntry> yVals2 = new ArrayList<>();
                ArrayList<BarEntry> yVals3 = new ArrayList<>();

                // Each set gets one value per x index, with null fields drawn as 0 by valueOrZero.
                yVals1.add(new BarEntry(valueOrZero(reportDTO.getShop_average_month()), 0));
                yVals1.add(new BarEntry(valueOrZero(reportDTO.getShop_average_today()), 1));

                yVals2.add(new BarEntry(valueOrZero(reportDTO.getConsultant_month()), 0));
                yVals2.add(new BarEntry(valueOrZero(reportDTO.getConsultant_today()), 1));

                yVals3.add(new BarEntry(valueOrZero(reportDTO.getConsultant_max_month()), 0));
                yVals3.add(new BarEntry(valueOrZero(reportDTO.getConsultant_max_today()), 1));

                BarDataSet set1 = new BarDataSet(yVals1, "店平均");
                set1.setColor(Color.rgb(249, 178, 50));

                BarDataSet set2 = new BarDataSet(yVals2, "我");
                set2.setColor(Color.rgb(55, 196, 248));

                BarDataSet set3 = new BarDataSet(yVals3, "店最高");
                set3.setColor(Color.rgb(153, 204, 0));

                // The three sets become three bars per x group, and their labels and colors appear
                // in the legend.
                ArrayList<BarDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);
                dataSets.add(set2);
                dataSets.add(set3);

                BarData data = new BarData(xVals, dataSets);
                barChart.setData(data);

                Legend legend = barChart.getLegend();
                legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
                legend.setXEntrySpace(7f);
                legend.setYEntrySpace(5f);

                barChart.setNoDataText("");
                // Redraws the chart with the data that has just been set.
                barChart.invalidate();

                /*********************
                 * textDescription
                 */

                float shopAverageMonth = 0;
                // A null monthly value counts as 0, as it does in the chart.
                if (reportDTO.getShop_average_month() != null) {
                    shopAverageMonth = reportDTO.getShop_average_month();
                }
                float consultantMonth = 0;
                if (reportDTO.getConsultant_month() != null) {
                    consultantMonth = reportDTO.getConsultant_month();
                }
                float consultantMaxMonth = 0;
                if (reportDTO.getConsultant_max_month() != null) {
                    consultantMaxMonth = reportDTO.getConsultant_max_month();
                }
                // A positive gap means the user is below the shop average. For example, an average
                // of 5.5 and a user value of 3 give a gap of 2.5, so the text says the user is 2.5
                // lower.
                float less = shopAverageMonth - consultantMonth;
                String descriptionAverage = "";
                if (less > 0) {
                    descriptionAverage = "分析：您本月比店平均低 " + new MyFormatter().getFormattedValue(less) + "个新建客户。";
                } else if (less == 0) {
                    descriptionAverage = "分析：您本月与店平均保持一致。 ";
                } else if (less < 0) {
                    // The gap is negated so the amount above the average shows as a positive
                    // number. For example, 3 against 4.5 gives -1.5, which is shown as 1.5.
                    descriptionAverage = "分析：您本月已超过店平均 " + new MyFormatter().getFormattedValue(-less) + "个新建客户。";
                }

                // The same variable is reused for the gap to the shop maximum. When the user is
                // above the maximum (less is negative), nothing is appended.
                less = consultantMaxMonth - consultantMonth;
                if (less > 0) {
                    String descriptionMax = "低于店最高" + new MyFormatter().getFormattedValue(less) + "个，继续努力哟。";
                    descriptionAverage = (descriptionAverage + descriptionMax);
                } else if (less == 0) {
                    String descriptionMax = "店新建客户最多的就是您啦，佩服！";
                    descriptionAverage = (descriptionAverage + descriptionMax);
                }
                /************
                 * textDescription
                 */
                textViewDescription.setText(descriptionAverage);

                // Closes the loading dialog only after the chart and text have been filled.
                UIUtil.dismissLoadingDialog();

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                // The dialog is closed first, then the server message is shown, then the empty
                // label shows an error that invites a tap to retry.
                UIUtil.dismissLoadingDialog();
                UIUtil.toastLong(strMsg);
                textViewEmpty.setVisibility(View.VISIBLE);
                textViewEmpty.setText("数据异常");
            }
        });
    }

    /**
     * Converts a nullable number to a float, with null becoming 0. For example, null gives 0.0 and
     * 7 gives 7.0.
     */
    private static float valueOrZero(Number value) {
        return value == null ? 0f : value.floatValue();
    }

    @Override
    public void onClick(View view) {
        // Only the empty label is handled; clicks on any other view id do nothing.
        switch (view.getId()) {
            case R.id.text_view_report_fragment_empty:
                // The label is hidden before the reload starts; if the reload fails again,
                // onFailure shows it again.
                textViewEmpty.setVisibility(View.GONE);
                showChart();
                break;

        }
    }

    /**
     * Formats values with the pattern "0.0", which always gives exactly one decimal place. For
     * example, 3 becomes "3.0" and 2.5 stays "2.5".
     */
    public class MyFormatter implements ValueFormatter {

        DecimalFormat decimalFormat;

        public MyFormatter() {
            decimalFormat = new DecimalFormat("0.0");
        }

        @Override
        public String getFormattedValue(float value) {
            return decimalFormat.format(value);
        }
    }
}
