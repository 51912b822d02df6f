package com.zenlenix.soccer.activities;

/**
 * Handler task that calls showPlayers on the owning screen.
 */
class PlayersUpdateRunnable implements Runnable {
    final Players players;

    PlayersUpdateRunnable(Players players2) {
        this.players = players2;
    }

    public void run() {
        this.players.showPlayers();
    }
}
