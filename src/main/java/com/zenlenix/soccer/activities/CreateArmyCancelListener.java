/*
 * Dialog button listener that closes the CreateArmy activity it was built with, whichever button
 * is clicked.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class CreateArmyCancelListener implements DialogInterface.OnClickListener {

	final CreateArmy army;
	
	CreateArmyCancelListener(CreateArmy army) {
		this.army = army;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		army.finish();
	}

}
