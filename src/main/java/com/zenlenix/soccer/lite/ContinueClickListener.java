/*
 * Handles a click on an offer dialog's continue button. Outside tutorial mode it reports a skip to
 * the OfferController, and in every case it then cancels the dialog.
 */
package com.zenlenix.soccer.lite;

import android.app.Dialog;
import android.view.View;

import com.zenlenix.soccer.support.Globals;

class ContinueClickListener implements View.OnClickListener {

	final OfferController owner;
	
	ContinueClickListener(OfferController g, Dialog dialog) {
		owner = g;
		this.dialog = dialog;
	}

	private final Dialog dialog;

	public void onClick(View v) {
		if (!Globals.tutorialMode) {
			owner.onSkipped();
		}
		dialog.cancel();
	}

}
