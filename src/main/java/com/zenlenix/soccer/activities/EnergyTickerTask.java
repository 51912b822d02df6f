package com.zenlenix.soccer.activities;

class EnergyTickerTask implements Runnable {
    final Jobs jobs;

    EnergyTickerTask(Jobs jobs) {
        this.jobs = jobs;
    }

    @Override
    public void run() {
        // The once-a-second tick of RefreshThread: countdown labels, then the current vitals.
        this.jobs.refreshTimeLabels();
        this.jobs.refreshVitals();
    }
}
