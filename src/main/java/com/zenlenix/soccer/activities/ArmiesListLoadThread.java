package com.zenlenix.soccer.activities;

/**
 * Runs fetchArmies off the UI thread. It refreshes only when not exiting, paused or awaiting a
 * refresh.
 */
class ArmiesListLoadThread extends Thread {
	final ArmiesList list;

	ArmiesListLoadThread(ArmiesList owner) {
		list = owner;
	}

	@Override
	public void run() {
		list.fetchArmies();

		if (!list.exitRequested && !list.paused && !list.needsRefresh)
			list.refreshHandler.post(list.refreshRunnable);
	}
}
