/*
 * Dialog click listener that closes FightActions with a plain finish, not through finishWithResult
 * as the sibling listeners do.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class FightActionsFinishListener implements DialogInterface.OnClickListener {
	final FightActions actions;

	FightActionsFinishListener(FightActions owner) {
		actions = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		actions.finish();
	}
}
