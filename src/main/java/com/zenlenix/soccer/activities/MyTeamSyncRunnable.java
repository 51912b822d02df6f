/*
 * Runnable that shows the result of a team update through MyTeam's showUpdateResult.
 */
package com.zenlenix.soccer.activities;

class MyTeamSyncRunnable implements Runnable {
    final MyTeam team;

    MyTeamSyncRunnable(MyTeam myTeam) {
        this.team = myTeam;
    }

    public void run() {
        this.team.showUpdateResult();
    }
}
