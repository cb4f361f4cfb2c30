package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures no larger than they are needed, so big photos do not exhaust memory.
 */
public class ImageCacheUtil {

	/**
	 * The picture from uri, else from data, else from the file at path, with its longer side at
	 * most maxSize px (proportions kept). Smaller pictures are enlarged to maxSize only when upscale
	 * is set. Null when nothing could be decoded.
	 */
	public static Bitmap getResizedBitmap(Uri uri, byte[] data, Context context, String path, int maxSize, boolean upscale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(uri, data, context, path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		while (side / (options.inSampleSize * 2) >= maxSize) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = decode(uri, data, context, path, options);
		if (bitmap == null) {
			return null;
		}
		float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1 || (upscale && scale > 1)) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	private static Bitmap decode(Uri uri, byte[] data, Context context, String path, BitmapFactory.Options options) {
		if (uri != null) {
			try {
				InputStream in = context.getContentResolver().openInputStream(uri);
				try {
					return BitmapFactory.decodeStream(in, null, options);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				return null;
			}
		}
		if (data != null) {
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		return BitmapFactory.decodeFile(path, options);
	}
}
