/*
 * Runnable that redraws the filtered news list by calling showFilteredNews(false).
 */
package com.zenlenix.soccer.activities;

class NewsStateRunnable implements Runnable {
    final News news;

    NewsStateRunnable(News news) {
        this.news = news;
    }

    public void run() {
        this.news.showFilteredNews(false);
    }
}
