package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class WeaponGainedListener implements DialogInterface.OnClickListener {
    final Jobs jobs;

    WeaponGainedListener(Jobs jobs) {
        this.jobs = jobs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // showJobResult leaves jobInProgress set while the gained-weapon dialog is up.
        this.jobs.jobInProgress = false;
    }
}
