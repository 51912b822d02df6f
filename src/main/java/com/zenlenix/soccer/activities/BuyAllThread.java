/*
 * Submits a multi-item purchase in the background, then posts purchaseRunnable to updateHandler
 * unless the upgrade screen is exiting, paused or stopped.
 */
package com.zenlenix.soccer.activities;

import java.util.ArrayList;

class BuyAllThread extends Thread {
    final FactoryUpgrade upgrade;
    private final ArrayList items;

    BuyAllThread(FactoryUpgrade upgrade, ArrayList items) {
        this.upgrade = upgrade;
        this.items = items;
    }

    @Override
    public void run() {
        this.upgrade.submitPurchase(this.items, null);
        if (!this.upgrade.exiting && !this.upgrade.wasPaused && !this.upgrade.stopped) {
            this.upgrade.updateHandler.post(this.upgrade.purchaseRunnable);
        }
    }
}
