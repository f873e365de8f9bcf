/*
 * Holds one shared object for per-app state, plus static helpers for preferences, server addresses
 * and connectivity. context and serverUrl are static and stay null until init runs, so init comes
 * before any helper that uses them. Server answers are kept as raw JSON text and parsed afresh on
 * each read.
 */
package com.zaltelin.makemebeauty;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.startapp.android.publish.adsCommon.StartAppAd;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app-wide settings and state that the main screen and the editor share: screen size, frame
 * ids and their lock states, the filter server's address and its last answers, and the
 * interstitial ad.
 */
public class SettingsStore {

	/**
	 * Created when the class loads; getInstance always returns this same object.
	 */
	private static final SettingsStore instance = new SettingsStore();

	private static final String PREFERENCES = "settings", LOCK_STATES = "lock_states";

	private static Context context;
	private static String serverUrl;

	public int screenWidth, screenHeight, adHeight;

	/** "0" for an unlocked frame, "1" for a locked one, by the index of the frame in frameIds. */
	public String[] lockStates;
	public final List<Integer> frameIds = new ArrayList<Integer>();

	/** The filter server's answers to the last upload and the last poll, as JSON text. */
	public String uploadResponse = "", resultResponse = "";

	/** Counted taps in the editor; the interstitial shows on the tap that passes clickLimit. */
	public int clickCount = 0, clickLimit = 3;

	private StartAppAd interstitial;

	public static SettingsStore getInstance() {
		return instance;
	}

	/** Keeps the application context and reads the server address setting. */
	public void init(Context context) {
		SettingsStore.context = context;
		serverUrl = context.getString(R.string.server_url);
	}

	public static String getServerUrl() {
		return serverUrl;
	}

	/** The saved lock states in Arrays.toString form, or "" when none were saved. */
	public static String loadLockStates() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(LOCK_STATES, "");
	}

	public static void saveLockStates(String lockStates) {
		// apply updates the in-memory preferences at once and writes to disk in the background.
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(LOCK_STATES, lockStates).apply();
	}

	/** The thumbnail of a frame: the frame's effect on a small picture, served by the filter server. */
	public static String getFrameUrl(int frameId) {
		// Appended straight to serverUrl with no separator added; with id 7 the address ends in
		// frame?id=7.
		return serverUrl + "frame?id=" + frameId;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// No active network, or one not yet connected, counts as offline.
		return network != null && network.isConnected();
	}

	/** A text size in pixels, scaled from a 720 px wide design like the views. */
	public int textSize(int size) {
		// Integer arithmetic drops fractions: size 30 on a 1080 px wide screen gives 1080 * 30 /
		// 720 = 45.
		return screenWidth * size / 720;
	}

	public static String decode(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public String getRequestId() {
		return json(uploadResponse).optString("requestId");
	}

	public boolean isResultReady() {
		// A missing or non-boolean ready field reads as false.
		return json(resultResponse).optBoolean("ready");
	}

	public String getResultUrl() {
		return json(resultResponse).optString("url");
	}

	/** An answer that is not JSON reads as an empty object: no request id, not ready. */
	private static JSONObject json(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/** Loads an interstitial ad, to be shown by showAd. */
	public void loadAds() {
		interstitial = new StartAppAd(context);
		// Each call replaces the ad object, and interstitial is set nowhere else, so showAd always
		// works on the latest one.
		interstitial.loadAd();
	}

	/** Shows the interstitial loaded last; with loadNext, loads the next one. */
	public void showAd(Context context, boolean loadNext) {
		interstitial.showAd();
		// The next load starts only after the current ad is shown, so the ad being shown is never
		// the one just requested.
		if (loadNext)
			loadAds();
	}
}
