package com.zenlenix.soccer.activities;

/**
 * Closes the cross-promotion page, as its close button does.
 */
class CrossPromotionsCloseRunnable implements Runnable {
	final CrossPromotions promotions;

	CrossPromotionsCloseRunnable(CrossPromotions owner) {
		promotions = owner;
	}

	@Override
	public void run() {
		promotions.finish();
	}
}
