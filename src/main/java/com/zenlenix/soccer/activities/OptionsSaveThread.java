/*
 * Thread that saves options and then always posts pollTask to pollHandler, with no check of exit
 * or pause flags.
 */
package com.zenlenix.soccer.activities;

class OptionsSaveThread extends Thread {
    final Options options;

    OptionsSaveThread(Options options) {
        this.options = options;
    }

    public void run() {
        this.options.saveOptions();
        this.options.pollHandler.post(this.options.pollTask);
    }
}
