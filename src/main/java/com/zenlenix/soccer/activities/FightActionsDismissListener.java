/*
 * Dialog click listener that finishes FightActions with its result via finishWithResult, ignoring
 * the dialog and button index.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class FightActionsDismissListener implements DialogInterface.OnClickListener {
	final FightActions actions;

	FightActionsDismissListener(FightActions owner) {
		actions = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		actions.finishWithResult();
	}
}
