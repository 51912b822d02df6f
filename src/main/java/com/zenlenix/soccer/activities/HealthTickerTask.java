package com.zenlenix.soccer.activities;

class HealthTickerTask implements Runnable {
    final Jobs jobs;

    HealthTickerTask(Jobs jobs) {
        this.jobs = jobs;
    }

    @Override
    public void run() {
        // Reports the outcome of the job ExecuteJobThread has just run.
        this.jobs.showJobResult();
    }
}
