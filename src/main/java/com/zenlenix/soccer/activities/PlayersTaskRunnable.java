/*
 * Runnable that shows the MVP list through Players' showMvps.
 */
package com.zenlenix.soccer.activities;

class PlayersTaskRunnable implements Runnable {
    final Players players;

    PlayersTaskRunnable(Players players) {
        this.players = players;
    }

    public void run() {
        this.players.showMvps();
    }
}
