/*
 * Thread that sends the given shout-out text, then posts statsRunnable to delayHandler only if
 * PostShoutOutArmy has not exited, paused or been flagged for refresh.
 */
package com.zenlenix.soccer.activities;

class PostShoutOutArmyThread extends Thread {
    final PostShoutOutArmy army;
    private final String text;

    PostShoutOutArmyThread(PostShoutOutArmy postShoutOutArmy, String text) {
        this.army = postShoutOutArmy;
        this.text = text;
    }

    public void run() {
        this.army.postShout(this.text);
        if (!(this.army.exited || this.army.wasPaused || this.army.needsRefresh)) {
            this.army.delayHandler.post(this.army.statsRunnable);
        }
    }
}
