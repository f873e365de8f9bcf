/* Stand-in for the StartApp ad SDK: an ad as its listeners see it. See StartAppSDK. */
package com.startapp.android.publish.adsCommon;

public class Ad {
}
