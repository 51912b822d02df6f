/*
 * Thread that fetches offers, then posts timeUpdater to resultHandler only if Offers has not
 * exited, paused or been flagged for reload.
 */
package com.zenlenix.soccer.activities;

class OffersLoadThread extends Thread {
    final Offers offers;

    OffersLoadThread(Offers offers) {
        this.offers = offers;
    }

    public void run() {
        this.offers.fetchOffers();
        if (!(this.offers.exiting || this.offers.paused || this.offers.needsReload)) {
            this.offers.resultHandler.post(this.offers.timeUpdater);
        }
    }
}
