package com.zenlenix.soccer.activities;

/**
 * Body of the invitations screen's refresh thread: posts the per-second tick until the thread is
 * interrupted (stopRefreshThread).
 */
class RefreshLoopThread implements Runnable {
	final Invitations invitations;

	RefreshLoopThread(Invitations owner) {
		invitations = owner;
	}

	@Override
	public void run() {
		// Restoring the interrupt flag after sleep is what ends the loop.
		while (!Thread.currentThread().isInterrupted()) {
			invitations.secondaryHandler.post(invitations.timerTask);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
