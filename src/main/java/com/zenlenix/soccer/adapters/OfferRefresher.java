/*
 * Runnable posted by OfferImageLoader that draws one queued image on the handler's thread.
 */
package com.zenlenix.soccer.adapters;

class OfferRefresher implements Runnable {

	final OfferListView owner;

	OfferRefresher(OfferListView o) {
		owner = o;
	}
	public void run() {
		owner.refreshNextImage();
	}
}
