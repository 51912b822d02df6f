/*
 * Thread that fetches players, then posts updateStatsTask to uiHandler only if Players was not
 * left, paused or flagged for reload.
 */
package com.zenlenix.soccer.activities;

class PlayersSyncThread extends Thread {
    final Players players;

    PlayersSyncThread(Players players) {
        this.players = players;
    }

    public void run() {
        this.players.fetchPlayers();
        if (!(this.players.backPressed || this.players.wasPaused || this.players.needsReload)) {
            this.players.uiHandler.post(this.players.updateStatsTask);
        }
    }
}
