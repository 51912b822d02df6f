/*
 * Submits a purchase of one part off the UI thread, then posts purchaseRunnable to updateHandler
 * without checking whether the screen is still active.
 */
package com.zenlenix.soccer.activities;

import com.geniteam.roleplayinggame.model.UpgradePart;

class SinglePurchaseThread extends Thread {
    final FactoryUpgrade upgrade;
    private final UpgradePart part;

    SinglePurchaseThread(FactoryUpgrade upgrade, UpgradePart part) {
        this.upgrade = upgrade;
        this.part = part;
    }

    @Override
    public void run() {
        this.upgrade.submitPurchase(null, this.part);
        this.upgrade.updateHandler.post(this.upgrade.purchaseRunnable);
    }
}
