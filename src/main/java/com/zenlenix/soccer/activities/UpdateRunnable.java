package com.zenlenix.soccer.activities;

/**
 * Handles the registration reply on the UI thread once the request has returned.
 */
class UpdateRunnable implements Runnable {
	final Registration registration;

	UpdateRunnable(Registration registration) {
		this.registration = registration;
	}

	@Override
	public void run() {
		registration.handleRegistrationResult();
	}
}
