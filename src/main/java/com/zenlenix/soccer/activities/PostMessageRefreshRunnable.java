package com.zenlenix.soccer.activities;

/**
 * Handler task that loads the time labels before energy, health and stamina.
 */
class PostMessageRefreshRunnable implements Runnable {
    final PostMessage message;

    PostMessageRefreshRunnable(PostMessage message2) {
        this.message = message2;
    }

    public void run() {
        this.message.loadTimeLabels();
        this.message.refreshEnergyHealthStamina();
    }
}
