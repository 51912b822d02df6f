package com.zenlenix.soccer.activities;

import com.geniteam.roleplayinggame.model.Job;

class ExecuteJobThread extends Thread {
    final Jobs jobs;
    final Job job;

    ExecuteJobThread(Jobs jobs, Job job) {
        this.jobs = jobs;
        this.job = job;
    }

    @Override
    public void run() {
        this.jobs.runJob(this.job);
        // The result is shown unless the screen is closing; showJobResult is what clears
        // jobInProgress again.
        if (!this.jobs.exitRequested) {
            this.jobs.jobHandler.post(this.jobs.healthTicker);
        }
    }
}
