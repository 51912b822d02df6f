/*
 * Loads fights in the background and, while the fight screen is still active, posts
 * refreshTimersTask to secondaryHandler.
 */
package com.zenlenix.soccer.activities;

class LoadFightsThread extends Thread {
    final Fight fight;

    LoadFightsThread(Fight fight) {
        this.fight = fight;
    }

    @Override
    public void run() {
        this.fight.loadFights();
        if (!this.fight.finishing && !this.fight.paused && !this.fight.stopped) {
            this.fight.secondaryHandler.post(this.fight.refreshTimersTask);
        }
    }
}
