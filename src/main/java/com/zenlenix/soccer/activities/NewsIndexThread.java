package com.zenlenix.soccer.activities;

class NewsIndexThread extends Thread {
    final News news;
    private final int index;

    NewsIndexThread(News news2, int i) {
        this.news = news2;
        this.index = i;
    }

    public void run() {
        this.news.fetchNewsByType(this.index);
        // This post happens without checking exiting, paused or stopped.
        this.news.updateHandler.post(this.news.loadMoreTask);
    }
}
