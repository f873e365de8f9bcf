/*
 * Drives EditActivity through App's helpers against the local filter server, from opening a
 * picture through frames, video unlocks, offline handling, leaving, interstitial pacing and the
 * loader's bound. Each test builds a fresh editor from a small two-colour JPEG and waits for
 * server answers with App.waitFor.
 */
package com.zaltelin.makemebeauty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import imaging.BitmapLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

	/**
	 * Far apart in red and blue, so blends and frame results are easy to tell from the original.
	 */
	static final int PINK = Color.rgb(220, 120, 140), TEAL = Color.rgb(40, 150, 140);

	@Test
	public void opensOnPictureWithFrameStrip() throws Exception {
		// A 90x60 source tagged with EXIF orientation 8, which the editor must honour by swapping
		// its sides.
		EditActivity editor = App.editor(App.picture("a.jpg", 90, 60, PINK, TEAL, 8));
		assertEquals(60, editor.originalBitmap.getWidth()); // turned by 270 degrees
		assertEquals(90, editor.originalBitmap.getHeight());
		assertSame(editor.originalBitmap, ((BitmapDrawable) editor.editedImage.getDrawable()).getBitmap());
		assertEquals(View.GONE, editor.internetText.getVisibility());
		assertEquals(12, editor.frameImages.length);
		// The last thumbnail's spinner hiding is taken as the end of thumbnail loading.
		App.waitFor(() -> editor.frameProgress[11].getVisibility() == View.GONE);
		assertNotNull(editor.frameImages[11].getDrawable());
		// Frames 5 and 10 start locked and 4 does not, as in the default lock rule MainScreenTest
		// checks.
		assertEquals(View.VISIBLE, editor.lockIcons[5].getVisibility());
		assertEquals(View.VISIBLE, editor.lockIcons[10].getVisibility());
		assertEquals(View.GONE, editor.lockIcons[4].getVisibility());
	}

	@Test
	public void frameResultShowsAndIsKept() throws Exception {
		EditActivity editor = App.editor(App.picture("a.jpg", 90, 60, PINK, TEAL, 1));
		editor.frameImages[0].performClick();
		assertTrue(editor.nativeDialog.isShowing());
		App.waitFor(() -> editor.frameBitmaps[0] != null);
		assertFalse(editor.nativeDialog.isShowing());
		assertEquals(View.VISIBLE, editor.saveButton.getVisibility());
		assertEquals(View.VISIBLE, editor.alphaSeekBar.getVisibility());
		Bitmap first = editor.editedBitmap;
		// At full opacity the edited picture must equal exactly what the server serves at the
		// result address.
		try (InputStream served = new URL(editor.settings.getResultUrl()).openStream()) {
			assertTrue(first.sameAs(BitmapFactory.decodeStream(served)));
		}
		// (45, 30) is the disc's centre, which a frame result must change.
		assertNotEquals(editor.originalBitmap.getPixel(45, 30), first.getPixel(45, 30));

		App.applyFrame(editor, 1);
		String lastUpload = editor.settings.uploadResponse;
		assertFalse(first.sameAs(editor.editedBitmap));
		editor.frameImages[0].performClick();
		// A frame tapped again reuses its kept bitmap object, and the unchanged upload answer
		// shows no new upload was made.
		assertSame(first, editor.editedBitmap);
		assertEquals(lastUpload, editor.settings.uploadResponse);
	}

	@Test
	public void blendBarMixesResultWithOriginal() throws Exception {
		EditActivity editor = App.editor(App.picture("a.jpg", 90, 60, PINK, TEAL, 1));
		App.applyFrame(editor, 3);
		// (20, 30) lies in the left half outside the disc, so both pixels are plain colours.
		int result = editor.frameBitmaps[3].getPixel(20, 30);
		int original = editor.originalBitmap.getPixel(20, 30);
		editor.alphaSeekBar.setProgress(0);
		assertEquals(original, editor.editedBitmap.getPixel(20, 30));
		editor.alphaSeekBar.setProgress(50);
		int half = editor.editedBitmap.getPixel(20, 30);
		// At 50 the alpha is 127, so each channel sits near the average; a tolerance of 2 absorbs
		// rounding.
		assertEquals((Color.red(original) + Color.red(result)) / 2.0, Color.red(half), 2);
		assertEquals((Color.blue(original) + Color.blue(result)) / 2.0, Color.blue(half), 2);
		editor.alphaSeekBar.setProgress(100);
		assertEquals(result, editor.editedBitmap.getPixel(20, 30));
		assertSame(editor.editedBitmap, ((BitmapDrawable) editor.editedImage.getDrawable()).getBitmap());
	}

	@Test
	public void lockedFrameUnlocksOnlyAfterVideo() throws Exception {
		EditActivity editor = App.editor(App.picture("a.jpg", 90, 60, PINK, TEAL, 1));
		editor.frameImages[5].performClick();
		ShadowActivity.IntentForResult video = shadowOf(editor).getNextStartedActivityForResult();
		// A locked frame starts VideoScreen with request code 701 instead of uploading, and opens
		// no wait dialog.
		assertEquals(701, video.requestCode);
		assertNull(editor.nativeDialog);

		// the ad stand-in has no video: the screen says so and gives no RESULT_OK
		VideoScreen noVideo = Robolectric.buildActivity(VideoScreen.class, video.intent).setup().get();
		App.waitFor(noVideo::isFinishing);
		// Finishing without a video leaves RESULT_CANCELED, and passing it back keeps the lock.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(noVideo).getResultCode());
		shadowOf(editor).receiveResult(video.intent, shadowOf(noVideo).getResultCode(), null);
		assertEquals(View.VISIBLE, editor.lockIcons[5].getVisibility());

		VideoScreen watched = Robolectric.buildActivity(VideoScreen.class, video.intent).setup().get();
		// Calls the completion callback directly, as playback to the end would.
		watched.onVideoCompleted();
		shadowOf(editor).receiveResult(video.intent, shadowOf(watched).getResultCode(), null);
		assertEquals(View.GONE, editor.lockIcons[5].getVisibility());
		// A new MainScreen reads the saved states, so the unlock reached preferences.
		assertEquals("0", App.main().store.lockStates[5]);
	}

	@Test
	public void offlineShowsAndShakesNotice() throws Exception {
		EditActivity editor = App.editor(App.picture("a.jpg", 90, 60, PINK, TEAL, 1));
		App.applyFrame(editor, 0);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes isNetworkAvailable false from here on.
		shadowOf(network).setActiveNetworkInfo(null);

		editor.frameImages[1].performClick();
		assertEquals(View.VISIBLE, editor.internetText.getVisibility());
		assertSame(editor.shakeAnim, editor.internetText.getAnimation());
		assertNull(editor.frameBitmaps[1]);
		// Cleared so that its return after the save tap proves that tap shook the notice again
		// instead of opening the save dialog.
		editor.internetText.clearAnimation();
		editor.saveButton.performClick();
		assertNull(editor.saveDialog);
		assertSame(editor.shakeAnim, editor.internetText.getAnimation());

		EditActivity offline = Robolectric.buildActivity(EditActivity.class, editor.getIntent()).setup().get();
		assertEquals(View.VISIBLE, offline.internetText.getVisibility());
	}

	@Test
	public void onlyBackButtonLeaves() throws Exception {
		EditActivity editor = App.editor(App.picture("a.jpg", 90, 60, PINK, TEAL, 1));
		// The system back key is ignored; only the on-screen back button finishes.
		editor.onBackPressed();
		assertFalse(editor.isFinishing());
		editor.backButton.performClick();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void everyFourthStripTapAsksForInterstitial() throws Exception {
		EditActivity editor = App.editor(App.picture("a.jpg", 90, 60, PINK, TEAL, 1));
		// Zeroes the count and clears the log so only this test's taps and ad calls count.
		editor.settings.clickCount = 0;
		ShadowLog.clear();
		for (int tap = 1; tap <= 4; tap++) {
			assertEquals(0, ShadowLog.getLogsForTag("StartAppAd").size());
			// Each ACTION_UP on the strip is one tap; no ad call may appear before the fourth,
			// which passes clickLimit 3 and resets the count.
			editor.horizontalScroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		}
		assertTrue(ShadowLog.getLogsForTag("StartAppAd").get(0).msg.startsWith("showAd"));
		assertEquals(0, editor.settings.clickCount);
	}

	@Test
	public void loaderKeepsBoundAndTurnsUpright() throws Exception {
		File wide = App.picture("wide.jpg", 400, 100, PINK, TEAL, 6);
		// 400x100 with EXIF 6 and bound 150: sampled to 200x50, scaled by 0.75 to 150x37.5, then
		// turned 90 degrees to about 37x150.
		Bitmap loaded = BitmapLoader.load(Uri.fromFile(wide), RuntimeEnvironment.getApplication().getContentResolver(), 150);
		assertEquals(150, loaded.getHeight());
		assertEquals(37, loaded.getWidth(), 1);
	}
}
