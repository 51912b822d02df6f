/*
 * Runnable that redraws MyTeam's squad by calling onSquadLoaded(true).
 */
package com.zenlenix.soccer.activities;

class MyTeamRefreshRunnable implements Runnable {
    final MyTeam team;

    MyTeamRefreshRunnable(MyTeam team) {
        this.team = team;
    }

    public void run() {
        this.team.onSquadLoaded(true);
    }
}
