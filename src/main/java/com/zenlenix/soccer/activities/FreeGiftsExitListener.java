/*
 * Dialog click listener that finishes the FreeGifts screen, whatever dialog button triggered it.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class FreeGiftsExitListener implements DialogInterface.OnClickListener {
	final FreeGifts gifts;

	FreeGiftsExitListener(FreeGifts g) {
		gifts = g;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		gifts.finish();
	}
}
