/*
 * Opens the URI three times: a bounds-only decode, a sampled decode, and an EXIF read. The sample
 * keeps the decode at least bound on its longest side; one matrix then scales it down exactly and
 * turns it, in a single copy.
 */
package imaging;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Loads the picture at a URI, turned upright by its EXIF orientation, with its longest side within a bound. */
public final class BitmapLoader {

	private BitmapLoader() {
	}

	/** The picture at uri, sampled down by halves and then scaled so its longest side is at most bound and turned upright; null when it can't be read. */
	public static Bitmap load(Uri uri, ContentResolver resolver, int bound) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(uri, resolver, options);
			options.inSampleSize = 1;
			// Halves only while the next halving still leaves the longest side at least bound: for
			// 400 px and bound 150, 400 / 4 = 100 stops it at sample 2.
			while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= bound)
				options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = decode(uri, resolver, options);
			// Never enlarges; a 200 px decode with bound 150 gets a scale of 0.75.
			float scale = Math.min(1f, bound / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			matrix.postRotate(rotation(uri, resolver));
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The clockwise turn, in degrees, that the picture's EXIF orientation asks for: 0, 90, 180 or 270. */
	private static int rotation(Uri uri, ContentResolver resolver) throws IOException {
		InputStream in = resolver.openInputStream(uri);
		try {
			// No tag counts as normal, and mirrored orientations fall to 0.
			switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} finally {
			in.close();
		}
	}

	private static Bitmap decode(Uri uri, ContentResolver resolver, BitmapFactory.Options options) throws IOException {
		InputStream in = resolver.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
