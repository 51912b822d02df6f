package com.zenlenix.soccer.activities;

/**
 * Shows the invitations after the first load; an empty list shows the "no invitations" line.
 */
class ReloadRunnable implements Runnable {
	final Invitations invitations;

	ReloadRunnable(Invitations owner) {
		invitations = owner;
	}

	@Override
	public void run() {
		invitations.showInvitations(true);
	}
}
