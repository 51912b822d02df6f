package com.zenlenix.soccer.activities;

/**
 * Shows the outcome of the join request on the UI thread.
 */
class JoinResultTask implements Runnable {
	final JoinArmy joinArmy;

	JoinResultTask(JoinArmy owner) {
		joinArmy = owner;
	}

	@Override
	public void run() {
		joinArmy.showJoinResult();
	}
}
