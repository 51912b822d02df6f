/*
 * Thread that sends a team update for one item key, then posts updateTimer to delayHandler only if
 * MyTeam has not exited, paused or stopped.
 */
package com.zenlenix.soccer.activities;

class MyTeamLoadThread extends Thread {
    final MyTeam team;
    private final String itemKey;

    MyTeamLoadThread(MyTeam team2, String str) {
        this.team = team2;
        this.itemKey = str;
    }

    public void run() {
        this.team.sendTeamUpdate(this.itemKey);
        // The update request is always sent, and only the follow-up timer post depends on the
        // screen still being active.
        if (!(this.team.exitRequested || this.team.paused || this.team.stopped)) {
            this.team.delayHandler.post(this.team.updateTimer);
        }
    }
}
