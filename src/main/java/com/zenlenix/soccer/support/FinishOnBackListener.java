/*
 * Finishes the Activity it was built with when the back key goes down while its dialog is open.
 * The Context must be an Activity, since the cast here is not guarded.
 */
package com.zenlenix.soccer.support;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

class FinishOnBackListener implements DialogInterface.OnKeyListener { 
	private final Context context;
	FinishOnBackListener(Context context) {
		this.context = context; 
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
			((Activity) context).finish();
			}
		}
		// Returning false lets the dialog handle the key as well, so back still reaches the
		// dialog's own handling.
		return false;
	}
	
	
}
