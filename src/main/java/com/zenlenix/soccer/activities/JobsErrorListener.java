package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class JobsErrorListener implements DialogInterface.OnClickListener {
    final Jobs jobs;

    JobsErrorListener(Jobs jobs) {
        this.jobs = jobs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The job list could not be loaded, so the screen closes.
        this.jobs.closeScreen();
    }
}
