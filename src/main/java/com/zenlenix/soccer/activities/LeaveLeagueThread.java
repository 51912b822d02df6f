package com.zenlenix.soccer.activities;

/**
 * Sends the leave-army request off the UI thread, then shows its result on the UI thread unless
 * the screen is being closed.
 */
class LeaveLeagueThread extends Thread {
    final ArmyShoutOut shoutOut;

    LeaveLeagueThread(ArmyShoutOut armyShoutOut) {
        this.shoutOut = armyShoutOut;
    }

    @Override
    public void run() {
        this.shoutOut.requestLeaveArmy();
        if (!this.shoutOut.exitRequested) {
            this.shoutOut.delayHandler.post(new Runnable() {
                @Override
                public void run() {
                    LeaveLeagueThread.this.shoutOut.showLeaveResult();
                }
            });
        }
    }
}
