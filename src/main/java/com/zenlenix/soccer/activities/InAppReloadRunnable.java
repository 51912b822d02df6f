package com.zenlenix.soccer.activities;

/**
 * The per-second tick of the store's top bar: timer labels, then the current vitals.
 */
class InAppReloadRunnable implements Runnable {
	final GodfatherNew godfather;

	InAppReloadRunnable(GodfatherNew g) {
		godfather = g;
	}

	@Override
	public void run() {
		godfather.updateTimers();
		godfather.updateVitals();
	}
}
