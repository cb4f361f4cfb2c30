// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no registry
// here serves: a small replacement holding only what the report screens call.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.XLabels;

import java.util.ArrayList;
import java.util.List;

/**
 * Grouped bars: one group per x label, one bar per data set in each group, heights scaled to the
 * largest value. Its bars are not dragged or zoomed.
 */
public class BarChart extends Chart<BarData> {
	private final XLabels xLabels = new XLabels();
	private boolean drawVerticalGrid = true;
	private boolean drawGridBackground = true;
	private boolean drawBarShadow;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XLabels getXLabels() {
		return xLabels;
	}

	public void setDrawVerticalGrid(boolean enabled) {
		this.drawVerticalGrid = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		this.drawGridBackground = enabled;
	}

	/**
	 * Whether a grey full-height shadow stands behind each bar.
	 */
	public void setDrawBarShadow(boolean enabled) {
		this.drawBarShadow = enabled;
	}

	/** Accepted for callers; this chart neither drags nor zooms. */
	public void setDragEnabled(boolean enabled) {
	}

	/** Accepted for callers; this chart neither drags nor zooms. */
	public void setScaleEnabled(boolean enabled) {
	}

	/** Accepted for callers; this chart neither drags nor zooms. */
	public void setDoubleTapToZoomEnabled(boolean enabled) {
	}

	/**
	 * One legend entry per data set, or per stack label of a set that has them.
	 */
	@Override
	protected void fillLegend() {
		List<String> labels = new ArrayList<String>();
		List<Integer> colors = new ArrayList<Integer>();
		for (BarDataSet set : data.getDataSets()) {
			if (set.getStackLabels() != null) {
				for (int i = 0; i < set.getStackLabels().length; i++) {
					labels.add(set.getStackLabels()[i]);
					colors.add(set.getColor(i));
				}
			} else {
				labels.add(set.getLabel());
				colors.add(set.getColor(0));
			}
		}
		int[] colorArray = new int[colors.size()];
		for (int i = 0; i < colorArray.length; i++) {
			colorArray[i] = colors.get(i);
		}
		legend.setEntries(labels.toArray(new String[labels.size()]), colorArray);
	}

	@Override
	protected void drawChart(Canvas canvas, RectF content) {
		int groups = Math.max(1, data.getXVals().size());
		int sets = data.getDataSets().size();
		float groupWidth = content.width() / groups;
		setValuePaint();
		float labelHeight = paint.getFontSpacing();
		RectF plot = new RectF(content.left, content.top + labelHeight, content.right, content.bottom);
		boolean labelsOnTop = xLabels.getPosition() == XLabels.XLabelPosition.TOP;
		if (labelsOnTop) {
			plot.top += labelHeight;
		} else {
			plot.bottom -= labelHeight;
		}
		if (drawGridBackground) {
			paint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(plot, paint);
		}
		if (drawVerticalGrid) {
			paint.setColor(Color.LTGRAY);
			for (int g = 0; g <= groups; g++) {
				float x = plot.left + g * groupWidth;
				canvas.drawLine(x, plot.top, x, plot.bottom, paint);
			}
		}
		float max = data.getYMax() > 0 ? data.getYMax() : 1f;
		// Groups appear one after another as the x animation runs.
		int shownGroups = (int) Math.ceil(groups * phaseX);
		for (int s = 0; s < sets; s++) {
			BarDataSet set = data.getDataSetByIndex(s);
			float space = groupWidth * set.getBarSpacePercent() / 100f;
			float barWidth = (groupWidth - space) / sets;
			List<BarEntry> entries = set.getYVals();
			for (int i = 0; i < entries.size(); i++) {
				BarEntry e = entries.get(i);
				if (e.getXIndex() >= shownGroups) {
					continue;
				}
				float left = plot.left + e.getXIndex() * groupWidth + space / 2 + s * barWidth;
				float top = plot.bottom - plot.height() * e.getVal() / max * phaseY;
				if (drawBarShadow) {
					paint.setColor(Color.rgb(215, 215, 215));
					canvas.drawRect(left, plot.top, left + barWidth, plot.bottom, paint);
				}
				paint.setColor(set.getColor(i));
				canvas.drawRect(left, top, left + barWidth, plot.bottom, paint);
				if (drawYValues) {
					setValuePaint();
					canvas.drawText(format(e.getVal()), left + barWidth / 2, top - paint.descent(), paint);
				}
			}
		}
		setValuePaint();
		paint.setColor(Color.BLACK);
		paint.setTextAlign(xLabels.isCenterXLabelText() ? Paint.Align.CENTER : Paint.Align.LEFT);
		float y = labelsOnTop ? content.top + labelHeight - paint.descent() : content.bottom - paint.descent();
		for (int g = 0; g < data.getXVals().size(); g++) {
			float x = plot.left + g * groupWidth + (xLabels.isCenterXLabelText() ? groupWidth / 2 : 0);
			canvas.drawText(data.getXVals().get(g), x, y, paint);
		}
	}
}
