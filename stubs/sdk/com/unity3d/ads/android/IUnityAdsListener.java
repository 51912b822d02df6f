// Stand-in for Unity Ads 1.x (com.unity3d.ads.android, never a Maven artifact): the members this app calls; no ad network, so no ad is ever ready.
package com.unity3d.ads.android;

public interface IUnityAdsListener {
    void onHide();
    void onShow();
    void onVideoStarted();
    void onVideoCompleted(String rewardItemKey, boolean skipped);
    void onFetchCompleted();
    void onFetchFailed();
}
