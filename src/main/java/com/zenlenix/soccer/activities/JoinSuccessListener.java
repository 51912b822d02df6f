package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

/**
 * OK of the "successfully joined" dialog: the join is done, so the screen closes.
 */
class JoinSuccessListener implements DialogInterface.OnClickListener {
	final JoinArmy joinArmy;

	JoinSuccessListener(JoinArmy owner) {
		joinArmy = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		joinArmy.finish();
	}
}
