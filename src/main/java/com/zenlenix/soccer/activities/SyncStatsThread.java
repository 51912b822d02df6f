/*
 * Syncs fight stats in the background, then posts loadSelectedTabTask to syncHandler.
 */
package com.zenlenix.soccer.activities;

class SyncStatsThread extends Thread {
    final Fight fight;

    SyncStatsThread(Fight fight) {
        this.fight = fight;
    }

    @Override
    public void run() {
        this.fight.syncStats();
        this.fight.syncHandler.post(this.fight.loadSelectedTabTask);
    }
}
