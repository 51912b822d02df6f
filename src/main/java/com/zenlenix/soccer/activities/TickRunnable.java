package com.zenlenix.soccer.activities;

/**
 * One tick of the hitlist header: the countdown texts first, then the current stats.
 */
class TickRunnable implements Runnable {
    final Hitlist hitlist;

    TickRunnable(Hitlist hitlist) {
        this.hitlist = hitlist;
    }

    @Override
    public void run() {
        this.hitlist.updateTimers();
        this.hitlist.updateCurrentStats();
    }
}
