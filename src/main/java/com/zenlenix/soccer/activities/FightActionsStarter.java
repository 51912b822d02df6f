/*
 * Runnable that calls onActionFinished on its FightActions owner when posted.
 */
package com.zenlenix.soccer.activities;

class FightActionsStarter implements Runnable {
	final FightActions actions;

	FightActionsStarter(FightActions owner) {
		actions = owner;
	}

	@Override
	public void run() {
		actions.onActionFinished();
	}
}
