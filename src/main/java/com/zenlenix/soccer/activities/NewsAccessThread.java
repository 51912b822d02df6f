package com.zenlenix.soccer.activities;

class NewsAccessThread extends Thread {
    final News news;

    NewsAccessThread(News news2) {
        this.news = news2;
    }

    public void run() {
        // Deletes the id that nextNewsId holds when the thread runs.
        this.news.deleteNews(this.news.nextNewsId);
    }
}
