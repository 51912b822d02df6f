/*
 * Thread that fetches the bounty amount, then posts deleteNewsTask to updateHandler only if News
 * has not exited, paused or stopped.
 */
package com.zenlenix.soccer.activities;

class NewsUpdateThread extends Thread {
    final News news;

    NewsUpdateThread(News news) {
        this.news = news;
    }

    public void run() {
        this.news.fetchBountyAmount();
        if (!(this.news.exiting || this.news.paused || this.news.stopped)) {
            this.news.updateHandler.post(this.news.deleteNewsTask);
        }
    }
}
