/*
 * Runnable that displays the loaded offers through showOffers.
 */
package com.zenlenix.soccer.activities;

class OffersTaskRunnable implements Runnable {
    final Offers offers;

    OffersTaskRunnable(Offers offers) {
        this.offers = offers;
    }

    public void run() {
        this.offers.showOffers();
    }
}
