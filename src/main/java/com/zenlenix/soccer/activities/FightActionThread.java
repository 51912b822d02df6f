/*
 * Sends a fight action off the UI thread, then refreshes FightActions either at once or, for modes
 * 3 and 4 or while the screen is finishing, paused or awaiting reload, through a 400 ms polling
 * timer. After that it sets GameState.refreshReady and then GameState.actionReady, pausing a
 * second before each when its countdown check holds.
 */
package com.zenlenix.soccer.activities;

import java.util.Timer;

import com.geniteam.roleplayinggame.utils.GameEvents;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.TimeField;

class FightActionThread extends Thread {

	final FightActions actions;
	private final long duration;
	private final byte mode;

	FightActionThread(FightActions owner, long d, byte m) {
		actions = owner;
		duration = d;
		mode = m;
	}

	@Override
	public void run() {
		actions.sendAction(duration, mode);

		if (mode != 3 && mode != 4 && !actions.finishing
				&& !actions.pausedForResume && !actions.reloadNeeded)
			actions.handler.post(actions.refreshRunnable);
		else {
			// poll until the pending action is done, then refresh
			actions.timer = new Timer();
			// The timer is stored on actions so FightActionTimerTask can cancel and clear it once
			// animating turns false.
			actions.timer.scheduleAtFixedRate(new FightActionTimerTask(this), 0, 400);
		}

		if (GameEvents.staminaCountdown.get(TimeField.MINUTES) == 0
				&& GameEvents.staminaCountdown.get(TimeField.SECONDS) == 0)
			// wait a second when the countdown has just run out
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

		GameState.refreshReady = true;

		// && binds tighter than ||, so mode 3 always waits a second, while mode 4 waits only when
		// the health countdown reads 0:00.
		if (mode == (byte) 3
				|| mode == (byte) 4
				&& GameEvents.healthCountdown.get(TimeField.MINUTES) == 0
				&& GameEvents.healthCountdown.get(TimeField.SECONDS) == 0)
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		GameState.actionReady = true;
	}
}
