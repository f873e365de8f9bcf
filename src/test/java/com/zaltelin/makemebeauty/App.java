/*
 * Shared steps the tests chain to reach the editor: start the local filter server, write a test
 * JPEG with a chosen EXIF orientation, open MainScreen, take the gallery route to the editor's
 * intent, and build the editor once it holds a token. waitFor is how tests let asynchronous HTTP
 * answers land, by stepping the main looper until a condition holds.
 */
package com.zaltelin.makemebeauty;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import filterserver.FilterServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app as a user would, from MainScreen, with the filter server stand-in running. */
final class App {

	private App() {
	}

	static void startServer() throws Exception {
		try {
			FilterServer.start(FilterServer.DEFAULT_PORT);
		} catch (BindException alreadyServing) {
			// started by an earlier test class, or by hand
		}
	}

	/** A JPEG of the given size in two colours (left and right halves) with a disc, and an EXIF orientation. */
	static File picture(String name, int width, int height, int left, int right, int exifOrientation) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(left);
		Paint paint = new Paint();
		paint.setColor(right);
		// The right half takes the second colour and a white disc of radius height/4 sits at the
		// centre, so halves and middle differ for pixel checks.
		canvas.drawRect(width / 2f, 0, width, height, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(width / 2f, height / 2f, height / 4f, paint);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		// The tag is written after the JPEG is saved, so pixels stay as drawn and only EXIF says
		// how to turn them.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
		exif.saveAttributes();
		return file;
	}

	static MainScreen main() {
		// Set before setup, which takes the screen through create, start and resume.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(MainScreen.class).setup().get();
	}

	/** The Gallery button, the dialog's Gallery source, and the picker's answer: the editor's intent. */
	static Intent pickFromGallery(MainScreen main, Uri picked) {
		main.galleryButton.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery_btn).performClick();
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		// Clears the started list so getNextStartedActivity below returns the editor's intent, not
		// the picker's.
		shadowOf(main).clearNextStartedActivities();
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
		return shadowOf(main).getNextStartedActivity();
	}

	static EditActivity editor(File picture) throws Exception {
		startServer();
		Intent intent = pickFromGallery(main(), Uri.fromFile(picture));
		EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
		// Waits until the editor's token field is filled from the server.
		waitFor(() -> !editor.token.isEmpty());
		return editor;
	}

	/** Taps frame i and waits for its result to show. */
	static void applyFrame(EditActivity editor, int i) {
		editor.frameImages[i].performClick();
		waitFor(() -> editor.frameBitmaps[i] != null);
	}

	/** Runs the main looper, with its clock, until the condition holds; fails after 20 s. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Advances the looper clock by 100 ms and runs what is due; the short real sleep gives
			// HTTP threads time to post their answers.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
