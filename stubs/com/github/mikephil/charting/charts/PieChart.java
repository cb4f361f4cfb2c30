// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no registry
// here serves: a small replacement holding only what the report screens call.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;

import java.util.List;

/**
 * A pie with one slice per entry, sized by its share of the sum, starting at the rotation angle
 * (degrees clockwise from 3 o'clock). A tap on a slice highlights it and tells the listener; a tap
 * elsewhere clears the highlight. Dragging turns the pie when rotation is enabled.
 */
public class PieChart extends Chart<PieData> {
	private int holeColor = Color.WHITE;
	private float holeRadiusPercent = 50f;
	private boolean drawHole = true;
	private boolean drawCenterText = true;
	private String centerText;
	private float centerTextSize = 12f;
	private Typeface centerTextTypeface;
	private boolean drawXValues = true;
	private boolean usePercentValues;
	private float rotationAngle = 270f;
	private boolean rotationEnabled = true;
	private OnChartValueSelectedListener selectionListener;
	private Entry highlighted;
	private final RectF circle = new RectF();
	private float touchStartAngle;
	private float touchStartX;
	private float touchStartY;
	private boolean rotating;

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHoleColor(int color) {
		this.holeColor = color;
	}

	/**
	 * The hole's radius in percent of the pie's radius.
	 */
	public void setHoleRadius(float percent) {
		this.holeRadiusPercent = percent;
	}

	public boolean isDrawHoleEnabled() {
		return drawHole;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		this.drawHole = enabled;
	}

	public boolean isDrawCenterTextEnabled() {
		return drawCenterText;
	}

	public void setDrawCenterText(boolean enabled) {
		this.drawCenterText = enabled;
	}

	public void setCenterText(String centerText) {
		this.centerText = centerText;
	}

	public void setCenterTextSize(float size) {
		this.centerTextSize = size;
	}

	public void setCenterTextTypeface(Typeface typeface) {
		this.centerTextTypeface = typeface;
	}

	public boolean isDrawXValuesEnabled() {
		return drawXValues;
	}

	/**
	 * Whether each slice also shows its x label.
	 */
	public void setDrawXValues(boolean enabled) {
		this.drawXValues = enabled;
	}

	public boolean isUsePercentValuesEnabled() {
		return usePercentValues;
	}

	/**
	 * Whether slices show their percent of the sum instead of their value.
	 */
	public void setUsePercentValues(boolean enabled) {
		this.usePercentValues = enabled;
	}

	public void setRotationAngle(float angle) {
		this.rotationAngle = angle;
	}

	public void setRotationEnabled(boolean enabled) {
		this.rotationEnabled = enabled;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		this.selectionListener = listener;
	}

	/**
	 * Highlights the first of the given entries; null or none clears the highlight.
	 */
	public void highlightValues(Entry[] entries) {
		highlighted = entries == null || entries.length == 0 ? null : entries[0];
		invalidate();
	}

	/**
	 * One legend entry per slice, labelled with its x label.
	 */
	@Override
	protected void fillLegend() {
		PieDataSet set = data.getDataSet();
		List<String> xVals = data.getXVals();
		int[] colors = new int[xVals.size()];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = set.getColor(i);
		}
		legend.setEntries(xVals.toArray(new String[xVals.size()]), colors);
	}

	@Override
	protected void drawChart(Canvas canvas, RectF content) {
		float radius = Math.min(content.width(), content.height()) / 2;
		circle.set(content.centerX() - radius, content.centerY() - radius, content.centerX() + radius,
				content.centerY() + radius);
		PieDataSet set = data.getDataSet();
		float sum = set.getYValueSum();
		float angle = rotationAngle;
		List<Entry> entries = set.getYVals();
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			float sweep = sum > 0 ? 360f * e.getVal() / sum * phaseX * phaseY : 0f;
			// The highlighted slice stands out from the pie by a tenth of the radius.
			float shift = e == highlighted ? radius / 10 : 0f;
			double mid = Math.toRadians(angle + sweep / 2);
			float dx = (float) Math.cos(mid) * shift;
			float dy = (float) Math.sin(mid) * shift;
			paint.setColor(set.getColor(i));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawArc(new RectF(circle.left + dx, circle.top + dy, circle.right + dx, circle.bottom + dy),
					angle + set.getSliceSpace() / 2, Math.max(0f, sweep - set.getSliceSpace()), true, paint);
			if (e.getVal() > 0 && (drawYValues || drawXValues)) {
				float r = drawHole ? radius * (1 + holeRadiusPercent / 100f) / 2 : radius * 0.65f;
				float x = content.centerX() + dx + (float) Math.cos(mid) * r;
				float y = content.centerY() + dy + (float) Math.sin(mid) * r;
				setValuePaint();
				paint.setColor(Color.WHITE);
				if (drawYValues) {
					String value = format(usePercentValues ? e.getVal() / sum * 100f : e.getVal());
					canvas.drawText(usePercentValues ? value + " %" : value, x, y, paint);
					y += paint.getFontSpacing();
				}
				if (drawXValues && e.getXIndex() < data.getXVals().size()) {
					canvas.drawText(data.getXVals().get(e.getXIndex()), x, y, paint);
				}
			}
			angle += sweep;
		}
		if (drawHole) {
			paint.setColor(holeColor);
			canvas.drawCircle(content.centerX(), content.centerY(), radius * holeRadiusPercent / 100f, paint);
		}
		if (drawCenterText && centerText != null) {
			paint.setColor(Color.BLACK);
			paint.setTextSize(centerTextSize * density);
			paint.setTypeface(centerTextTypeface);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(centerText, content.centerX(), content.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStartX = event.getX();
				touchStartY = event.getY();
				touchStartAngle = angleAt(event.getX(), event.getY()) - rotationAngle;
				rotating = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (rotationEnabled && (rotating || Math.hypot(event.getX() - touchStartX, event.getY() - touchStartY) > slop)) {
					rotating = true;
					rotationAngle = angleAt(event.getX(), event.getY()) - touchStartAngle;
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!rotating) {
					select(entryAt(event.getX(), event.getY()));
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	private void select(Entry entry) {
		// A second tap on the highlighted slice clears the highlight.
		highlighted = entry == highlighted ? null : entry;
		invalidate();
		if (selectionListener != null) {
			if (highlighted != null) {
				selectionListener.onValueSelected(highlighted, 0);
			} else {
				selectionListener.onNothingSelected();
			}
		}
	}

	/**
	 * The slice under x, y, or null for the hole and outside the pie.
	 */
	private Entry entryAt(float x, float y) {
		float distance = (float) Math.hypot(x - circle.centerX(), y - circle.centerY());
		float radius = circle.width() / 2;
		if (distance > radius || (drawHole && distance < radius * holeRadiusPercent / 100f)) {
			return null;
		}
		PieDataSet set = data.getDataSet();
		float sum = set.getYValueSum();
		float angle = ((angleAt(x, y) - rotationAngle) % 360f + 360f) % 360f;
		float start = 0;
		for (Entry e : set.getYVals()) {
			float sweep = sum > 0 ? 360f * e.getVal() / sum : 0f;
			if (angle >= start && angle < start + sweep) {
				return e;
			}
			start += sweep;
		}
		return null;
	}

	/** The angle of x, y around the pie's centre, in degrees clockwise from 3 o'clock. */
	private float angleAt(float x, float y) {
		return (float) Math.toDegrees(Math.atan2(y - circle.centerY(), x - circle.centerX()));
	}
}
