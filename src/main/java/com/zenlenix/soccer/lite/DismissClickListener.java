package com.zenlenix.soccer.lite;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
	
	final GameActivity owner;

	DismissClickListener(GameActivity g, Dialog dialog) {
		owner = g;
		this.dialog = dialog;
	}

	private final Dialog dialog;

	public void onClick(View v) {
		dialog.cancel();

	}

}
