// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no registry
// here serves: a small replacement holding only what the report screens call.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A view that keeps the data, description and legend it is given and draws them plainly: the
 * legend right of the chart, the description at the bottom right, and the no-data text while
 * there is nothing to show. Sizes are in dp.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
	protected T data;
	protected final Legend legend = new Legend();
	protected ValueFormatter valueFormatter;
	protected boolean drawYValues = true;
	protected Typeface valueTypeface;
	protected float valueTextSize = 9f;
	/** How far the animation has got in x and y, from 0 to 1. */
	protected float phaseX = 1f;
	protected float phaseY = 1f;
	protected final float density;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String description = "";
	private float descriptionTextSize = 9f;
	private String noDataText = "";

	public Chart(Context context) {
		this(context, null);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	public T getData() {
		return data;
	}

	/**
	 * Takes the data and refills the legend from it; call invalidate() to redraw.
	 */
	public void setData(T data) {
		this.data = data;
		fillLegend();
	}

	public Legend getLegend() {
		return legend;
	}

	public void setValueFormatter(ValueFormatter valueFormatter) {
		this.valueFormatter = valueFormatter;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDescriptionTextSize(float size) {
		this.descriptionTextSize = size;
	}

	public void setNoDataText(String noDataText) {
		this.noDataText = noDataText;
	}

	public boolean isDrawYValuesEnabled() {
		return drawYValues;
	}

	/**
	 * Whether each value is written on the chart.
	 */
	public void setDrawYValues(boolean enabled) {
		this.drawYValues = enabled;
	}

	public void setValueTypeface(Typeface typeface) {
		this.valueTypeface = typeface;
	}

	public void setValueTextSize(float size) {
		this.valueTextSize = size;
	}

	public void animateX(int durationMillis) {
		runAnimation(true, durationMillis);
	}

	public void animateY(int durationMillis) {
		runAnimation(false, durationMillis);
	}

	public void animateXY(int xDurationMillis, int yDurationMillis) {
		runAnimation(true, xDurationMillis);
		runAnimation(false, yDurationMillis);
	}

	/**
	 * Saves what the chart shows as title.png in the folder pathOnSD of the external storage.
	 * Returns false when the chart has no size yet or the file can't be written.
	 */
	public boolean saveToPath(String title, String pathOnSD) {
		if (getWidth() == 0 || getHeight() == 0) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		File dir = new File(Environment.getExternalStorageDirectory(), pathOnSD);
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, title + ".png"))) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF content = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		if (data == null || data.getDataSets().isEmpty()) {
			paint.setColor(Color.GRAY);
			paint.setTextSize(12 * density);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(noDataText, content.centerX(), content.centerY(), paint);
			return;
		}
		if (legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART) {
			content.right -= drawLegend(canvas, content);
		}
		if (description.length() > 0) {
			paint.setColor(Color.BLACK);
			paint.setTextSize(descriptionTextSize * density);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, content.right, content.bottom - paint.descent(), paint);
			content.bottom -= paint.getFontSpacing();
		}
		drawChart(canvas, content);
	}

	/** Draws the data inside content. */
	protected abstract void drawChart(Canvas canvas, RectF content);

	/** Fills the legend's labels and colours from the data. */
	protected abstract void fillLegend();

	protected String format(float value) {
		return valueFormatter != null ? valueFormatter.getFormattedValue(value) : String.valueOf(value);
	}

	protected void setValuePaint() {
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(valueTextSize * density);
		paint.setTypeface(valueTypeface);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Draws the legend down the right edge of content and returns the width it took.
	 */
	private float drawLegend(Canvas canvas, RectF content) {
		String[] labels = legend.getLabels();
		int[] colors = legend.getColors();
		paint.setTypeface(null);
		paint.setTextSize(9 * density);
		paint.setTextAlign(Paint.Align.LEFT);
		float box = paint.getTextSize();
		float space = legend.getXEntrySpace() * density;
		float width = 0;
		for (String label : labels) {
			width = Math.max(width, paint.measureText(label == null ? "" : label));
		}
		width += box + 2 * space;
		float left = content.right - width + space;
		float y = content.top;
		for (int i = 0; i < labels.length; i++) {
			paint.setColor(colors.length == 0 ? Color.GRAY : colors[i % colors.length]);
			canvas.drawRect(left, y, left + box, y + box, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(labels[i] == null ? "" : labels[i], left + box + space / 2, y + box - paint.descent(), paint);
			y += box + legend.getYEntrySpace() * density;
		}
		return width;
	}

	private void runAnimation(final boolean x, int durationMillis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (x) {
					phaseX = (Float) animation.getAnimatedValue();
				} else {
					phaseY = (Float) animation.getAnimatedValue();
				}
				invalidate();
			}
		});
		animator.start();
	}
}
