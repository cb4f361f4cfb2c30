// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no registry
// here serves: a small replacement holding only what the report screens call.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * What a chart shows: the x labels and the data sets whose entries point at them by index.
 */
public class ChartData<T extends DataSet<? extends Entry>> {
	private final List<String> xVals;
	private final List<T> dataSets;

	public ChartData(List<String> xVals, List<T> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	public T getDataSetByIndex(int index) {
		return dataSets.get(index);
	}

	public float getYMax() {
		float max = 0;
		for (T set : dataSets) {
			max = Math.max(max, set.getYMax());
		}
		return max;
	}
}
