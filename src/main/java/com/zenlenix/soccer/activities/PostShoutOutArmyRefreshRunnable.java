/*
 * Runnable that updates the time labels of PostShoutOutArmy first and then its vitals labels.
 */
package com.zenlenix.soccer.activities;

class PostShoutOutArmyRefreshRunnable implements Runnable {
    final PostShoutOutArmy army;

    PostShoutOutArmyRefreshRunnable(PostShoutOutArmy postShoutOutArmy) {
        this.army = postShoutOutArmy;
    }

    public void run() {
        this.army.updateTimeLabels();
        this.army.updateVitalsLabels();
    }
}
