package com.zenlenix.soccer.activities;

import com.geniteam.roleplayinggame.model.Gift;

/**
 * Posts the gift off the UI thread, then posts showResultTask to resultHandler.
 */
class FreeGiftsClaimThread extends Thread {
	final FreeGifts gifts;
	private final Gift gift;

	FreeGiftsClaimThread(FreeGifts gifts, Gift gift) {
		this.gifts = gifts;
		this.gift = gift;
	}

	@Override
	public void run() {
		gifts.postGift(gift);
		gifts.resultHandler.post(gifts.showResultTask);
	}
}
