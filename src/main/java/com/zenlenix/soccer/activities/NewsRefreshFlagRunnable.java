/*
 * Runnable that redraws the news list by calling showNews(true).
 */
package com.zenlenix.soccer.activities;

class NewsRefreshFlagRunnable implements Runnable {
    final News news;

    NewsRefreshFlagRunnable(News news) {
        this.news = news;
    }

    public void run() {
        this.news.showNews(true);
    }
}
