/*
 * Dialog button handler that closes the ArmyShoutOut screen by calling its finish method, whatever
 * button index it receives.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class ArmyShoutOutFinishListener implements DialogInterface.OnClickListener {
    final ArmyShoutOut shoutOut;

    ArmyShoutOutFinishListener(ArmyShoutOut armyShoutOut) {
        this.shoutOut = armyShoutOut;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.shoutOut.finish();
    }
}
