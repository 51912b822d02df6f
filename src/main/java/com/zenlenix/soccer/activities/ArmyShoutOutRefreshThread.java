package com.zenlenix.soccer.activities;

/**
 * Reloads the army shout-outs off the UI thread (refresh button), then shows them unless the
 * screen is exiting, paused or due to reload.
 */
class ArmyShoutOutRefreshThread extends Thread {
    final ArmyShoutOut shoutOut;

    ArmyShoutOutRefreshThread(ArmyShoutOut armyShoutOut) {
        this.shoutOut = armyShoutOut;
    }

    @Override
    public void run() {
        this.shoutOut.loadArmyList(false);
        if (!(this.shoutOut.exitRequested || this.shoutOut.wasPaused || this.shoutOut.needsRefresh)) {
            this.shoutOut.delayHandler.post(this.shoutOut.reloadTask);
        }
    }
}
