/*
 * UI-thread step that calls the screen's onCountChecked and keeps no state of its own.
 */
package com.zenlenix.soccer.activities;

class CountRunnable implements Runnable {
    final WeaponsProduce produce;

    CountRunnable(WeaponsProduce produce) {
        this.produce = produce;
    }

    @Override
    public void run() {
        this.produce.onCountChecked();
    }
}
