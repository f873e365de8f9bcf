/*
 * Stand-in for the StartApp ad SDK, which no registry here serves: the members this app calls.
 * Nothing is set up, since the stand-in reaches no ad network.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {

    private StartAppSDK() {
    }

    /**
     * The app id and returnAds are ignored here, while the StartApp SDK sets itself up with them.
     */
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
