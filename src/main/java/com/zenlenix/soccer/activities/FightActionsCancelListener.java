/*
 * Dialog click listener that ends the FightActions screen through finishWithResult, whichever
 * button index was clicked.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class FightActionsCancelListener implements DialogInterface.OnClickListener {
	final FightActions actions;

	FightActionsCancelListener(FightActions owner) {
		actions = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		actions.finishWithResult();
	}
}
