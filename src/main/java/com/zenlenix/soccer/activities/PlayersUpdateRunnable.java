/*
 * Runnable that displays the fetched players through showPlayers.
 */
package com.zenlenix.soccer.activities;

class PlayersUpdateRunnable implements Runnable {
    final Players players;

    PlayersUpdateRunnable(Players players) {
        this.players = players;
    }

    public void run() {
        this.players.showPlayers();
    }
}
