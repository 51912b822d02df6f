package com.zenlenix.soccer.activities;

/**
 * Runnable that updates the time labels, then the stat texts.
 */
class GodfatherLoadTask implements Runnable {
	final Godfather godfather;

	GodfatherLoadTask(Godfather g) {
		godfather = g;
	}

	@Override
	public void run() {
		godfather.updateTimeLabels();
		godfather.updateStatTexts();
	}
}
