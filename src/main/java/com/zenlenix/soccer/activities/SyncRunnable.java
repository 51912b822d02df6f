package com.zenlenix.soccer.activities;

class SyncRunnable implements Runnable {
    final WeaponsProduce produce;

    SyncRunnable(WeaponsProduce produce) {
        this.produce = produce;
    }

    @Override
    public void run() {
        // After the sync: dismisses the progress and routes the click that started it.
        this.produce.onUpgradeResult();
    }
}
