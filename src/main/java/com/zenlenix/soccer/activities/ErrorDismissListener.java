package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

/**
 * OK of the "offers could not be loaded" alert: the screen has nothing to show, so it closes.
 */
class ErrorDismissListener implements DialogInterface.OnClickListener {
	final Godfather godfather;

	ErrorDismissListener(Godfather g) {
		godfather = g;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		godfather.finish();
	}
}
