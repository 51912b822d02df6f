/*
 * Dialog click listener that finishes GangInfoDialog with a false result, whichever button was
 * clicked.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class GangInfoCancelListener implements DialogInterface.OnClickListener {
	final GangInfoDialog dialog;

	GangInfoCancelListener(GangInfoDialog gid) {
		dialog = gid;
	}

	@Override
	public void onClick(DialogInterface di, int which) {
		dialog.finishWithResult(false);
	}
}
