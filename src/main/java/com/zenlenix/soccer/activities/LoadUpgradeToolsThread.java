/*
 * Fetches the upgrade tools off the UI thread and posts upgradeRunnable through mainHandler unless
 * the screen is exiting, paused or stopped.
 */
package com.zenlenix.soccer.activities;

class LoadUpgradeToolsThread extends Thread {
    final WeaponsProduce produce;

    LoadUpgradeToolsThread(WeaponsProduce produce) {
        this.produce = produce;
    }

    @Override
    public void run() {
        this.produce.fetchUpgradeTools();
        if (!this.produce.exiting && !this.produce.paused && !this.produce.stopped) {
            this.produce.mainHandler.post(this.produce.upgradeRunnable);
        }
    }
}
