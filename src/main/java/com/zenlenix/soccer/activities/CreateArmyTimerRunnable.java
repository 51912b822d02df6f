package com.zenlenix.soccer.activities;

/**
 * Per-second UI tick of the create-army screen: the countdown texts, then the current stats.
 */
class CreateArmyTimerRunnable implements Runnable {

	final CreateArmy army;

	CreateArmyTimerRunnable(CreateArmy army) {
		this.army = army;
	}

	@Override
	public void run() {
		army.updateTimeTexts();
		army.updateVitalStats();
	}
}
