/*
 * Dialog button handler that makes the fight screen sync and then load again through syncThenLoad.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class RetryListener implements DialogInterface.OnClickListener {
    final Fight fight;

    RetryListener(Fight fight) {
        this.fight = fight;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fight.syncThenLoad();
    }
}
