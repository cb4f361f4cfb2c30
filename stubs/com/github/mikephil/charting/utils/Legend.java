// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no registry
// here serves: a small replacement holding only what the report screens call.
package com.github.mikephil.charting.utils;

/**
 * The legend of a chart: one coloured box and label per entry. The chart fills the labels and
 * colours from its data; setLegendLabels replaces the labels.
 */
public class Legend {

	public enum LegendPosition {
		RIGHT_OF_CHART, NONE
	}

	private LegendPosition position = LegendPosition.RIGHT_OF_CHART;
	private float xEntrySpace = 6f;
	private float yEntrySpace = 5f;
	private String[] labels = new String[0];
	private int[] colors = new int[0];
	private String[] legendLabels;

	public LegendPosition getPosition() {
		return position;
	}

	public void setPosition(LegendPosition position) {
		this.position = position;
	}

	public float getXEntrySpace() {
		return xEntrySpace;
	}

	public void setXEntrySpace(float xEntrySpace) {
		this.xEntrySpace = xEntrySpace;
	}

	public float getYEntrySpace() {
		return yEntrySpace;
	}

	public void setYEntrySpace(float yEntrySpace) {
		this.yEntrySpace = yEntrySpace;
	}

	public void setLegendLabels(String[] legendLabels) {
		this.legendLabels = legendLabels;
	}

	/**
	 * The labels set with setLegendLabels, else those taken from the data.
	 */
	public String[] getLabels() {
		return legendLabels != null ? legendLabels : labels;
	}

	public int[] getColors() {
		return colors;
	}

	/**
	 * Called by the chart when its data changes.
	 */
	public void setEntries(String[] labels, int[] colors) {
		this.labels = labels;
		this.colors = colors;
	}
}
