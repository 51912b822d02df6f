/*
 * Dialog click listener that restarts the fight action, calling startAction with the duration and
 * mode captured when the listener was built.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class FightActionRetryListener implements DialogInterface.OnClickListener {
	final FightActions actions;
	private final byte mode;
	private final long duration;

	FightActionRetryListener(FightActions owner, long d, byte m) {
		actions = owner;
		duration = d;
		mode = m;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		actions.startAction(duration, mode);
	}
}
