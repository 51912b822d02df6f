package com.zenlenix.soccer.activities;

class RefreshThread implements Runnable {
    final Jobs jobs;

    RefreshThread(Jobs jobs) {
        this.jobs = jobs;
    }

    @Override
    public void run() {
        // Posts the timer/vitals tick about once a second. Restoring the interrupt flag after
        // sleep is what ends the loop (stopRefreshThread interrupts the thread).
        while (!Thread.currentThread().isInterrupted()) {
            this.jobs.refreshHandler.post(this.jobs.energyTicker);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
