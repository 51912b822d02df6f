/*
 * Dialog button handler that acts only in tutorial mode and branches on UiUtils.enabled. When the
 * flag is set, it clears Globals.flagS, tells the activity the offer expired and shows a
 * tutorial-completed MessageDialog. When the flag is clear, it sets it and calls onTimerTick, so
 * the next click, with the flag still set, takes the first path.
 */
package com.zenlenix.soccer.lite;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenlenix.soccer.activities.RPGParentActivity;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.adapters.MessageDialog;

class TutorialClickListener implements DialogInterface.OnClickListener {
	
	final OfferController owner;

	TutorialClickListener(OfferController o) {
		owner = o;
	}


	public void onClick(DialogInterface dialog, int which) {
		if (Globals.tutorialMode) {
			if (UiUtils.enabled) {
				try {
					// Both branches cast owner.context to RPGParentActivity; a failed cast is
					// caught and the click does nothing more.
					Globals.flagS = false;
					((RPGParentActivity) owner.context).onOfferExpired();
					Intent data = new Intent();
					data.putExtra("msg", owner.context.getString(R.string.tutorial_completed));
					data.putExtra("title", owner.context.getString(R.string.dialog_title));
					data.putExtra("isTutorialEnd", true);
					new MessageDialog(owner.context, 1234, data.getExtras()).show();
				} catch (Exception exd) {

				}
			} else {
				try {
					UiUtils.enabled = true;
					((RPGParentActivity) owner.context).onTimerTick();
				} catch (Exception ety) {

				}
			}
		}
	}

}
