/*
 * Runnable that forwards each run to OfferController.tick, so it can be posted to a handler.
 */
package com.zenlenix.soccer.lite;

class OwnerRunnable implements Runnable {
	
	final OfferController owner;

	OwnerRunnable(OfferController o) {
		this.owner = o;
	}

	public void run() {
		owner.tick();
	}

}
