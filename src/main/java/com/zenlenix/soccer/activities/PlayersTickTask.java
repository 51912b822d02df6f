/*
 * Timer task that advances the shared game timers through GameUtils.updateTimers and then posts
 * fetchPlayersTask to the Players mainHandler.
 */
package com.zenlenix.soccer.activities;

import java.util.TimerTask;

import com.geniteam.roleplayinggame.utils.GameUtils;

class PlayersTickTask extends TimerTask {
    final Players players;

    PlayersTickTask(Players players) {
        this.players = players;
    }

    public void run() {
        GameUtils.updateTimers();
        this.players.mainHandler.post(this.players.fetchPlayersTask);
    }
}
