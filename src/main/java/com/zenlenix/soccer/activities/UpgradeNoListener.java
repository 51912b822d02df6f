/*
 * Click listener for a dialog raised on the WeaponsProduce screen; a press closes the dialog and
 * leaves the screen's state as it was.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class UpgradeNoListener implements DialogInterface.OnClickListener {
    final WeaponsProduce produce;

    UpgradeNoListener(WeaponsProduce produce) {
        this.produce = produce;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Declined or acknowledged: only the dialog closes.
        dialog.dismiss();
    }
}
