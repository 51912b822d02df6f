package com.zenlenix.soccer.activities;

import com.playhaven.android.view.FullScreen;

class UpsightNotifyTask implements Runnable {
    final Jobs jobs;

    UpsightNotifyTask(Jobs jobs) {
        this.jobs = jobs;
    }

    @Override
    public void run() {
        // The placement's content has loaded: show it full screen. Its dismissal comes back as
        // request 9898 (onActivityResult → handlePurchaseResult).
        try {
            this.jobs.startActivityForResult(FullScreen.createIntent(this.jobs, this.jobs.placement), 9898);
        } catch (Exception e) {
        }
    }
}
