package com.zenlenix.soccer.activities;

/**
 * Handler task that updates the timers before the vitals.
 */
class NewsRefreshRunnable implements Runnable {
    final News news;

    NewsRefreshRunnable(News news2) {
        this.news = news2;
    }

    public void run() {
        this.news.updateTimers();
        this.news.updateVitals();
    }
}
