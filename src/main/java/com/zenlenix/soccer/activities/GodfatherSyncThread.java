package com.zenlenix.soccer.activities;

/**
 * Calls changeFriendCode with the text and 173 off the UI thread. It posts timeTask only when not
 * exiting, paused or reloading.
 */
class GodfatherSyncThread extends Thread {
	final Godfather godfather;
	private final String key;

	GodfatherSyncThread(Godfather g, String text) {
		godfather = g;
		key = text;
	}

	@Override
	public void run() {
		godfather.changeFriendCode(key, 173);

		if (!godfather.exiting && !godfather.wasPaused && !godfather.needsReload)
			godfather.delayedHandler.post(godfather.timeTask);
	}
}
