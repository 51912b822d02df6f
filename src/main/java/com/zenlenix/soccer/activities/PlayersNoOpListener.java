/*
 * Dialog button handler whose click does nothing, so the dialog just closes.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class PlayersNoOpListener implements DialogInterface.OnClickListener {
    final Players players;

    PlayersNoOpListener(Players players) {
        this.players = players;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
