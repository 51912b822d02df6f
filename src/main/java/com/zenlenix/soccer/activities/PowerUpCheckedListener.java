package com.zenlenix.soccer.activities;

import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.zenlenix.soccer.lite.R;

/**
 * The power-up switch of the hitlist: the item spinner follows it, and any toggle enables Save.
 * Nothing is stored until Save is pressed.
 */
class PowerUpCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final Hitlist hitlist;

    PowerUpCheckedListener(Hitlist hitlist) {
        this.hitlist = hitlist;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        ((Spinner) this.hitlist.findViewById(R.id.pu_spinner_items)).setEnabled(isChecked);
        this.hitlist.saveEnabled = true;
        ((Button) this.hitlist.findViewById(R.id.btn_save)).setEnabled(true);
    }
}
