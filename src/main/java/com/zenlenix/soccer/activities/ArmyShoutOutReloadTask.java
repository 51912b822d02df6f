package com.zenlenix.soccer.activities;

/**
 * Shows the army shout-outs again after a refresh, rebuilding the list even when it is empty.
 */
class ArmyShoutOutReloadTask implements Runnable {
    final ArmyShoutOut shoutOut;

    ArmyShoutOutReloadTask(ArmyShoutOut armyShoutOut) {
        this.shoutOut = armyShoutOut;
    }

    @Override
    public void run() {
        this.shoutOut.showArmyData(false);
    }
}
