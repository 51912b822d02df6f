package com.zenlenix.soccer.lite;

import android.app.Dialog;
import android.view.View;

/**
 * "Yes" of the "not enough respect points" dialog: opens the in-app products, then closes the
 * dialog.
 */
class BuyPointsClickListener implements View.OnClickListener {

	final OfferController owner;
	private final Dialog dialog;

	BuyPointsClickListener(OfferController o, Dialog dialog) {
		owner = o;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		owner.openInAppProducts();
		dialog.cancel();
	}

}
