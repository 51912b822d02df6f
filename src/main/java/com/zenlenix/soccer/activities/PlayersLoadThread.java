/*
 * Thread that highlights the players tab, fetches players, then posts fetchMvpsTask to uiHandler
 * only if Players was not left, paused or flagged for reload.
 */
package com.zenlenix.soccer.activities;

class PlayersLoadThread extends Thread {
    final Players players;

    PlayersLoadThread(Players players) {
        this.players = players;
    }

    public void run() {
        this.players.highlightTab(this.players.playersTab);
        this.players.fetchPlayers();
        if (!(this.players.backPressed || this.players.wasPaused || this.players.needsReload)) {
            this.players.uiHandler.post(this.players.fetchMvpsTask);
        }
    }
}
