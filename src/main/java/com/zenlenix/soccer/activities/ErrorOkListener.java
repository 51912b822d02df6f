package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class ErrorOkListener implements DialogInterface.OnClickListener {
    final FactoryUpgrade upgrade;

    ErrorOkListener(FactoryUpgrade upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closing the error dialog also finishes the FactoryUpgrade screen.
        this.upgrade.finish();
    }
}
