package com.zenlenix.soccer.activities;

/**
 * Runnable that hides the offer, then updates the stat texts.
 */
class GodfatherLoadTask implements Runnable {
	final Godfather godfather;

	GodfatherLoadTask(Godfather g) {
		godfather = g;
	}

	@Override
	public void run() {
		godfather.hideOffer();
		godfather.updateStatTexts();
	}
}
