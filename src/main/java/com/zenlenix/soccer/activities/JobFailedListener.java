package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class JobFailedListener implements DialogInterface.OnClickListener {
    final Jobs jobs;

    JobFailedListener(Jobs jobs) {
        this.jobs = jobs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A failed job never clears jobInProgress by itself; without this Back and the job
        // buttons would stay blocked.
        this.jobs.jobInProgress = false;
    }
}
