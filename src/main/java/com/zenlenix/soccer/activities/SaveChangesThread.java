/*
 * Saves the fight screen's power-up settings: it copies the checkbox and spinner values into
 * GameState.player, sends them with the gang id through activityHelper, then dismisses the
 * progress dialog.
 */
package com.zenlenix.soccer.activities;

import android.widget.CheckBox;
import android.widget.Spinner;

import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;

class SaveChangesThread extends Thread {
    final Fight fight;

    SaveChangesThread(Fight fight) {
        this.fight = fight;
    }

    @Override
    public void run() {
        if (((CheckBox) this.fight.findViewById(R.id.pu_checkbox)).isChecked()) {
            GameState.player.setPowerUpEnabled(true);
        } else {
            GameState.player.setPowerUpEnabled(false);
        }
        GameState.player.setPowerUpOrder(((Spinner) this.fight.findViewById(R.id.pu_spinner_items)).getSelectedItem().toString());
        // The values are read back from the player, so they must be set above before this call.
        this.fight.activityHelper.updatePowerUpSetting(GameState.player.getGangId(), GameState.player.getPowerUpOrder(), GameState.player.isPowerUpEnabled());
        // An error while dismissing is ignored.
        try {
            if (this.fight.progressDialog != null) {
                this.fight.progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
