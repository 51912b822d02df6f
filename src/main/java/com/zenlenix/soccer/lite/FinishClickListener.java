/*
 * Dialog button handler that calls finish() on the StartGame activity, whichever button was
 * pressed.
 */
package com.zenlenix.soccer.lite;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
	
	final StartGame game;

	FinishClickListener(StartGame g) {
		game = g;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		game.finish();
	}

}
