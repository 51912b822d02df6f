/*
 * Poll loop that posts reloadNewsTask to mainHandler about once a second until its thread is
 * interrupted.
 */
package com.zenlenix.soccer.activities;

class NewsPollRunnable implements Runnable {
    final News news;

    NewsPollRunnable(News news) {
        this.news = news;
    }

    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            this.news.mainHandler.post(this.news.reloadNewsTask);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // The interrupt is restored because sleep cleared it, and that makes the while
                // test end the loop.
                Thread.currentThread().interrupt();
            }
        }
    }
}
