/*
 * Fetches upgrade tools off the UI thread and posts dialogRunnable to uiHandler unless the upgrade
 * screen is exiting, paused or stopped.
 */
package com.zenlenix.soccer.activities;

class LoadToolsThread extends Thread {
    final FactoryUpgrade upgrade;

    LoadToolsThread(FactoryUpgrade upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    public void run() {
        this.upgrade.fetchUpgradeTools();
        if (!this.upgrade.exiting && !this.upgrade.wasPaused && !this.upgrade.stopped) {
            this.upgrade.uiHandler.post(this.upgrade.dialogRunnable);
        }
    }
}
