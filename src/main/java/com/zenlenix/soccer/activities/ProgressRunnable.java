package com.zenlenix.soccer.activities;

/**
 * Shows the "registering" message and hides the Next button while the request runs.
 */
class ProgressRunnable implements Runnable {
	final Registration registration;

	ProgressRunnable(Registration registration) {
		this.registration = registration;
	}

	@Override
	public void run() {
		registration.showRegisteringMessage();
	}
}
