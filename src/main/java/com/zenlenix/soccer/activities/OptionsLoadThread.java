/*
 * Thread that fetches options, marks a GPS check as pending, then posts pollTask to pollHandler
 * only if Options has not exited, paused or been flagged for refresh.
 */
package com.zenlenix.soccer.activities;

class OptionsLoadThread extends Thread {
    final Options options;

    OptionsLoadThread(Options options) {
        this.options = options;
    }

    public void run() {
        this.options.fetchOptions();
        // The flag is set after the fetch on every run, even when the follow-up post is skipped.
        this.options.gpsCheckPending = true;
        if (!(this.options.exiting || this.options.paused || this.options.needsRefresh)) {
            this.options.pollHandler.post(this.options.pollTask);
        }
    }
}
