package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

/**
 * OK of the dialog that shows why an attack failed. The dialog closes and the list stays as it
 * is.
 */
class FailureClickListener implements DialogInterface.OnClickListener {
    final Hitlist hitlist;

    FailureClickListener(Hitlist hitlist) {
        this.hitlist = hitlist;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
