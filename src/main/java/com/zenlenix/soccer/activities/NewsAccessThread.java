/*
 * Thread that deletes the news item whose id is stored in nextNewsId.
 */
package com.zenlenix.soccer.activities;

class NewsAccessThread extends Thread {
    final News news;

    NewsAccessThread(News news) {
        this.news = news;
    }

    public void run() {
        this.news.deleteNews(this.news.nextNewsId);
    }
}
