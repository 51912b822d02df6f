/*
 * Dialog click listener that, only while Globals.confirmEnabled is set, clears the dialogShowing
 * flag and turns the Godfather click listeners back on.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

import com.zenlenix.soccer.support.Globals;

class GodfatherConfirmListener implements DialogInterface.OnClickListener {
	final Godfather godfather;

	GodfatherConfirmListener(Godfather g) {
		godfather = g;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (Globals.confirmEnabled) {
			Globals.dialogShowing = false;
			godfather.setClickListeners(true);
		}
	}
}
