/*
 * Runnable that repopulates the dialog's properties, passing true to populateProperties.
 */
package com.zenlenix.soccer.activities;

class GangInfoReloadTask implements Runnable {
	final GangInfoDialog dialog;

	GangInfoReloadTask(GangInfoDialog gid) {
		dialog = gid;
	}

	@Override
	public void run() {
		dialog.populateProperties(true);
	}
}
