/*
 * Handles a click on an offer dialog by cancelling the dialog only. Unlike the continue handler,
 * it does not notify the OfferController.
 */
package com.zenlenix.soccer.lite;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
	
	final OfferController owner;

	DismissClickListener(OfferController g, Dialog dialog) {
		owner = g;
		this.dialog = dialog;
	}

	private final Dialog dialog;

	public void onClick(View v) {
		dialog.cancel();

	}

}
