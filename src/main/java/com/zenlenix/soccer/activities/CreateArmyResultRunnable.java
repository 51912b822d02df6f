package com.zenlenix.soccer.activities;

/**
 * Shows the outcome of the create-army request on the UI thread.
 */
class CreateArmyResultRunnable implements Runnable {

	final CreateArmy army;

	CreateArmyResultRunnable(CreateArmy army) {
		this.army = army;
	}

	@Override
	public void run() {
		army.onCreationResult();
	}
}
