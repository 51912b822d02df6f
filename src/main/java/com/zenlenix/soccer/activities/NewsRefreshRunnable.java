/*
 * Runnable that refreshes the News screen's timers first and then its vitals.
 */
package com.zenlenix.soccer.activities;

class NewsRefreshRunnable implements Runnable {
    final News news;

    NewsRefreshRunnable(News news) {
        this.news = news;
    }

    public void run() {
        this.news.updateTimers();
        this.news.updateVitals();
    }
}
