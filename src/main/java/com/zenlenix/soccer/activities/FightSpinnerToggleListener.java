/*
 * Check-change listener for the Fight power-up toggle: it logs a tracking event, enables or
 * disables the power-up spinner to match the new state, enables the save button and shows a long
 * toast.
 */
package com.zenlenix.soccer.activities;

import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;

class FightSpinnerToggleListener implements CompoundButton.OnCheckedChangeListener {
	final Fight fight;

	FightSpinnerToggleListener(Fight owner) {
		fight = owner;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {

		if (isChecked) {
			UiUtils.logScreen(TrackingEvents.fightEnablePowerUp);
			((Spinner) fight.findViewById(R.id.pu_spinner_items))
					.setEnabled(true);
		} else {
			UiUtils.logScreen(TrackingEvents.fightDisablePowerUp);
			((Spinner) fight.findViewById(R.id.pu_spinner_items))
					.setEnabled(false);
		}
		((Button) fight.findViewById(R.id.btn_save)).setEnabled(true);
		Toast.makeText(fight,
				"Change only effective by pressing the save button",
				Toast.LENGTH_LONG).show();

	}
}
