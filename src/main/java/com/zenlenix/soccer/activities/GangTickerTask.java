package com.zenlenix.soccer.activities;

class GangTickerTask implements Runnable {
    final Jobs jobs;

    GangTickerTask(Jobs jobs) {
        this.jobs = jobs;
    }

    @Override
    public void run() {
        // Opens the screen picked in moveScreen once SyncStatsThread2 has synced.
        this.jobs.navigateAfterSync();
    }
}
