/*
 * Poll loop that posts refreshRunnable to the PostMessage mainHandler about once a second until
 * its thread is interrupted.
 */
package com.zenlenix.soccer.activities;

class PostMessagePollRunnable implements Runnable {
    final PostMessage message;

    PostMessagePollRunnable(PostMessage message) {
        this.message = message;
    }

    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            this.message.mainHandler.post(this.message.refreshRunnable);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared, so the while test sees it and
                // the loop exits instead of polling forever.
                Thread.currentThread().interrupt();
            }
        }
    }
}
