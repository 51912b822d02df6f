package com.zenlenix.soccer.activities;

/**
 * Closes the game once the report was sent.
 */
class ReportRunnable implements Runnable {
    final ReportErr host;

    ReportRunnable(ReportErr host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.showAd();
    }
}
