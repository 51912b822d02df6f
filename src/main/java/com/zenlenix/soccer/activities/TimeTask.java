package com.zenlenix.soccer.activities;

/**
 * Shows the outcome of an offer, a gang name or a friend code change after its request returned.
 */
class TimeTask implements Runnable {
	final Godfather godfather;

	TimeTask(Godfather g) {
		godfather = g;
	}

	@Override
	public void run() {
		godfather.showAvailResult();
	}
}
