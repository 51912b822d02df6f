package com.zenlenix.soccer.activities;

/**
 * Shows the result of the last offer request on the UI thread.
 */
class DialogTimeoutRunnable implements Runnable {
    final Hitlist hitlist;

    DialogTimeoutRunnable(Hitlist hitlist) {
        this.hitlist = hitlist;
    }

    @Override
    public void run() {
        this.hitlist.showOfferResult();
    }
}
