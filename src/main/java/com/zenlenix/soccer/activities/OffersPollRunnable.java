/*
 * Poll loop that posts statsUpdater to the Offers uiHandler about once a second until its thread
 * is interrupted.
 */
package com.zenlenix.soccer.activities;

class OffersPollRunnable implements Runnable {
    final Offers offers;

    OffersPollRunnable(Offers offers) {
        this.offers = offers;
    }

    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            this.offers.uiHandler.post(this.offers.statsUpdater);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Sleep clears the interrupt status, so it is set again here to let the while test
                // stop the loop.
                Thread.currentThread().interrupt();
            }
        }
    }
}
