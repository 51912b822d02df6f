package com.zenlenix.soccer.activities;

/**
 * Sends the join request off the UI thread; the result is shown only when the screen is not
 * paused, due to refresh or exiting.
 */
class JoinThread extends Thread {
	final JoinArmy joinArmy;

	JoinThread(JoinArmy owner) {
		joinArmy = owner;
	}

	@Override
	public void run() {
		joinArmy.requestJoin();
		if (!(joinArmy.paused || joinArmy.refreshPending || joinArmy.exiting)) {
			joinArmy.joinHandler.post(joinArmy.joinResultTask);
		}
	}
}
