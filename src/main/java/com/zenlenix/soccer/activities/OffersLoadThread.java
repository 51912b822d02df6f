package com.zenlenix.soccer.activities;

class OffersLoadThread extends Thread {
    final Offers offers;

    OffersLoadThread(Offers offers2) {
        this.offers = offers2;
    }

    public void run() {
        this.offers.fetchOffers();
        // Offers always load; the timeUpdater post is skipped while exiting, paused or awaiting
        // reload.
        if (!(this.offers.exiting || this.offers.paused || this.offers.needsReload)) {
            this.offers.resultHandler.post(this.offers.timeUpdater);
        }
    }
}
