package com.zenlenix.soccer.activities;

import com.geniteam.roleplayinggame.model.Gift;

/**
 * Posts the gift off the UI thread, then posts updateTask to handler6.
 */
class FreeGiftsClaimThread extends Thread {
	final FreeGifts gifts;
	private final Gift group;

	FreeGiftsClaimThread(FreeGifts child, Gift gem) {
		gifts = child;
		group = gem;
	}

	@Override
	public void run() {
		gifts.postGift(group);
		gifts.handler6.post(gifts.updateTask);
	}
}
