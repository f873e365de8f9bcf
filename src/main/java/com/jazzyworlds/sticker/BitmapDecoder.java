/*
 * Decodes a file in two passes: a bounds-only read picks a power-of-two sample size, then the real
 * decode uses it, and a nonzero orientation adds one rotated copy.
 */
package com.jazzyworlds.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/** Decodes a picked picture from its file, sampled down and turned upright. */
public final class BitmapDecoder {

	/** The longest side a decoded picture keeps at most, before it is sampled down by halves. */
	static final int MAX_SIDE = 2048;

	private BitmapDecoder() {
	}

	/**
	 * The picture at path, halved until its longest side is at most MAX_SIDE, then turned by
	 * orientation degrees (0, 90, 180 or 270) clockwise.
	 */
	public static Bitmap decode(String path, int orientation) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample while the sampled longest side exceeds MAX_SIDE: a 5000 px side goes
		// 5000, 2500, 1250, so the sample ends at 4.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (orientation == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
