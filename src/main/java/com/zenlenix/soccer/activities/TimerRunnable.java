package com.zenlenix.soccer.activities;

/**
 * Per-second UI tick of the invitations screen: the countdown texts, then energy, health and
 * stamina.
 */
class TimerRunnable implements Runnable {
	final Invitations invitations;

	TimerRunnable(Invitations owner) {
		invitations = owner;
	}

	@Override
	public void run() {
		invitations.refreshTimers();
		invitations.refreshVitals();
	}
}
