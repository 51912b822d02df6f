/*
 * Runnable that updates the Offers screen's time displays first and then its vitals.
 */
package com.zenlenix.soccer.activities;

class OffersRefreshRunnable implements Runnable {
    final Offers offers;

    OffersRefreshRunnable(Offers offers) {
        this.offers = offers;
    }

    public void run() {
        this.offers.updateTimes();
        this.offers.updateVitals();
    }
}
