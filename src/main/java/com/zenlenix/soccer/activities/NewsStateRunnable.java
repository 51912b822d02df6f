package com.zenlenix.soccer.activities;

/**
 * Handler task that calls showFilteredNews with false.
 */
class NewsStateRunnable implements Runnable {
    final News news;

    NewsStateRunnable(News news2) {
        this.news = news2;
    }

    public void run() {
        this.news.showFilteredNews(false);
    }
}
