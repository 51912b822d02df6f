/*
 * Runs the blocking bundle-offer fetch on a worker thread, then posts the activity's
 * bundleOfferRunnable onto its handler.
 */
package com.zenlenix.soccer.lite;

import com.zenlenix.soccer.activities.RPGParentActivity;

class BundleOfferThread extends Thread {
	
	final BundleOfferFetcher owner;

	BundleOfferThread(BundleOfferFetcher o, boolean fromTimer) {
		this.owner = o;
		this.fromTimer = fromTimer;
	}

	private final boolean fromTimer;

	/**
	 * owner.context must be an RPGParentActivity, or the cast after the fetch throws.
	 */
	public void run() {
		owner.fetchPreferBundleOffer(fromTimer);
		((RPGParentActivity) owner.context).handler.post(((RPGParentActivity) owner.context).bundleOfferRunnable);

	}

}
