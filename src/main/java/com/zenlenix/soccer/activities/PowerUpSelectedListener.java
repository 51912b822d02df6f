package com.zenlenix.soccer.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;

class PowerUpSelectedListener implements AdapterView.OnItemSelectedListener {
    final Hitlist hitlist;

    PowerUpSelectedListener(Hitlist hitlist) {
        this.hitlist = hitlist;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The spinner also reports its initial selection; only a choice other than the saved one
        // enables Save.
        Object selected = adapterView.getSelectedItem();
        if (selected != null && !selected.equals(GameState.player.getSelectedPowerUp())) {
            this.hitlist.saveEnabled = true;
            ((Button) this.hitlist.findViewById(R.id.btn_save)).setEnabled(true);
            Toast.makeText(this.hitlist, "Change only effective by pressing the save button",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // With nothing selected there is no new order to save, so Save keeps its state.
        ((Button) this.hitlist.findViewById(R.id.btn_save)).setEnabled(this.hitlist.saveEnabled);
    }
}
