/*
 * Stand-in for the StartApp ad SDK's interstitial and rewarded video. It reaches no ad network:
 * every load fails, so nothing is ever shown and no video ever plays to its end.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {

    public enum AdMode { AUTOMATIC, REWARDED_VIDEO }

    private VideoListener videoListener;

    /**
     * The context is ignored here, while the StartApp SDK's ad uses it to load and show ads.
     */
    public StartAppAd(Context context) {
    }

    public void loadAd() {
        Log.i("StartAppAd", "no ad: the stand-in reaches no ad network");
    }

    /** The listener hears, later on the main thread as from a real load, that no ad came. */
    public void loadAd(AdMode mode, final AdEventListener listener) {
        Log.i("StartAppAd", "no " + mode + " ad: the stand-in reaches no ad network");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(StartAppAd.this);
            }
        });
    }

    /** Returns whether an ad was shown: never, since none was loaded. */
    public boolean showAd() {
        Log.i("StartAppAd", "showAd: no ad loaded");
        return false;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }
}
