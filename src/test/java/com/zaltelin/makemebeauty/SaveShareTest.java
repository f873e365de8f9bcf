/*
 * Robolectric tests, in native graphics mode so bitmaps carry real pixels, of saving an edited
 * picture and what follows it: the PNG on disk, the media-scan broadcast, the save dialog and its
 * buttons, and the grid of saved pictures. Every test starts from saved, which opens the editor on
 * a 90 by 60 picture built by App, applies one frame and presses save. The checks then read the
 * editor's fields, the intents and toasts the shadows record, and the decoded files.
 */
package com.zaltelin.makemebeauty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {

	/**
	 * Returns the editor just after save was pressed; frame picks the frame applied, and saved(0)
	 * writes the pixels of frameBitmaps[0], as the first test checks.
	 */
	static EditActivity saved(int frame) throws Exception {
		EditActivity editor = App.editor(App.picture("a.jpg", 90, 60, EditorTest.PINK, EditorTest.TEAL, 1));
		App.applyFrame(editor, frame);
		editor.saveButton.performClick();
		return editor;
	}

	static boolean samePixels(Bitmap a, Bitmap b) {
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				if (a.getPixel(x, y) != b.getPixel(x, y))
					return false;
		// The loop walks only a's size, so the sizes are compared last to catch a larger b; b must
		// be at least as large as a, since getPixel throws outside the bitmap.
		return a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight();
	}

	@Test
	public void saveWritesPngAndShowsIt() throws Exception {
		EditActivity editor = saved(0);
		File file = new File(editor.savedPath);
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Make me Beauty");
		assertEquals(folder, file.getParentFile());
		// Eight digits, an underscore and six digits; the grid test relies on these changing from
		// one second to the next.
		assertTrue(file.getName().matches("beauty_\\d{8}_\\d{6}\\.png"));
		assertTrue(samePixels(editor.frameBitmaps[0], BitmapFactory.decodeFile(editor.savedPath)));
		// The first broadcast asks the media scanner to index the new file, so gallery apps can
		// find it.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
		assertEquals(Uri.fromFile(file), scan.getData());
		assertTrue(editor.saveDialog.isShowing());
		// The spinner goes only once the preview is ready, so the image is checked after that, not
		// right after the click.
		App.waitFor(() -> editor.saveProgress.getVisibility() == View.GONE);
		assertNotNull(editor.saveImage.getDrawable());

		// a folder that can't be written: the spinner goes and the user is told
		editor.saveDialog.findViewById(R.id.close).performClick();
		// Removing the picture and its folder, then creating a plain file at the folder's path,
		// leaves nowhere to write; the && chain fails the assert if any step fails.
		assertTrue(file.delete() && folder.delete() && folder.createNewFile());
		editor.saveButton.performClick();
		assertEquals(View.GONE, editor.loadingBar.getVisibility());
		assertEquals("Unable to save", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.saveDialog.isShowing());
	}

	@Test
	public void saveDialogButtonsAct() throws Exception {
		EditActivity editor = saved(0);
		Uri picture = Uri.fromFile(new File(editor.savedPath));
		editor.saveDialog.findViewById(R.id.whatsapp).performClick();
		// WhatsApp is not installed yet, so the button opens its store page instead of sharing.
		assertEquals("market://details?id=com.whatsapp", shadowOf(editor).getNextStartedActivity().getData().toString());
		PackageInfo whatsapp = new PackageInfo();
		whatsapp.packageName = "com.whatsapp";
		shadowOf(editor.getPackageManager()).installPackage(whatsapp);
		editor.saveDialog.findViewById(R.id.whatsapp).performClick();
		// getNextStartedActivity removes the intent it returns, so each check reads what the
		// latest click started; here the intent for WhatsApp's contact picker sits under the
		// jump_to_chooser extra.
		Intent picker = shadowOf(editor).getNextStartedActivity().getParcelableExtra("jump_to_chooser");
		assertEquals("com.whatsapp.ContactPicker", picker.getComponent().getClassName());
		assertEquals(picture, picker.getParcelableExtra(Intent.EXTRA_STREAM));

		editor.saveDialog.findViewById(R.id.share).performClick();
		Intent share = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(picture, share.getParcelableExtra(Intent.EXTRA_STREAM));

		editor.saveDialog.findViewById(R.id.wallpaper).performClick();
		Application app = RuntimeEnvironment.getApplication();
		// The wallpaper is set in the background, so the test waits until the shadow holds a
		// system bitmap before comparing it with editedBitmap.
		App.waitFor(() -> shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
		assertTrue(samePixels(editor.editedBitmap, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)));

		editor.saveDialog.findViewById(R.id.rate).performClick();
		assertEquals(MainScreenTest.STORE, shadowOf(editor).getNextStartedActivity().getData().toString());

		editor.saveDialog.findViewById(R.id.close).performClick();
		assertFalse(editor.saveDialog.isShowing());
		assertFalse(editor.isFinishing());
		// Close leaves the editor running, so pressing save again reopens the dialog for the home
		// button, which also finishes the editor.
		editor.saveButton.performClick();
		editor.saveDialog.findViewById(R.id.home).performClick();
		assertFalse(editor.saveDialog.isShowing());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void gridListsSavedPicturesNewestFirst() throws Exception {
		EditActivity first = saved(0);
		Thread.sleep(1000); // names carry the second of the save
		EditActivity second = saved(1);
		assertFalse(samePixels(BitmapFactory.decodeFile(first.savedPath), BitmapFactory.decodeFile(second.savedPath)));

		MainScreen main = App.main();
		main.appFrames[2].performClick();
		DownloadGrid grid = Robolectric.buildActivity(DownloadGrid.class, shadowOf(main).getNextStartedActivity()).setup().get();
		GridView view = (GridView) grid.findViewById(R.id.grid);
		assertEquals(2, view.getAdapter().getCount());
		assertEquals(new File(second.savedPath), view.getAdapter().getItem(0));
		// Position 1 is the older file, since the newest comes first.
		view.performItemClick(null, 1, 1);
		Intent open = shadowOf(grid).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("image/*", open.getType());
		assertEquals(Uri.fromFile(new File(first.savedPath)), open.getData());
	}
}
