/*
 * Runnable that refreshes the Options time labels first and then its vitals.
 */
package com.zenlenix.soccer.activities;

class OptionsRefreshRunnable implements Runnable {
    final Options options;

    OptionsRefreshRunnable(Options options) {
        this.options = options;
    }

    public void run() {
        this.options.updateTimeLabels();
        this.options.updateVitals();
    }
}
