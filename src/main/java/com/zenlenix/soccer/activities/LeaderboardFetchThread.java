package com.zenlenix.soccer.activities;

import com.geniteam.roleplayinggame.utils.Period;
import com.geniteam.roleplayinggame.utils.StatType;

/**
 * Fetches one leaderboard off the UI thread. The rows are shown only while the screen is neither
 * exiting, paused nor due to reload.
 */
class LeaderboardFetchThread extends Thread {
	final LeaderBoard board;
	private final Period period;
	private final StatType statType;

	LeaderboardFetchThread(LeaderBoard board, Period period, StatType statType) {
		this.board = board;
		this.period = period;
		this.statType = statType;
	}

	@Override
	public void run() {
		board.fetchLeaderboard(period, statType);
		if (!board.exitRequested && !board.wasPaused && !board.needsReload) {
			board.mainHandler.post(board.refreshRunnable);
		}
	}
}
