package com.zenlenix.soccer.activities;

/**
 * Reloads the store offers in the background and shows them again when they have arrived: the same
 * work as LoadOffersThread.
 */
class BackgroundThread extends LoadOffersThread {
	BackgroundThread(GodfatherNew g) {
		super(g);
	}
}
