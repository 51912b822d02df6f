/*
 * Thread that sends a watch-list request for targetId, then posts bountyTask to updateHandler only
 * if News has not exited, paused or stopped.
 */
package com.zenlenix.soccer.activities;

class NewsLoadThread extends Thread {
    final News news;

    NewsLoadThread(News news) {
        this.news = news;
    }

    public void run() {
        this.news.addToWatchListRequest(this.news.targetId);
        if (!(this.news.exiting || this.news.paused || this.news.stopped)) {
            this.news.updateHandler.post(this.news.bountyTask);
        }
    }
}
