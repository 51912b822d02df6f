/*
 * Runnable that opens the offer link through Offers' openOfferLink.
 */
package com.zenlenix.soccer.activities;

class OffersSyncRunnable implements Runnable {
    final Offers offers;

    OffersSyncRunnable(Offers offers) {
        this.offers = offers;
    }

    public void run() {
        this.offers.openOfferLink();
    }
}
