/*
 * Sends the production request for one item off the UI thread; produceRunnable then updates the
 * row from produce.pendingItem, not from this thread's item.
 */
package com.zenlenix.soccer.activities;

import com.geniteam.roleplayinggame.model.Item2;

class ProduceThread extends Thread {
    final WeaponsProduce produce;
    private final Item2 item;

    ProduceThread(WeaponsProduce produce, Item2 item) {
        this.produce = produce;
        this.item = item;
    }

    @Override
    public void run() {
        this.produce.requestWeaponProduction(this.item);
        // When the screen has left the front, the request has still been sent but the row is not
        // updated.
        if (!this.produce.exiting && !this.produce.paused && !this.produce.stopped) {
            this.produce.mainHandler.post(this.produce.produceRunnable);
        }
    }
}
