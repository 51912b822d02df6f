package com.zenlenix.soccer.activities;

/**
 * Shows the army shout-outs after the first load; an empty list shows the "no shoutout" text.
 */
class PollTask implements Runnable {
    final ArmyShoutOut shoutOut;

    PollTask(ArmyShoutOut armyShoutOut) {
        this.shoutOut = armyShoutOut;
    }

    @Override
    public void run() {
        this.shoutOut.showArmyData(true);
    }
}
