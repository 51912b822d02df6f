package com.zenlenix.soccer.activities;

/**
 * Handler task that refreshes the time labels before the vitals.
 */
class OptionsRefreshRunnable implements Runnable {
    final Options options;

    OptionsRefreshRunnable(Options options2) {
        this.options = options2;
    }

    public void run() {
        this.options.updateTimeLabels();
        this.options.updateVitals();
    }
}
