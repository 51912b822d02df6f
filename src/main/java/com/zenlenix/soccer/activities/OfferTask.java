package com.zenlenix.soccer.activities;

/**
 * Fills the Godfather screen once the first load of the offers has finished.
 */
class OfferTask implements Runnable {
	final Godfather godfather;

	OfferTask(Godfather g) {
		godfather = g;
	}

	@Override
	public void run() {
		godfather.populateOffers();
	}
}
