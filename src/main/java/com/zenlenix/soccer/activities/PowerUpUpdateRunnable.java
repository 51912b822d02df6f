package com.zenlenix.soccer.activities;

/**
 * Shows the hitlist that LoadHitlistThread or RefreshHitlistThread has just loaded.
 */
class PowerUpUpdateRunnable implements Runnable {
    final Hitlist hitlist;

    PowerUpUpdateRunnable(Hitlist hitlist) {
        this.hitlist = hitlist;
    }

    @Override
    public void run() {
        this.hitlist.showHitlist();
    }
}
