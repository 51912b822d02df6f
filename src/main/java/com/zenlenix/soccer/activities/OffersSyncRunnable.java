package com.zenlenix.soccer.activities;

/**
 * Handler task that calls openOfferLink on the owning screen.
 */
class OffersSyncRunnable implements Runnable {
    final Offers offers;

    OffersSyncRunnable(Offers offers2) {
        this.offers = offers2;
    }

    public void run() {
        this.offers.openOfferLink();
    }
}
