// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no registry
// here serves: a small replacement holding only what the report screens call.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * A labelled series of entries with the colours to draw them in; entry i takes colour i, and the
 * colours repeat when there are more entries.
 */
public class DataSet<T extends Entry> {
	private final List<T> yVals;
	private final String label;
	private int[] colors = { Color.rgb(140, 234, 255) };

	public DataSet(List<T> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public List<T> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	public void setColor(int color) {
		this.colors = new int[] { color };
	}

	public void setColors(int[] colors) {
		this.colors = colors;
	}

	public int getColor(int index) {
		return colors[index % colors.length];
	}

	/**
	 * The largest value, or 0 when there is none above 0.
	 */
	public float getYMax() {
		float max = 0;
		for (T e : yVals) {
			max = Math.max(max, e.getVal());
		}
		return max;
	}

	public float getYValueSum() {
		float sum = 0;
		for (T e : yVals) {
			sum += e.getVal();
		}
		return sum;
	}
}
