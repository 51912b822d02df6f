package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class UpgradeYesListener implements DialogInterface.OnClickListener {
    final WeaponsProduce produce;

    UpgradeYesListener(WeaponsProduce produce) {
        this.produce = produce;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Upgrades the weapon count (checks the respect points first).
        this.produce.onBuyClicked();
    }
}
