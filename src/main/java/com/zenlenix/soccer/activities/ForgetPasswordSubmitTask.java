package com.zenlenix.soccer.activities;

/**
 * Runnable that calls showSendingMessage on the ForgetPassword screen.
 */
class ForgetPasswordSubmitTask implements Runnable {
	final ForgetPassword password;

	ForgetPasswordSubmitTask(ForgetPassword p) {
		password = p;
	}

	@Override
	public void run() {
		password.showSendingMessage();
	}
}
