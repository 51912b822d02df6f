/*
 * Thread that loads the gang team, then posts salaryRefreshTask to delayHandler only if MyTeam has
 * not exited, paused or stopped.
 */
package com.zenlenix.soccer.activities;

class MyTeamRefreshThread extends Thread {
    final MyTeam team;

	MyTeamRefreshThread(MyTeam team2) {
        this.team = team2;
    }

    public void run() {
        this.team.loadGangTeam();
        if (!(this.team.exitRequested || this.team.paused || this.team.stopped)) {
            this.team.delayHandler.post(this.team.salaryRefreshTask);
        }
    }
}
