/*
 * Loads rivals in the background, then posts fillRivalAreaTask to secondaryHandler unless the
 * screen is finishing, paused or stopped.
 */
package com.zenlenix.soccer.activities;

class LoadRivalsThread extends Thread {
    final Fight fight;

    LoadRivalsThread(Fight fight) {
        this.fight = fight;
    }

    @Override
    public void run() {
        this.fight.loadRivals();
        if (!this.fight.finishing && !this.fight.paused && !this.fight.stopped) {
            this.fight.secondaryHandler.post(this.fight.fillRivalAreaTask);
        }
    }
}
