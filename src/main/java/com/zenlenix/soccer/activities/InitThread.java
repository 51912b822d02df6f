/*
 * Updates the tab buttons for the fighters tab and loads fights, then posts refreshTimersTask
 * unless the fight screen is finishing, paused or stopped.
 */
package com.zenlenix.soccer.activities;

class InitThread extends Thread {
    final Fight fight;

    InitThread(Fight fight) {
        this.fight = fight;
    }

    @Override
    public void run() {
        this.fight.updateTabButtons(this.fight.tabFighters);
        this.fight.loadFights();
        if (!this.fight.finishing && !this.fight.paused && !this.fight.stopped) {
            this.fight.secondaryHandler.post(this.fight.refreshTimersTask);
        }
    }
}
