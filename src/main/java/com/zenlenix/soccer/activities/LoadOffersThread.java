package com.zenlenix.soccer.activities;

/**
 * Loads the store offers off the UI thread, then posts InApp_Run to show them unless the screen is
 * being left.
 */
class LoadOffersThread extends Thread {
	final GodfatherNew godfather;

	LoadOffersThread(GodfatherNew g) {
		godfather = g;
	}

	@Override
	public void run() {
		godfather.loadGodfatherOffers();
		if (!godfather.flagExit)
			godfather.handlerInAppReload.post(godfather.InApp_Run);
	}
}
