package com.zenlenix.soccer.activities;

class FightTickRunnable implements Runnable {
	final Fight fight;

	FightTickRunnable(Fight owner) {
		fight = owner;
	}

	@Override
	public void run() {
		// Posts refreshTimersTask to uiHandler once a second until this thread is interrupted.
		while (!Thread.currentThread().isInterrupted()) {
			fight.uiHandler.post(fight.refreshTimersTask);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Sleep clears the interrupt flag, so it is set again here to end the loop.
				Thread.currentThread().interrupt();
			}
		}
	}
}
