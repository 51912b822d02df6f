/*
 * Connects an activity to the Unity Ads SDK. In debug builds it turns on test and debug modes,
 * then initialises the SDK with itself as the listener. Callers check isAdReady or call
 * showAdIfReady. The SDK callbacks show debug-only toasts and clear the busy state of the
 * InAppProducts screen given to setCallbackActivity. After a video watched to the end, they reload
 * respect points on a worker thread and then display the new total.
 */
package com.zenlenix.soccer.lite;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.geniteam.roleplayinggame.utils.GameState;

import com.zenlenix.soccer.activities.InAppProducts;
import com.zenlenix.soccer.support.Globals;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityAdsHelper implements IUnityAdsListener {

	/**
	 * Game id passed to UnityAds.init.
	 */
	private String placementId = "YOUR_UNITY_GAME_ID";
	private boolean adsReady = false;
	Context context;

	/**
	 * ctx must be an Activity, because initUnityAds casts it. Any exception during setup is caught
	 * here, so construction never throws.
	 */
	public UnityAdsHelper(Context ctx) {
		try {
			if (Globals.buildState == Globals.debugState) {
				UnityAds.setTestMode(true);
				UnityAds.setDebugMode(true);
			}
			context = ctx;
			setup();
		} catch (Exception e) {

		}

	}

	/**
	 * Does nothing outside debug builds, so the callbacks can call it unconditionally.
	 */
	private void showDebugToast(Context context, String message, int duration) {
		if (Globals.buildState == Globals.debugState) {
			Toast toast = Toast.makeText(context, message, duration);
			toast.show();
		}
	}

	private void setup() {
		initUnityAds();
	}

	private void initUnityAds() {
		UnityAds.init((Activity) context, placementId, this);
		UnityAds.setListener(this);

	}

	public void showAdIfReady() {
		try {
			// Shows an ad only when both SDK checks pass; otherwise the call does nothing and
			// tells the caller nothing.
			if (UnityAds.canShow() && UnityAds.canShowAds()) {
				UnityAds.show();

			}
		} catch (Exception e) {

		}
	}

	/**
	 * The callbacks cast this to InAppProducts; another type only makes the cast throw inside
	 * their catch blocks.
	 */
	Context callbackActivity;

	public void setCallbackActivity(Context callbackAct) {
		this.callbackActivity = callbackAct;
	}

	/**
	 * Checks only canShow, while showAdIfReady also requires canShowAds, so true here does not
	 * guarantee that an ad will appear.
	 */
	public boolean isAdReady() {
		if (UnityAds.canShow()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onFetchCompleted() {
		if (Globals.buildState == Globals.debugState) {
			showDebugToast(context, "onFetchCompleted", Toast.LENGTH_SHORT);
		}

		try {
			if (callbackActivity != null)
				((InAppProducts) callbackActivity).setBusy(false);
		} catch (Exception e) {

		}
	}

	@Override
	public void onFetchFailed() {
		showDebugToast(context, "onFetchFailed", Toast.LENGTH_SHORT);

		try {
			if (callbackActivity != null)
				((InAppProducts) callbackActivity).setBusy(false);
		} catch (Exception e) {

		}
	}

	@Override
	public void onHide() {
		showDebugToast(context, "onHide", Toast.LENGTH_SHORT);

	}

	@Override
	public void onShow() {
		showDebugToast(context, "onShow", Toast.LENGTH_SHORT);

	}

	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {
		try {
			showDebugToast(context, "onVideoCompleted", Toast.LENGTH_SHORT);
			// A skipped video, or no callback screen set, earns nothing.
			if (skipped == false && callbackActivity != null) {
				// the watched video earns respect points: a new ad id, then updateRespectPoints off
				// the UI thread, then the new total on the screen
				final InAppProducts screen = (InAppProducts) callbackActivity;
				// billingTask and then loadRespectPoints run off the UI thread. The label update
				// is posted back through delayHandler and is dropped if the screen is finishing.
				new Thread() {
					public void run() {
						screen.billingTask.run();
						screen.loadRespectPoints();
						screen.delayHandler.post(new Runnable() {
							public void run() {
								if (screen.isFinishing()) {
									return;
								}
								((TextView) screen.findViewById(R.id.rp_value)).setText(String
										.valueOf(GameState.player.getRespectPoints()));
							}
						});
					}
				}.start();
				((InAppProducts) callbackActivity).refreshProductList();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onVideoStarted() {
		showDebugToast(context, "onVideoStarted", Toast.LENGTH_SHORT);

	}

}
