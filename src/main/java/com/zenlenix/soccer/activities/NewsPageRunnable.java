/*
 * Runnable that shows the outcome of a news delete through showDeleteResult.
 */
package com.zenlenix.soccer.activities;

class NewsPageRunnable implements Runnable {
    final News news;

    NewsPageRunnable(News news) {
        this.news = news;
    }

    public void run() {
        this.news.showDeleteResult();
    }
}
