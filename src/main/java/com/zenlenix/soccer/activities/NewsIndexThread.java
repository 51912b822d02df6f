/*
 * Thread that fetches news of the given type index and then posts loadMoreTask to updateHandler.
 * Unlike its sibling threads, it checks no exit or pause flag before posting.
 */
package com.zenlenix.soccer.activities;

class NewsIndexThread extends Thread {
    final News news;
    private final int index;

    NewsIndexThread(News news, int index) {
        this.news = news;
        this.index = index;
    }

    public void run() {
        this.news.fetchNewsByType(this.index);
        this.news.updateHandler.post(this.news.loadMoreTask);
    }
}
