/*
 * Runnable that sends the gift held in sGift through sendGift.
 */
package com.zenlenix.soccer.activities;

class FreeGiftsLoadTask implements Runnable {
	final FreeGifts gifts;

	FreeGiftsLoadTask(FreeGifts f) {
		gifts = f;
	}

	@Override
	public void run() {
		gifts.sendGift(gifts.sGift);
	}
}
