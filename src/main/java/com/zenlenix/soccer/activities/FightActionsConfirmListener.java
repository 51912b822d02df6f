/*
 * Dialog click listener that closes FightActions through finishWithResult, so the result is set
 * rather than a plain finish.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class FightActionsConfirmListener implements DialogInterface.OnClickListener {
	final FightActions actions;

	FightActionsConfirmListener(FightActions owner) {
		actions = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		actions.finishWithResult();
	}
}
