/*
 * Runnable that reloads the PostMessage time labels first, then refreshes energy, health and
 * stamina.
 */
package com.zenlenix.soccer.activities;

class PostMessageRefreshRunnable implements Runnable {
    final PostMessage message;

    PostMessageRefreshRunnable(PostMessage message) {
        this.message = message;
    }

    public void run() {
        this.message.loadTimeLabels();
        this.message.refreshEnergyHealthStamina();
    }
}
