// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no registry
// here serves: a small replacement holding only what the report screens call.
package com.github.mikephil.charting.data;

/**
 * One bar: its height and the index of its group.
 */
public class BarEntry extends Entry {

	public BarEntry(float val, int xIndex) {
		super(val, xIndex);
	}
}
