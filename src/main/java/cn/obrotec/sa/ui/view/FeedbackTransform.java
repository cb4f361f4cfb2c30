package cn.obrotec.sa.ui.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation for pictures in the feedback chat: scaled to at most a third of the
 * screen width and cut to a rounded bubble whose tip points left (service side) or right (user
 * side).
 */
public class FeedbackTransform implements Transformation {
	private boolean left;

	public FeedbackTransform(boolean left) {
		this.left = left;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		int max = Resources.getSystem().getDisplayMetrics().widthPixels / 3;
		Bitmap scaled = source;
		if (source.getWidth() > max) {
			scaled = Bitmap.createScaledBitmap(source, max, source.getHeight() * max / source.getWidth(), true);
			source.recycle();
		}
		int w = scaled.getWidth();
		int h = scaled.getHeight();
		float tip = Math.max(6, w / 12f);
		float radius = tip;
		Path path = new Path();
		if (left) {
			path.addRoundRect(new RectF(tip, 0, w, h), radius, radius, Path.Direction.CW);
			path.moveTo(tip, radius);
			path.lineTo(0, radius + tip / 2);
			path.lineTo(tip, radius + tip);
		} else {
			path.addRoundRect(new RectF(0, 0, w - tip, h), radius, radius, Path.Direction.CW);
			path.moveTo(w - tip, radius);
			path.lineTo(w, radius + tip / 2);
			path.lineTo(w - tip, radius + tip);
		}
		path.close();
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(scaled, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		new Canvas(result).drawPath(path, paint);
		scaled.recycle();
		return result;
	}

	@Override
	public String key() {
		return "feedback-" + (left ? "left" : "right");
	}
}
