package com.zenlenix.soccer.activities;

/**
 * Per-second UI tick of the army shout-out screen: the countdown labels, then the current
 * energy, health and stamina.
 */
class ArmyShoutOutUpdateTask implements Runnable {
    final ArmyShoutOut shoutOut;

    ArmyShoutOutUpdateTask(ArmyShoutOut armyShoutOut) {
        this.shoutOut = armyShoutOut;
    }

    @Override
    public void run() {
        this.shoutOut.updateTimeLabels();
        this.shoutOut.updateVitalsLabels();
    }
}
