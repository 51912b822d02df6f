package com.zenlenix.soccer.activities;

/**
 * Shows the leaderboard rows once a fetch has finished; posted on the UI thread.
 */
class RefreshUiRunnable implements Runnable {
	final LeaderBoard board;

	RefreshUiRunnable(LeaderBoard board) {
		this.board = board;
	}

	@Override
	public void run() {
		board.populateList();
	}
}
