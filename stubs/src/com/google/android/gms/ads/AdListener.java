/* Stand-in for Google Mobile Ads' listener: the app overrides onAdLoaded, which the stand-in never calls. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
