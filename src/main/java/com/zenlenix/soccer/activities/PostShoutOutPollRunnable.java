/*
 * Poll loop that posts timeRefreshRunnable to the PostShoutOut timeHandler about once a second
 * until its thread is interrupted.
 */
package com.zenlenix.soccer.activities;

class PostShoutOutPollRunnable implements Runnable {
    final PostShoutOut shoutOut;

    PostShoutOutPollRunnable(PostShoutOut postShoutOut) {
        this.shoutOut = postShoutOut;
    }

    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            this.shoutOut.timeHandler.post(this.shoutOut.timeRefreshRunnable);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Sleep cleared the interrupt status when it threw, so it is set again here;
                // without this the while condition would stay true and polling would never stop.
                Thread.currentThread().interrupt();
            }
        }
    }
}
