package com.zenlenix.soccer.activities;

/**
 * Handler task that calls showMvps on the owning screen.
 */
class PlayersTaskRunnable implements Runnable {
    final Players players;

    PlayersTaskRunnable(Players players2) {
        this.players = players2;
    }

    public void run() {
        this.players.showMvps();
    }
}
