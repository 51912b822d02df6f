package com.zenlenix.soccer.activities;

class SyncThread extends Thread {
    final WeaponsProduce produce;

    SyncThread(WeaponsProduce produce) {
        this.produce = produce;
    }

    @Override
    public void run() {
        this.produce.syncWithServer();
        // The click is routed only while the screen is still in front.
        if (!this.produce.exiting && !this.produce.paused && !this.produce.stopped) {
            this.produce.mainHandler.post(this.produce.syncRunnable);
        }
    }
}
