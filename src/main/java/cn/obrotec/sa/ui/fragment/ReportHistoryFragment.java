/*
 * Fetches the consultant's history report from the remote service and draws it as a grouped bar
 * chart with a written analysis under it. initView wires the empty-state text as a retry button,
 * and initData sets up the chart before calling showChart. showChart shows a loading dialog and
 * requests the data. On success it builds three data sets, each with a month bar at x index 0 and
 * a today bar at index 1, then writes the comparison text. On failure it shows the empty-state
 * text, and tapping that text hides it and requests again.
 */
package cn.obrotec.sa.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.dto.report.HistoryReportDTO;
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
 * 历史商谈统计
 */
public class ReportHistoryFragment extends StateFragment implements View.OnClickListener {
    @InjectView(R.id.text_view_report_fragment_title)
    private TextView textViewTitle;
    @InjectView(R.id.bar_chart_report)
    private BarChart barChart;
    @InjectView(R.id.text_view_report_fragment_description)
    private TextView textViewDescription;
    @InjectView(R.id.text_view_report_fragment_empty)
    private TextView textViewEmpty;

    /**
     * Formats every bar value label and every number in the analysis text with one decimal place,
     * for example 1.47f becomes "1.5" and 3f becomes "3.0".
     */
    public class MyFormatter implements ValueFormatter {

        DecimalFormat decimalFormat;

        public MyFormatter(){
            decimalFormat = new DecimalFormat("0.0");
        }

        @Override
        public String getFormattedValue(float value) {
            return decimalFormat.format(value);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.report_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The empty-state view doubles as the retry control handled in onClick, so it needs this
        // listener before any request can fail.
        textViewEmpty.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        textViewTitle.setText("商谈记录平均数");
        textViewTitle.setVisibility(View.GONE);

        // The animation is set here, before any data arrives, so the bars animate when showChart
        // later supplies the data.
        barChart.animateXY(1500, 1500);
        barChart.setDrawVerticalGrid(false);
        barChart.setDrawGridBackground(false);
        barChart.setDrawBarShadow(false);

        barChart.setDescriptionTextSize(20f);

        barChart.getXLabels().setCenterXLabelText(true);
        barChart.getXLabels().setPosition(XLabels.XLabelPosition.BOTTOM);
        barChart.setDescription("");
        // An empty placeholder keeps the chart blank while the first request is in flight; the
        // real no-data text is set only after a successful response.
        barChart.setNoDataText("");
        barChart.setClickable(false);
        barChart.setDragEnabled(false);
        barChart.setFocusable(false);
        barChart.setScaleEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setValueFormatter(new MyFormatter());

        // Loads the data as soon as the chart is configured, so the view fields must already be
        // injected when this runs.
        showChart();
    }

    public void showChart(){
        // Each path of the callback below dismisses this dialog, so a new request always replaces
        // a dismissed one.
        UIUtil.showLoadingDialog(getActivity());
        ReportRemoteService.getInstance().history(new AsyncCallBack<Response<HistoryReportDTO>>() {
            @Override
            public void onSuccess(Response<HistoryReportDTO> response) {
                super.onSuccess(response);
                HistoryReportDTO historyReportDTO = response.getData();
                // Label order sets the x index used by every BarEntry below: index 0 is the month,
                // index 1 is today.
                ArrayList<String> xVals = new ArrayList<>();
                xVals.add("本月");
                xVals.add("今日");
                ArrayList<BarEntry> yVals1 = new ArrayList<>();
                ArrayList<BarEntry> yVals2 = new ArrayList<>();
                ArrayList<BarEntry> yVals3 = new ArrayList<>();
                // Null values become 0 so that each data set still has exactly two entries lined
                // up with the two labels.
                yVals1.add(new BarEntry(historyReportDTO.getShop_average_month() == null ? 0f : historyReportDTO.getShop_average_month().floatValue(), 0));
                yVals1.add(new BarEntry(historyReportDTO.getShop_average_today() == null ? 0f : historyReportDTO.getShop_average_today().floatValue(), 1));

                // The consultant and shop-max values go through intValue, which keeps only the
                // integer part, while the shop average keeps its fraction.
                yVals2.add(new BarEntry(historyReportDTO.getConsultant_month() == null ? 0 : historyReportDTO.getConsultant_month().intValue(), 0));
                yVals2.add(new BarEntry(historyReportDTO.getConsultant_today() == null ? 0 : historyReportDTO.getConsultant_today().intValue(), 1));

                yVals3.add(new BarEntry(historyReportDTO.getConsultant_max_month() == null ? 0 : historyReportDTO.getConsultant_max_month().intValue(), 0));
                yVals3.add(new BarEntry(historyReportDTO.getConsultant_max_today() == null ? 0 : historyReportDTO.getConsultant_max_today().intValue(), 1));

                BarDataSet set1, set2, set3;
                set1 = new BarDataSet(yVals1, "店平均");
                set1.setColor(Color.rgb(249, 178, 50));

                set2 = new BarDataSet(yVals2, "我");
                set2.setColor(Color.rgb(55, 196, 248));

                set3 = new BarDataSet(yVals3, "店最高");
                set3.setColor(Color.rgb(153, 204, 0));

                // Adding the sets in this order sets the order of the bars inside each group and
                // of the legend entries.
                ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
                dataSets.add(set1);
                dataSets.add(set2);
                dataSets.add(set3);

                BarData data = new BarData(xVals, dataSets);
                barChart.setData(data);
                Legend l = barChart.getLegend();
                l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
                l.setXEntrySpace(7f);
                l.setYEntrySpace(5f);

                barChart.setNoDataText("暂无统计数据");
                barChart.invalidate();

                // The analysis uses only the month values, with the same null-to-0 rule as the
                // chart.
                float averageShopCount = 0;
                if (historyReportDTO.getShop_average_month() != null)
                    averageShopCount = historyReportDTO.getShop_average_month();
                float myCount = 0;
                if (historyReportDTO.getConsultant_month() != null)
                    myCount = historyReportDTO.getConsultant_month().intValue();
                float maxShopCount = 0;
                if (historyReportDTO.getConsultant_max_month() != null)
                    maxShopCount = historyReportDTO.getConsultant_max_month().intValue();
                // Positive means the consultant is below the shop average. For example, average
                // 12.5 and own count 10 give 2.5, shown as "2.5".
                float value = averageShopCount - myCount;
                String description = "";
                if (value > 0) { // 店平均>我 低于店平均
                    description = "分析：您本月比店平均低 " + new MyFormatter().getFormattedValue(value) + "个商谈记录。";
                } else if (value == 0) { // 店平均=我 保持一致
                    description = "分析：您本月与店平均保持一致。 ";
                } else if (value < 0) { // 店平均<我 超过平均
                    description = "分析：您本月已超过店平均 " + new MyFormatter().getFormattedValue(-value) + "个商谈记录。";
                }
                // The value is reused for the gap to the shop maximum. For example, max 15 and own
                // count 10 give 5, so the "5.0" suffix is appended. When own count equals max, the
                // other suffix is appended, and a negative gap appends nothing.
                value = maxShopCount - myCount;
                if (value > 0) {
                    String descriptionTmp = "低于店最高"+ new MyFormatter().getFormattedValue(value) + "个，继续努力哟。";
                    description += descriptionTmp;
                }
                else if (value == 0) {
                    String descriptionTmp = "已经是店内无敌手啦!";
                    description += descriptionTmp;
                }
                textViewDescription.setText(description);
                barChart.setDescription("");

                // The dialog closes only after the chart and text are updated.
                UIUtil.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The dialog is dismissed before the toast so that the error message is not hidden
                // behind it.
                UIUtil.dismissLoadingDialog();
                UIUtil.toastLong(strMsg);
                // Making the text visible exposes the retry control registered in initView.
                textViewEmpty.setVisibility(View.VISIBLE);
                textViewEmpty.setText("数据异常");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_view_report_fragment_empty:
                // The retry view is hidden before re-requesting, and it reappears only if this new
                // request also fails.
                textViewEmpty.setVisibility(View.GONE);
                showChart();
                break;
            default:
                break;
        }
    }
}
