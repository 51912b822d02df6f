// Stand-in for Unity Ads 1.x (com.unity3d.ads.android, never a Maven artifact): the members this app calls; no ad network, so no ad is ever ready.
package com.unity3d.ads.android;

import android.app.Activity;

public final class UnityAds {
    private UnityAds() {}
    public static void setTestMode(boolean testMode) {}
    public static void setDebugMode(boolean debugMode) {}
    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {}
    public static void setListener(IUnityAdsListener listener) {}
    public static boolean canShow() { return false; }
    public static boolean canShowAds() { return false; }
    public static boolean show() { return false; }
    public static void changeActivity(Activity activity) {}
}
