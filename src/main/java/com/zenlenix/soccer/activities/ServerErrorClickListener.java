package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

/**
 * OK of the "server unreachable" dialog shown after an attack. The attack is already over, so the
 * dialog only closes and the user stays on the hitlist.
 */
class ServerErrorClickListener implements DialogInterface.OnClickListener {
    final Hitlist hitlist;

    ServerErrorClickListener(Hitlist hitlist) {
        this.hitlist = hitlist;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
