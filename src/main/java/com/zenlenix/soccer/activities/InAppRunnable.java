package com.zenlenix.soccer.activities;

/**
 * Shows the loaded store offers on the UI thread.
 */
class InAppRunnable implements Runnable {
	final GodfatherNew godfather;

	InAppRunnable(GodfatherNew g) {
		godfather = g;
	}

	@Override
	public void run() {
		godfather.showContent();
	}
}
