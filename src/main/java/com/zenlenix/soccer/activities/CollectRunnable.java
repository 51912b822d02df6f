package com.zenlenix.soccer.activities;

class CollectRunnable implements Runnable {
    final WeaponsProduce produce;

    CollectRunnable(WeaponsProduce produce) {
        this.produce = produce;
    }

    @Override
    public void run() {
        // CollectThread has added the produced items; the row goes back to available.
        this.produce.markCollected(this.produce.pendingItem);
    }
}
