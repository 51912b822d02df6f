/*
 * Timer task that runs on the Timer's thread and posts cashRefreshTask to MyTeam's uiHandler, so
 * the cash refresh runs on that handler's thread.
 */
package com.zenlenix.soccer.activities;

import java.util.TimerTask;

class MyTeamTickTask extends TimerTask {
    final MyTeam team;

    MyTeamTickTask(MyTeam team2) {
        this.team = team2;
    }

    public void run() {
        this.team.uiHandler.post(this.team.cashRefreshTask);
    }
}
