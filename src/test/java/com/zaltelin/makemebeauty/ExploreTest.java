package com.zaltelin.makemebeauty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.*;
import android.view.View;
import android.content.Intent;
import java.io.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreTest {
	static void shot(View v, String name) throws Exception {
		for (int i = 0; i < 10; i++) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(30); }
		Bitmap b = Bitmap.createBitmap(Math.max(1,v.getWidth()), Math.max(1,v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("/tmp/shots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
	}
	@Test
	public void explore() throws Exception {
		new File("/tmp/shots").mkdirs();
		MainScreen main = App.main();
		main.galleryButton.performClick();
		App.waitFor(() -> true);
		shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "choose");
		ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
		main.appFrames[3].performClick();
		App.waitFor(() -> true);
		shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "apps");
		main.onBackPressed();
		App.waitFor(() -> true);
		shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "exit");

		EditActivity editor = App.editor(App.picture("a.jpg", 300, 200, Color.RED, Color.BLUE, 6));
		System.out.println("orig " + editor.originalBitmap.getWidth() + "x" + editor.originalBitmap.getHeight());
		App.waitFor(() -> editor.frameProgress[0].getVisibility() == View.GONE && editor.frameProgress[11].getVisibility() == View.GONE);
		shot(editor.getWindow().getDecorView(), "editor");
		editor.frameImages[1].performClick();
		App.waitFor(() -> true);
		shot(editor.nativeDialog.getWindow().getDecorView(), "wait");
		App.waitFor(() -> editor.frameBitmaps[1] != null);
		App.waitFor(() -> true);
		shot(editor.getWindow().getDecorView(), "result");
		editor.alphaSeekBar.setProgress(50);
		App.waitFor(() -> true);
		shot(editor.getWindow().getDecorView(), "blend50");
		editor.saveButton.performClick();
		App.waitFor(() -> editor.saveProgress.getVisibility() == View.GONE);
		shot(editor.saveDialog.getWindow().getDecorView(), "save");
		System.out.println("saved " + editor.savedPath);
		Thread.sleep(1100);
		editor.frameImages[2].performClick();
		App.waitFor(() -> editor.frameBitmaps[2] != null);
		editor.saveButton.performClick();
		App.waitFor(() -> editor.saveProgress.getVisibility() == View.GONE);
		DownloadGrid grid = Robolectric.buildActivity(DownloadGrid.class).setup().get();
		App.waitFor(() -> true);
		Thread.sleep(500);
		App.waitFor(() -> true);
		shot(grid.getWindow().getDecorView(), "grid");
	}
}
