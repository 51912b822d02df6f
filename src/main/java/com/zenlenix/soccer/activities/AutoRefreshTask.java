package com.zenlenix.soccer.activities;

/**
 * Body of LeaderBoard's refresh thread: posts the countdown tick about once a second until the
 * thread is interrupted.
 */
class AutoRefreshTask implements Runnable {
	final LeaderBoard board;

	AutoRefreshTask(LeaderBoard board) {
		this.board = board;
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			board.countdownHandler.post(board.countdownRunnable);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
