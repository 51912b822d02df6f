/*
 * Thread that loads news, then posts refreshStatusTask to updateHandler only if News has not
 * exited, paused or stopped.
 */
package com.zenlenix.soccer.activities;

class NewsReloadThread extends Thread {
    final News news;

    NewsReloadThread(News news) {
        this.news = news;
    }

    public void run() {
        this.news.loadNews();
        if (!(this.news.exiting || this.news.paused || this.news.stopped)) {
            this.news.updateHandler.post(this.news.refreshStatusTask);
        }
    }
}
