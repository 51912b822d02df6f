/*
 * Dialog click listener that closes the ForgetPassword screen with finish, ignoring which button
 * was pressed.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class ForgetPasswordExitListener implements DialogInterface.OnClickListener {
	final ForgetPassword password;

	ForgetPasswordExitListener(ForgetPassword p) {
		password = p;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		password.finish();
	}
}
