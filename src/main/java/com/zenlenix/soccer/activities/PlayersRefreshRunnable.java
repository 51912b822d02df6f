/*
 * Runnable that refreshes the Players time labels first and then its stat values.
 */
package com.zenlenix.soccer.activities;

class PlayersRefreshRunnable implements Runnable {
    final Players players;

    PlayersRefreshRunnable(Players players) {
        this.players = players;
    }

    public void run() {
        this.players.updateTimeLabels();
        this.players.updateStatValues();
    }
}
