/*
 * Runs on the UI thread once LoadProduceThread posts it through delayHandler, and redraws the
 * factory screen from the fetched weapons.
 */
package com.zenlenix.soccer.activities;

class DelayedRunnable implements Runnable {
    final WeaponsProduce produce;

    DelayedRunnable(WeaponsProduce produce) {
        this.produce = produce;
    }

    @Override
    public void run() {
        // LoadProduceThread has fetched the factory's weapons.
        this.produce.updateUi();
    }
}
