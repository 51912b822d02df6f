/*
 * Counts down an energy offer and lowers the product's remaining seconds as it goes, then asks the
 * RPGParentActivity to reset offers.
 */
package com.zenlenix.soccer.support;

import android.os.CountDownTimer;

import com.geniteam.roleplayinggame.model.InAppProduct;
import com.zenlenix.soccer.activities.RPGParentActivity;

class EnergyRefillTimer extends CountDownTimer {
	private final InAppProduct energy;
	final DepleteTimerController owner;

	EnergyRefillTimer(DepleteTimerController owner, long millisInFuture, long countDownInterval, InAppProduct energy) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
		this.energy = energy;
	}

	@Override
	public void onFinish() {
		try {
			RPGParentActivity parent = (RPGParentActivity) owner.context;
			// If the Context is not an RPGParentActivity, the cast fails and the callback is
			// skipped silently.
			parent.onOfferReset();
		} catch (Exception e) {
		}

	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Subtracts one per tick instead of reading millisUntilFinished, so the stored count falls
		// by one for each 1000 ms interval.
		energy.setRemainingSeconds(energy
				.getRemainingSeconds() - 1L);
	}
}
