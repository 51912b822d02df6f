/*
 * Posted step that fills the rival list through populateRivalList.
 */
package com.zenlenix.soccer.activities;

class ReloadTask implements Runnable {
    final Fight fight;

    ReloadTask(Fight fight) {
        this.fight = fight;
    }

    @Override
    public void run() {
        this.fight.populateRivalList();
    }
}
