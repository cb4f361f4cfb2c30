// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no registry
// here serves: a small replacement holding only what the report screens call.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The x labels of the bar groups and one bar set per bar of a group.
 */
public class BarData extends ChartData<BarDataSet> {

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		super(xVals, dataSets);
	}
}
