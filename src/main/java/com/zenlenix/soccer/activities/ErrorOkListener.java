package com.zenlenix.soccer.activities;

import android.app.Activity;
import android.content.DialogInterface;

class ErrorOkListener implements DialogInterface.OnClickListener {
    final Activity upgrade;

    ErrorOkListener(Activity upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closing the error dialog also finishes the screen (FactoryUpgrade or WeaponsProduce).
        this.upgrade.finish();
    }
}
