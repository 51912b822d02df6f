/*
 * Handler for a dialog button on the fight screen: it saves the current sync data, clears the
 * pending-fight flag and closes the activity, in that order, so the data is saved before the
 * screen goes.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.storage.SaveManager;

class CancelListener implements DialogInterface.OnClickListener {
    final Fight fight;

    CancelListener(Fight fight) {
        this.fight = fight;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SaveManager.save(this.fight, GameState.syncData);
        GameState.fightPending = false;
        this.fight.closeActivity();
    }
}
