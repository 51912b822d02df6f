package com.zenlenix.soccer.activities;

/**
 * Loads the Godfather offers off the UI thread; they are shown only while the screen is not
 * exiting, paused or due for reload.
 */
class InitialLoadThread extends Thread {
	final Godfather godfather;

	InitialLoadThread(Godfather g) {
		godfather = g;
	}

	@Override
	public void run() {
		godfather.loadOffers();

		if (!godfather.exiting && !godfather.wasPaused && !godfather.needsReload)
			godfather.uiHandler.post(godfather.offerTask);
	}
}
