// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no registry
// here serves: a small replacement holding only what the report screens call.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * A series of bars. The space percent is the share of a group's width left empty beside its
 * bars; stack labels name the set's entries one by one in the legend.
 */
public class BarDataSet extends DataSet<BarEntry> {
	private float barSpacePercent = 15f;
	private String[] stackLabels;

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	public float getBarSpacePercent() {
		return barSpacePercent;
	}

	public void setBarSpacePercent(float barSpacePercent) {
		this.barSpacePercent = barSpacePercent;
	}

	public String[] getStackLabels() {
		return stackLabels;
	}

	public void setStackLabels(String[] stackLabels) {
		this.stackLabels = stackLabels;
	}
}
