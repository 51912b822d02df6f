package com.zenlenix.soccer.activities;

class LoadJobsThread extends Thread {
    final Jobs jobs;

    LoadJobsThread(Jobs jobs) {
        this.jobs = jobs;
    }

    @Override
    public void run() {
        this.jobs.fetchJobsFromServer();
        // The rows are built only while the screen is still in front.
        if (!this.jobs.exitRequested && !this.jobs.wasPaused && !this.jobs.wasStopped) {
            this.jobs.handler.post(this.jobs.cashTicker);
        }
    }
}
