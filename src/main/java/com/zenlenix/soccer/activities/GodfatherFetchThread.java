package com.zenlenix.soccer.activities;

/**
 * Calls changeGangName with the text and 9 off the UI thread. It posts timeTask only when not
 * exiting, paused or reloading.
 */
class GodfatherFetchThread extends Thread {
	final Godfather godfather;
	private final String key;

	GodfatherFetchThread(Godfather g, String text) {
		godfather = g;
		key = text;
	}

	@Override
	public void run() {
		godfather.changeGangName(key, 9);

		if (!godfather.exiting && !godfather.wasPaused && !godfather.needsReload)
			godfather.delayedHandler.post(godfather.timeTask);
	}
}
