/*
 * Runnable that updates the PostShoutOut time texts first and then its stats text.
 */
package com.zenlenix.soccer.activities;

class PostShoutOutRefreshRunnable implements Runnable {
    final PostShoutOut shoutOut;

    PostShoutOutRefreshRunnable(PostShoutOut postShoutOut) {
        this.shoutOut = postShoutOut;
    }

    public void run() {
        this.shoutOut.updateTimeTexts();
        this.shoutOut.updateStatsText();
    }
}
