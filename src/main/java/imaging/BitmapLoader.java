package imaging;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Loads the picture at a URI with its longest side within a bound. */
public final class BitmapLoader {

	private BitmapLoader() {
	}

	/** The picture at uri, sampled down by halves and then scaled so its longest side is at most bound; null when it can't be read. */
	public static Bitmap load(Uri uri, ContentResolver resolver, int bound) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(uri, resolver, options);
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= bound)
				options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = decode(uri, resolver, options);
			int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (longest <= bound)
				return bitmap;
			return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * bound / longest,
					bitmap.getHeight() * bound / longest, true);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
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
