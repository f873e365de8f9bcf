/*
 * Checks MainScreen from the user's side: the start state and default lock states, the gallery and
 * camera routes into the editor with their extras, how document and media URIs become file paths,
 * the four tiles, the more-apps dialog and the exit dialog. Each test builds a fresh screen with
 * App.main and reads the intents Robolectric recorded.
 */
package com.zaltelin.makemebeauty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

	/**
	 * Store page opened by the rate tile and by the exit dialog's rate button.
	 */
	static final String STORE = "market://details?id=com.zaltelin.makemebeauty";

	@Test
	public void startShowsScreenAndKeepsLockStates() {
		MainScreen main = App.main();
		assertEquals(View.VISIBLE, main.mainImage.getVisibility());
		assertEquals("Gallery", main.galleryText.getText().toString());
		assertEquals("More Apps", main.appTexts[3].getText().toString());
		assertEquals(View.GONE, main.adContainer.getVisibility()); // no banner from the ad stand-in
		String[] states = main.store.lockStates;
		assertEquals(150, states.length);
		for (int i = 0; i < states.length; i++) {
			// Default rule: every index above 51 is locked, and from 5 to 50 every fifth; so 5 and
			// 50 are locked, 4 and 51 are not.
			boolean locked = i > 51 || i >= 5 && i <= 50 && i % 5 == 0;
			assertEquals("state " + i, locked ? "1" : "0", states[i]);
		}

		// Unlocking index 5 and saving in Arrays.toString form must come back unchanged in a new
		// screen, so saved states win over the defaults.
		states[5] = "0";
		SettingsStore.saveLockStates(Arrays.toString(states));
		assertArrayEquals(states, App.main().store.lockStates);
	}

	@Test
	public void galleryPickOpensEditorWithOrientation() throws Exception {
		MainScreen main = App.main();
		// EXIF 6 asks for a 90 degree turn, which the gallery route must pass on as orientation
		// 90.
		File picture = App.picture("turned.jpg", 60, 40, Color.RED, Color.BLUE, 6);
		main.galleryButton.performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		assertEquals("Choose a Picture", ((TextView) choose.findViewById(R.id.title)).getText().toString());
		choose.findViewById(R.id.gallery_btn).performClick();
		assertFalse(choose.isShowing());
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());

		// A file URI answer yields both the URI string and the plain path in the editor's extras.
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent editor = shadowOf(main).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(Uri.fromFile(picture).toString(), editor.getStringExtra("imageUri"));
		assertEquals(picture.getPath(), editor.getStringExtra("path"));
		assertEquals(90, editor.getIntExtra("orientation", -1));
	}

	@Test
	public void cameraButtonTakesPhotoIntoEditor() {
		MainScreen main = App.main();
		main.cameraButton.performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		// Close dismisses the chooser; the camera route then needs a second tap.
		choose.findViewById(R.id.close).performClick();
		assertFalse(choose.isShowing());

		main.cameraButton.performClick();
		choose.findViewById(R.id.camera_btn).performClick();
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output URI lies under the media store's external images collection.
		assertTrue(output.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

		// The camera answer carries no data, so the editor gets the output URI chosen beforehand.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Intent editor = shadowOf(main).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(output.toString(), editor.getStringExtra("imageUri"));
	}

	@Test
	public void documentUrisResolveToPaths() throws Exception {
		MainScreen main = App.main();
		// Registers both authorities as document providers, so platform checks on document URIs
		// treat them as such.
		for (String authority : new String[] { "com.android.externalstorage.documents", "com.android.providers.downloads.documents" }) {
			ResolveInfo provider = new ResolveInfo();
			provider.providerInfo = new ProviderInfo();
			provider.providerInfo.authority = authority;
			shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
		}
		// Placed under external storage's DCIM, where the id primary:DCIM/doc.jpg points.
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dcim.mkdirs();
		File picture = new File(dcim, "doc.jpg");
		Files.copy(App.picture("doc.jpg", 60, 40, Color.RED, Color.BLUE, 3).toPath(), picture.toPath());

		Intent editor = App.pickFromGallery(main, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:DCIM/doc.jpg"));
		assertEquals(picture.getPath(), new File(editor.getStringExtra("path")).getPath());
		// EXIF 3 is a 180 degree turn.
		assertEquals(180, editor.getIntExtra("orientation", -1));

		// a newer downloads id that holds the path
		Intent download = App.pickFromGallery(main, DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "raw:" + picture.getPath()));
		// A raw: id carries the full path after its prefix.
		assertEquals(picture.getPath(), download.getStringExtra("path"));
		assertEquals(180, download.getIntExtra("orientation", -1));

		// a media store that refuses the query: no path, and still the editor
		Robolectric.buildContentProvider(RefusingProvider.class).create("media");
		// Both this media URI and the msf: downloads id need a query; refused, the path extra is
		// absent yet the editor still starts.
		assertNull(App.pickFromGallery(main, Uri.parse("content://media/external/images/media/42")).getStringExtra("path"));
		assertNull(App.pickFromGallery(main, DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:42")).getStringExtra("path"));
	}

	/** A provider without read permission for the app. */
	public static class RefusingProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Throws instead of returning a cursor, so the lookup fails outright.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { throw new SecurityException("Permission Denial"); }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void rateTileOpensStorePage() {
		MainScreen main = App.main();
		main.appFrames[0].performClick();
		// Activity checks are off by default, so the market link starts as is.
		assertEquals(STORE, shadowOf(main).getNextStartedActivity().getData().toString());

		// with no store app, the web page
		String web = "http://play.google.com/store/apps/details?id=com.zaltelin.makemebeauty";
		// With checks on, only intents with a registered resolver start; registering just the web
		// page makes the market link fail and the screen fall back to the web page.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
		main.appFrames[0].performClick();
		assertEquals(web, shadowOf(main).getNextStartedActivity().getData().toString());
	}

	@Test
	public void shareTileSharesStoreLink() {
		MainScreen main = App.main();
		main.appFrames[1].performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// The send intent is wrapped in a system chooser and read back from its extra.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Hey, Look at this:\n\nhttp://play.google.com/store/apps/details?id=com.zaltelin.makemebeauty",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void picturesTileOpensDownloadGrid() {
		MainScreen main = App.main();
		main.appFrames[2].performClick();
		assertEquals(DownloadGrid.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreAppsTileListsSixApps() {
		MainScreen main = App.main();
		main.appFrames[3].performClick();
		Dialog apps = ShadowDialog.getLatestDialog();
		assertTrue(apps.isShowing());
		// Labels may span two lines; index 5 is the sixth app.
		assertEquals("Horror Face\nMaker", main.appDialogLabels[5].getText().toString());
		assertNotNull(main.appDialogIcons[5].getDrawable());
		// The ad bar inside the dialog starts hidden.
		assertEquals(View.GONE, main.dialogAdBar.getVisibility());
		main.appLayouts[2].performClick();
		assertEquals("market://details?id=com.examplestudio.photoeffect3d", shadowOf(main).getNextStartedActivity().getData().toString());
		apps.findViewById(R.id.close).performClick();
		assertFalse(apps.isShowing());
	}

	@Test
	public void backAsksBeforeLeaving() {
		MainScreen main = App.main();
		main.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		// Later dismisses the dialog and keeps the screen.
		exit.findViewById(R.id.later).performClick();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());

		main.onBackPressed();
		// The second back press shows the same dialog object again.
		assertTrue(exit.isShowing());
		// Rate opens the store page; exit then finishes the screen.
		exit.findViewById(R.id.rate).performClick();
		assertEquals(STORE, shadowOf(main).getNextStartedActivity().getData().toString());
		exit.findViewById(R.id.exit).performClick();
		assertTrue(main.isFinishing());
	}
}
