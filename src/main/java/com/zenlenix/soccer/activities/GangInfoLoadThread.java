/*
 * Loads properties off the UI thread, then posts propertiesRunnable to mainHandler unless the
 * dialog is finishing.
 */
package com.zenlenix.soccer.activities;

class GangInfoLoadThread extends Thread {
	final GangInfoDialog dialog;

	GangInfoLoadThread(GangInfoDialog gid) {
		dialog = gid;
	}

	@Override
	public void run() {
		dialog.loadProperties();

		if (!dialog.finishing)
			dialog.mainHandler.post(dialog.propertiesRunnable);
	}
}
