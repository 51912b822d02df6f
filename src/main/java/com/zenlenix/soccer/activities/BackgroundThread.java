package com.zenlenix.soccer.activities;

/**
 * Reloads the store offers in the background and shows them again when they have arrived.
 */
class BackgroundThread extends Thread {
	final GodfatherNew godfather;

	BackgroundThread(GodfatherNew g) {
		godfather = g;
	}

	@Override
	public void run() {
		godfather.loadGodfatherOffers();
		if (!godfather.flagExit)
			godfather.handlerInAppReload.post(godfather.InApp_Run);
	}
}
