package com.zenlenix.soccer.activities;

/**
 * Body of the join-army screen's poll thread: posts the per-second tick until the thread is
 * interrupted (stopRefreshThread).
 */
class PollingTask implements Runnable {
	final JoinArmy joinArmy;

	PollingTask(JoinArmy owner) {
		joinArmy = owner;
	}

	@Override
	public void run() {
		// Restoring the interrupt flag after sleep is what ends the loop.
		while (!Thread.currentThread().isInterrupted()) {
			joinArmy.pollHandler.post(joinArmy.refreshTask);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
