/*
 * Thread that posts offersUpdater while Offers is still active, waits briefly when the cash
 * countdown reads zero, and then sets GameState.offersTimerRan.
 */
package com.zenlenix.soccer.activities;

import com.geniteam.roleplayinggame.utils.GameEvents;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.TimeField;

class OffersTimerThread extends Thread {
    final Offers offers;

	OffersTimerThread(Offers offers) {
        this.offers = offers;
    }

    public void run() {
        if (!(this.offers.exiting || this.offers.paused || this.offers.needsReload)) {
            this.offers.resultHandler.post(this.offers.offersUpdater);
        }
        // The one-second pause applies only when both minutes and seconds are 0; for example a
        // countdown at 0:00 sleeps for 1000 ms, while one at 0:05 does not sleep. An interrupt
        // during the pause is ignored.
        if (GameEvents.cashCountdown.get(TimeField.MINUTES) == 0 && GameEvents.cashCountdown.get(TimeField.SECONDS) == 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        // Set on every run, after the optional pause, whether or not the update was posted.
        GameState.offersTimerRan = true;
    }
}
