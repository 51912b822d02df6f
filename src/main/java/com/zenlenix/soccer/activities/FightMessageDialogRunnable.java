/*
 * Runnable that shows an alert with the FightActions errorMessage, whose single OK button finishes
 * the screen with a result.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;

import com.zenlenix.soccer.lite.R;

class FightMessageDialogRunnable implements Runnable {

	final FightActions actions;

	FightMessageDialogRunnable(FightActions owner) {
		actions = owner;
	}

	@Override
	public void run() {
		// setCancelable(false) means back cannot dismiss the alert, so OK is the only way out.
		new AlertDialog.Builder(actions)
		.setTitle(
				actions.getString(R.string.dialog_title))
				.setMessage(actions.errorMessage)
				.setPositiveButton(
						actions.getString(R.string.txt_ok),
						new FightMessageDialogOkListener(
								this)).setCancelable(false)
								.show();
	}
}
