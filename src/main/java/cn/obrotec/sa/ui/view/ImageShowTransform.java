package cn.obrotec.sa.ui.view;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation for the full-screen picture: a picture wider than the screen is scaled
 * down to the screen width, keeping its proportions.
 */
public class ImageShowTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		if (source.getWidth() <= screenWidth) {
			return source;
		}
		Bitmap result = Bitmap.createScaledBitmap(source, screenWidth, source.getHeight() * screenWidth / source.getWidth(), true);
		if (result != source) {
			source.recycle();
		}
		return result;
	}

	@Override
	public String key() {
		return "image-show";
	}
}
