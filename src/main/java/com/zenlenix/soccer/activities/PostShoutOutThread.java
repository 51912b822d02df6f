package com.zenlenix.soccer.activities;

class PostShoutOutThread extends Thread {
    final PostShoutOut shoutOut;
    private final String text;

    PostShoutOutThread(PostShoutOut postShoutOut, String text) {
        this.shoutOut = postShoutOut;
        this.text = text;
    }

    public void run() {
        this.shoutOut.sendShoutOut(this.text);
        // The shout-out is always sent; the result post is skipped after exit, pause or
        // stop.
        if (!(this.shoutOut.exitRequested || this.shoutOut.paused || this.shoutOut.stopped)) {
            this.shoutOut.sendHandler.post(this.shoutOut.sendResultRunnable);
        }
    }
}
