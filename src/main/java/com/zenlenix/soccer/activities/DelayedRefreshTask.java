/*
 * Runnable that reloads the fight screen's selected tab through loadSelectedTab.
 */
package com.zenlenix.soccer.activities;

class DelayedRefreshTask implements Runnable {
    final Fight fight;

    DelayedRefreshTask(Fight fight) {
        this.fight = fight;
    }

    @Override
    public void run() {
        this.fight.loadSelectedTab();
    }
}
