/*
 * Background thread that reloads the army list with loadArmyList(true), then posts pollTask to
 * listHandler unless the screen has exited, paused or been flagged for a refresh.
 */
package com.zenlenix.soccer.activities;

class ArmyShoutOutLoadThread extends Thread {
    final ArmyShoutOut shoutOut;

    ArmyShoutOutLoadThread(ArmyShoutOut armyShoutOut) {
        this.shoutOut = armyShoutOut;
    }

    public void run() {
        this.shoutOut.loadArmyList(true);
        // Loading always runs to completion, but the follow-up post is skipped once any of the
        // three flags is set.
        if (!(this.shoutOut.exitRequested || this.shoutOut.wasPaused || this.shoutOut.needsRefresh)) {
            this.shoutOut.listHandler.post(this.shoutOut.pollTask);
        }
    }
}
