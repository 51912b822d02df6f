/*
 * Fetches the factory's weapons off the UI thread, then posts delayedRunnable to redraw them only
 * while the screen is still in front.
 */
package com.zenlenix.soccer.activities;

class LoadProduceThread extends Thread {
    final WeaponsProduce produce;

    LoadProduceThread(WeaponsProduce produce) {
        this.produce = produce;
    }

    @Override
    public void run() {
        this.produce.fetchFactoryWeapons();
        if (!this.produce.exiting && !this.produce.paused && !this.produce.stopped) {
            this.produce.delayHandler.post(this.produce.delayedRunnable);
        }
    }
}
