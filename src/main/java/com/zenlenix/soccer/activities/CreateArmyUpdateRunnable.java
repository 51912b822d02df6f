package com.zenlenix.soccer.activities;

/**
 * Body of the create-army screen's update thread: posts the per-second tick until the thread is
 * interrupted (stopUpdates).
 */
class CreateArmyUpdateRunnable implements Runnable {

	final CreateArmy army;

	CreateArmyUpdateRunnable(CreateArmy army) {
		this.army = army;
	}

	@Override
	public void run() {
		// Restoring the interrupt flag after sleep is what ends the loop.
		while (!Thread.currentThread().isInterrupted()) {
			army.uiHandler.post(army.timerRunnable);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
