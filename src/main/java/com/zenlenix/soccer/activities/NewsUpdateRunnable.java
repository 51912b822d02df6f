/*
 * Runnable that opens the fight actions from the News screen through openFightActions.
 */
package com.zenlenix.soccer.activities;

class NewsUpdateRunnable implements Runnable {
    final News news;

    NewsUpdateRunnable(News news) {
        this.news = news;
    }

    public void run() {
        this.news.openFightActions();
    }
}
