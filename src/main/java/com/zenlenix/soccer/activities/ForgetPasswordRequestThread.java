/*
 * Runs the password reset request for the given code off the UI thread, posting hideProgressTask
 * before and showProgressTask after, each only when no exit was requested.
 */
package com.zenlenix.soccer.activities;

class ForgetPasswordRequestThread extends Thread {
	final ForgetPassword password;
	private final String code;

	ForgetPasswordRequestThread(ForgetPassword p, String c) {
		password = p;
		code = c;
	}

	@Override
	public void run() {
		if (!password.exitRequested)
			password.progressHandler.post(password.hideProgressTask);

		password.requestPasswordReset(code);

		if (!password.exitRequested)
			password.progressHandler.post(password.showProgressTask);
	}
}
