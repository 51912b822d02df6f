/*
 * Handles an offer dialog's purchase button. It passes the Stage to OfferController.applyStage
 * with false and 0, then cancels the dialog.
 */
package com.zenlenix.soccer.lite;

import android.app.Dialog;
import android.view.View;

import com.geniteam.roleplayinggame.model.Stage;

class PurchaseClickListener implements View.OnClickListener {
	
	final OfferController owner;

	PurchaseClickListener(OfferController g, Stage st, Dialog dialog) {
		this.owner = g;
		this.item = st;
		this.dialog = dialog;
	}

	private final Dialog dialog;
	private final Stage item;

	public void onClick(View v) {
		owner.applyStage(item, false, 0);
		dialog.cancel();
	}

}
