package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

/**
 * "Ok" of the create-army terms dialog: the terms were only shown, so it just closes the dialog;
 * accepting them is the screen's check box.
 */
class TermsOkListener implements DialogInterface.OnClickListener {

	final CreateArmy army;

	TermsOkListener(CreateArmy army) {
		this.army = army;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
