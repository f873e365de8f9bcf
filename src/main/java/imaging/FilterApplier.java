/*
 * apply hands everything to the editor's dialog method; blend draws into a new bitmap and leaves
 * both inputs untouched.
 */
package imaging;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zaltelin.makemebeauty.EditActivity;

/** Starts the frame flow of the editor, and blends a frame result with the original picture. */
public final class FilterApplier {

	private FilterApplier() {
	}

	/** Applies the editor's selected frame: the wait dialog, then the upload and the polling. */
	public static void apply(EditActivity activity) {
		activity.showNativeDialog();
	}

	/**
	 * The original picture, stretched to the result's size, under the result drawn with progress
	 * percent opacity: 100 gives the result, 0 the original.
	 */
	public static Bitmap blend(Bitmap original, Bitmap result, int progress) {
		Bitmap blended = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(blended);
		// Filtering smooths the stretch, so an original of another size still lines up with the
		// result.
		canvas.drawBitmap(original, null, new Rect(0, 0, result.getWidth(), result.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
		Paint paint = new Paint();
		// Maps 0 to 100 onto 0 to 255 with integer division: 50 gives 127, 100 gives 255.
		paint.setAlpha(progress * 255 / 100);
		canvas.drawBitmap(result, 0, 0, paint);
		return blended;
	}
}
