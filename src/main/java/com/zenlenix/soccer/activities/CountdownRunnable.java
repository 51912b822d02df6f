package com.zenlenix.soccer.activities;

/**
 * The per-second tick of the top bar: timer labels first, then the current vitals.
 */
class CountdownRunnable implements Runnable {
	final LeaderBoard board;

	CountdownRunnable(LeaderBoard board) {
		this.board = board;
	}

	@Override
	public void run() {
		board.updateTimeLabels();
		board.updateEnergyHealthStamina();
	}
}
