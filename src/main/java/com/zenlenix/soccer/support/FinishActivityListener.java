/*
 * Finishes the Activity it was built with, whichever dialog button fires it. A Context that is not
 * an Activity is ignored because the failed cast is swallowed.
 */
package com.zenlenix.soccer.support;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener { 
	private final Context context;
	FinishActivityListener(Context context) {
		this.context = context; 
	}
	@Override
	public void onClick(DialogInterface dialog, int which) { 
		try{
			((Activity) context).finish();
		}catch(Exception e) {
		}
	}
}
