/*
 * TimerTask run by FightActionThread's 400 ms timer; once animating is false it posts the refresh
 * runnable, then cancels the timer and clears the shared field.
 */
package com.zenlenix.soccer.activities;

import java.util.TimerTask;

class FightActionTimerTask extends TimerTask {
	final FightActionThread thread;

	FightActionTimerTask(FightActionThread t) {
		thread = t;
	}

	@Override
	public void run() {
		// keep polling while the action is still pending
		if (!thread.actions.animating) {
			thread.actions.handler.post(thread.actions.refreshRunnable);
			thread.actions.timer.cancel();
			thread.actions.timer = null;
		}
	}
}
