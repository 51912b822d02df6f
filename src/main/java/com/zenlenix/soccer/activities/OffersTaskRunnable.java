package com.zenlenix.soccer.activities;

/**
 * Handler task that calls showOffers on the owning screen.
 */
class OffersTaskRunnable implements Runnable {
    final Offers offers;

    OffersTaskRunnable(Offers offers2) {
        this.offers = offers2;
    }

    public void run() {
        this.offers.showOffers();
    }
}
