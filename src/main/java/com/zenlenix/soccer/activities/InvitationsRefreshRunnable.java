package com.zenlenix.soccer.activities;

/**
 * Shows the outcome of an accept/reject action and refreshes the list, on the UI thread.
 */
class InvitationsRefreshRunnable implements Runnable {
	final Invitations invitations;

	InvitationsRefreshRunnable(Invitations owner) {
		invitations = owner;
	}

	@Override
	public void run() {
		invitations.onActionResult();
	}
}
