package com.zenlenix.soccer.activities;

/**
 * Loads the invitations off the UI thread; they are shown only when the screen is not exiting,
 * paused or stopped.
 */
class InvitationsLoadThread extends Thread {
	final Invitations invitations;

	InvitationsLoadThread(Invitations owner) {
		invitations = owner;
	}

	@Override
	public void run() {
		invitations.loadInvitations();
		if (!(invitations.exiting || invitations.paused || invitations.stopped)) {
			invitations.listHandler.post(invitations.reloadTask);
		}
	}
}
