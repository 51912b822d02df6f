/*
 * Applies a finished purchase on the handler's thread. In single-item mode it refreshes the
 * selected item. Otherwise, a success result refreshes each bought item in list order, and any
 * other result refreshes once with null.
 */
package com.zenlenix.soccer.activities;

import com.geniteam.roleplayinggame.model.UpgradePart;

class PurchaseRunnable implements Runnable {
    final FactoryUpgrade upgrade;

    PurchaseRunnable(FactoryUpgrade upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    public void run() {
        int i;
        if (this.upgrade.singleItemMode) {
            this.upgrade.refreshAfterPurchase(this.upgrade.selectedItem);
        } else if (this.upgrade.result.equals("success")) {
            for (i = 0; i < this.upgrade.boughtItems.size(); i++) {
                this.upgrade.refreshAfterPurchase((UpgradePart) this.upgrade.boughtItems.get(i));
            }
            return;
        } else {
            this.upgrade.refreshAfterPurchase(null);
        }
    }
}
