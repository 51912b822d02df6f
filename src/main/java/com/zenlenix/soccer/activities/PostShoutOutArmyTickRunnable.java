/*
 * Body of PostShoutOutArmy's polling thread: posts refreshRunnable to its UI handler about once a
 * second until the thread is interrupted.
 */
package com.zenlenix.soccer.activities;

class PostShoutOutArmyTickRunnable implements Runnable {
    final PostShoutOutArmy army;

    PostShoutOutArmyTickRunnable(PostShoutOutArmy postShoutOutArmy) {
        this.army = postShoutOutArmy;
    }

    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            this.army.uiHandler.post(this.army.refreshRunnable);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // The interrupted sleep clears the flag; setting it again is what ends the loop.
                Thread.currentThread().interrupt();
            }
        }
    }
}
