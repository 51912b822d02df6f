/*
 * Worker thread that saves the Hitlist screen's power-up settings. It copies the check box and
 * spinner choice into GameState.player, sends them through hitlistHelper, then closes the screen's
 * progress dialog.
 */
package com.zenlenix.soccer.activities;

import android.widget.CheckBox;
import android.widget.Spinner;

import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;

class SavePowerUpsThread extends Thread {
    final Hitlist hitlist;

    SavePowerUpsThread(Hitlist hitlist) {
        this.hitlist = hitlist;
    }

    @Override
    public void run() {
        // The on-screen choice is copied into the player first, so the saved settings match it.
        GameState.player.setPowerUpEnabled(((CheckBox) this.hitlist.findViewById(R.id.pu_checkbox)).isChecked());
        Object order = ((Spinner) this.hitlist.findViewById(R.id.pu_spinner_items)).getSelectedItem();
        // With no spinner selection, the player's earlier order stays in place, and that order is
        // what gets saved.
        if (order != null) {
            GameState.player.setPowerUpOrder(order.toString());
        }
        this.hitlist.hitlistHelper.updatePowerUpSetting(GameState.player.getGangId(),
                GameState.player.getPowerUpOrder(), GameState.player.isPowerUpEnabled());
        try {
            if (this.hitlist.progressDialog != null) {
                this.hitlist.progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
