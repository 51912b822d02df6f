/*
 * Watches the power-up order spinner on the fight screen. When the selection differs from the
 * player's saved order, it logs the choice, shows a toast saying the change needs saving, and
 * enables the save button.
 */
package com.zenlenix.soccer.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;

import java.util.HashMap;

class PowerUpSelectListener implements AdapterView.OnItemSelectedListener {
    final Fight fight;

    PowerUpSelectListener(Fight fight) {
        this.fight = fight;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Picking the saved order, as on the spinner's first layout, does nothing, so the save
        // button keeps its state.
        if (!adapterView.getSelectedItem().equals(GameState.player.getPowerUpOrder())) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("PowerUp Spinner", (String) adapterView.getSelectedItem());
            UiUtils.logEventWithParams(TrackingEvents.fightPowerUpOrder, hashMap);
            // A duration of 1 is Toast.LENGTH_LONG.
            Toast.makeText(this.fight, "Change only effective by pressing the save button", 1).show();
            ((Button) this.fight.findViewById(R.id.btn_save)).setEnabled(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
