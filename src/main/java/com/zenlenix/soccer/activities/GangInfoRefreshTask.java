/*
 * Runnable that repopulates the dialog's weapons, passing true to populateWeapons.
 */
package com.zenlenix.soccer.activities;

class GangInfoRefreshTask implements Runnable {
	final GangInfoDialog dialog;

	GangInfoRefreshTask(GangInfoDialog gid) {
		dialog = gid;
	}

	@Override
	public void run() {
		dialog.populateWeapons(true);
	}
}
