/*
 * Button listener for a fight dialog whose click does nothing beyond the dialog's own default
 * closing.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final Fight fight;

    DismissListener(Fight fight) {
        this.fight = fight;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
