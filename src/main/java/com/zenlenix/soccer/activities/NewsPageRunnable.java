package com.zenlenix.soccer.activities;

/**
 * Handler task that calls showDeleteResult on the owning News screen.
 */
class NewsPageRunnable implements Runnable {
    final News news;

    NewsPageRunnable(News news2) {
        this.news = news2;
    }

    public void run() {
        this.news.showDeleteResult();
    }
}
