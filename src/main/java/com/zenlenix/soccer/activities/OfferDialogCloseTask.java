/*
 * Runnable started by hideWithAnimation that waits 350 ms, then closes the offer; an interrupt
 * during the wait skips closing.
 */
package com.zenlenix.soccer.activities;

class OfferDialogCloseTask implements Runnable {
	final OfferDialog owner;

	OfferDialogCloseTask(OfferDialog dialog) {
		owner = dialog;
	}

	@Override
	public void run() {
		try {
			// let the closing animation play first
			Thread.sleep(350);
			owner.closeOffer(false);
		} catch (InterruptedException e) {
		}
	}
}
