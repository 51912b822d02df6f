package com.zenlenix.soccer.activities;

class CashTickerTask implements Runnable {
    final Jobs jobs;

    CashTickerTask(Jobs jobs) {
        this.jobs = jobs;
    }

    @Override
    public void run() {
        // Builds the job rows once LoadJobsThread has fetched the list.
        this.jobs.populateJobList();
    }
}
