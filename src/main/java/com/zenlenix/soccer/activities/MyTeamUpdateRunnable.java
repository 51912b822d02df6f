/*
 * Runnable that applies the next queued image through MyTeam's applyNextImage.
 */
package com.zenlenix.soccer.activities;

class MyTeamUpdateRunnable implements Runnable {
    final MyTeam team;

    MyTeamUpdateRunnable(MyTeam team2) {
        this.team = team2;
    }

    public void run() {
        this.team.applyNextImage();
    }
}
