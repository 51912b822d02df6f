/*
 * Runnable that calls onRequestFinished on the ForgetPassword screen when posted to a handler.
 */
package com.zenlenix.soccer.activities;

class ForgetPasswordResetTask implements Runnable {
	final ForgetPassword password;

	ForgetPasswordResetTask(ForgetPassword p) {
		password = p;
	}

	@Override
	public void run() {
		password.onRequestFinished();
	}
}
