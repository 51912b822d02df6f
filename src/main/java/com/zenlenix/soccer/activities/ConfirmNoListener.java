package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class ConfirmNoListener implements DialogInterface.OnClickListener {
    final WeaponsProduce produce;

    ConfirmNoListener(WeaponsProduce produce) {
        this.produce = produce;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Not all at once: the parts can be bought one by one.
        dialog.dismiss();
        this.produce.openFactoryUpgrade();
    }
}
