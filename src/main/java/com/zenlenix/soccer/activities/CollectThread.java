package com.zenlenix.soccer.activities;

import com.geniteam.roleplayinggame.model.Item2;

class CollectThread extends Thread {
    final WeaponsProduce produce;
    private final Item2 item;

    CollectThread(WeaponsProduce produce, Item2 item) {
        this.produce = produce;
        this.item = item;
    }

    @Override
    public void run() {
        // Adds the produced count to the player's items and marks the sync pending.
        this.produce.addCollectedItem(this.item);
        if (!this.produce.exiting && !this.produce.paused && !this.produce.stopped) {
            this.produce.collectHandler.post(this.produce.collectRunnable);
        }
    }
}
