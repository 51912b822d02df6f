package com.zenlenix.soccer.activities;

class SyncStatsThread2 extends Thread {
    final Jobs jobs;

    SyncStatsThread2(Jobs jobs) {
        this.jobs = jobs;
    }

    @Override
    public void run() {
        this.jobs.syncStats();
        // Opens the chosen screen (or reports the failed sync) once the stats are synced.
        if (!this.jobs.exitRequested) {
            this.jobs.handler.post(this.jobs.gangTicker);
        }
    }
}
