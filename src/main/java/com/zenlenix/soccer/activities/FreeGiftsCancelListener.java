/*
 * Dialog click listener that closes the FreeGifts screen with finish, regardless of button index.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class FreeGiftsCancelListener implements DialogInterface.OnClickListener {
	final FreeGifts gifts;

	FreeGiftsCancelListener(FreeGifts g) {
		gifts = g;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		gifts.finish();
	}
}
