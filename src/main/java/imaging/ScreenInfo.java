/*
 * Takes one snapshot of the display metrics at construction, and both queries read it, so later
 * changes to the window are not seen.
 */
package imaging;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

/** The screen and device that the editor runs on, as the upload reports them. */
public class ScreenInfo {

	private final DisplayMetrics metrics = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	/** True for screens of 1080 px or more on their shorter side. */
	public boolean isHighResolution() {
		// The shorter side keeps the answer the same in either orientation: 1080x1920 qualifies,
		// 720x1280 does not.
		return Math.min(metrics.widthPixels, metrics.heightPixels) >= 1080;
	}

	public String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE + "; "
				+ metrics.widthPixels + "x" + metrics.heightPixels + " px, " + metrics.densityDpi + " dpi";
	}
}
