/*
 * Buys the chosen upgrade parts off the UI thread, then posts finishRunnable to report the
 * purchase and reload the factory.
 */
package com.zenlenix.soccer.activities;

import com.geniteam.roleplayinggame.model.UpgradePart;

import java.util.ArrayList;

class PurchaseThread extends Thread {
    final WeaponsProduce produce;
    private final ArrayList<UpgradePart> parts;

    PurchaseThread(WeaponsProduce produce, ArrayList<UpgradePart> parts) {
        this.produce = produce;
        this.parts = parts;
    }

    @Override
    public void run() {
        this.produce.requestBuyParts(this.parts, null);
        // If the screen is exiting, paused or stopped, the purchase request has already been sent
        // but no result is shown.
        if (!this.produce.exiting && !this.produce.paused && !this.produce.stopped) {
            this.produce.mainHandler.post(this.produce.finishRunnable);
        }
    }
}
