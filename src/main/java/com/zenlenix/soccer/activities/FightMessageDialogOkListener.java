/*
 * OK-button listener for the dialog built by FightMessageDialogRunnable; it reaches FightActions
 * through that runnable and finishes with a result.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class FightMessageDialogOkListener implements DialogInterface.OnClickListener {
	final FightMessageDialogRunnable parent;

	FightMessageDialogOkListener(FightMessageDialogRunnable p) {
		parent = p;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.actions.finishWithResult();
	}
}
