/*
 * Runnable that shows the outcome of a shout-out through showSendResult.
 */
package com.zenlenix.soccer.activities;

class PostShoutOutSendRunnable implements Runnable {
    final PostShoutOut shoutOut;

    PostShoutOutSendRunnable(PostShoutOut postShoutOut) {
        this.shoutOut = postShoutOut;
    }

    public void run() {
        this.shoutOut.showSendResult();
    }
}
