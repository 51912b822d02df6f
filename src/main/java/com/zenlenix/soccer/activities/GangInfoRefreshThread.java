package com.zenlenix.soccer.activities;

/**
 * Runs loadWeapons off the UI thread and posts weaponsRunnable only while not finishing.
 */
class GangInfoRefreshThread extends Thread {
	final GangInfoDialog dialog;

	GangInfoRefreshThread(GangInfoDialog gid) {
		dialog = gid;
	}

	@Override
	public void run() {
		dialog.loadWeapons();

		if (!dialog.finishing)
			dialog.mainHandler.post(dialog.weaponsRunnable);
	}
}
