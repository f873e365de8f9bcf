/*
 * Each constructor call starts a token request, and its answer lands in a static field shared by
 * all instances. ready reports the outcome to the listener set at that moment and drops it when
 * none is set.
 */
package imaging;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaltelin.makemebeauty.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Fetches a token from the filter server as soon as it is made; uploads and polls carry it. The
 * ready listener hears on the UI thread whether a token came.
 */
public class AdHelper {

	public interface ReadyListener {
		void onReady(boolean isReady);
	}

	/**
	 * Static, so the latest successful request wins for every caller of getToken.
	 */
	private static String token = "";

	private ReadyListener readyListener;

	public AdHelper() {
		new AsyncHttpClient().get(SettingsStore.getServerUrl() + "token", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				try {
					// A body that is not JSON or lacks a string token reports false and keeps the
					// old token.
					token = new JSONObject(SettingsStore.decode(body)).getString("token");
					ready(true);
				} catch (JSONException e) {
					ready(false);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				ready(false);
			}
		});
	}

	public void setReadyListener(ReadyListener readyListener) {
		this.readyListener = readyListener;
	}

	private void ready(boolean isReady) {
		if (readyListener != null)
			readyListener.onReady(isReady);
	}

	public static String getToken() {
		return token;
	}
}
