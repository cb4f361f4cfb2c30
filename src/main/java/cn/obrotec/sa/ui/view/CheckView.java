package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Picture check code: the digits drawn at random heights and angles over random lines and dots,
 * which change at each redraw.
 */
public class CheckView extends View implements CheckAction {
	private int[] checkNum;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Random random = new Random();

	public CheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCheckNum(int[] checkNum) {
		this.checkNum = checkNum;
	}

	@Override
	public void invaliChenkNum() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(Color.rgb(235, 235, 235));
		if (checkNum == null || w == 0 || h == 0) {
			return;
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < 4; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h), paint);
		}
		for (int i = 0; i < 60; i++) {
			paint.setColor(randomColor());
			canvas.drawCircle(random.nextInt(w), random.nextInt(h), 1.5f, paint);
		}
		paint.setTextSize(h * 0.6f);
		paint.setFakeBoldText(true);
		float cell = (float) w / checkNum.length;
		for (int i = 0; i < checkNum.length; i++) {
			paint.setColor(randomColor());
			float x = cell * i + cell / 4;
			float y = h * 0.6f + random.nextInt((int) (h * 0.3f) + 1);
			canvas.save();
			canvas.rotate(random.nextInt(31) - 15, x, y);
			canvas.drawText(String.valueOf(checkNum[i]), x, y, paint);
			canvas.restore();
		}
	}

	private int randomColor() {
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
