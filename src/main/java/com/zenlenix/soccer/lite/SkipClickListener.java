/*
 * Dialog button handler that calls OfferController.onSkipped for any button, unless
 * Globals.tutorialMode is set.
 */
package com.zenlenix.soccer.lite;

import android.content.DialogInterface;

import com.zenlenix.soccer.support.Globals;

class SkipClickListener implements DialogInterface.OnClickListener {
	
	final OfferController owner;

	SkipClickListener(OfferController o) {
		owner = o;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (!Globals.tutorialMode)
			owner.onSkipped();
	}

}
