package com.zenlenix.soccer.activities;

/**
 * Runnable that updates the time labels first, then the vitals.
 */
class GangFriendCodeRefreshTask implements Runnable {
	final GangFriendCodeDialog dialog;

	GangFriendCodeRefreshTask(GangFriendCodeDialog fcd) {
		dialog = fcd;
	}

	@Override
	public void run() {
		dialog.updateTimeLabels();
		dialog.refreshVitals();
	}
}
