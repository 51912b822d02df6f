/*
 * Runnable that shows the outcome of a watch-list request through showWatchListResult.
 */
package com.zenlenix.soccer.activities;

class NewsTaskRunnable implements Runnable {
    final News news;

    NewsTaskRunnable(News news) {
        this.news = news;
    }

    public void run() {
        this.news.showWatchListResult();
    }
}
