/*
 * Dialog button handler that hands off to StartGame.releaseMusicAndFinish for any button pressed.
 */
package com.zenlenix.soccer.lite;

import android.content.DialogInterface;

class StartDialogListener implements DialogInterface.OnClickListener {
	
	final StartGame game;

	StartDialogListener(StartGame g) {
		game = g;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		game.releaseMusicAndFinish();
	}

}
