/*
 * Stand-in for Google Mobile Ads, which no registry here serves: the members this app calls and
 * nothing more. The view shows nothing and never loads an ad, so its listener never hears of one.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public BaseAdView(Context context) {
        super(context);
    }

    /**
     * Setting the unit id or the size a second time just overwrites it here, while Google Mobile
     * Ads throws IllegalStateException.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad network can be reached from the stand-in: the request is dropped. */
    public void loadAd(AdRequest request) {
    }

    /** Lets go of the listener, the only thing the stand-in holds for an ad. */
    public void destroy() {
        adListener = null;
    }
}
