/*
 * Requests the count update off the UI thread, then posts countRunnable to mainHandler only while
 * the screen is not exiting, paused or stopped.
 */
package com.zenlenix.soccer.activities;

class CountUpdateThread extends Thread {
    final WeaponsProduce produce;

    CountUpdateThread(WeaponsProduce produce) {
        this.produce = produce;
    }

    @Override
    public void run() {
        this.produce.requestCountUpdate();
        if (!this.produce.exiting && !this.produce.paused && !this.produce.stopped) {
            this.produce.mainHandler.post(this.produce.countRunnable);
        }
    }
}
