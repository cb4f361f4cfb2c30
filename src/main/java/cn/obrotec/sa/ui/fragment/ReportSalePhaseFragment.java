/*
 * Shows how customers are spread over sales phases as a pie chart and a three-column table of
 * phase, count and share. Setup configures the chart and calls showChart, which first fills
 * phaseNames if it is empty, from the remote label service or from the local label store when that
 * request fails. It then requests the phase report, and LoadCallback parses the reply into items
 * and calls setData. setData builds chart entries and table rows from the server rows or, when
 * there are none, from local customer counts per phase plus a 未知 remainder bucket. Tapping a slice
 * maps its x-index back through phaseNames to open a customer search for that phase.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.StageLabels;
import cn.obrotec.sa.dto.base.StageLabelsDTO;
import cn.obrotec.sa.dto.report.PhaseReportDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.StageLabelsRemoteService;
import cn.obrotec.sa.remote.service.report.ReportRemoteService;
import cn.obrotec.sa.service.base.StageLabelsService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerSearchListScreen;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class ReportSalePhaseFragment extends StateFragment implements View.OnClickListener, OnChartValueSelectedListener {

    /**
     * Sixteen slice colors, handed to every data set and applied to slices in entry order.
     */
    public static final int[] VORDIPLOM_COLORS = new int[]{
            Color.rgb(255, 149, 0), Color.rgb(255, 204, 0), Color.rgb(255, 45, 85), Color.rgb(90, 200, 250), Color.rgb(0, 122, 255),
            Color.rgb(76, 217, 100), Color.rgb(255, 59, 48), Color.rgb(51, 181, 229), Color.rgb(170, 102, 204), Color.rgb(153, 204, 0),
            Color.rgb(255, 187, 51), Color.rgb(254, 78, 78), Color.rgb(51, 189, 176), Color.rgb(243, 98, 115), Color.rgb(252, 177, 120),
            Color.rgb(247, 226, 147)
    };
    @InjectView(R.id.text_view_report_piechart_fragment_title)
    private TextView textViewTitle;
    @InjectView(R.id.text_view_report_piechart_fragment_empty)
    private TextView textViewEmpty;
    @InjectView(R.id.pie_chart_report)
    private PieChart pieChart;
    /**
     * Row 0 is the header added by appendTitleRow; refreshes in setData remove only the rows after
     * it.
     */
    @InjectView(R.id.willingLevelTable)
    private TableLayout table;
    /**
     * Server rows from the last parsed report reply. Null before any reply and empty after a parse
     * failure; either sends setData down the local-count path.
     */
    private List<PhaseReportDTO> items;
    /**
     * Row counter for zebra striping. appendNewRow increments it before choosing a color and
     * nothing resets it, so the stripe order carries over between refreshes.
     */
    private int orders = 0;
    /**
     * Running sum of local per-phase counts; the 未知 slice shows customerTotalCount minus this
     * value.
     */
    private int totalCount = 0;
    private int customerTotalCount = 0;//客户总数

    /**
     * Phase labels in chart x-index order. It starts empty, which makes showChart fetch labels
     * first, and the server path in setData replaces it.
     */
    private String[] phaseNames = new String[]{};
    /**
     * Local customer count for each entry of phaseNames; filled only in the local path of setData.
     */
    private int[] phaseCounts = new int[]{};
    private float textSize = 0;

    int colorOdd = 0;
    int colorEven = 0;
    int textColor = 0;
    /**
     * Passed as the size argument of every report list request.
     */
    private int PAGE_SIZE = 2000;
    /**
     * Total taken from the last parsed page; the server path uses it as the center number and as
     * the percentage denominator.
     */
    private int itemsCount = 0;

    @Override
    protected int getContentView() {
        return R.layout.report_piechart_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        textViewEmpty.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Colors are resolved before showChart runs, so the row builders normally find them set;
        // they still look up any value that is zero.
        colorOdd = getResources().getColor(R.color.white);
        colorEven = getResources().getColor(R.color.report_item_even);
        textColor = getResources().getColor(R.color.report_item_info);
        textSize = getActivity().getResources().getDimensionPixelSize(R.dimen.min_text_size);

        textViewTitle.setText("销售阶段占比");
        textViewTitle.setVisibility(View.GONE);

        pieChart.setHoleColor(Color.rgb(235, 235, 235));

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        pieChart.setValueTypeface(tf);

        Typeface tf2 = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Light.ttf");
        pieChart.setCenterTextTypeface(tf2);
        pieChart.setHoleRadius(60f);
        pieChart.setDescription("");
        pieChart.setValueTextSize(10);

        // enable hole and centertext
        pieChart.setDrawYValues(true);
        pieChart.setDrawCenterText(true);
        pieChart.setDrawHoleEnabled(true);

        pieChart.setRotationAngle(0);
        // draws the corresponding description value into the slice
        pieChart.setDrawXValues(true);
        // enable rotation of the chart by touch
        pieChart.setRotationEnabled(true);
        // Slices show percentages, and MyFormatter prints them as whole numbers.
        pieChart.setUsePercentValues(true);
        pieChart.setOnChartValueSelectedListener(this);
        pieChart.setValueFormatter(new MyFormatter());
        // Starts the asynchronous load; the chart stays empty until a LoadCallback method calls
        // setData.
        showChart();
    }

    /**
     * Rebuilds the chart entries and the table from server rows when items has any, otherwise from
     * local customer counts. It then draws both with the same center text, font size, animation
     * and hidden legend.
     */
    private void setData() {

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();

        // Local path example: 10 customers, phases A and B counted as 3 and 5, gives slices A=3,
        // B=5, 未知=2 and rows A 3 30%, B 5 50%, 未知 2 20%.
        if (items == null || items.size() == 0) {
            totalCount = 0;
            customerTotalCount = (int) CustomerService.getInstance().count();
            // Only a null label array is rejected here; an empty one passes through.
            if (phaseNames == null) {
                textViewEmpty.setVisibility(View.VISIBLE);
                textViewEmpty.setText("数据异常");
                return;
            }

            // Sized to the current phaseNames. On a refresh phaseNames already holds 未知, so its
            // count is computed here but the chart uses the remainder instead.
            phaseCounts = new int[phaseNames.length];
            for (int i = 0; i < phaseNames.length; i++) {
                phaseCounts[i] = (int) CustomerService.getInstance().countPhaseLevel(phaseNames[i]);
            }
            for (int i = 0; i < phaseNames.length; i++) {
                // 未知 takes whatever customers were not counted in the phases before it, so the
                // slices add up to customerTotalCount when 未知 comes last.
                if ("未知".equals(phaseNames[i])) {
                    yVals1.add(new Entry(customerTotalCount - totalCount, i));
                    xVals.add("未知");
                } else {
                    yVals1.add(new Entry(phaseCounts[i], i));
                    xVals.add(phaseNames[i]);
                    totalCount += phaseCounts[i];
                }
            }
            // A non-empty table means setData already ran. The loop removes the data rows and
            // keeps the header at index 0. On the first build the header is added, and 未知 is added
            // to phaseNames with its slice at the last x-index, which onValueSelected relies on.
            int j = table.getChildCount();
            if (j > 0) {
                for (int i = j; i > 0; i--) {
                    table.removeView(table.getChildAt(i));
                }
            } else {
                appendTitleRow(table);
                phaseNames = StringUtil.insert(phaseNames, "未知");
                yVals1.add(new Entry(customerTotalCount - totalCount, phaseNames.length - 1));
                xVals.add("未知");
            }
            // Writes rows for every phaseNames entry except the last, which is taken to be 未知 and
            // is written after the loop with the remainder count.
            for (int i = 0; i < phaseNames.length - 1; i++) {
                appendNewRow(table, phaseNames[i], phaseCounts[i], customerTotalCount);
            }
            appendNewRow(table, "未知", (customerTotalCount - totalCount), customerTotalCount);
        } else {
            // Server rows replace phaseNames so slice indexes and click lookups follow the server
            // order; no 未知 bucket is added in this path.
            phaseNames = new String[items.size()];
            customerTotalCount = itemsCount;
            // A failure partway through is only logged, and the chart still gets the entries added
            // before it.
            try {
                for (int i = 0; i < items.size(); i++) {
                    yVals1.add(new Entry(items.get(i).getCount().intValue(), i));
                    xVals.add(items.get(i).getPhase());
                    phaseNames[i] = items.get(i).getPhase();
                }
                int j = table.getChildCount();
                if (j > 0) {
                    for (int i = j; i > 0; i--) {
                        table.removeView(table.getChildAt(i));
                    }
                } else {
                    appendTitleRow(table);
                }

                for (int i = 0; i < items.size(); i++) {
                    appendNewRow(table, items.get(i).getPhase(), items.get(i).getCount(), itemsCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        PieDataSet set1 = new PieDataSet(yVals1, "");
        set1.setSliceSpace(3f);
        set1.setColors(VORDIPLOM_COLORS);

        PieData data = new PieData(xVals, set1);
        pieChart.setData(data);
        // The center shows the total used as the percentage denominator for the path taken.
        pieChart.setCenterText(String.valueOf(customerTotalCount));
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();
        // Center text size comes from the screen width in pixels through adjustFontSize.
        pieChart.setCenterTextSize(adjustFontSize(screenWidth));
        Typeface font = Typeface.create(Typeface.SANS_SERIF,
                Typeface.NORMAL);
        pieChart.setCenterTextTypeface(font);
        // Clears any slice highlighted in the previous data set before the new data is drawn.
        pieChart.highlightValues(null);
        pieChart.invalidate();
        pieChart.animateXY(1500, 1500);

        Legend l = pieChart.getLegend();
        // Legend position NONE hides the legend; the table already lists every phase.
        l.setPosition(Legend.LegendPosition.NONE);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);
    }

    /**
     * Handles the report list reply for every request made by showChart.
     */
    class LoadCallback extends AsyncCallBack<Response<String>> {

        @Override
        public void onSuccess(Response<String> m) {
            super.onSuccess(m);
            XLog.d("LoadCallback list->" + m);
            dismissLoadingView();
            try {
                // items is replaced before parsing. A parse failure therefore leaves it empty and
                // shows the error text instead of drawing.
                items = new ArrayList<PhaseReportDTO>();
                Page<PhaseReportDTO> page = Constants.GSON_SDF.fromJson(m.getData(),
                        new TypeToken<Page<PhaseReportDTO>>() {
                        }.getType());
                for (PhaseReportDTO phaseReportDTO : page.getData()) {
                    items.add(phaseReportDTO);
                }
                // The page total, not the number of rows parsed, becomes the denominator for the
                // table shares.
                itemsCount = page.getTotal().intValue();
                setData();
            } catch (Exception e) {
                e.printStackTrace();
                textViewEmpty.setVisibility(View.VISIBLE);
                textViewEmpty.setText("数据异常");
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();
            UIUtil.toastLong(strMsg);
            // Redraws from whatever items holds. A null value on the first load gives the
            // local-count chart; rows kept from an earlier successful reply are drawn again.
            setData();
        }
    }

    /**
     * The report request runs after the phase-label request completes. phaseNames feeds the local
     * fallback in setData and the lookup in onValueSelected.
     */
    public void showChart() {
        // Labels are fetched only while phaseNames is empty; later calls, such as the retry tap,
        // go straight to the report request.
        if (phaseNames.length == 0) {
            StageLabelsRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
                @Override
                public void onSuccess(Response<String> t) {
                    super.onSuccess(t);
                    List<StageLabelsDTO> list = Constants.GSON_SDF.fromJson(t.getData(),
                            new TypeToken<List<StageLabelsDTO>>() {
                            }.getType());
                    // A null or empty label list leaves phaseNames unchanged.
                    if (list != null && list.size() > 0) {
                        List<String> phaseNameList = new ArrayList<String>();
                        for (StageLabelsDTO stageLabelsDTO : list) {
                            phaseNameList.add(stageLabelsDTO.getPhase());
                        }
                        phaseNames = phaseNameList.toArray(new String[phaseNameList.size()]);
                    }
                    // The report is requested whether or not labels arrived.
                    ReportRemoteService.getInstance().list(1, 0, PAGE_SIZE, new LoadCallback());
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // phaseNames is reset before the local load, so it is an empty array rather
                    // than stale data if the local store has no labels.
                    phaseNames = new String[]{};
                    List<StageLabels> list = StageLabelsService.getInstance().loadAll();
                    if (list != null && list.size() > 0) {
                        List<String> stageList = new ArrayList<String>();
                        for (StageLabels stage : list) {
                            stageList.add(stage.getStage());
                        }
                        phaseNames = stageList.toArray(new String[stageList.size()]);
                    }
                    ReportRemoteService.getInstance().list(1, 0, PAGE_SIZE, new LoadCallback());
                }
            });
        } else {
            ReportRemoteService.getInstance().list(1, 0, PAGE_SIZE, new LoadCallback());
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the error text hides it and runs the whole load again.
        switch (v.getId()) {
            case R.id.text_view_report_piechart_fragment_empty:
                textViewEmpty.setVisibility(View.GONE);
                showChart();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionToggleValues: {
                if (pieChart.isDrawYValuesEnabled())
                    pieChart.setDrawYValues(false);
                else
                    pieChart.setDrawYValues(true);

                pieChart.invalidate();
                break;
            }
            case R.id.actionToggleXVals: {
                if (pieChart.isDrawXValuesEnabled())
                    pieChart.setDrawXValues(false);
                else
                    pieChart.setDrawXValues(true);

                pieChart.invalidate();
                break;
            }
            case R.id.actionTogglePercent:
                if (pieChart.isUsePercentValuesEnabled())
                    pieChart.setUsePercentValues(false);
                else
                    pieChart.setUsePercentValues(true);

                pieChart.invalidate();
                break;
            case R.id.actionToggleHole:
                if (pieChart.isDrawHoleEnabled())
                    pieChart.setDrawHoleEnabled(false);
                else
                    pieChart.setDrawHoleEnabled(true);

                pieChart.invalidate();
                break;
            case R.id.animateX: {
                pieChart.animateX(1800);
                break;
            }
            case R.id.animateY: {
                pieChart.animateY(1800);
                break;
            }
            case R.id.animateXY: {
                pieChart.animateXY(1800, 1800);
                break;
            }
            case R.id.actionDrawCenter: {
                if (pieChart.isDrawCenterTextEnabled())
                    pieChart.setDrawCenterText(false);
                else
                    pieChart.setDrawCenterText(true);

                pieChart.invalidate();
                break;
            }
            case R.id.actionSave: {
                // saving the chart
                pieChart.saveToPath("title" + System.currentTimeMillis(), "");
                break;
            }
        }
        return true;
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex) {

        if (e != null) {
            Intent intent = new Intent(getActivity(), CustomerSearchListScreen.class);
            String phaseName = "";
            try {
                phaseName = phaseNames[e.getXIndex()];
            } catch (Exception e1) {

            }
            intent.putExtra("key_customer_phase_name", phaseName);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onNothingSelected() {
        Log.i("PieChart", "nothing selected");
    }

    /**
     * Picks the center font size in steps: 240 px or less gives 15, up to 320 gives 21, up to 480
     * gives 36, up to 540 gives 39. Anything wider, for example 720, gives 40.
     */
    public static int adjustFontSize(int width) {
        int size = 40;

        if (width <= 240) {
            size = 15;
        } else if (width <= 320) {
            size = 21;
        } else if (width <= 480) {
            size = 36;
        } else if (width <= 540) {
            size = 39;
        }

        return size;
    }

    /**
     * Colors the header for the current parity of orders without incrementing it, so on a fresh
     * fragment the first data row after it gets the other stripe color.
     */
    private void appendTitleRow(TableLayout table) {

        // A zero field counts as not yet resolved, so the color is looked up from resources.
        colorOdd = colorOdd == 0 ? getResources().getColor(R.color.white) : colorOdd;
        colorEven = colorEven == 0 ? getResources().getColor(R.color.report_item_even) : colorEven;
        textColor = textColor == 0 ? getResources().getColor(R.color.report_item_info) : textColor;

        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        TableRow row = new TableRow(getActivity());
        int resultColor = 0;
        if (orders % 2 == 0) {
            resultColor = colorOdd;
            row.setBackgroundColor(colorOdd);
        } else {
            resultColor = colorEven;
            row.setBackgroundColor(colorEven);
        }
        TextView willingLevel = (TextView) LayoutInflater.from(getActivity()).inflate(
                R.layout.report_piechart_textview_title, null);
        willingLevel.setText("销售阶段");
        willingLevel.setBackgroundColor(resultColor);
        willingLevel.setTextColor(textColor);
        willingLevel.setTypeface(font);

        TextView willingCount = (TextView) LayoutInflater.from(getActivity()).inflate(
                R.layout.report_piechart_textview_title, null);
        willingCount.setText("数量");
        willingCount.setBackgroundColor(resultColor);
        willingCount.setTextColor(textColor);
        willingCount.setTypeface(font);

        TextView willingAccountedFor = (TextView) LayoutInflater.from(getActivity()).inflate(
                R.layout.report_piechart_textview_title, null);
        willingAccountedFor.setBackgroundColor(resultColor);
        willingAccountedFor.setTextColor(textColor);
        willingAccountedFor.setTypeface(font);
        willingAccountedFor.setText("占比");

        row.addView(willingLevel);
        row.addView(willingCount);
        row.addView(willingAccountedFor);
        table.addView(row);
    }

    /**
     * Appends one data row. A zero totalcount shows 0% instead of calling getPercent.
     */
    private void appendNewRow(TableLayout table, String willingLevelTmp, int count, int totalcount) {
        TableRow row = new TableRow(getActivity());

        colorOdd = colorOdd == 0 ? getResources().getColor(R.color.white) : colorOdd;
        colorEven = colorEven == 0 ? getResources().getColor(R.color.report_item_even) : colorEven;
        textColor = textColor == 0 ? getResources().getColor(R.color.report_item_info) : textColor;

        // orders is incremented before the parity test, so from a fresh start row one gets
        // colorEven and row two gets colorOdd.
        orders++;
        int resultColor = 0;
        if (orders % 2 == 0) {
            resultColor = colorOdd;
            row.setBackgroundColor(colorOdd);
        } else {
            resultColor = colorEven;
            row.setBackgroundColor(colorEven);
        }

        TextView willingLevel = (TextView) LayoutInflater.from(getActivity()).inflate(
                R.layout.report_piechart_textview, null);
        willingLevel.setText(willingLevelTmp);
        willingLevel.setBackgroundColor(resultColor);
        willingLevel.setTextColor(textColor);

        TextView willingCount = (TextView) LayoutInflater.from(getActivity()).inflate(
                R.layout.report_piechart_textview, null);
        willingCount.setText(String.valueOf(count));
        willingCount.setBackgroundColor(resultColor);
        willingCount.setTextColor(textColor);

        TextView willingAccountedFor = (TextView) LayoutInflater.from(getActivity()).inflate(
                R.layout.report_piechart_textview, null);
        willingAccountedFor.setBackgroundColor(resultColor);
        willingAccountedFor.setTextColor(textColor);
        if (totalcount != 0) {
            willingAccountedFor.setText(getPercent(count, totalcount));
        } else {
            willingAccountedFor.setText("0%");
        }

        row.addView(willingLevel);
        row.addView(willingCount);
        row.addView(willingAccountedFor);
        table.addView(row);
    }

    /**
     * Formats x of total as a whole percentage. DecimalFormat's percent pattern multiplies by 100
     * and uses half-even rounding: 3 of 10 gives 30%, 1 of 3 gives 33%, 1 of 8 (12.5) gives 12%.
     * total must be non-zero, because the integer division on the first line throws for zero.
     */
    public String getPercent(int x, int total) {
        float temp = x / total;
        XLog.d("jdoe   " + x / (float) total);
        DecimalFormat df1 = new DecimalFormat("0%");
        // Casting to float before dividing keeps the fraction; integer division would yield 0% for
        // any count below the total.
        String result = df1.format((float) x / total);//50%
        return result;
    }

    /**
     * Formats slice labels with the pattern "0", so a 33.33 percent slice shows as 33, with no
     * fraction digits and no percent sign.
     */
    public class MyFormatter implements ValueFormatter {

        DecimalFormat decimalFormat;

        public MyFormatter() {
            decimalFormat = new DecimalFormat("0");
        }

        @Override
        public String getFormattedValue(float value) {
            return decimalFormat.format(value);
        }
    }
}
