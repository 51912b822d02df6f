/*
 * Refreshes the fight timers first, then the current stats, as one posted step.
 */
package com.zenlenix.soccer.activities;

class RefreshTask implements Runnable {
    final Fight fight;

    RefreshTask(Fight fight) {
        this.fight = fight;
    }

    @Override
    public void run() {
        this.fight.refreshTimers();
        this.fight.refreshCurrentStats();
    }
}
