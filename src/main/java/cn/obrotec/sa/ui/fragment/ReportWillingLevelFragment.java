/*
 * Shows the share of customers at each willing level as a pie chart, with a table of level, count
 * and percentage below it. initData styles the chart and calls showChart. showChart fetches the
 * level names once, from the server or else from the local store, and then requests the report.
 * The report's LoadCallback stores items and itemsCount and calls setData. setData builds the
 * slices and table rows from the report items, or, when the report is empty, from local customer
 * counts for each name in willingLevelNames, with "未知" taking the remainder. Tapping a slice opens
 * a customer search for that slice's label, and tapping the empty-state text restarts the whole
 * load.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.Context;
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
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.dto.report.WillingLevelReportDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.remote.service.report.ReportRemoteService;
import cn.obrotec.sa.service.base.WillingLevelService;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Acts as its own listener for the empty-state text click, registered in initView, and for chart
 * slice selection, registered in initData.
 */
public class ReportWillingLevelFragment extends StateFragment implements
        View.OnClickListener, OnChartValueSelectedListener {

    @InjectView(R.id.text_view_report_piechart_fragment_title)
    private TextView textViewTitle;
    @InjectView(R.id.text_view_report_piechart_fragment_empty)
    private TextView textViewEmpty;
    @InjectView(R.id.willingLevelTable)
    private TableLayout table;
    
    /**
     * Running count of appended data rows, whose parity picks the stripe colour. It is never
     * reset, so after a refresh the first data row's colour depends on how many rows were added
     * before.
     */
    private int orders = 0;
    /**
     * Used only in local mode: the sum of counts for the named levels seen so far in setData's
     * loop, from which the unknown remainder is derived.
     */
    private int totalCount = 0;
    /**
     * Denominator for table percentages and the number shown in the chart centre: either the local
     * customer count or the report page total.
     */
    private int customerTotalCount = 0;

    /**
     * Starts empty so that showChart fetches names on the first load. Once the array is non-empty,
     * the fetch is skipped.
     */
    private String[] willingLevelNames = new String[0];
    /**
     * Parallel to willingLevelNames in local mode: index i holds the local customer count for name
     * i.
     */
    private int[] willingLevelCounts = new int[0];
    private float textSize = 0;
    /**
     * Zero means not yet read. The row builders reload any colour still at zero from resources, so
     * they work even before initData runs.
     */
    int colorOdd=0,colorEven=0,textColor=0;
    @Override
    protected int getContentView() {
        return R.layout.report_piechart_fragment;
    }

    @InjectView(R.id.pie_chart_report)
    private PieChart pieChart;
    @Override
    protected void initView(View view) {
        super.initView(view);
        textViewEmpty.setOnClickListener(this);
    }

	@Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        colorOdd = getResources().getColor(R.color.white);
        colorEven = getResources().getColor(R.color.report_item_even);
        textColor =getResources().getColor(R.color.report_item_info);
        // Pixel size of the dimension, held as a float.
        textSize = getActivity().getResources().getDimensionPixelSize(R.dimen.min_text_size);
        
        sp2px(getActivity(), textSize);
        textViewTitle.setText("意向等级占比");
        textViewTitle.setVisibility(View.GONE);

        pieChart.setHoleColor(Color.rgb(235, 235, 235));
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                "OpenSans-Regular.ttf");
        pieChart.setValueTypeface(tf);
        tf = Typeface.createFromAsset(getActivity().getAssets(),
                "OpenSans-Light.ttf");
        pieChart.setCenterTextTypeface(tf);
        pieChart.setHoleRadius(60f);
        pieChart.setDescription("");
        pieChart.setValueTextSize(10);
        pieChart.setDrawYValues(true);
        pieChart.setDrawCenterText(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(0);
        pieChart.setDrawXValues(true);
        pieChart.setRotationEnabled(true);
        // With percent values on, slices show their share instead of raw counts, and MyFormatter
        // set below prints it as a whole number.
        pieChart.setUsePercentValues(true);
        pieChart.setOnChartValueSelectedListener(this);
        pieChart.setValueFormatter(new MyFormatter());
        // Starts the asynchronous load. The chart stays empty until LoadCallback calls setData.
        showChart();
    }

    /**
     * Rebuilds the chart data and the table from the latest load. Report items, when present, are
     * used as received. Otherwise counts come from local customers for each name, and "未知" takes
     * whatever the named levels leave of the total. Example: 10 local customers and names A and B
     * counting 3 and 4 give slices 3, 4 and 3, and rows 30%, 40% and 30%.
     */
    private void setData() {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();
        if (items == null || items.size() == 0) {
            // 没有报表数据时使用本地客户数据统计
            totalCount = 0;
            // Total of local customers; the unknown slice is this total minus the named counts.
            customerTotalCount = (int) CustomerService.getInstance().count();
            XLog.d("NULLLLLLLLLLLLLLLLLLLLLLLLLLLLLL"+customerTotalCount);
            // Without names the fallback cannot build slices, so it shows the error text and
            // leaves the chart as it was.
            if(willingLevelNames==null){
                textViewEmpty.setVisibility(View.VISIBLE);
                textViewEmpty.setText("数据异常");
                return ;
            }
            // Reallocated on each call so its length matches the current name array.
            willingLevelCounts = new int[willingLevelNames.length];
            for (int i = 0; i < willingLevelNames.length; i++) {
                willingLevelCounts[i] = (int) CustomerService.getInstance()
                        .countWillingLevel(willingLevelNames[i]);
            }
            for (int i = 0; i < willingLevelNames.length; i++) {

                // When "未知" is itself one of the names, its slice is the total minus only the
                // counts added before it in this loop, not its own stored count. It is also not
                // added to totalCount.
                if ("未知".equals(willingLevelNames[i])) {
                    yVals1.add(new Entry(customerTotalCount - totalCount, i));
                    xVals.add("未知");
                    continue;
                }
                yVals1.add(new Entry(willingLevelCounts[i], i));
                xVals.add(willingLevelNames[i]);
                totalCount += willingLevelCounts[i];
            }
            // Row 0 is the title row. When the table has children, the loop walks indexes j down
            // to 1 so that every row after the title is removed and the title is reused. An empty
            // table gets a fresh title row instead.
            int j = table.getChildCount();
            if(j>0){
                for(int i=j;i>0;i--){
                    table.removeView(table.getChildAt(i));
                }
            }else{
                appendTitleRow(table);
            }
            // When the names lack "未知" it is appended here, and its slice takes the last index to
            // match. Otherwise the loop above has already added its slice.
            if (!Arrays.asList(willingLevelNames).contains("未知")) {
                willingLevelNames = StringUtil.insert(willingLevelNames, "未知");
                yVals1.add(new Entry(customerTotalCount - totalCount,
                        willingLevelNames.length - 1));
                xVals.add("未知");
            }
            // Skips the last name, which after the insert above is "未知" when it was missing. The
            // unknown row is written separately below with the remainder.
            for (int i = 0; i < willingLevelNames.length - 1; i++) {
                appendNewRow(table, willingLevelNames[i], willingLevelCounts[i],customerTotalCount);
            }
            appendNewRow(table, "未知", customerTotalCount - totalCount,customerTotalCount);
            
        } else {
            // Report mode: the names are rebuilt from the items, so slice i, table row i and
            // willingLevelNames[i] share one order.
            willingLevelNames = new String[items.size()];
            // Percentages use the page total from the server, not the sum of the item counts.
            customerTotalCount = itemsCount;
            for (int i = 0; i < items.size(); i++) { 
                yVals1.add(new Entry(items.get(i).getCount().intValue(), i));
                xVals.add(items.get(i).getWillingLevel());
                willingLevelNames[i] = items.get(i).getWillingLevel();
                
            }
            int j = table.getChildCount();
            if(j>0){
                for(int i=j;i>0;i--){
                    table.removeView(table.getChildAt(i));
                }
            }else{
                appendTitleRow(table);
            }
            for(int i=0;i<items.size();i++){
                appendNewRow(table, items.get(i).getWillingLevel(), items.get(i).getCount(),itemsCount);
            }
            
        }
        // Slices take colours in order from the sixteen in VORDIPLOM_COLORS.
        PieDataSet set1 = new PieDataSet(yVals1, "");
        set1.setSliceSpace(3f);
        set1.setColors(VORDIPLOM_COLORS);

        PieData data = new PieData(xVals, set1);
        pieChart.setData(data);
        // The centre shows the total count, not a percentage.
        pieChart.setCenterText(String.valueOf(customerTotalCount));

        int screenWidth = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();
        //此处可以根据屏幕的宽度，来调整中心文字的字体大小
        pieChart.setCenterTextSize(adjustFontSize(screenWidth));
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        pieChart.setCenterTextTypeface(font);
        // Clears any slice left highlighted from the previous data.
        pieChart.highlightValues(null);
        pieChart.invalidate();
        pieChart.animateXY(1500, 1500);
        Legend l = pieChart.getLegend();
        // The legend is hidden; the table lists each level instead.
        l.setPosition(Legend.LegendPosition.NONE);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);
    }
    /**
     * Sixteen slice colours that setData applies in order.
     */
    public final static int[] VORDIPLOM_COLORS = {
        Color.rgb(255, 149, 0), Color.rgb(255, 204, 0),
        Color.rgb(255, 45, 85), Color.rgb(90, 200, 250),
        Color.rgb(0, 122, 255), Color.rgb(76, 217, 100),
        Color.rgb(255, 59, 48), Color.rgb(51, 181, 229),
        Color.rgb(170, 102, 204), Color.rgb(153, 204, 0),
        Color.rgb(255, 187, 51), Color.rgb(254, 78, 78),
        Color.rgb(51, 189, 176), Color.rgb(243, 98, 115),
        Color.rgb(252, 177, 120), Color.rgb(247, 226, 147) };

    public void showChart() {
        // The report request goes out once the level names are known, because the local fallback
        // in setData reads willingLevelNames.
        // Level names are fetched only once. After a successful load the array is non-empty and
        // later refreshes reuse it.
        if (willingLevelNames.length == 0) {
            WillingLevelRemoteService.getInstance().queryAll(
                    new AsyncCallBack<Response<String>>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            super.onSuccess(response);
                            List<WillingLevelDTO> list = null;
                            try {
                                // A parse failure leaves list null, which skips the name update
                                // below and keeps the old names.
                                list = Constants.GSON_SDF.fromJson(response.getData(),
                                        new TypeToken<List<WillingLevelDTO>>() {
                                        }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (list != null && list.size() > 0) {
                                // Sorted by first pinyin letter before the names are taken, so
                                // local-fallback slices follow that order.
                                Collections.sort(list, new PinyinDtoComparator());
                                List<String> willingLevelNameList = new ArrayList<String>();
                                for (WillingLevelDTO willingLevelDTO : list) {
                                    // Every fetched level is saved locally, including those
                                    // excluded from the names below. onFailure later rebuilds
                                    // names from that store.
                                    WillingLevelService.getInstance().save(
                                            willingLevelDTO.toWillingLevel());
                                    if (!"O".equals(willingLevelDTO.getName())
                                            && !"F".equals(willingLevelDTO.getName())
                                            && !"O(订车)".equals(willingLevelDTO.getName())) {
                                        willingLevelNameList.add(willingLevelDTO
                                                .getName());
                                    }
                                }
                                willingLevelNames = willingLevelNameList
                                        .toArray(new String[willingLevelNameList.size()]);
                            }
                            // The report is requested even when the parsed list is null or empty.
                            ReportRemoteService.getInstance().list(0, 0,PAGE_SIZE,
                                    new LoadCallback());
                        };

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            // Reset first, so a failure with an empty local store leaves no names,
                            // and the next showChart tries the remote fetch again.
                            willingLevelNames = new String[0];
                            List<WillingLevel> list = WillingLevelService
                                    .getInstance().loadAll();
                            if (list != null && list.size() > 0) {
                                // Unlike the success path, no level is excluded here, so O and F
                                // levels from the local store appear among the names.
                                Collections.sort(list, new PinyinComparator());
                                List<String> willingLevelNameList = new ArrayList<String>();
                                for (WillingLevel willingLevel : list) {
                                    willingLevelNameList.add(willingLevel
                                            .getName());
                                }
                                willingLevelNames = willingLevelNameList
                                        .toArray(new String[willingLevelNameList
                                                .size()]);
                            }
                            ReportRemoteService.getInstance().list(0, 0,PAGE_SIZE,
                                    new LoadCallback());
                        }
                    });
        } else {
            ReportRemoteService.getInstance().list(0, 0,PAGE_SIZE,
                    new LoadCallback());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the empty-state text is handled. It hides itself and restarts the load, including
        // the name fetch if names are still empty.
        switch (v.getId()) {
        case R.id.text_view_report_piechart_fragment_empty:
            this.textViewEmpty.setVisibility(View.GONE);
            showChart();
            break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.actionToggleValues: {
            if (pieChart.isDrawYValuesEnabled()) {
                pieChart.setDrawYValues(false);
            } else {
                pieChart.setDrawYValues(true);
            }
            pieChart.invalidate();
            break;
        }
        case R.id.actionToggleXVals: {
            if (pieChart.isDrawXValuesEnabled()) {
                pieChart.setDrawXValues(false);
            } else {
                pieChart.setDrawXValues(true);
            }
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
            pieChart.saveToPath("title" + System.currentTimeMillis(), "");
            break;
        }
        }
        return true;
    }

    /**
     * 饼图数值格式化，显示为整数
     *
     */
    public class MyFormatter implements ValueFormatter {
        /**
         * The pattern "0" prints no decimals and rounds half-even, so 33.4 gives "33" and 2.5
         * gives "2".
         */
        DecimalFormat decimalFormat ;

        public MyFormatter() {
            decimalFormat = new DecimalFormat("0");
        }

        @Override
        public String getFormattedValue(float value) {
            return decimalFormat.format(value);
        }
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex) {
        if (e != null) {
        	Intent intent=new Intent(getActivity(), CustomerSearchListScreen.class);
        	// The slice's own label: the level list that arrives after the report may be in
        	// another order than the slices.
        	intent.putExtra("key_customer_willing_level_name", pieChart.getData().getXVals().get(e.getXIndex()));
        	startActivityForResult(intent,1);
        }
    }

    @Override
    public void onNothingSelected() {
        Log.i("PieChart", "nothing selected");
    }
    /**
     * Maps screen width in pixels to a centre-text size in bands. Example: 300 px falls in the
     * band up to 320 and gets 21, and any width above 540 gets 40.
     */
    public static int adjustFontSize(int screenWidth) {
        int deviation = 0;
        if (screenWidth <=240) {
            deviation = 15;
        } else if (screenWidth <=320) {
            deviation = 21;
        } else if (screenWidth <=480) {
            deviation = 36;
        } else if (screenWidth <=540) {
            deviation = 39;
        } else {
            deviation = 40;
        }
        return deviation;
    }
    /**
     * 拼音比较器
     *
     */
    public class PinyinComparator implements Comparator<WillingLevel> {
        @Override
        public int compare(WillingLevel o1, WillingLevel o2) {
            String o1FirstLetter;
            String o2FirstLetter;
            try {
                o1FirstLetter = StringUtil.getFirstPinYin(o1.getName());
                o2FirstLetter = StringUtil.getFirstPinYin(o2.getName());
            } catch (Exception e) {
                return -1;
            }
            int a = -1;
            if (o1FirstLetter.equals(o2FirstLetter)) {
                a = 0;
            } else if (o1FirstLetter.equals("@") || o2FirstLetter.equals("#")) {
                a = 1;
            } else if (o1FirstLetter.equals("#") || o2FirstLetter.equals("@")) {
                a = -1;
            } else {
                a = o1FirstLetter.compareTo(o2FirstLetter);
            }
            return a;
        }
    }
    
    /**
     * 拼音比较器
     *
     */
    public class PinyinDtoComparator implements Comparator<WillingLevelDTO> {
        @Override
        public int compare(WillingLevelDTO o1, WillingLevelDTO o2) {
            String o1FirstLetter;
            String o2FirstLetter;
            try {
                o1FirstLetter = StringUtil.getFirstPinYin(o1.getName());
                o2FirstLetter = StringUtil.getFirstPinYin(o2.getName());
            } catch (Exception e) {
                return -1;
            }
            int a = -1;
            if (o1FirstLetter.equals(o2FirstLetter)) {
                a = 0;
            } else if (o1FirstLetter.equals("@") || o2FirstLetter.equals("#")) {
                a = 1;
            } else if (o1FirstLetter.equals("#") || o2FirstLetter.equals("@")) {
                a = -1;
            } else {
                a = o1FirstLetter.compareTo(o2FirstLetter);
            }
            return a;
        }
    }
    
    

	
	/**
	 * Adds the bold header row (level, count, share). Its background follows the parity of orders
	 * without incrementing it. So with orders at 0, the header gets colorOdd, and the first data
	 * row, after the increment to 1, gets colorEven.
	 */
	private void appendTitleRow(TableLayout table) {
		colorOdd = colorOdd == 0 ? getResources().getColor(R.color.white) : colorOdd;
		colorEven = colorEven == 0 ? getResources().getColor(R.color.report_item_even) : colorEven;
		textColor = textColor == 0 ? getResources().getColor(R.color.report_item_info) : textColor;
        TableRow row;
        // If creating the row throws, the header is skipped and the table stays without it.
        try{
            row = new TableRow(getActivity());
        }catch(Exception e){
            e.printStackTrace();
            return;
        }
        int a = colorOdd;
        if (orders % 2 == 0) {
            a = colorOdd;
            row.setBackgroundColor(a);
        } else {
            a = colorEven;
            row.setBackgroundColor(a);
        }
        TextView willingLevel = (TextView) LayoutInflater.from(getActivity())
                .inflate(R.layout.report_piechart_textview_title, null);
        willingLevel.setText("意向等级");
        willingLevel.setTextColor(textColor);
        willingLevel.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        willingLevel.setBackgroundColor(a);
        TextView willingCount = (TextView) LayoutInflater.from(getActivity())
                .inflate(R.layout.report_piechart_textview_title, null);
        willingCount.setText("数量");
        willingCount.setBackgroundColor(a);
        willingCount.setTextColor(textColor);
        willingCount.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        TextView willingAccountedFor = (TextView) LayoutInflater.from(
                getActivity()).inflate(R.layout.report_piechart_textview_title,
                null);
        willingAccountedFor.setBackgroundColor(a);
        willingAccountedFor.setText("占比");
        willingAccountedFor.setTextColor(textColor);
        willingAccountedFor.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        row.addView(willingLevel);
        row.addView(willingCount);
        row.addView(willingAccountedFor);
        table.addView(row);
    }
	private List<WillingLevelReportDTO> items;
	private int itemsCount = 0;

	/**
	 * Appends one data row: level name, count and share of totalcount, with the stripe colour
	 * chosen after incrementing orders.
	 */
	private void appendNewRow(TableLayout table, String willingLevelTmp,
			int count,int totalcount) {
		TableRow row = new TableRow(getActivity());
		colorOdd = colorOdd == 0 ? getResources().getColor(R.color.white) : colorOdd;
		colorEven = colorEven == 0 ? getResources().getColor(R.color.report_item_even) : colorEven;
		textColor = textColor == 0 ? getResources().getColor(R.color.report_item_info) : textColor;
		orders = orders + 1;
		int a = -1;
		if (orders % 2 == 0) {
			a = colorOdd;
			// 设置背景
			row.setBackgroundColor(a);
		} else {
			a = colorEven;
			row.setBackgroundColor(a);
		}

		TextView willingLevel = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.report_piechart_textview, null);
		willingLevel.setText(willingLevelTmp);
		willingLevel.setBackgroundColor(a);
		willingLevel.setTextColor(textColor);
		
		TextView willingCount = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.report_piechart_textview, null);
		willingCount.setText(String.valueOf(count));
		willingCount.setBackgroundColor(a);
		willingCount.setTextColor(textColor);

		TextView willingAccountedFor = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.report_piechart_textview, null);
		
		willingAccountedFor.setBackgroundColor(a);
		willingAccountedFor.setTextColor(textColor);
		// A zero total shows "0%" instead of calling getPercent, which needs a non-zero divisor.
		if(totalcount!=0){
			willingAccountedFor.setText(ReportWillingLevelFragment.this.getPercent(count, totalcount));
		}else{
			willingAccountedFor.setText("0%");
		}
		row.addView(willingLevel);
		row.addView(willingCount);
		row.addView(willingAccountedFor);
		table.addView(row);
	}

	/**
	 * Returns x as a whole percentage of total. The "0%" pattern multiplies by 100 and rounds, so
	 * 1 of 3 gives "33%" and 3 of 10 gives "30%". appendNewRow only calls it with a non-zero
	 * total.
	 */
	public String getPercent(final int x, final int total) {
		float f = x / total;
		 XLog.d("percent   " + (float)x/total);
		 DecimalFormat df1 = new DecimalFormat("0%");
		return df1.format((float)x/total);
	}

	/**
	 * Page size for every report request; only one page is requested.
	 */
	private int PAGE_SIZE = 2000 ;
	
	/**
	 * Handles the report response. After a load, setData is called from here and nowhere else.
	 */
	class LoadCallback extends AsyncCallBack<Response<String>> {
        public LoadCallback() {
        }

        @Override
        public void onSuccess(Response<String> response) {
            super.onSuccess(response);
            XLog.d("LoadCallback list->" + response);
            dismissLoadingView();
            try {
                // items is replaced before parsing, so a failed parse leaves it empty instead of
                // holding the previous report.
                items = new ArrayList<WillingLevelReportDTO>();
                Page<WillingLevelReportDTO> page = Constants.GSON_SDF.fromJson(response.getData(),
                        new TypeToken<Page<WillingLevelReportDTO>>() {
                        }.getType());
                for(WillingLevelReportDTO item:page.getData()){
                    items.add(item);
                }
                itemsCount = page.getTotal().intValue();
                // A parse error shows the empty-state text, and the chart and table keep whatever
                // they showed before.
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
        }
    }
	
	/**
	 * Converts sp to pixels with the display's scaled density, rounding to the nearest: 12 sp at
	 * density 1.5 gives 18 plus 0.5, which the cast truncates to 18.
	 */
	public static int sp2px(Context context, float spValue) {
	    final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

}
