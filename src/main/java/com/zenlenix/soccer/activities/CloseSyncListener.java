/*
 * Dialog button that closes the Jobs screen through closeScreen, whichever button it is attached
 * to.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class CloseSyncListener implements DialogInterface.OnClickListener {
    final Jobs jobs;

    CloseSyncListener(Jobs jobs) {
        this.jobs = jobs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.jobs.closeScreen();
    }
}
