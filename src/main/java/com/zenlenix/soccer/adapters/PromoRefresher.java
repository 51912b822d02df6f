/*
 * Runnable posted by PromoImageLoader that draws one queued image on the handler's thread.
 */
package com.zenlenix.soccer.adapters;

class PromoRefresher implements Runnable {

	final PromoListView owner;

	PromoRefresher(PromoListView o) {
		owner = o;
	}

	public void run() {
		owner.refreshNextImage();
	}
}
