/*
 * Counts down a purchase, lowering the first item's remaining seconds on each tick. When the
 * countdown ends, it asks the RPGParentActivity to refresh its data.
 */
package com.zenlenix.soccer.support;

import android.os.CountDownTimer;

import com.geniteam.roleplayinggame.model.Game;
import com.zenlenix.soccer.activities.RPGParentActivity;

class PurchaseDepleteTimer extends CountDownTimer {
	private final Game purchase;
	final DepleteTimerController owner;

	PurchaseDepleteTimer(DepleteTimerController owner, long millisInFuture, long countDownInterval, Game purchase) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
		this.purchase = purchase;
	}

	@Override
	public void onFinish() {
		try {
			RPGParentActivity parent = (RPGParentActivity) owner.context;
			parent.onDataRefresh();
		} catch (Exception e) {
		}

	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Needs a first item on every tick; it loses one second per 1000 ms interval, whatever
		// millisUntilFinished says.
		purchase.getItems().get(0)
				.setRemainingSeconds(
						purchase.getItems().get(0).getRemainingSeconds() - 1L);
	}
}
