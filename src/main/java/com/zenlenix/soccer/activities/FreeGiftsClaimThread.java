package com.zenlenix.soccer.activities;

import com.geniteam.roleplayinggame.model.Gift;

/**
 * Posts the gift off the UI thread, then posts showResultTask to resultHandler.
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
		gifts.resultHandler.post(gifts.showResultTask);
	}
}
