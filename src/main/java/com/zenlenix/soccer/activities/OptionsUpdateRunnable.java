/*
 * Runnable that redraws the option views through refreshOptionViews.
 */
package com.zenlenix.soccer.activities;

class OptionsUpdateRunnable implements Runnable {
    final Options options;

    OptionsUpdateRunnable(Options options) {
        this.options = options;
    }

    public void run() {
        this.options.refreshOptionViews();
    }
}
