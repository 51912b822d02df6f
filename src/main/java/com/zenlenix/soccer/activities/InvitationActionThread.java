package com.zenlenix.soccer.activities;

/**
 * Sends one accept/reject action off the UI thread (actionId 1 accept, 2 reject, 3 accept all,
 * 4 reject all), then posts its result to the UI thread.
 */
class InvitationActionThread extends Thread {
	final Invitations invitations;
	final long invitationId;
	final byte actionId;

	InvitationActionThread(Invitations owner, long invitationId, byte actionId) {
		invitations = owner;
		this.invitationId = invitationId;
		this.actionId = actionId;
	}

	@Override
	public void run() {
		invitations.submitInvitationAction(invitationId, actionId);
		// The progress dialog stays up until onActionResult, so the result is posted unless the
		// screen is being closed.
		if (!invitations.exiting) {
			invitations.listHandler.post(invitations.refreshTask);
		}
	}
}
