package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class RetrySyncListener implements DialogInterface.OnClickListener {
    final Jobs jobs;

    RetrySyncListener(Jobs jobs) {
        this.jobs = jobs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Retry repeats the whole sync-then-navigate sequence from the start.
        this.jobs.syncThenNavigate();
    }
}
