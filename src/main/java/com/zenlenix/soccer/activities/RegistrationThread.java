package com.zenlenix.soccer.activities;

/**
 * Sends the registration off the UI thread: shows the "registering" text first, then posts the
 * result handling unless the screen is exiting.
 */
class RegistrationThread extends Thread {
	final Registration registration;
	private final String excode;

	RegistrationThread(Registration registration, String excode) {
		this.registration = registration;
		this.excode = excode;
	}

	@Override
	public void run() {
		registration.registrationHandler.post(registration.progressRunnable);
		registration.registerUser(excode);
		if (!registration.exitRequested) {
			registration.registrationHandler.post(registration.updateRunnable);
		}
	}
}
