/*
 * Runnable that shows the offer result on FightActions by calling showOfferResult.
 */
package com.zenlenix.soccer.activities;

class FightActionsUpdateTask implements Runnable {
	final FightActions actions;

	FightActionsUpdateTask(FightActions owner) {
		actions = owner;
	}

	@Override
	public void run() {
		actions.showOfferResult();

	}
}
