/*
 * Click handler with an empty body, so the button only closes the dialog it belongs to.
 */
package com.zenlenix.soccer.support;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener { 
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Nothing to do
	}
}
