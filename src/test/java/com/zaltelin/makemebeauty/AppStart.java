/*
 * Renders the manifest's launcher activity once under Robolectric and saves its window as a PNG
 * for viewing by eye. main starts the server, runs this class through JUnitCore, prints failure
 * traces and exits the JVM whether or not other threads still run.
 */
package com.zaltelin.makemebeauty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import filterserver.FilterServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the host would: the filter server stand-in, then the manifest's launcher
 * activity in Robolectric, whose window is written to target/screenshots/start.png. No test: it
 * asserts nothing, and Surefire does not pick it up (mvn -q test-compile exec:exec@start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	public static void main(String[] args) throws Exception {
		// Unlike App.startServer, a busy port is not caught here and ends the run.
		FilterServer.start(FilterServer.DEFAULT_PORT);
		for (Failure failure : new JUnitCore().run(AppStart.class).getFailures())
			System.err.println(failure.getTrace());
		System.exit(0);
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Resolves the launcher from the manifest, so the capture follows whichever activity it
		// marks.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs pending main-thread work so layout and posted updates are done before drawing.
		shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screenshot));
		File file = new File("target/screenshots/start.png").getAbsoluteFile();
		// Creates the folder if needed; an existing screenshot is overwritten.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}
}
