/*
 * Host fix, not app code. Robolectric 4.18.1's wallpaper shadow names this Android 16 class in its
 * methods, and the SDK 35 android-all jar lacks it, so WallpaperManager could not load at all in
 * the host (a known Robolectric regression on older runtime SDKs). This empty class lets the shadow
 * load; on SDK 35 nothing calls it.
 */
package android.app.wallpaper;

/**
 * Has no members and cannot be extended, so no test can come to depend on behaviour in it.
 */
public final class WallpaperDescription {
}
