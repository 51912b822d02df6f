package com.zenlenix.soccer.activities;

class LevelTickerTask implements Runnable {
    final Jobs jobs;

    LevelTickerTask(Jobs jobs) {
        this.jobs = jobs;
    }

    @Override
    public void run() {
        // Reports the result of a godfather energy offer.
        this.jobs.showGodfatherOfferResult();
    }
}
