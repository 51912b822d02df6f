/*
 * Runnable that lets GangInfoDialog handle the reset result when posted.
 */
package com.zenlenix.soccer.activities;

class GangInfoUpdateTask implements Runnable {
	final GangInfoDialog dialog;

	GangInfoUpdateTask(GangInfoDialog gid) {
		dialog = gid;
	}

	@Override
	public void run() {
		dialog.handleResetResult();
	}
}
