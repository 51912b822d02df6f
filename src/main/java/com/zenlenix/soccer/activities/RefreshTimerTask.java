/*
 * Posted step that fills the fight list through populateFightList.
 */
package com.zenlenix.soccer.activities;

class RefreshTimerTask implements Runnable {
    final Fight fight;

    RefreshTimerTask(Fight fight) {
        this.fight = fight;
    }

    @Override
    public void run() {
        this.fight.populateFightList();
    }
}
