/*
 * Relays the ad library's loaded callback to a screen's handler as an empty AD_LOADED message, so
 * the screen acts on the handler's thread.
 */
package ads;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;

/**
 * Tells a screen that its banner has loaded: the handler gets message 123, which reveals the
 * banner's slot.
 */
public class BannerAdListener extends AdListener {

	public static final int AD_LOADED = 123;

	Context context;
	Handler handler;

	public BannerAdListener(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		handler.sendEmptyMessage(AD_LOADED);
	}
}
