package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

import com.geniteam.roleplayinggame.utils.GameState;

class ConfirmYesListener implements DialogInterface.OnClickListener {
    final WeaponsProduce produce;

    ConfirmYesListener(WeaponsProduce produce) {
        this.produce = produce;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Buys every part of the factory that is still missing.
        this.produce.purchaseItems(GameState.upgradeParts);
    }
}
