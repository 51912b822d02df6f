/*
 * Runnable that calls showTools on the factory upgrade screen once posted.
 */
package com.zenlenix.soccer.activities;

class DialogRunnable implements Runnable {
    final FactoryUpgrade upgrade;

    DialogRunnable(FactoryUpgrade upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    public void run() {
        this.upgrade.showTools();
    }
}
