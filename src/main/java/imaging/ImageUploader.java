/*
 * Both requests go through one shared asynchronous client and hand the server's raw answer to the
 * caller's handler, which parses it. upload sends a multipart form with token, app, frame, device
 * text and the picture; fetchResult polls by request id.
 */
package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaltelin.makemebeauty.SettingsStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Sends a picture to the filter server with a frame id, and asks for the processed result. */
public final class ImageUploader {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	private ImageUploader() {
	}

	/** Uploads the picture as PNG; the server answers with the id of the request. */
	public static void upload(Context context, Bitmap bitmap, String token, Uri imageUri, long appId, long frameId,
			String deviceInfo, AsyncHttpResponseHandler handler) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Lossless and held wholly in memory before sending; PNG ignores the quality value.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("app", String.valueOf(appId));
		params.put("frame", String.valueOf(frameId));
		params.put("device", deviceInfo);
		// The part's name is the last URI segment plus .png, so a segment photo.jpg gives
		// photo.jpg.png.
		params.put("image", new ByteArrayInputStream(png.toByteArray()), imageUri.getLastPathSegment() + ".png", "image/png");
		client.post(context, SettingsStore.getServerUrl() + "upload", params, handler);
	}

	/** Asks whether the request is done; the server answers with its state and, when ready, the result's URL. */
	public static void fetchResult(String token, long requestId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// Ids go as decimal text.
		params.put("requestId", String.valueOf(requestId));
		client.get(SettingsStore.getServerUrl() + "result", params, handler);
	}
}
