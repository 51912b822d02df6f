/*
 * Thread that posts the given text to the server, then posts timeLabelRunnable to uiHandler only
 * if PostMessage has not exited, paused or been flagged for refresh.
 */
package com.zenlenix.soccer.activities;

class PostMessageThread extends Thread {
    final PostMessage message;
    private final String text;

    PostMessageThread(PostMessage message, String text) {
        this.message = message;
        this.text = text;
    }

    public void run() {
        this.message.postToServer(this.text);
        if (!(this.message.exiting || this.message.paused || this.message.needsRefresh)) {
            this.message.uiHandler.post(this.message.timeLabelRunnable);
        }
    }
}
