/*
 * Runnable that shows the outcome of an army shout-out through showSendResult.
 */
package com.zenlenix.soccer.activities;

class PostShoutOutArmySendRunnable implements Runnable {
    final PostShoutOutArmy army;

    PostShoutOutArmySendRunnable(PostShoutOutArmy postShoutOutArmy) {
        this.army = postShoutOutArmy;
    }

    public void run() {
        this.army.showSendResult();
    }
}
