/*
 * Runnable that applies one queued lineup icon each time it runs.
 */
package com.zenlenix.soccer.adapters;

class LineupUpdater implements Runnable {
    final TeamLineupView owner;

    LineupUpdater(TeamLineupView owner) {
        this.owner = owner;
    }

    @Override
	public void run() {
        owner.applyNextIcon();
    }
}
